/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_ListItem;

import java.util.Date;

public class RestoreReason_List extends DS_ListItem
{
   public int ActivityID;
   public int ReqID;
   public int LicenseType;
   public int Status;
   public int Error;
   public Date EndTime;
   public long ProtNumRestored;
   public long ProtSizeRestored;
   public long StreamSizeRestored;
}
