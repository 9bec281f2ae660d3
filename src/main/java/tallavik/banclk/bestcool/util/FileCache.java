/*
 * Reads and writes cached bitmaps and text files, and keeps a cache directory within size limits.
 * trimCache sorts files oldest first with LastModifiedComparator and checks free external storage
 * through getAvailableStorage. saveTextAsync hands saveText to a background thread by way of
 * TextSaveTask. I/O errors are logged or printed, not thrown, so on failure callers get null or
 * nothing happens.
 */
package tallavik.banclk.bestcool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class FileCache {
	
	

	public static Bitmap loadBitmap(File file) {
		
			Bitmap bitmap = null;
			try {
				FileInputStream in = new FileInputStream(file);
				// decodeStream returns null when the data is not a decodable image, so a null
				// result means either a read error or unusable content.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return bitmap;
	}
	
	public static void saveBitmap(Bitmap bitmap, File file) {

		try {
			// createNewFile just returns false when the file already exists; the FileOutputStream
			// below then truncates it either way.
			file.createNewFile();
			Log.e("bmpfileExist--->", file.exists() + ""); 
			OutputStream outStream = new FileOutputStream(file);
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream); 
	        outStream.flush();
	        outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void saveText(String str, File file) {

		try {
			file.createNewFile();
			Log.e("txtfileExist--->", file.exists() + ""); 
			OutputStream outStream = new FileOutputStream(file);
			// getBytes uses the platform default charset, so readers such as StorageUtils.readFile
			// must decode with that same default.
			outStream.write(str.getBytes());  
			outStream.close();
		} catch (IOException e) {
			Log.e("saveFile", e.getMessage()+" file  cache dir ");
		}
	}
	
	/**
	 * 当目录下名称含namePart的文件总大小超过500K，或可用存储空间不足1M时，
	 * 按最后修改时间从旧到新，删除约40%文件中名称含namePart的文件
	 * @param dir
	 * @param namePart 文件名中需包含的字符串，只统计和删除名称含此字符串的文件
	 */
	  public static void trimCache(String dir,String namePart) {
          File dirFile = new File(dir);
          File files[] = dirFile.listFiles();
          int FILE_MAX_SIZE = 500*1024;
          int totalSize=0;
          if(files!=null)
          {
        	  for(int i=0;i<files.length;i++)
        	  {
        		  if(files[i].getName().contains(namePart))
        	      totalSize += files[i].length();
        	  }
	          // Trimming starts when matching files exceed 500 KB, or when less than 1 MB of
	          // external storage is free, even if the matching files are small.
	          if(totalSize > FILE_MAX_SIZE||(getAvailableStorage() < 1024*1024))
	          {
	                  // The count is 40% of all files in the directory plus one, not of the
	                  // matching ones; e.g. 10 files give (int)(4.0+1)=5 oldest files checked, and
	                  // only those with namePart are deleted.
	                  int deleteNum = (int)(files.length * 0.4 + 1);
	                  //删除最后修改时间的文件
	                  Arrays.sort(files,new LastModifiedComparator());
	                  // With an empty listing deleteNum is still 1, so this check keeps files[0]
	                  // from being read.
	                  if(files.length>0)
	                  for(int i=0;i<deleteNum;i++)
	                  {
	                	  if(files[i].getName().contains(namePart))
	                      files[i].delete();
	                  }
	          }
          }
  } 

  public static boolean isSdCardMounted(){
	  	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	  		return true;
	  	}
	  	
	  	return false;
  }
	
	//文件重命名
  public static boolean renameFile(File fileFrom,File fileTo)
  {
	  if(fileFrom.renameTo(fileTo))
	  {
		  Log.e("success newFileName", "-------");
		  return true;
	  }

	  Log.e("failed newFileName", "-------");
	  return false;
  }
  
  //获取空间
  public static int getAvailableStorage() {
      StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      int nAvailableBlock = statFs.getAvailableBlocks();
      int nBlockSize = statFs.getBlockSize();
      // The product is taken in long so block count times block size cannot overflow int, then
      // clamped, so anything above Integer.MAX_VALUE bytes reads as Integer.MAX_VALUE.
      long nAvailableBytes = (long) nAvailableBlock * nBlockSize;
      return (int) Math.min(nAvailableBytes, Integer.MAX_VALUE);
  }
  
  public static void saveTextAsync(String str, File file)
  {
	  // Each call starts a new thread, and nothing orders two writes to the same file.
	  new Thread(new TextSaveTask(str, file)).start();
  }
	 
}
