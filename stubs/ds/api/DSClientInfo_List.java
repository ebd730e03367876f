/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_ListItem;

public class DSClientInfo_List extends DS_ListItem
{
   public int BoxID;
   public String Name;
   public int AttributeID;
   public String Value;
}
