package com.welvaza.welvaza13100;

import android.content.ContextWrapper;
import android.net.Uri;

/**
 * A backup item that can be backed up and restored through the content provider it reads.
 */
public abstract class DataSerializer
{
   public abstract Uri getContentURI();
   
   public abstract String getDataFilename();
   
   public abstract int getBackupItem();
   
   public abstract boolean backup(ContextWrapper cw);
   
   public abstract void prepareRestore(ContextWrapper cw, byte[] buff);
   
   public abstract boolean restore(ContextWrapper cw);
}
