/*
 * Lets the user pick a skin package from the moji folder on external storage and then install or
 * delete it. onCreate makes sure the folder and its .nomedia marker exist, collects matching file
 * names through listSkinFiles and shows them in a list. Clicking a real file stores its path and a
 * timestamped target folder in fields, then opens a dialog with install, delete and cancel
 * buttons. onCreateDialog builds the progress dialog that is kept in progressDialog.
 */
package com.dradenix.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CSkinInstallerActivity extends ListActivity
{
	/**
	 * Returns names, not full paths, of regular files in rootPath that are longer than four
	 * characters and whose last three characters are mja. The test needs no dot, so abmja matches
	 * as well. When nothing matches, one hint message becomes the only item. Any exception ends
	 * the scan and returns what was gathered so far, without the hint.
	 */
	static List<String> listSkinFiles(String rootPath)
	{
		List<String> dirs=new ArrayList<String>();	
		try
		{
			File dir=new File(rootPath);			
			String [] files=dir.list();
			
			for(String file:files)
			{
				String fullPath=rootPath+"/"+file;
				File newFile=new File(fullPath);
				if(newFile.isFile())
				{
					if(file.length()>4)
					{
						String sub=file.substring(file.length()-3,file.length());
						if(sub.equals("mja"))
						{
							dirs.add(file);
						}
					}	
				}
			}

			if(dirs.size()==0)
			{
				dirs.add("没有发现皮肤包，请拷贝mja文件到SD卡的moji目录下。"+
						"如果您下载的是zip格式并且解压缩之后没有mja文件，那么直接修改zip后缀为mja就可以使用。");
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
		
		return dirs;	
		
	}	
	
	String skinFile="";
	ProgressDialog progressDialog=null;
	String timeStamp="";
	Handler handler=null;
	String skinTargetPath="";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
        {
            // The .nomedia file tells the Android media scanner to skip this folder. A failure
            // here is printed and the listing still goes ahead.
            File file = new File("/sdcard/moji");
            if (!file.exists())
            {
                file.mkdirs();
            }
            
            File nomediaFile = new File("/sdcard/moji/.nomedia");
            if (!nomediaFile.exists())
            {
            	nomediaFile.createNewFile();
            }                      
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }	
		
		List<String> items=listSkinFiles("/sdcard/moji");
		
		String [] names=new String[items.size()];
		items.toArray(names);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1  ,names);
		setListAdapter(adapter);
		
		ListView listView=getListView();
		listView.setTextFilterEnabled(true);
		
		handler=new SkinInstallHandler(this);		
	}
	
	 @Override
	 protected Dialog onCreateDialog(int id) 
	 {
		 // Ignores id: every call creates a new indeterminate, cancelable progress dialog and
		 // stores it in progressDialog.
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setMessage("请稍候,正在载入皮肤...");
		 progressDialog.setTitle("正在安装...");
		 progressDialog.setIndeterminate(true);
		 progressDialog.setCancelable(true);
		 return progressDialog;
	}	
	
	@Override
	public void onListItemClick(ListView parent, View v, int position,long id)
	{
	   Log.d("onListItemClick", "position = " + String.valueOf(position));
		
	   // The hint shown when no package exists is no file.
	   if (position >= 0 && new File("/sdcard/moji/"+parent.getItemAtPosition(position)).isFile())
	   {
		   skinFile = "/sdcard/moji/"+parent.getItemAtPosition(position).toString();
		
		   Log.d("onItemSelected", "m_skinFile = " + skinFile);
		
           // 以当前日期与时间作为新目录的名字
           Date now = new Date();
           // Ten digits from month to second with no year, so the target folder is named skin
           // followed by those ten digits.
           SimpleDateFormat timeFormatter = new SimpleDateFormat("MMddHHmmss");                     
           timeStamp = timeFormatter.format(now);
           skinTargetPath = "/sdcard/moji/skin" + timeStamp;
           // Offers install, delete and cancel; the install and delete listeners receive this
           // activity.
           new AlertDialog.Builder(this)
               .setTitle("请选择操作类型")
               .setPositiveButton("安装",new CreateDirClickListener(this))
               .setNeutralButton("删除",new DeleteSkinClickListener(this))
               .setNegativeButton("取消", new NoOpClickListener())
               .create().show();
	   }
	}

	
}
