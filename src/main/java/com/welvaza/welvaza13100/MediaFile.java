package com.welvaza.welvaza13100;

import android.content.ContextWrapper;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Media store helper.
 */
public class MediaFile
{
   /**
    * Adds an image file that is already in place to the media store: the media scanner reads it
    * and records it under its path.
    * 
    * @throws FileNotFoundException when there is no such file
    */
   public static void addFileToMediaStore(ContextWrapper cw, File file) throws Exception
   {
      if (!file.isFile())
         throw new FileNotFoundException(file.getAbsolutePath());
      MediaScannerConnection.scanFile(cw, new String[] { file.getAbsolutePath() }, null, null);
   }
}
