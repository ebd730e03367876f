/*
 * Mutable record of one file's backup entry: public fields for identity, paths, timestamps,
 * encryption IV, signature and ACL bytes, plus a selection flag starting false.
 */
package com.welvaza.welvaza13100;

import java.util.Date;

public class DSFileInfo {
    public int BackupType;
    public int FileID;
    public long DirID;
    public String FileName;
    public String FilePath;
    public String FileDir;
    public String DirName;
    public String FileFullName;
    public Date WriteTime;
    public Date LastSeen;

    public Date ScanTime;

    public byte[] EncIV;
    public byte[] Signature;
    public byte[] AclData;

    public boolean selected = false;
}
