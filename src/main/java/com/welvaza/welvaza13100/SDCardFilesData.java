package com.welvaza.welvaza13100;

import java.util.Set;

/**
 * Backup item 10: the SD card files chosen on the device.
 */
public class SDCardFilesData
{
   public Set<String> getFilesToBackup()
   {  return AppSettings.dataSelection.getSelectedFiles(10); }
}
