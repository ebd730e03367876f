package com.welvaza.welvaza13100;

/**
 * The generations of one backed-up file to delete.
 */
public class DeleteData
{
   public long dirID;
   public long fileID;
   public int[] genIDs;
}
