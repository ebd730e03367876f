/*
 * Media-store handler for item 7 that backs up and restores nothing itself: backup, prepareRestore
 * and restore do no work, and backup and restore report success. Its real work is adding an image
 * file to the media store, checking by path whether the store already lists an image, and deleting
 * files before asking the media scanner to rescan external storage.
 */
package com.welvaza.welvaza13100;

import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public class ImagesData extends DataSerializer
{
   @Override
   public Uri getContentURI()
   {  return MediaStore.Images.Media.INTERNAL_CONTENT_URI; }
   
   @Override
   public String getDataFilename()
   {  return ""; }
   
   @Override
   public int getBackupItem()
   {  return 7; }
   
   @Override
   public boolean backup(ContextWrapper cw)
   {  return true; }
   
   /**
    * Write down an image file into the media store.
    * 
    * @param cw Context
    * @param file Image file
    * @throws Exception
    */
   public void writeImage(ContextWrapper cw, File file) throws Exception
   {
      try
      {
         // Failures are logged at debug level and rethrown, so the caller decides how to handle
         // them.
         MediaFile.addFileToMediaStore(cw, file);
      }
      catch (Exception ex)
      {
         Log.d("Image Writer", "Problem with the image. Stacktrace: ", ex);
         throw ex;
      }
   }

   /**
    * Returns whether an Image is already available in the MediaStore
    * 
    * @param cw
    * @param filePath
    * @return boolean
    * flag
    * <br/> true -> available in the MediaStore
    * <br/> false -> Not available 
    */
   public boolean isImageExists(ContextWrapper cw, String filePath)
   {
      boolean bExists = false;
      try
      {
         Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
         
         final String[] projection = {MediaStore.Images.Media.DATA};
         final String selection = MediaStore.Images.Media.DATA + "=?";
         final String[] selectionArgs = {filePath};
         
         // The path is bound as a selection argument, so only an exact match on the DATA column
         // counts.
         final Cursor cur = cw.getContentResolver().query(uri, projection, selection, selectionArgs, null);
         // A null cursor, like any query error caught below, is reported as not present.
         bExists = (cur != null) && (cur.getCount() > 0);
         if (cur != null)
            cur.close();
      }
      catch (Exception ex)
      { Log.e(getClass().getSimpleName(), "Problem with the image. Stacktrace: ", ex); }
      return bExists;
   }
   
   @Override
   public void prepareRestore(ContextWrapper cw, byte[] buff)
   {  }
   
   @Override
   public boolean restore(ContextWrapper cw)
   {  return true; }
   
   /**
    * Deletes the specified pictures
    */
   public void wipeData(ContextWrapper cw, Vector<DSFileInfo> files)
   {
      for (DSFileInfo fileInfo: files)
      {
         // Files already gone are skipped, and the result of delete is not checked, so a failed
         // delete goes unreported.
         File f = new File(Utils.getDeviceDir(fileInfo.DirName), fileInfo.FileName);
         if (f.exists())
            f.delete();
      }
      // A single broadcast after the loop, aimed at the storage root rather than at each deleted
      // file.
      cw.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
   }
}
