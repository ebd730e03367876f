package com.welvaza.welvaza13100;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Media store helper.
 */
public class MediaFile
{
   /**
    * Adds an image file to the external media store under its path.
    * 
    * @throws Exception when the file is missing or the store refuses it
    */
   public static Uri addFileToMediaStore(ContextWrapper cw, File file) throws Exception
   {
      if (!file.isFile())
         throw new java.io.FileNotFoundException(file.getAbsolutePath());
      
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
      values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
      values.put(MediaStore.Images.Media.TITLE, file.getName());
      values.put(MediaStore.Images.Media.SIZE, file.length());
      values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
      Uri uri = cw.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      if (uri == null)
         throw new Exception("The media store did not take " + file.getAbsolutePath());
      return uri;
   }
}
