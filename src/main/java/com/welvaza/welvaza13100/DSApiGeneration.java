package com.welvaza.welvaza13100;

/**
 * A backup generation: its id, the sync time it was made at, and the DS-System's size cookie.
 */
public class DSApiGeneration
{
   public int genID;
   public long id;
   public String sizeCookie;
}
