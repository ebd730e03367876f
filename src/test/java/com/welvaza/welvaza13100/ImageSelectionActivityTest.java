/*
 * Tests the image picking screen and ImageSelectionActivity.processAllItems against real image
 * files on the emulated storage. The saved choice is read from AppSettings.dataSelection under
 * type 7, and the feedback from the latest toast. writeImage is also used by the DSApi tests to
 * make images whose bytes differ by colour.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionActivityTest
{
   private File first, second;
   
   /**
    * Creates the folder, then writes a 64 by 48 bitmap of a single colour as PNG whatever the
    * name's extension, so two colours give different bytes.
    */
   public static File writeImage(File dir, String name, int color) throws Exception
   {
      dir.mkdirs();
      File f = new File(dir, name);
      Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
      bm.eraseColor(color);
      try (FileOutputStream out = new FileOutputStream(f))
      {  bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
      return f;
   }
   
   @Before
   public void setUp() throws Exception
   {
      AppSettings.init(RuntimeEnvironment.getApplication());
      File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
      first = writeImage(dcim, "a.png", 0xFFFF0000);
      second = writeImage(dcim, "b.jpg", 0xFF00FF00);
      // A non-image file in the same folder, which the grid leaves out, so the count below is 2.
      new File(dcim, "notes.txt").createNewFile();
   }
   
   @Test
   public void clickTogglesAndBackSavesTheChoice()
   {
      ImageSelectionActivity screen = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
      GridView grid = screen.findViewById(R.id.PhoneImageGrid);
      assertEquals(2, grid.getAdapter().getCount());
      
      // Position 1 is b.jpg, as the saved choice checked below shows.
      View cell = grid.getAdapter().getView(1, null, grid);
      // The thumbnail is shown, and the box after it toggles the choice.
      assertTrue(((ImageView) ((ViewGroup) cell).getChildAt(0)).getDrawable() != null);
      CheckBox box = (CheckBox) ((ViewGroup) cell).getChildAt(1);
      box.performClick();
      assertTrue(box.isChecked());
      // Leaving the screen saves the choice, shows the count and finishes the screen.
      screen.onBackPressed();
      
      assertEquals("You've selected total 1 image(s).", ShadowToast.getTextOfLatestToast());
      assertEquals(Collections.singleton(second.getAbsolutePath()), AppSettings.dataSelection.getSelectedFiles(7));
      assertTrue(screen.isFinishing());
   }
   
   @Test
   public void processAllItemsChecksAndUnchecksEveryImage()
   {
      ImageSelectionActivity.processAllItems(true);
      assertEquals(2, AppSettings.dataSelection.getSelectedFiles(7).size());
      
      // After everything is unchecked, there is nothing to report when the screen is left.
      ImageSelectionActivity.processAllItems(false);
      ImageSelectionActivity screen = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
      screen.onBackPressed();
      assertEquals("No image was selected.", ShadowToast.getTextOfLatestToast());
   }
   
   @Test
   public void anImageGoneFromTheDeviceIsNoLongerChosen() throws Exception
   {
      ImageSelectionActivity.processAllItems(true);
      first.delete();
      // Opening and leaving the screen drops the chosen path whose file is gone.
      Robolectric.buildActivity(ImageSelectionActivity.class).setup().get().onBackPressed();
      assertEquals("You've selected total 1 image(s).", ShadowToast.getTextOfLatestToast());
      assertEquals(Collections.singleton(second.getAbsolutePath()), AppSettings.dataSelection.getSelectedFiles(7));
      
      writeImage(first.getParentFile(), first.getName(), 0xFFFF0000);
      ImageSelectionActivity.processAllItems(true);
      first.delete();
      // Unchecking all also clears a chosen path whose file no longer exists.
      ImageSelectionActivity.processAllItems(false);
      assertTrue(AppSettings.dataSelection.getSelectedFiles(7).isEmpty());
   }
}
