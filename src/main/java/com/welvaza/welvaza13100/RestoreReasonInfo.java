package com.welvaza.welvaza13100;

import ds.api.RestoreReason_List;

/**
 * The record of the running restore, kept in RESTORE_REASON until it is sent to the DS-System.
 * Whoever starts a restore sets AppSettings.rrInfo to a new one.
 */
public class RestoreReasonInfo
{
   public RestoreReason_List restoreReasonList = new RestoreReason_List();
   /** The record's row, once saved. */
   long rowID = -1;
   
   public void saveToDB()
   {
      AppSettings.saveRestoreReason(this);
   }
}
