/*
 * Checks the three ImagesData operations on a real image under DCIM. writeImage hands an existing
 * file to the media scanner and throws for a missing one. isImageExists looks a path up in the
 * MediaStore images table, and wipeData deletes files named by dir name and file name. The last
 * step registers a provider that returns an empty cursor.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ImagesDataTest
{
   @Test
   public void writeCheckAndWipeImages() throws Exception
   {
      Application app = RuntimeEnvironment.getApplication();
      File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
      File image = ImageSelectionActivityTest.writeImage(dir, "a.png", 0xFF0000FF);
      ImagesData images = new ImagesData();
      
      images.writeImage(app, image);
      assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.getAbsolutePath()));
      try
      {
         images.writeImage(app, new File(dir, "gone.png"));
         fail("a missing file is refused");
      }
      catch (Exception expected)
      { }
      
      // A picture the store lists is found by its path, one it doesn't list is not.
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DISPLAY_NAME, "camera.png");
      values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
      // Inserting a row lets the store assign its DATA path, which is read back and used as the
      // path to look up.
      Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      Cursor c = app.getContentResolver().query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
      c.moveToFirst();
      assertTrue(images.isImageExists(app, c.getString(0)));
      // A path with no row in the store is not found, even though it is in the same folder.
      assertFalse(images.isImageExists(app, new File(dir, "other.png").getAbsolutePath()));
      
      DSFileInfo info = new DSFileInfo();
      // The record names the file by images dir name and file name, the same way the backup tests
      // look up their records.
      info.DirName = Utils.getImagesDirName(image.getAbsolutePath());
      info.FileName = image.getName();
      Vector<DSFileInfo> files = new Vector<DSFileInfo>();
      files.add(info);
      images.wipeData(app, files);
      assertFalse(image.exists());
      
      // The check closes the cursor that the store gives it.
      final MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
      // Registered over the MediaStore authority, so every query now gets the empty rows cursor.
      ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider()
      {
         public boolean onCreate() { return true; }
         public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
         public String getType(Uri u) { return null; }
         public Uri insert(Uri u, ContentValues v) { return null; }
         public int delete(Uri u, String s, String[] a) { return 0; }
         public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
      });
      assertFalse(images.isImageExists(app, image.getAbsolutePath()));
      assertTrue(rows.isClosed());
   }
}
