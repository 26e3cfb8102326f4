/*
 * Reads the same GB2312 comma-separated raw resource as CityCodeProvider into three parallel lists
 * of parent id, code and name, all while the object is being built. No other methods exist, so
 * callers read the package-visible lists directly once the constructor returns.
 */
package com.dradenix.weather;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Description:  读取城市定义文件到内存列表
 */
final class CityDataHolder {
	ArrayList parentIds = null;
	ArrayList codes = null;
	ArrayList names = null;
	
	static private long now(){
		Date nownow = new Date();
	    return nownow.getTime();
	};

	public CityDataHolder(Context context){
		parentIds = new ArrayList(2680);
		codes = new ArrayList(2680);
		names = new ArrayList(2680);
		
		InputStream is = null;
		BufferedReader fs;
		try{
			is = context.getResources().openRawResource(R.drawable.citydefines);
			fs = new BufferedReader(new InputStreamReader(is, "GB2312"));  
		}catch(Exception ex){
			// On failure here the opened stream is closed and the constructor returns, leaving all
			// three lists empty.
			if(is != null){
				try{
					is.close();
				}catch(Exception exc){
					
				}
			}
			Log.d("", "CCityCodeProvider::CCityCodeProvider load file error :" + ex.getMessage());
			return;
		}
		
		try{
			long sStart = now();
			String strStr = ""; 

			// 每行格式：上级ID,城市代码,城市名
			while ((strStr = fs.readLine()) != null) {
				// StringTokenizer treats consecutive commas as one separator. A line with fewer
				// than three fields fills only the leading lists, which makes the lists unequal in
				// length and shifts later indices.
				StringTokenizer strToken = new StringTokenizer(strStr, ",");  
				if(strToken.hasMoreTokens()){
					parentIds.add(strToken.nextToken());
				}
				if(strToken.hasMoreTokens()){
					codes.add(strToken.nextToken());
				}
				if(strToken.hasMoreTokens()){
					names.add(strToken.nextToken());
				}
			}

			long sEnd = now();
			Log.d("", " Used time = " + (sEnd - sStart));
			fs.close();
		}catch(Exception ex){
			Log.d("", "CCityCodeProvider::CCityCodeProvider read file error :" + ex.getMessage());
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(Exception exc){
					
				}
			}
			// fs is always assigned by this point, because the earlier catch returns before
			// reaching this block.
			try{
				fs.close();
			}catch(Exception exc1){
				
			}
		};
	};
};
