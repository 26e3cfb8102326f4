/*
 * Turns skin thread messages into UI on the loader activity. Progress text goes to its progress
 * dialog, and a result closes dialog 0 and opens an alert. The failed flag lasts as long as the
 * handler, so after one failure every later success message is ignored.
 */
package com.dradenix.weather;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Reports a skin switch or delete back on this handler's thread. -1 is failure, 0 is progress, 1
 * is a finished switch and 2 a finished delete. A switch may report -1 and then 1; only the
 * failure is shown then.
 */
final class SkinMessageHandler extends Handler
{
    SkinMessageHandler(CSkinSDCardLoader cskinsdcardloader)
    {
        loader = cskinsdcardloader;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        default:
            break;

        case -1:
            failed = true;
            loader.dismissDialog(0);
            (new AlertDialog.Builder(loader)).setIcon(R.drawable.icon).setTitle(R.string.first_run_dlg_title).setMessage("操作失败,请检查皮肤文件是否完整,以及SD卡是否可用.").setPositiveButton(R.string.ok_btn, new CancelClickListener2(this)).create().show();
            break;

        case 0:
            // obj must be a String, or the cast throws.
            loader.progressDialog.setMessage((String)msg.obj);
            break;

        case 1:
        case 2:
            if (failed)
                break;
            loader.dismissDialog(0);
            (new AlertDialog.Builder(loader)).setIcon(R.drawable.icon).setTitle(R.string.first_run_dlg_title).setMessage(msg.what == 1 ? "皮肤切换成功." : "皮肤删除成功.").setPositiveButton(R.string.ok_btn, new ExitDialogClickListener(this)).create().show();
            break;
        }
    }

    final CSkinSDCardLoader loader;
    private boolean failed = false;
}
