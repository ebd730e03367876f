/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 480, its list items BackupFileW_List. */
public class Api_BackupFileW extends DS_Api
{
   public static final DS_ApiOperation R_REQUESTDIR = DS_ApiOperation.R_REQUESTDIR;
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;
   public static final DS_ApiOperation R_ADD = DS_ApiOperation.R_ADD;
   public static final DS_ApiOperation R_CLOSE = DS_ApiOperation.R_CLOSE;
   public static final DS_ApiOperation R_CANCEL = DS_ApiOperation.R_CANCEL;

   public String reqDirName;
   public long reqDirID;
   public int reqSetID;
   public long reqBackupType;
   public long reqStreamSize;
   public long reqFileID;
   public String reqFileName;
   public int reqGenID;
   public long reqWriteTime;
   public byte[] reqEncIV;
   public byte[] reqSignature;

   public Api_BackupFileW()
   {
      super(480, BackupFileW_List.class);
   }
}
