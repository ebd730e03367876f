/*
 * Checks that the HowTo screen loads the bundled help.html into its WebView and that this asset
 * exists and has content.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HowToTest
{
   @Test
   public void showsTheBundledHelpPage() throws Exception
   {
      HowTo howTo = Robolectric.buildActivity(HowTo.class).setup().get();
      WebView web = howTo.findViewById(R.id.howtoweb);
      assertEquals("file:///android_asset/help.html", Shadows.shadowOf(web).getLastLoadedUrl());
      try (InputStream in = howTo.getAssets().open("help.html"))
      {
         // Reading a single byte is enough to show that the asset is not empty.
         assertEquals(true, in.read() != -1);
      }
   }
}
