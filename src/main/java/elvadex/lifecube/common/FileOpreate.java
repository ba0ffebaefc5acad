/*
 * Handles files under an app folder on external storage: fixed subfolder paths for alarm pictures,
 * crash logs and screenshots, reading a stream into a string, appending bytes to a file, and
 * deleting or inspecting directories. writeFile drives the private helpers in order: it checks
 * whether the file exists, creates the base folder and target folder if it does not, creates the
 * file, then appends the bytes.
 */
package elvadex.lifecube.common;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileOpreate
{
	/**
	 * Paths are built per instance from the external storage root. Each ends in a separator so it
	 * can be joined directly with a file name, as isFileExist and createSDFile do.
	 */
	private String ELVADEX_ABSOLUTE_PATH = Environment.getExternalStorageDirectory() + "//mycity.lite//";
	private String ELVADEX_PIC_PATH = ELVADEX_ABSOLUTE_PATH + "//alarm_picture//";   
	private String ELVADEX_CRASH_PATH = ELVADEX_ABSOLUTE_PATH + "//app_crash//";
	private String ELVADEX_SCREEN_SHOT = ELVADEX_ABSOLUTE_PATH + "//screen_shot//";
	
	public String getPicPath()
	{
		return ELVADEX_PIC_PATH;
	}
	
	public String getCrashPath()
	{
		return ELVADEX_CRASH_PATH;
	}
	
	public String getShotPath()
	{
		return ELVADEX_SCREEN_SHOT;
	}
	
	/**
	 * Reads to end of stream in 1 KB chunks, closes both streams, and decodes using the platform
	 * default charset. A read error gives null.
	 */
	public String read(InputStream inputStream) {
        byte[] data = null;
        try {
        	ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        	int len = 0;
	        byte[] b = new byte[1024];   
	        
        	// read returns -1 only at end of stream, and each pass copies just the len bytes
        	// actually read.
        	while ((len = inputStream.read(b)) != -1) 
        	{
        		outStream.write(b, 0, len);
        	}
            
            data = outStream.toByteArray();
            outStream.close();
            inputStream.close();
        } catch (IOException e) {
			System.out.println("-- Error: FileOpreate read IOException--");
			e.printStackTrace();
		} finally {
			try { inputStream.close(); } catch (IOException e) { }
		}
        return data == null ? null : new String(data);
	}
	
	/**
	 * createNewFile only reports false when the file already exists. An I/O failure is logged and
	 * the File is returned anyway, so opening the stream later is where it fails.
	 */
	private File createSDFile(String filepath, String filename) 
	{
        File file = new File(filepath + filename); 
        try {
        	file.createNewFile();
        } catch (IOException e) {
			System.out.println("-- Error: Create file on SD fail:" + filename);
			e.printStackTrace();
		}
        return file;      
    }
	
	/**
	 * mkdir creates one level only, so path must be a direct child of an existing folder. The
	 * target folder is attempted only while external storage is mounted.
	 */
	private File createSdDirect(String path) 
	{
		File path1 = new File(ELVADEX_ABSOLUTE_PATH);
		if (!path1.exists()) 
		{
			path1.mkdir();
		}
		
		File path2 = new File(path);
	    if (Environment.getExternalStorageState().equals(  
	        android.os.Environment.MEDIA_MOUNTED)) 
	    {  
	    	path2.mkdir(); 
	    } 
        return path2;      
    }
    
	public boolean isFileExist(String filepath, String filename) 
	{
        File file = new File(filepath + filename);
        
        return file.exists();
    }
	
	/**
	 * Deletes depth-first, because a folder can only be removed once its files and subfolders are
	 * gone.
	 */
	public void deleteDirectory(File dir)
	{
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return  ;
		 
		for (File file : dir.listFiles()) 
		{
			if (file.isFile())
			{
				file.delete();
			}
			else if (file.isDirectory()) {
				deleteDirectory(file); // 递规的方式删除文件夹
				
			}
		}
		dir.delete();// 删除目录本身
	}
	
	/**
	 * Returns the name of the first regular file in listing order, which File.listFiles does not
	 * define. It returns null when dir is missing or holds no files.
	 */
	public String getDirectFile(File dir)
	{
		String filename = null;
		if (dir == null || !dir.exists() || !dir.isDirectory())
		{
			return filename;
		}
		for (File file : dir.listFiles()) 
		{
			if (file.isFile()) 
			{
				filename = file.getName();
				break;
			}
		}
		return filename;
	}

	/**
	 * 写文件
	 */
	public boolean writeFile(String filepath, String fileName, byte[] bytes)
	{
		boolean result = false;
		BufferedOutputStream bufferedOut = null;
		try {
			//文件不存在则先创建目录
			if (!isFileExist(filepath,fileName)) 
			{
				 File tempf = createSdDirect(filepath);
				 System.out.println("--目录是否创建成功:" + tempf.exists());
			}
			
			File file = createSDFile(filepath, fileName);
			// Append mode keeps existing content and adds the bytes at the end.
			bufferedOut = new BufferedOutputStream(new FileOutputStream(file, true));  
			bufferedOut.write(bytes);
			bufferedOut.flush();
			result = true;
		} catch (Exception e) {
			System.out.println("--Error:FileOperate writeFile Exception--" + e);
		} finally
		{
			if(bufferedOut != null)
			{
				try {
					bufferedOut.close();}
					catch (IOException e) {
				  	System.out.println("--Error:FileOperate writeFile IOException--" + e);
				  	// A failure to close returns false even when the write itself succeeded.
				  	return false;
				}
			}
		}
		return result;
	}
}
