package com.welvaza.welvaza13100.data.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.welvaza.welvaza13100.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * The user's choice of device files for the file backup items (7 images, 8 videos, 10 SD card
 * files, 13 music), found on external storage by extension and kept as a set of checked paths in
 * the app's settings store.
 */
public class DataSelection
{
   public static class DisplayData
   {
      public String path;
      /** 1 checked, 0 not */
      public int checked;
   }
   
   private static final int THUMBNAIL_WIDTH = 160;
   
   private final SharedPreferences store;
   /** The files last shown for each item, in the order getDisplayData gave them. */
   private final Hashtable<Integer, Vector<File>> shown = new Hashtable<Integer, Vector<File>>();
   
   public DataSelection(SharedPreferences store)
   {
      this.store = store;
   }
   
   private static Vector<String> getExtensions(int item)
   {
      switch (item)
      {
      case 7: return new Vector<String>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp"));
      case 8: return new Vector<String>(Arrays.asList("mp4", "3gp", "avi", "mkv", "webm"));
      case 13: return new Vector<String>(Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac"));
      default: return null;
      }
   }
   
   private Vector<File> listItemFiles(int item)
   {
      Vector<File> files = new Vector<File>();
      Utils.listFiles(files, Environment.getExternalStorageDirectory(), getExtensions(item), null);
      Collections.sort(files);
      shown.put(item, files);
      return files;
   }
   
   private String key(int item)
   {  return "DataSelection." + item; }
   
   /** The checked paths of an item. */
   public Set<String> getSelectedFiles(int item)
   {
      return new HashSet<String>(store.getStringSet(key(item), new HashSet<String>()));
   }
   
   public DisplayData[] getDisplayData(int item)
   {
      Set<String> selected = getSelectedFiles(item);
      Vector<File> files = listItemFiles(item);
      DisplayData[] data = new DisplayData[files.size()];
      for (int i = 0; i < data.length; i++)
      {
         data[i] = new DisplayData();
         data[i].path = files.get(i).getAbsolutePath();
         data[i].checked = selected.contains(data[i].path) ? 1 : 0;
      }
      return data;
   }
   
   /** A small JPEG of the file at position in the list getDisplayData last gave. */
   public byte[] getThumbnailData(int item, int position)
   {
      Vector<File> files = shown.get(item);
      if (files == null)
         files = listItemFiles(item);
      return getThumbnail(files.get(position).getAbsolutePath());
   }
   
   /** A JPEG of the image scaled down to about THUMBNAIL_WIDTH, or null if it can't be read. */
   public static byte[] getThumbnail(String path)
   {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      if (options.outWidth <= 0)
         return null;
      options.inJustDecodeBounds = false;
      options.inSampleSize = Math.max(1, options.outWidth / THUMBNAIL_WIDTH);
      Bitmap bitmap = BitmapFactory.decodeFile(path, options);
      return (bitmap == null) ? null : Utils.transBitmapToByteArray(bitmap);
   }
   
   public void updateDataSelection(int item, DisplayData[] data)
   {
      Set<String> selected = new HashSet<String>();
      for (DisplayData d : data)
      {
         if (d.checked == 1)
            selected.add(d.path);
      }
      store.edit().putStringSet(key(item), selected).commit();
   }
   
   /** Checks or unchecks every file of the item found on the device. */
   public void updateDataSelection(int item, boolean checked)
   {
      DisplayData[] data = getDisplayData(item);
      for (DisplayData d : data)
         d.checked = checked ? 1 : 0;
      updateDataSelection(item, data);
   }
}
