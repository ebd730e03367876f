package com.welvaza.welvaza13100;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ImagesDataTest
{
   /** The device's media store: the paths added to it. */
   public static class MediaStoreProvider extends ContentProvider
   {
      final List<String> paths = new ArrayList<String>();
      
      @Override public boolean onCreate() { return true; }
      @Override public String getType(Uri uri) { return null; }
      @Override public int delete(Uri uri, String s, String[] a) { return 0; }
      @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
      
      @Override
      public Uri insert(Uri uri, ContentValues values)
      {
         paths.add(values.getAsString(MediaStore.Images.Media.DATA));
         return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
      }
      
      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
      {
         MatrixCursor c = new MatrixCursor(projection);
         if (paths.contains(args[0]))
            c.addRow(new Object[] { args[0] });
         return c;
      }
   }
   
   @Test
   public void writeCheckAndWipeImages() throws Exception
   {
      Application app = RuntimeEnvironment.getApplication();
      Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
      File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
      File image = ImageSelectionActivityTest.writeImage(dir, "a.png", 0xFF0000FF);
      ImagesData images = new ImagesData();
      
      assertFalse(images.isImageExists(app, image.getAbsolutePath()));
      images.writeImage(app, image);
      assertTrue(images.isImageExists(app, image.getAbsolutePath()));
      
      try
      {
         images.writeImage(app, new File(dir, "gone.png"));
         assertTrue("a missing file is refused", false);
      }
      catch (Exception expected)
      { }
      
      DSFileInfo info = new DSFileInfo();
      info.DirName = Utils.getImagesDirName(image.getAbsolutePath());
      info.FileName = image.getName();
      Vector<DSFileInfo> files = new Vector<DSFileInfo>();
      files.add(info);
      images.wipeData(app, files);
      assertFalse(image.exists());
   }
}
