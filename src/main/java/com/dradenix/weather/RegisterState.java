package com.dradenix.weather;

/**
 * Registration and update states, from initial through normal to expired version.
 */
public enum RegisterState {
	MS_INIT,  //初期化
	MS_UNREGISTED, //未登録状態
	MS_REGISTED,   //登録された
	MS_UPDATING_ONE, //個別登録
	MS_UPDATING_ALL, //更新全体
	MS_NORMAL,     //普通状態
	MS_VERSION_EXPIRATION, //已经过有效期限
}
