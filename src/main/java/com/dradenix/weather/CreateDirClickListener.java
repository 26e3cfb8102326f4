/*
 * Handles the dialog button that creates the skin target directory. When creation succeeds, it
 * shows dialog 0 and unpacks the skin file there on a background thread. Otherwise it sends
 * message -1 to the installer's handler.
 */
package com.dradenix.weather;

import android.content.DialogInterface;
import android.os.Message;

import java.io.File;

final class CreateDirClickListener implements DialogInterface.OnClickListener
{
    private CSkinInstallerActivity installer;
    CreateDirClickListener(CSkinInstallerActivity ctx)
    {
		this.installer = ctx;
	}
    
	public final void onClick(DialogInterface dialog, int which)
	{
		try
		{
			File dir = new File (installer.skinTargetPath);
			// mkdirs returns false when the directory already exists, so an existing target also
			// reaches the -1 message below.
			if(dir.mkdirs())
			{
			   installer.showDialog(0);
	           
			   SkinUnzipThread unzipThread = new SkinUnzipThread(installer.handler,
	                                                             installer.skinFile,
	                                                             installer.skinTargetPath,
	                                                             installer.timeStamp);
	           unzipThread.start();
	           return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		Message msg = installer.handler.obtainMessage(-1);
		installer.handler.sendMessage(msg);
	}
}
