/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_ListItem;

public class CustomerQuota_List extends DS_ListItem
{
   public long StorageUsage;
   public long CustomerQuota;
   public int CustomerQuotaUnit;
   public int Method;
   public int Flag;
   public int WarningLevel1;
   public int WarningLevel2;
   public int WarningLevel3;
   public int StopBackupLevel;
}
