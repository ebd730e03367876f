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
   
   @Override
   protected void onRestored(ContextWrapper cw, File file) throws Exception
   {
      new ImagesData().writeImage(cw, file);
   }
}
