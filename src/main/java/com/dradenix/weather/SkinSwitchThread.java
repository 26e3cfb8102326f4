/*
 * Runs on a background thread to switch the active skin of CSkinSDCardLoader and report through a
 * Handler. It posts message 0 with a status text and saves the selected skin name as the skin
 * directory. It copies the two widget flags into the shared CShareData and removes the old skin's
 * cached widget images. It then loads the new skin unless it is "ORG", starts the reload service
 * of each enabled widget, and posts message 1. Any exception resets the directory to "ORG" and
 * posts -1.
 */
package com.dradenix.weather;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SkinSwitchThread extends Thread
{
    private CSkinSDCardLoader loader;
    private Handler handler = null;

    public SkinSwitchThread(CSkinSDCardLoader loader, Handler handler)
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
            msg_start.obj = "请稍后，正在执行优化和切换...";
            this.handler.sendMessage(msg_start);
            // The old directory is read before it is overwritten because its name is the prefix of
            // the cached files deleted below.
            String bgname = this.loader.prefs.getSkinDirectory();
            this.loader.prefs.setSkinDirectory(this.loader.skinNames.get(this.loader.selectedIndex));
            CShareData sd = (CShareData)this.loader.getApplicationContext();
            sd.useWidget4x1 = this.loader.prefs.getUseWidget4x1();
            sd.useWidget4x2 = this.loader.prefs.getUseWidget4x2();
            // Tries the old prefix plus "n41_0.png" to "n41_9.png" and the matching "n42_" names;
            // each delete has its own try so one failure does not skip the rest.
            for (int i = 0; i < 10; i++)
            {
                try
                {
                    this.loader.deleteFile(bgname+"n41_"+i+".png");
                }
                catch (Exception e)
                {}
                try
                {
                    this.loader.deleteFile(bgname+"n42_"+i+".png");
                }
                catch (Exception e)
                {}
            }
            if (!this.loader.skinNames.get(this.loader.selectedIndex).equals("ORG"))
            {
                // When loading fails, the directory falls back to "ORG" and -1 is sent, but the
                // method carries on, so the services still start and the handler then also
                // receives 1.
                if (!this.loader.loadSkin(this.loader.skinNames.get(this.loader.selectedIndex)))
                {
                    this.loader.prefs.setSkinDirectory("ORG");
                    Message msg_err = this.handler.obtainMessage(-1);
                    this.handler.sendMessage(msg_err);
                }
            }
            // The flags were just copied from the preferences, so only the widgets enabled there
            // get a reload service.
            if (sd.useWidget4x1)
            {
                Intent i = new Intent("");
                i.setClass(this.loader, CMojiWidget4x1.W41ReloadSkinService.class);
                this.loader.startService(i);
            }
            if (sd.useWidget4x2)
            {
                Intent i = new Intent("");
                i.setClass(this.loader, CMojiWidget4x2.W42ReloadSkinService.class);
                this.loader.startService(i);
            }
            Message msg_done = this.handler.obtainMessage(1);
            this.handler.sendMessage(msg_done);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.loader.prefs.setSkinDirectory("ORG");
            Message msg_err = this.handler.obtainMessage(-1);
            this.handler.sendMessage(msg_err);
        }
    }
}
