/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 214, its list items BackupDir_List. */
public class Api_BackupDir extends DS_Api
{
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;

   public long reqDirType;

   public Api_BackupDir()
   {
      super(214, BackupDir_List.class);
   }
}
