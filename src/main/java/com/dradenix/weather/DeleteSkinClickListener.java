package com.dradenix.weather;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.List;

final class DeleteSkinClickListener implements DialogInterface.OnClickListener
{
    private CSkinInstallerActivity installer;
    DeleteSkinClickListener(CSkinInstallerActivity ctx) 
    {
		this.installer = ctx;
	}
    
	/**
	 * Deletes the current skin file, then rebuilds the list from /sdcard/moji so the view no
	 * longer shows it. A failed delete is only printed.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		new FileDeleter();

		try
		{
			String filePath = installer.skinFile.toString();
			File myDelFile = new File(filePath);
			myDelFile.delete();
		}
		catch (Exception e)
		{
			System.out.println("删除文件操作出错");
			e.printStackTrace();
		}

		List<String> list_dir = CSkinInstallerActivity.listSkinFiles("/sdcard/moji");
		String[] data = new String[list_dir.size()];
		list_dir.toArray(data);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(installer, 
				                                                android.R.layout.simple_list_item_1, 
				                                                data);
		this.installer.setListAdapter(adapter);
		this.installer.getListView().setTextFilterEnabled(true);	
	}
}
