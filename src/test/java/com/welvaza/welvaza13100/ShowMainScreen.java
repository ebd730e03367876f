package com.welvaza.welvaza13100;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens MainScreen under Robolectric and prints what it shows. Settings come from
 * -Dds.IPAddress, -Dds.Port, -Dds.AccountNum, -Dds.PrivateKey, -Dds.AccountKey; -Dclick=backup,restore
 * clicks those entries in turn, each once the one before has ended. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen
{
   @Test
   public void show() throws Exception
   {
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
      }
      for (int i = 0; i < list.getAdapter().getCount(); i++)
      {
         Preference p = (Preference) list.getAdapter().getItem(i);
         CharSequence value = (p instanceof EditTextPreference) ? ((EditTextPreference) p).getText() : p.getSummary();
         System.out.println(p.getTitle() + (value == null ? "" : ": " + value));
      }
   }
}
