package com.welvaza.welvaza13100;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

/**
 * The start: opens MainScreen under Robolectric and prints what it shows. Settings come from
 * -Dds.IPAddress, -Dds.Port, -Dds.AccountNum, -Dds.PrivateKey, -Dds.AccountKey; -Dclick=backup,restore
 * clicks those entries in turn, each once the one before has ended; images and howto open their
 * screen, and images checks every photo and goes back. -Dsdcard=DIR makes DIR the phone's storage.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen
{
   @Test
   public void show() throws Exception
   {
      if (System.getProperty("sdcard") != null)
         ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard")).toAbsolutePath());
      MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
      for (String key : new String[] { "IPAddress", "Port", "AccountNum", "PrivateKey", "AccountKey" })
         if (System.getProperty("ds." + key) != null)
            ((EditTextPreference) screen.findPreference(key)).setText(System.getProperty("ds." + key));
      ListView list = screen.getListView();
      for (String key : System.getProperty("click", "").split(","))
      {
         for (int i = 0; i < list.getAdapter().getCount() && !key.isEmpty(); i++)
            if (list.getAdapter().getItem(i) == screen.findPreference(key))
               list.performItemClick(null, i, i);
         if (screen.operation != null)
            screen.operation.join();
         shadowOf(Looper.getMainLooper()).idle();
         Intent started = shadowOf(screen).getNextStartedActivity();
         if (started != null)
            show(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get());
      }
      for (int i = 0; i < list.getAdapter().getCount(); i++)
      {
         Preference p = (Preference) list.getAdapter().getItem(i);
         CharSequence value = (p instanceof EditTextPreference) ? ((EditTextPreference) p).getText() : p.getSummary();
         System.out.println(p.getTitle() + (value == null ? "" : ": " + value));
      }
   }
   
   /** Checks each photo the image selection shows and goes back, or prints the page HowTo loaded. */
   private static void show(Activity opened)
   {
      if (opened instanceof ImageSelectionActivity)
      {
         GridView grid = opened.findViewById(R.id.PhoneImageGrid);
         for (int i = 0; i < grid.getAdapter().getCount(); i++)
         {
            CheckBox box = ((ImageSelectionActivity.ViewHolder) grid.getAdapter().getView(i, null, grid).getTag()).checkbox;
            if (!box.isChecked())
               box.performClick();
         }
         opened.onBackPressed();
         System.out.println(ShadowToast.getTextOfLatestToast());
      }
      else
         System.out.println("How to: " + shadowOf((WebView) opened.findViewById(R.id.howtoweb)).getLastLoadedUrl());
   }
}
