package com.welvaza.android.process.restore;

import com.welvaza.android.process.backup.ProcessBackupData;

import java.nio.ByteBuffer;

/**
 * Reads the ACL data of a restored stream (its layout is at the top of ProcessBackupData).
 */
public class AclHandler
{
   private int version = 0;
   
   /** Takes the stream's ACL data; data without the ACL header has version 0. */
   public void parse(byte[] acl)
   {
      ByteBuffer buf = ByteBuffer.wrap(acl);
      version = (acl.length >= ProcessBackupData.ACL_HEADER_LENGTH && buf.getInt() == ProcessBackupData.ACL_MAGIC)
            ? buf.getInt() : 0;
   }
   
   public int getVersion()
   {
      return version;
   }
}
