package com.welvaza.welvaza13100;

/**
 * Backup data item whose data file, in the app's files folder, is named by this class.
 */
public class PlaylistData
{
   public String getDataFilename()
   {  return "PlaylistData.dat"; }

   public String[] getDataFilesName()
   {  return new String[] { getDataFilename() }; }
}
