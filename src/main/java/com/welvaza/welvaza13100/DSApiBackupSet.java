package com.welvaza.welvaza13100;

import java.util.Vector;

/**
 * The app's one backup set (REQ_ID 1 of BACKUP_SET) and its generations.
 */
public class DSApiBackupSet
{
   public static final int REQ_ID = 1;
   
   /** The server dir of each backup item type, 0 to 15. */
   public static final String[] DIR_NAMES = { "Android\\Backup\\alarms\\",
      "Android\\Backup\\bookmarks\\", "Android\\Backup\\calllogs\\", "Android\\Backup\\contacts\\",
      "Android\\Backup\\musicplaylist\\", "Android\\Backup\\settings\\",
      "Android\\Backup\\userdictionary\\", "Android\\Backup\\photos\\", "Android\\Backup\\videos\\",
      "Android\\Backup\\apps\\", "Android\\Backup\\sdcard\\", "Android\\Backup\\sms\\",
      "Android\\Backup\\mms\\", "Android\\Backup\\music\\", "Android\\Backup\\calendar\\",
      "Android\\Backup\\launcher\\" };
   
   /** The generations backed up or synced in this run. */
   public static Vector<DSApiGeneration> generations = new Vector<DSApiGeneration>();
   
   /** Suffix of the backup set's tables BDIR_, FNAME_, BLOG_ and DELTA_. */
   public static String getTableID()
   {  return String.valueOf(REQ_ID); }
   
   /** The backup set's name on the DS-System. */
   public static String description()
   {  return "Android Backup"; }
   
   public static String deleteDescription()
   {  return description(); }
   
   /** True while the local database holds no backed-up generation. */
   public static boolean isFirstTimeBackup()
   {  return AppSettings.countGenerations(-1, -1) == 0; }
   
   /** True when the file has no generation left in the local database. */
   public static boolean isLastGen(int fileID)
   {  return AppSettings.countGenerations(fileID, -1) == 0; }
   
   /** The backup set's sync time, in milliseconds or in seconds. */
   public static long getSyncTime(boolean inMillis)
   {
      long ms = AppSettings.getSyncTime().getTime();
      return inMillis ? ms : ms / 1000;
   }
}
