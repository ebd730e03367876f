package com.welvaza.android.process.restore;

import com.welvaza.welvaza13100.DSFileInfo;

/**
 * Restores a video (type 8) to its device path.
 */
public class ProcessVideoRestoreData extends ProcessRestoreData
{
   public ProcessVideoRestoreData(DSFileInfo fileInfo)
   {
      super(fileInfo);
   }
}
