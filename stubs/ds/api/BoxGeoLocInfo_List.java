/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_ListItem;

import java.util.Date;

public class BoxGeoLocInfo_List extends DS_ListItem
{
   public int TraceDevice;
   public long Interval;
   public double Latitude;
   public double Longitude;
   public Date LocTime;
}
