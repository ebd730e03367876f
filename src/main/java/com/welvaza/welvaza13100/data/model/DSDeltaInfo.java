package com.welvaza.welvaza13100.data.model;

/**
 * What a backup keeps of a file's last sent generation (a DELTA row): its id, generation and
 * signature.
 */
public class DSDeltaInfo
{
   public int FileID;
   public int BackupType;
   public byte[] Signature;
}
