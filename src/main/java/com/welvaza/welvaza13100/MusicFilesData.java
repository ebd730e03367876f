package com.welvaza.welvaza13100;

import java.util.Set;

/**
 * Backup item 13: the music files chosen on the device.
 */
public class MusicFilesData
{
   public Set<String> getFilesToBackup()
   {  return AppSettings.dataSelection.getSelectedFiles(13); }
}
