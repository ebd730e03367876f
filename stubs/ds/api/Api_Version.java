/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 102, its list items Version_List. */
public class Api_Version extends DS_Api
{
   public static final DS_ApiOperation R_LIST = DS_ApiOperation.R_LIST;


   public Api_Version()
   {
      super(102, Version_List.class);
   }
}
