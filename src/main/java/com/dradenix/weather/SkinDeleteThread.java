/*
 * Runs on a background thread to delete the skin directory selected in CSkinSDCardLoader and
 * report progress through a Handler. It first posts message 0 carrying a status text. Unless the
 * selected index is 0, it then deletes "/sdcard/moji/" plus the selected skin name and posts
 * message 2. Any exception is printed and message -1 is posted.
 */
package com.dradenix.weather;

import android.os.Handler;
import android.os.Message;

final class SkinDeleteThread extends Thread
{
    private CSkinSDCardLoader loader;
    private Handler handler = null;

    public SkinDeleteThread(CSkinSDCardLoader loader, Handler handler)
    {
        super();
        this.loader = loader;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        try
        {
            Message msg_start = this.handler.obtainMessage(0);
            msg_start.obj = "请稍后，正在执行删除...";
            this.handler.sendMessage(msg_start);

            FileDeleter fd = new FileDeleter();
            // Index 0 is never deleted; in that case the handler receives only message 0.
            if (this.loader.selectedIndex != 0)
            {
                fd.deleteDirectory("/sdcard/moji/" + this.loader.skinNames.get(this.loader.selectedIndex));
                Message msg_done = this.handler.obtainMessage(2);
                this.handler.sendMessage(msg_done);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Message msg_err = this.handler.obtainMessage(-1);
            this.handler.sendMessage(msg_err);
        }
    }
}
