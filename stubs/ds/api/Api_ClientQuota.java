/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 107, its list items ClientQuota_List. */
public class Api_ClientQuota extends DS_Api
{
   public static final DS_ApiOperation R_LIST = DS_ApiOperation.R_LIST;

   public boolean reqShowUsedSize;
   public String reqDSBoxNumber;
   public String reqAccountName;
   public String reqAccountNum;

   public Api_ClientQuota()
   {
      super(107, ClientQuota_List.class);
   }
}
