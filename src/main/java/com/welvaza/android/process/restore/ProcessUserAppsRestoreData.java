package com.welvaza.android.process.restore;

import android.content.ContextWrapper;

import com.welvaza.welvaza13100.DSFileInfo;

/**
 * Restores a user app's APK (type 9) to the app's files folder.
 */
public class ProcessUserAppsRestoreData extends ProcessRestoreData
{
   public ProcessUserAppsRestoreData(DSFileInfo fileInfo, ContextWrapper cw)
   {
      super(fileInfo);
   }
}
