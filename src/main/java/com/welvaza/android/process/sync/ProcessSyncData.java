package com.welvaza.android.process.sync;

import com.welvaza.android.process.backup.ProcessBackupData;
import com.welvaza.welvaza13100.AppSettings;
import com.welvaza.welvaza13100.DSBlogInfo;
import com.welvaza.welvaza13100.DSSystemGenInfo;

import ds.api.BackupDir_List;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Makes the local backup records those of the DS-System: its dirs become the BDIR records (local
 * dirs it no longer has are dropped), and each dir's generation records the FNAME and BLOG
 * records.
 * <p>
 * A generation record (little-endian) is the 94-byte part that DSSystemGenInfo holds: int
 * FileID, FileAttr, BackupTime, BackupOptions; long FileSize, StreamSize, WriteDate; int
 * GenerationID, AchiveTime, AchiveID, FormatFlags; 16 bytes EncryptionIV; 22 bytes of the file
 * name. Then the whole file name (int length, UTF-16LE bytes), the data signature (int length,
 * bytes) and the ACL data (int length, bytes).
 */
public class ProcessSyncData
{
   public static final int RECORD_FIXED_LENGTH = 94;
   
   public boolean ProcessErrorFlg = false;
   private Vector<BackupDir_List> dirs = new Vector<BackupDir_List>();
   
   public void ParseDirInfo(Vector<BackupDir_List> dirList)
   {
      dirs = new Vector<BackupDir_List>(dirList);
   }
   
   /** Drops the local dirs that the DS-System does not list. */
   public void deleteDir()
   {
      Set<Long> kept = new HashSet<Long>();
      for (BackupDir_List dir : dirs)
         kept.add(dir.DirID);
      for (long dirID : AppSettings.getDirIDs())
         if (!kept.contains(dirID))
            AppSettings.deleteDirData(dirID);
   }
   
   /** Makes each listed dir's record anew; its files come with ParseFileBuffer. */
   public void updateDirInfo()
   {
      for (BackupDir_List dir : dirs)
      {
         AppSettings.deleteDirData(dir.DirID);
         AppSettings.insertBDIRData(dir.DirID, dir.DirName);
      }
   }
   
   public int getDirNumbers()
   {
      return dirs.size();
   }
   
   /** Stores the generation records of the dir at dirIndex. */
   public void ParseFileBuffer(int dirIndex, byte[] buffer)
   {
      BackupDir_List dir = dirs.get(dirIndex);
      ByteBuffer buf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
      while (buf.remaining() >= RECORD_FIXED_LENGTH)
      {
         DSSystemGenInfo rec = new DSSystemGenInfo();
         rec.FileID = buf.getInt();
         rec.FileAttr = buf.getInt();
         rec.BackupTime = buf.getInt();
         rec.BackupOptions = buf.getInt();
         rec.FileSize = buf.getLong();
         rec.StreamSize = buf.getLong();
         rec.WriteDate = buf.getLong();
         rec.GenerationID = buf.getInt();
         rec.AchiveTime = buf.getInt();
         rec.AchiveID = buf.getInt();
         rec.FormatFlags = buf.getInt();
         rec.EncryptionIV = new byte[16];
         buf.get(rec.EncryptionIV);
         buf.position(buf.position() + 22);
         rec.FileName = next(buf);
         rec.DataSignature = next(buf);
         rec.AclData = next(buf);
         rec.AclLen = rec.AclData.length;
         
         DSBlogInfo gen = new DSBlogInfo();
         gen.FileID = rec.FileID;
         gen.DirID = dir.DirID;
         gen.DirName = dir.DirName;
         gen.FileName = new String(rec.FileName, StandardCharsets.UTF_16LE);
         gen.EncIV = rec.EncryptionIV;
         gen.BackupType = rec.GenerationID;
         gen.FileAttr = rec.FileAttr;
         gen.WriteTime = new Date(rec.WriteDate);
         gen.FileSize = rec.FileSize;
         gen.StreamSize = rec.StreamSize;
         gen.BackupTime = new Date(rec.BackupTime * 1000L);
         gen.BackupOptions = rec.BackupOptions;
         gen.DataSignature = rec.DataSignature.length == 0 ? null : rec.DataSignature;
         gen.AclData = getAclData(rec.AclData);
         AppSettings.updateBackupFileGenData(gen);
      }
   }
   
   private static byte[] next(ByteBuffer buf)
   {
      byte[] b = new byte[buf.getInt()];
      buf.get(b);
      return b;
   }
   
   /** The ACL data as a backup stores it: a device file's ACL without its header. */
   private static byte[] getAclData(byte[] acl)
   {
      if (acl.length == 0)
         return null;
      if (acl.length > ProcessBackupData.ACL_HEADER_LENGTH
            && ByteBuffer.wrap(acl).getInt() == ProcessBackupData.ACL_MAGIC)
         return Arrays.copyOfRange(acl, ProcessBackupData.ACL_HEADER_LENGTH, acl.length);
      return acl;
   }
}
