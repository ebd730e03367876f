package com.welvaza.welvaza13100;

/**
 * The app's one backup set (REQ_ID 1 of BACKUP_SET) and its generations.
 */
public class DSApiBackupSet
{
   public static final int REQ_ID = 1;
   
   /** Suffix of the backup set's tables BDIR_, FNAME_, BLOG_ and DELTA_. */
   public static String getTableID()
   {  return String.valueOf(REQ_ID); }
}
