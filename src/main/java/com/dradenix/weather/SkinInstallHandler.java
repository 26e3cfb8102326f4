/*
 * Updates the skin installer activity's UI from messages, branching on msg.what. Code 0 appends
 * the String in msg.obj to the progress dialog's text. Code 1 dismisses dialog 0 and shows an
 * alert whose button does nothing. Code -1 dismisses dialog 0, shows an alert whose button goes to
 * FinishActivityListener, then deletes the directory at skinTargetPath. Any other code is ignored.
 */
package com.dradenix.weather;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class SkinInstallHandler extends Handler
{

    SkinInstallHandler(CSkinInstallerActivity cskininstalleractivity)
    {
        activity = cskininstalleractivity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        
        switch (msg.what)
        {
        default:
            break;

        case -1:
            // Dialog 0 is dismissed before the alert is built, so the alert does not appear on top
            // of the progress dialog.
            activity.dismissDialog(0);
            (new AlertDialog.Builder(activity)).setIcon(R.drawable.icon).setTitle(R.string.first_run_dlg_title).setMessage("\u5B89\u88C5\u5931\u8D25,\u8BF7\u68C0\u67E5\u76AE\u80A4\u5305\u6587\u4EF6\u662F\u5426\u88AB\u7834\u574F,\u4EE5\u53CASD\u5361\u6709\u65E0\u5269\u4F59\u7A7A\u95F4.").setPositiveButton(R.string.ok_btn, new FinishActivityListener(this)).create().show();
            // The directory is deleted after the alert is shown. Any exception is only printed, so
            // the alert stays up either way.
            try
            {
                FileDeleter filedeleter = new FileDeleter();
                String s = activity.skinTargetPath;
                filedeleter.deleteDirectory(s);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            break;

        case 0:
            // msg.obj must be a String here; any other type throws ClassCastException.
            activity.progressDialog.setMessage((new StringBuilder("\u6B63\u5728\u590D\u5236: ")).append((String)msg.obj).toString());
            break;

        case 1:
            activity.dismissDialog(0);
            (new AlertDialog.Builder(activity)).setIcon(R.drawable.icon).setTitle(R.string.first_run_dlg_title).setMessage("\u5B89\u88C5\u6210\u529F, \u8BF7\u901A\u8FC7\u201C\u66F4\u6362\u76AE\u80A4\u548C\u7BA1\u7406\u76AE\u80A4\u201D\u83DC\u5355\u6765\u9009\u62E9\u4F7F\u7528\u60A8\u559C\u6B22\u7684\u76AE\u80A4 .\n\u6CE8\u610F:\u975E\u5B98\u65B9\u53D1\u5E03\u7684\u4E2A\u522B\u76AE\u80A4,\u4E0D\u80FD\u4FDD\u8BC1\u6240\u6709\u5C4F\u5E55\u4E0B\u7684\u663E\u793A\u6548\u679C,\u82E5\u51FA\u73B0\u95EE\u9898\u8BF7\u5207\u6362\u56DE\u5B98\u65B9\u76AE\u80A4.").setPositiveButton(R.string.ok_btn, new NoOpDialogListener2()).create().show();
            break;
        }
    }

    final CSkinInstallerActivity activity;
}
