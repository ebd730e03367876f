/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 330, its list items FileQueue_List. */
public class Api_FileQueue extends DS_Api
{
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;


   public Api_FileQueue()
   {
      super(330, FileQueue_List.class);
   }

   @Override
   protected boolean isListCountLong()
   {  return true; }
}
