/*
 * Extracts a skin zip archive into a target directory on a background thread and reports progress
 * to a Handler. It sends what 0 with the entry path for each entry, 1 when finished, and -1 on any
 * exception. Entry names are re-decoded as GB2312, and each resulting path is checked against the
 * canonical target directory; entries that resolve outside it are skipped. The first exception
 * ends the whole run, and entries already extracted stay on disk.
 */
package com.dradenix.weather;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class SkinUnzipThread extends Thread {
	private Handler handler = null;
	private String targetDir = ""; 
	private String zipPath = "";
	public SkinUnzipThread(Handler handler,String zipPath, String targetDir, String time_Stamp) {
		this.handler = handler;
		this.targetDir = targetDir;
		this.zipPath = zipPath;
		String fileName = "skin" + time_Stamp;   
	}

	@Override
	public final void run() {
		try {        
			int BUFF_SIZE = 1024 * 1024; 
			File jar = new File(zipPath);
			File file = new File(targetDir);            
			if (!file.exists()) {                                
				file.mkdirs();           
			}            
			ZipFile zipFile = new ZipFile(jar);            
			// The canonical form resolves links and "..", so the prefix test in isInsideBase
			// compares two canonical paths.
			String basePath = new File(targetDir + File.separator).getCanonicalPath();
			Enumeration<?> emu = zipFile.entries();            
			while (emu.hasMoreElements()) {                
				ZipEntry entry = (ZipEntry) emu.nextElement();                
				InputStream input = zipFile.getInputStream(entry);               
				String tempStr = targetDir + File.separator + entry.getName();
				// 通知UI线程当前解压的文件
				Message m = handler.obtainMessage(0);  
                // The UI receives the name before GB2312 re-decoding. It is also told about
                // entries that the checks below go on to skip.
                m.obj = tempStr;
                handler.sendMessage(m);
				// 按GB2312重新解码文件名
				tempStr = new String (tempStr.getBytes("8859_1"), "GB2312"); 
				file = new File(tempStr);               
				if (!isInsideBase(basePath, file)) {
					input.close();
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					input.close();
					continue;
				}
				// Parent directories are created first because createNewFile throws an IOException
				// when the parent directory is missing.
				if (!file.exists()) {                                    
					File parent = file.getParentFile();                    
					if (!parent.exists()) {                       
						parent.mkdirs();                    
					}                   
					file.createNewFile();              
				}               
				OutputStream output = new FileOutputStream(file);               
				// Each file entry allocates its own 1 MiB copy buffer. The loop copies until read
				// returns 0 or -1.
				byte[] temp = new byte[BUFF_SIZE];               
				int len = 0; 
				while ((len = input.read(temp)) > 0) {                   
					output.write(temp, 0, len);               
				}                
				input.close();              
				output.close();            
			}   
			zipFile.close();
 
			// 操作完毕后，通知UI线程完成解压
			Message m = handler.obtainMessage(1);  
			handler.sendMessage(m);  
		}         
		catch (Exception e) {                
			e.printStackTrace();  
			Message m = handler.obtainMessage(-1);  
			handler.sendMessage(m);  
		}    
	}  

	/**
	 * Adding a trailing separator stops a sibling such as /sd/skin2 from matching base /sd/skin by
	 * plain prefix. A path equal to the base itself fails the test.
	 */
	private static boolean isInsideBase(String basePath, File file) throws IOException {
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}
}
