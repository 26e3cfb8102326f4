/*
 * Recursively removes a directory tree, emptying nested levels from the bottom up. deleteDirectory
 * empties the path through deleteChildren, then deletes the path itself, printing any exception
 * instead of throwing. deleteChildren deletes plain files directly; for each subdirectory it
 * recurses and then calls deleteDirectory on it.
 */
package com.dradenix.weather;

import java.io.File;

public final class FileDeleter 
{
    private void deleteChildren(String path)
    {
        File file = new File(path);

        if (file.exists() && file.isDirectory())
        {
            String[] tempFile = file.list();

            for (int i = 0; i < tempFile.length; i++)
            {
                if(path.endsWith(File.separator))
                    file = new File(path + tempFile[i]);
                else
                    file = new File(path + File.separator + tempFile[i]);

                if (file.isFile())
                    file.delete();
 
                if (file.isDirectory()) 
                {
                	deleteChildren(path + "/"+ tempFile[i]);	                		
                	deleteDirectory(path + "/"+ tempFile[i]);
                }            	
            }
        }
    }
    
    /**
     * If path is a plain file, deleteChildren does nothing and the file itself is deleted here.
     */
    public final void deleteDirectory(String path) 
    {
    	try
    	{
        	// clear all children
        	deleteChildren(path);	                	
        	
        	// delete itself
    		String filePath = path.toString();
		    File myDelFile = new File(filePath);
		    myDelFile.delete();
	    		    
    	}
    	catch (Exception e)
    	{
    		System.out.println("删除文件夹操作出错");
    		e.printStackTrace();
    	}
    }
}
