package com.welvaza.welvaza13100;

import java.util.Date;
import java.util.Vector;

/**
 * A backup item as the caller gives it (type, signatures of its files, MMS file names), and each
 * of its files as DSApi backs it up or restores it.
 */
public class BackupData
{
   public int type;
   /** What the caller knows of each file's MD5 signature, in the order of the item's files. */
   public Vector<byte[]> signatures = new Vector<byte[]>();
   public String[] fileNames;
   
   public String fileName;
   public String localFilePath;
   public String dirName;
   public String packageName;
   public byte[] signature;
   public boolean isExist = false;
   public int fileID;
   public long dirID;
   public byte[] encIV;
   public int compType;
   public long backupTime;
   public Date backupDate;
   public long writeTime;
   public byte[] aclData;
   
   public int genID;
   public long fileSize;
   public int aclVersion;
}
