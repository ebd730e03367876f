package com.welvaza.welvaza13100;

import java.util.Date;

/**
 * A generation record of a backed-up file (a BLOG row). BackupType is the generation id, the
 * backup time in seconds.
 */
public class DSBlogInfo
{
   public int FileID;
   public int FileAttr;
   public Date WriteTime;
   public long FileSize;
   public int BackupType;
   public Date BackupTime;
   public long StreamSize;
   public int BackupOptions;
   public int GmtTime;
   public String FileName;
   public byte[] EncIV;
   public long DirID;
   public String DirName;
   public byte[] DataSignature;
   public byte[] AclData;
}
