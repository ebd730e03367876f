/*
 * Static helpers for a backup feature: reading streams and files into byte arrays, mapping numeric
 * data-type codes to data file names, and converting between device paths and backslash-separated
 * server paths under Android\Backup\. Other helpers format sizes, dates, versions and bytes as
 * text, list and hash files, build and extract zip archives, and cover a few UI and connectivity
 * tasks. The only shared state is the static date format and the AppSettings.ALARM_URI_CONTENT
 * field written by the alarm provider lookup. The four server-path getters all route through
 * getServerDirName, and getDeviceDir turns a server path back into a device path. zipFolder drives
 * a mutual recursion between addFolderToZip and addFileToZip.
 */
package com.welvaza.welvaza13100;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvaza.welvaza13100.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Utils {
	
	/**
	 * One instance is shared by every transDateTOStr call. No zone is set, so it formats in the
	 * device's default time zone.
	 */
	private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Reads the stream one byte at a time into a growing buffer, then returns an array trimmed to
	 * the exact byte count. On an IOException it returns null.
	 */
	public static byte[] getBytesFromFStreamFinal(FileInputStream fs) {
		
		byte[] byResultBytes = null;
		int iData;
		int iCount = 0;
		
		try {
			
			byte[] byTempBytes = new byte[32000];								
			// When the buffer is full it is doubled before the write, so a 40000-byte stream grows
			// the buffer once from 32000 to 64000.
			while ( (iData = fs.read()) != -1) {				
				if (iCount == byTempBytes.length)
					byTempBytes = Arrays.copyOf(byTempBytes, iCount * 2);
				byTempBytes[iCount] = (byte)iData;
				iCount++;
			}
						
			fs.close();
			
			// Copies only the iCount bytes that were filled, so the result length equals the
			// stream length. An empty stream gives a zero-length array.
			byResultBytes = new byte[iCount];
			for (int i = 0; i < iCount; i++) {
				byResultBytes[i] = byTempBytes[i];
			}
			
		}
		catch(FileNotFoundException ex) {
			System.out.println("FileNotFoundException:"+ex);
		}
		catch(IOException ioe) {
			System.out.println("IOException:" +ioe);
		}
		
		return byResultBytes;
	}
	

	/**
	 * Reads in 32000-byte chunks into a ByteArrayOutputStream and closes the stream after end of
	 * input. Any IOException is logged and null is returned instead of partial data.
	 */
	public static byte[] getBytesFromFStream(FileInputStream fs) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream( );
		byte[] byResultBytes = null;
		int iBytesRead;
		byte[] byRead = new byte[32000];
		
		try {
			while ((iBytesRead = fs.read(byRead)) != -1)
				bos.write(byRead, 0, iBytesRead);
			fs.close();
			
			byResultBytes = bos.toByteArray( );
		}
		catch(FileNotFoundException ex) {
			Log.e("Utils", "FileNotFoundException:"+ex.toString());
		}
		catch(IOException ioe) {
			Log.e("Utils", "IOException:" +ioe.toString());
		}
		
		return byResultBytes;
	}	
	
	/**
	 * Opens the path and delegates to getBytesFromFStream. A missing file is logged and yields
	 * null, so callers must check for null rather than catch.
	 */
	public static byte[] getBytesFromFile(String filePath) {
		
		byte[] byResultBytes = null;		
		
		try {
			
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			byResultBytes = Utils.getBytesFromFStream(fis);
		}
		catch(FileNotFoundException ex) {
			Log.e("Utils", "FileNotFoundException:"+ex.toString());
		}
		catch(IOException ioe) {
			Log.e("Utils", "IOException:" +ioe.toString());
		}
		
		return byResultBytes;
		
	}
	
	/**
	 * Returns the literal text "NULL" for a null date, otherwise the date formatted as
	 * year-month-day hour:minute:second.
	 */
	public static String transDateTOStr(Date inDate)
	{		
		String strDate = new String();
		
		if(inDate == null)
			strDate = "NULL";
		else	
			strDate = dateFormat.format(inDate);
		
		return strDate;
	}
	
	/**
	 * Each listed code creates a fresh data object only to ask it for its file name. Codes not
	 * listed fall through and return the empty string.
	 */
	public static String getDataFileName(int dataType)
	{
		String fileName = new String();		
		
		// data file name
		switch(dataType) {
			case 5:
				SettingsData settingsData = new SettingsData();
				fileName = settingsData.getDataFilename();
				break;
			case 3:
				ContactsData contactdsData = new ContactsData();
				fileName = contactdsData.getDataFilename();			
				break;
			case 2:
				CallLogsData callLogs = new CallLogsData();
				fileName = callLogs.getDataFilename();
				break;
			case 11:
				SMSData smsData = new SMSData();
				fileName = smsData.getDataFilename();
				break;
			case 12:
				MMSData mmsData = new MMSData();
				fileName = mmsData.getDataFilename();
				break;
			case 14:
				CalendarData calendarData = new CalendarData();
				fileName = calendarData.getDataFilename();
				break;
			case 1:
				BrowserData browserData = new BrowserData();
				fileName = browserData.getDataFilename();
				break;
			case 4:
				PlaylistData playlistData = new PlaylistData();
				fileName = playlistData.getDataFilename();
				break;
			case 0:
				AlarmData alarmData = new  AlarmData();
				fileName = alarmData.getDataFilename(); 
				break;		
			case 6:
				UserDictionaryData userDictionaryData = new UserDictionaryData();
				fileName = userDictionaryData.getDataFilename();			
				break;
			case 15:
				launcherData data = new launcherData();
				fileName = data.getDataFilename();			
				break;
		}
		
		return fileName;
	}
	
	/**
	 * Truncates a longer value to all_len, or repeats a shorter one until it reaches all_len. For
	 * example, "abc" with 8 repeats twice to "abcabc", then appends the first 8 % 3 = 2
	 * characters, giving "abcabcab".
	 */
	public static String autoComplete(String strValue, int all_len) 
	{			
		String strNewValue = new String("");
		if(strValue.length() > all_len) 
		{
			strNewValue = strValue.substring(0, all_len);
		}
		else if(strValue.length() < all_len) 
		{					
			// Divides by the value's length, so an empty strValue with a positive all_len throws
			// ArithmeticException here.
			int repeat = all_len / strValue.length();
			for(int i = 0; i < repeat; i++) 
			{
				strNewValue += strValue;
			}
			
			int addNum = all_len % strValue.length();
			if(addNum > 0) 
			{
				strNewValue = strNewValue + strValue.substring(0, addNum);
			}
		} 
		else 
		{
			strNewValue = strValue;
		}
		return strNewValue;
	}
	
	/**
	 * Compares dot-separated numeric segments left to right and returns at the first difference. 1
	 * means src is higher, -1 lower and 0 equal. "1.2.3" against "1.10.0" gives -1 because 2 < 10
	 * numerically. Differing segment counts give -2, and a non-numeric segment or null input gives
	 * -10.
	 */
	public static int compareVersion(String srcValue, String desValue)
	{
		int iResult = -10;//default status
		try {
			String[] srcArray = srcValue.split("\\.");
			String[] desArray = desValue.split("\\.");
			if(srcArray.length != desArray.length)
			{
				iResult = -2;
			}
			else {
				for(int i = 0; i < srcArray.length; i++)
				{
					int curSrcValue = Integer.parseInt(srcArray[i]);
					int curDesValue = Integer.parseInt(desArray[i]);
					if(curSrcValue > curDesValue) 
					{						
						return 1;
					} 
					else if (curSrcValue < curDesValue)
					{
						return -1;//low version
					}
				}
				
				return 0;//both version are equal.
			}
			
		}
		catch(Exception ex)
		{
			
		}
		return iResult;
	}
	
    public static void setTextViewSize(WindowManager windowManager, TextView textView, float size)
	{
		DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int allDpiWidth = (int) (metrics.widthPixels / metrics.density);// screen width in dp
        double fTextSizeUnit = (size / 800.0);// text size relative to an 800dp wide screen
        // For a 360dp wide screen and size 20 this gives 20 / 800 * 360 = 9sp, so text scales
        // linearly with screen width.
        float fTextSize = (float) fTextSizeUnit * allDpiWidth;        
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize); 
	}
    
    // get the screen pixels of width 
    public static int getScreenWidth(WindowManager windowManager)
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	windowManager.getDefaultDisplay().getMetrics(metrics);
    	return metrics.widthPixels;
    }    
    /**
     * Scans every installed content provider for a class name containing "AlarmProvider" after its
     * first character. The match's authority is stored in the shared AppSettings field.
     */
    public static void getAlarmUriContent(Context ct)
    {
    	 try {
             List<ProviderInfo> list = ct.getPackageManager()
                     .queryContentProviders(null, 0, 0);
             for (ProviderInfo pInfo : list) {                
            	 String strName = pInfo.name;
            	 // If several providers match, the last one wins. If none match, the field keeps
            	 // its previous value.
            	 if(strName .indexOf("AlarmProvider") > 0)
            	 {
            		 AppSettings.ALARM_URI_CONTENT = pInfo.authority;
            	 }
             }
           
         } catch (Exception e) {
             Log.e("provider error", e.toString());
         }
    }
    
    /**
     * Logs the class name and authority of every installed content provider.
     */
    public static void getAllUri(Context ct) {
        try {
            List<ProviderInfo> list = ct.getPackageManager()
                    .queryContentProviders(null, 0, 0);                    

            for (ProviderInfo pInfo : list) {
                Log.d("provider", "--------------provider--------------");
                Log.e("provider", "provider authority:" + pInfo.name);                
                Log.d("provider", "provider authority:" + pInfo.authority);                
            }
            
  
        } catch (Exception e) {
            Log.e("provider error", e.toString());
        }
    }
    
    /**
     * Inverts a server path back to a device path: the path must start case-insensitively with
     * Android\Backup\ and be longer than it, otherwise "/" is returned.
     */
    public static String getDeviceDir(String serverDir) {
    	String deviceDir = "/";
    	String rootDir = "Android\\Backup\\"; //root dir for backup on server

		if((serverDir.length() > rootDir.length())
			&& serverDir.substring(0, rootDir.length()).compareToIgnoreCase(rootDir) == 0) {

			// The first segment after the root is skipped by starting the loop at 1, and empty
			// trailing pieces are dropped by split. "Android\Backup\sdcard\DCIM\" gives pieces
			// sdcard and DCIM, so the result is "/DCIM/".
			String[] strSplit = serverDir.substring(rootDir.length(),serverDir.length()).split("\\\\"); //split serverDir with "\"
			int i;
			for(i = 1; i < strSplit.length; i++) {
				deviceDir += (strSplit[i] + "/");//add "/"
			}
		}
		
    	return deviceDir;
    }
    
    /**
     * create devices dirs.
     * 
     * @param strPath like "/sdcard/"
     */
    public static void createDeviceDir(String strPath) throws Exception {

    	try {
    		File curDir = new File(strPath);
    		// An existing path is left alone, whether it is a directory or a file. The boolean
    		// from mkdirs is not checked, so a failed creation raises nothing.
    		if(!curDir.exists()) {
    			curDir.mkdirs();
    		}
    	}
    	catch(Exception ex) {
    		Log.e("Utils", "createDeviceDir() " + ex.toString());
    		throw ex;
    	}
    }
    
    /**
     * Picks the largest 1024-based unit below which the size falls and keeps at most one decimal
     * place. 1536 gives "1.5 KB" and 500 gives "500 Byte(s)".
     */
    public static String getSizeString(double size)
    {
		String strSize = new String("");
		DecimalFormat df = new DecimalFormat("#0.#"); 
		
		if(size < 1024) {
			strSize = df.format(size)+ " Byte(s)";
		}
		else if(size < 1024.0 * 1024.0) {
			strSize = df.format(size / 1024.0) + " KB";
		}
		else if(size < 1024.0 * 1024.0 * 1024.0) {
			strSize = df.format(size / 1024.0 / 1024.0) + " MB";
		}
		else {
			strSize = df.format(size / 1024.0 / 1024.0 / 1024.0) + " GB";
		}
		
		return strSize;
    }
    /**
     * Computes the MD5 digest of a file.
     * 
     * @param filePath
     * @return the MD5 digest
     */
    public static byte[] getFileSignature(String filePath) throws Exception {
		
		try {
			File file = new File(filePath); 
			FileInputStream fis = new FileInputStream(file); 
			MD5Utils md5UtilOut = new MD5Utils(); 
			MessageDigest md5 = md5UtilOut.getMD5(); 
			// Every byte read through the DigestInputStream updates md5. The read loop only drains
			// the file, and digest() then returns the hash of the whole content.
			DigestInputStream dis = new DigestInputStream(fis, md5); 
			byte[] data = new byte[32*1024]; 
			while(dis.read(data) != -1){}; 
			dis.close();
			return md5.digest();
		
		}		
		catch(Exception ex) {
			Log.e("getFileSignature", ex.toString());
			throw ex;
		}
		
		
	}
    
    /**
     * Maps a device file path to its server directory under the photos root. getVideosDirName,
     * getSDCardFileDirName and getDirName differ only in their root.
     */
    public static String getImagesDirName(String localFilePath)
    {
    	String rootDirName = "Android\\Backup\\photos\\"; //root dir for backup on server
    	return getServerDirName(rootDirName,localFilePath);
    }
    
    public static String getVideosDirName(String localFilePath)
    {
    	String rootDirName = "Android\\Backup\\videos\\"; //root dir for backup on server
    	return getServerDirName(rootDirName,localFilePath);
    }
    
    public static String getSDCardFileDirName(String localFilePath)
    {
    	String rootDirName = "Android\\Backup\\sdcard\\"; //root dir for backup on server
    	return getServerDirName(rootDirName,localFilePath);
    }
    
    /**
     * This method is to get the directory name on the server
     * @param firstLevelPathName : the first level of path, which can be the same with 
     * the first level directory on the devices or could be the customized folder.  such as   
     * 			appcontacts folder		
     * @param localFilePath			
     * @return
     */
    public static String getDirName(String firstLevelPathName,String localFilePath)
    {
    	// firstLevelPathName is appended as given. getServerDirName adds the trailing backslash if
    	// it is missing.
    	String rootDirName = "Android\\Backup\\" + firstLevelPathName;
    	return getServerDirName(rootDirName,localFilePath);
    }
    
    /**
     * This method is get the correct backup path on the server.
     * @param rootDirName
     * @param localFilePath
     * @return serverDirName
     */
    private static String getServerDirName(String rootDirName,String localFilePath)
    {
    	String serverDirName = rootDirName;
		if (!serverDirName.endsWith("\\")) {
			serverDirName += "\\";
		}
		
		// Keeps the directory part of the local path without its first character, then turns "/"
		// into "\". "/sdcard/DCIM/a.jpg" under the photos root yields
		// "Android\Backup\photos\sdcard\DCIM\". A path with no "/" leaves only the root.
		int lastIndex = localFilePath.lastIndexOf("/");
		if (lastIndex >= 0) 
		{
			//the path need to start with the leveln, if the first one is also "/", then start with next one.
			serverDirName += localFilePath.substring(1, lastIndex + 1);
			serverDirName = serverDirName.replaceAll("/", "\\\\");
		}
		
		return serverDirName;
    }

    /**
     * trans bitmap to byte[].
     * 
     * @param bitmap
     * 
     * @return byte array
     */
    public static byte[] transBitmapToByteArray(Bitmap bitmap) {    	
    	
    	byte[] image = null;
    	
    	try {
    		
    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
        	// Always encodes as JPEG at quality 100, whatever the bitmap's source format. Any
        	// exception, including a null bitmap, is logged and yields null.
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        	image = stream.toByteArray();
    	}
    	catch(Exception ex) {
    		 Log.e("Utils", "transBitmapToByteArray() " + ex.toString());    		
    	}

    	
    	return image;
	}
    
    /**
     * Computes the file time value parts based on a unix time stamp,
     * a 64-bit value representing the number of 100-nanosecond
     * intervals since January 1, 1601 (UTC). The result is not returned.
     * 
     * @param sec unix timestamp(long) 
     */
	public static void wrapFileTime(long sec) {
		
		final long MULTIPLIER = 10000000; // 1000 * 1000 * 10;
		final long dwLowDateTime = -717324288L;
		final long dwHighDateTime = 27111902L;

		long tt = sec;
		final long hiTime = (tt * MULTIPLIER >> 32) & 0xffffffff;
		final long loTime = (tt * MULTIPLIER) & 0xffffffff;
		long ll = (dwLowDateTime + loTime);
		final long dwLowResult = ll & 0xffffffff; //Low part
		final long dwHighResult = (dwHighDateTime + hiTime + (ll >> 32)) & 0xffffffff; // High part
	}
    
	/**
	 * Formats bytes as a hex string
	 * 
	 * @param b byte array
	 * @return string
	 */
    public static String bytesString(byte[] b) {
    	// Each byte is masked to 0-255 and written as two-digit hex with a trailing space, so {10,
    	// -1} becomes "0x0a 0xff ".
    	String s = "";
    	for (int i=0; i<b.length; i++) {
    		int v = b[i]&0xFF;
    		if (v<16) {
    			s += "0x0" + Integer.toHexString(v) + " ";
    		} else {
    			s += "0x" + Integer.toHexString(v) + " ";
    		}
    	}
    	return s;
    }
    
    public static String bytesToString(byte[] result)
    {    	
 
    	StringBuilder sb = new StringBuilder(result.length);
    	
    	for(int i = 0; i < result.length; i++)
    	{
    	    // Casting a byte to char keeps its sign, so 0x41 gives 'A' but 0xE9 becomes U+FFE9
    	    // rather than U+00E9.
    	    sb.append((char)result[i]);
    	}
    	
    	String strResult = sb.toString(); 
    	
    	byte[] byArray = new byte[strResult.length()];    	
    	for(int j = 0; j < strResult.length(); j++)
    	{ 
    		byArray[j] = (byte)(strResult.charAt(j));
    	}
    	
    	return strResult;
    	
    }
	
	/**
	* format the file size string
	* @param numBytes
	* @return the string of file size "xx kb" or "xx MB"
	*/
	public static String getFileSizeString(long numBytes) {

		// Below 1 MiB the kb value uses integer division, so 1536 gives "1 kb" and 500 gives "0
		// kb". From 1 MiB up, 1572864 gives "1.50" MB, written with the default locale's decimal
		// separator.
		if (numBytes < 1024 * 1024) 
		{
			return numBytes / 1024 + " kb";
		} 
		else 
		{
			float kilo = 1024 * 1024;
			float size = numBytes / kilo;
			return String.format("%.2f", size) + " MB";
		}
		
	}
		
	/**
	* get the file extension
	* @param filename the file name
	* @return the extension of the file
	*/
	public static String getFileExtension(String filename){
	 String extension = "";
	 // The returned extension includes the dot, so "a.tar.gz" gives ".gz". A name without a dot
	 // gives the empty string.
	 int dotPos = filename.lastIndexOf(".");
	 if (dotPos >= 0) {
	  extension = filename.substring(dotPos);
	 }

	 return extension;
	}
	
	/**
	 * Get files recursively and add files into results
	 * @param results
	 * @param dir
	 * @param extensions
	 * @param excludeList 
	 * 			set excludeList to null to disable the filtration
	 * @return files list count
	 */
	public static int listFiles(final Vector<File> results, File dir, final Vector<String> extensions, final Set<String> excludeList) {
		// Delegates with recursive set to true.
		return listFiles(results, dir, extensions, excludeList, true);
	}	
	
	/**
	 * Get files and add files into results
	 * 
	 * @param results
	 * @param dir
	 * @param extensions
	 * @param excludeList
	 *            set excludeList to null to disable the filtration
	 * @param recursive
	 *            true for recursive file search
	 * @return files list count
	 */
	public static int listFiles(final Vector<File> results, File dir, final Vector<String> extensions, final Set<String> excludeList, boolean recursive) {

		try {
			// Get files recursively
			File[] files = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					boolean fileAdded;
					// Exclusion compares absolute paths exactly. An excluded directory is rejected
					// here, so its contents are never visited.
					if (excludeList != null && excludeList.contains(file.getAbsolutePath()))// Filtration of files
																							// need to be excluded
						fileAdded = false;
					else if (file.isDirectory())
						fileAdded = true;
					else if (extensions != null) {
						fileAdded = false;
						String name = file.getAbsolutePath().toLowerCase();

						for (int i = 0; i < extensions.size(); i++) {
							// Extensions are given without the dot and matched case-insensitively
							// at the end of the path, so "JPG" matches "/x/a.jpg". A null
							// extensions list accepts every file.
							if (name.endsWith("." + extensions.get(i).toLowerCase())) { // Filtration of files by
																						// specific extension
								fileAdded = true;
								break;
							}
						}
					} else
						fileAdded = true;

					return fileAdded;
				}
			});

			if (files != null) {				
				for (int i = 0; i < files.length; i++) {
					// With recursive false, matching directories are added to results alongside
					// files. The recursive call uses the four-argument overload, which continues
					// recursively.
					if (files[i].isDirectory() && recursive) {
						listFiles(results, files[i], extensions, excludeList);// Recursive file search (search sub
																				// directories)
					} else {
						results.add(files[i]);
					}
				}
			}
		} catch (Exception ex) {
			Log.e("Utils", "listFiles failed", ex);
		}
		// Returns the total size of results, which counts entries the caller already held. An
		// exception part-way through is logged and keeps what was collected so far.
		return results.size();
	}
	
	/**
	 * get file name from full path
	 * 
	 * @param path
	 * @return file name
	 * 
	 */
	public static String getFileNameFromPath(final String path){
		
		String fileName = path;
		
			// Empty trailing pieces are dropped by split, so "/a/b/" gives "b". For "/" the split
			// is empty and the path itself is returned.
			String[] strPathSplit = path.split("/");
			if( strPathSplit.length > 0 )
				fileName = strPathSplit[strPathSplit.length - 1];
		
		return fileName;
	}
	
	public static void displayGallery(ContextWrapper cw){		
		final String TAG = "display Gallery";		
		
		// Despite the method name, the rows dumped to the log are those of the external audio
		// playlists table.
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;		
		getDBData(cw,uri);
		
		Log.i(TAG, "displayGallery() data end");
	}
	
	public static void getDBData(ContextWrapper cw,Uri uri){
		final String TAG = "display Gallery";
		Cursor c = cw.getContentResolver().query(uri, 
				null, 
				null, 
				null, 
				null);
		
		// Queries every column of every row and logs each value as a string, numbering the records
		// from 1.
		String[] columns = c.getColumnNames();
		int k=0;
		if (columns != null && c.getCount() > 0){
			while (c.moveToNext()) {
				k++;
				Log.d("DB data", "------------------Record--------------"+k);
				for (int i = 0; i<columns.length; i++){
					String data = c.getString(i);
					Log.i(TAG, "displayGallery(), columns = " + columns[i] + " data=" + data);
				}								
			}							
		}
		c.close();
		Log.i(TAG, "displayGallery() data end");
	}
	 /**
     * set checkbox partial check
     * 
     * @param cb
     *            CheckBox
     * @param checked
     *            true for partial / gray check
     */
    public static void setPartialCheck(CheckBox cb, boolean checked) {
    	
    	// A fixed 0.5 alpha animation lasting 1,000,000 ms keeps the checked box drawn half-faded.
    	if (checked) {
    		cb.setChecked(true);
		    AlphaAnimation aa = new AlphaAnimation(0.5f, 0.5f);			    
		    aa.setDuration(1000000);
		    cb.startAnimation(aa);
    	} else {
    		// Unchecking only clears the fade; the box's checked state is left as it was.
    		cb.setAnimation(null);
    	}
    }
    
    public static void zip(String[] files, String zipFile) throws IOException { 
    	
        final int BUFFER_SIZE = 1024;
        BufferedInputStream origin = null; 
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile))); 
        
        try 
        { 
        	byte data[] = new byte[BUFFER_SIZE];              	 
        	for (int i = 0; i < files.length; i++) { 
                             
        		FileInputStream fi = new FileInputStream(files[i]); 
        		origin = new BufferedInputStream(fi, BUFFER_SIZE); 
        		                         
        		try 
        		{ 
        			// Entries are named by the text after the last "/", so two files with the same
        			// name in different directories collide. ZipOutputStream then throws on the
        			// duplicate entry.
        			ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1)); 
        			out.putNextEntry(entry); 
                     
        			int count;                              
        			while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) { 
        				out.write(data, 0, count); 
        			} 
        		} 
        		finally 
        		{ 
        			// Each input is closed in its own finally, so a failed read still releases
        			// that file before the outer finally closes the archive.
        			origin.close(); 
        		} 
        	} 
        } 
        finally 
        { 
        	out.close(); 
        } 
    } 
   
    public static void unzip(String zipFile, String location) throws IOException { 
        
    	final int BUFFER_SIZE = 1024;
    	int size; 
    	byte[] buffer = new byte[BUFFER_SIZE]; 
       
    	try {
         
    		File f = new File(location); 
    		if(!f.isDirectory()) { 
    			f.mkdirs(); 
    		}
    		// The trailing separator makes the prefix check below reject sibling directories whose
    		// names merely start with the target's name.
    		String basePath = f.getCanonicalPath() + File.separator;
    		
        	ZipInputStream zin;
    		zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
    		try { 
    			ZipEntry ze = null;
    			
    			while ((ze = zin.getNextEntry()) != null) { 
    				// location is joined to the entry name by plain concatenation, so it must end
    				// with a separator. With "/a/b" and entry "x.txt" the path "/a/bx.txt" fails
    				// the check and throws.
    				String path = location + ze.getName(); 
    				if(!new File(path).getCanonicalPath().startsWith(basePath)) {
    					throw new IOException("Zip entry is outside of the target dir: " + ze.getName());
    				}
                 
    				if(ze.isDirectory()) { 
                    
    					File unzipFile = new File(path); 
    					if(!unzipFile.isDirectory()) { 
    						unzipFile.mkdirs(); 
    					} 
    				} 
    				else { 
    					// Parent directories are created because an archive may hold a file entry
    					// without separate entries for its folders.
    					new File(path).getParentFile().mkdirs();
    					FileOutputStream out = new FileOutputStream(path, false); 
    					BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE); 
    					
    					try { 
    						while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) { 
    							fout.write(buffer, 0, size); 
    						} 
                         
    						zin.closeEntry(); 
    					} finally { 
    						fout.flush(); 
    						fout.close(); 
    					} 
    				} 
    			} 
    		} finally { 
    			zin.close(); 
    		} 
    	}
    	catch(Exception e) {

    		// Every error, including a rejected entry, is logged and thrown on. Files extracted
    		// before the failure stay on disk.
    		Log.e("Utils.java", "Unzip exception", e);
    		throw e;
    	}
    } 
    
    
    public static void zipFolder(String srcFolder, String destZipFile) throws Exception {
    	
        ZipOutputStream zip = null;
        FileOutputStream fileWriter = null;

        fileWriter = new FileOutputStream(destZipFile);
        zip = new ZipOutputStream(fileWriter);

        try {
            // Entries are prefixed with the source folder's own name. A folder x holding a.txt and
            // sub/b.txt produces "x/a.txt" and "x/sub/b.txt". Empty directories produce no
            // entries.
            addFolderToZip("", srcFolder, zip);
            zip.flush();
        } finally {
            zip.close();
        }
    }

    private static void addFileToZip(String path, String srcFile, ZipOutputStream zip) throws Exception {
    
    	File folder = new File(srcFile);
        if (folder.isDirectory()) {
            addFolderToZip(path, srcFile, zip);
        } else {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(srcFile);
            // The entry name is the accumulated parent path plus this file's name, which keeps the
            // relative layout inside the archive.
            zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
            while ((len = in.read(buf)) > 0) {
                zip.write(buf, 0, len);
            }
            in.close();
        }
    }

    private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception {
    
    	File folder = new File(srcFolder);

        // srcFolder must be an existing directory, since list() is iterated directly. The first
        // level passes the folder's name as the path, and deeper levels extend it with "/".
        for (String fileName : folder.list()) {
            if (path.equals("")) {
                addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
            } else {
                addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
            }
        }
    }

    /**
     * Check if device is active on a network that is not WiFi. 
     * 
     * @param ctxt 
     * 			Context
     * @return 
     * 			true if device has network connection but it is not WiFi.
     */
	public static boolean notConnectedWifi(Context ctxt) {
		
		boolean iResult = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(conn != null) {
				
				// Returns true for any active network other than WiFi or WiMAX. If the
				// connectivity service is unavailable, the result stays false.
				int type = conn.getActiveNetworkInfo().getType();
				// TYPE_WIFI and TYPE_WIMAX are both treated as WiFi
				Log.d("MainScreen", "ConnectivityManager NetworkInfoType=" + type);
				if(type != ConnectivityManager.TYPE_WIFI && type != ConnectivityManager.TYPE_WIMAX) {
					
					iResult = true;
				}
				else {
					iResult = false;
				}
			}
		}
		catch(Throwable tbl) { // to not cause Exception if 'getActiveNetworkInfo' returns 'null' 
			
			iResult = false;
		}
		
		return iResult;
	}

}
