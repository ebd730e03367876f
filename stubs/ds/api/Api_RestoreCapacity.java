/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 109. */
public class Api_RestoreCapacity extends DS_Api
{
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;
   public static final DS_ApiOperation R_ADD = DS_ApiOperation.R_ADD;

   public long reqSize;
   public long respRestoreFlag;

   public Api_RestoreCapacity()
   {
      super(109, null);
   }
}
