package com.welvaza.android.process.restore;

import com.welvaza.welvaza13100.DSFileInfo;

/**
 * Restores a music file (type 13) to its device path.
 */
public class ProcessMusicRestoreData extends ProcessRestoreData
{
   public ProcessMusicRestoreData(DSFileInfo fileInfo)
   {
      super(fileInfo);
   }
}
