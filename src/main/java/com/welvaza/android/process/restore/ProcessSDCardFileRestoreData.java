package com.welvaza.android.process.restore;

import com.welvaza.welvaza13100.DSFileInfo;

/**
 * Restores an SD card file (type 10) to its device path.
 */
public class ProcessSDCardFileRestoreData extends ProcessRestoreData
{
   public ProcessSDCardFileRestoreData(DSFileInfo fileInfo)
   {
      super(fileInfo);
   }
}
