package com.welvaza.welvaza13100;

/**
 * Backup data item whose data file, in the app's files folder, is named by this class.
 */
public class SettingsData
{
   public String getDataFilename()
   {  return "SettingsData.dat"; }
}
