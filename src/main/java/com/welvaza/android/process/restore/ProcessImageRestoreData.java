package com.welvaza.android.process.restore;

import android.content.ContextWrapper;

import com.welvaza.welvaza13100.DSFileInfo;
import com.welvaza.welvaza13100.ImagesData;

import java.io.File;

/**
 * Restores an image (type 7) and adds it to the media store.
 */
public class ProcessImageRestoreData extends ProcessRestoreData
{
   public ProcessImageRestoreData(DSFileInfo fileInfo)
   {
      super(fileInfo);
   }
   
   /** An image the media store does not list yet is added to it. */
   @Override
   protected void onRestored(ContextWrapper cw, File file) throws Exception
   {
      ImagesData images = new ImagesData();
      if (!images.isImageExists(cw, file.getAbsolutePath()))
         images.writeImage(cw, file);
   }
}
