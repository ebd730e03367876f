/*
 * Checks under Robolectric that the screen intents built by IntentFactory resolve to activities in
 * the app, that the schedule intent resolves to none, and that the web-page and user-info intents
 * carry the expected action and data.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentFactoryTest
{
   @Test
   public void screenIntentsReachTheAppsScreens()
   {
      // resolveActivity returns null when no activity matches, so each assertNotNull means the
      // intent reaches a screen; the flags argument 0 adds no extra matching rules.
      PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
      assertNotNull(pm.resolveActivity(IntentFactory.getMainScreen(), 0));
      assertNotNull(pm.resolveActivity(IntentFactory.getHowTo(), 0));
      assertNotNull(pm.resolveActivity(IntentFactory.getImageSelectionActivity(), 0));
      // A screen this app does not have is not found.
      assertNull(pm.resolveActivity(IntentFactory.getSchedule(), 0));
      
      Intent web = IntentFactory.getWebPage("https://example.org/help");
      assertEquals(Intent.ACTION_VIEW, web.getAction());
      // getData is the Uri built from the given string, so checking its host shows the text was
      // parsed as a URL.
      assertEquals("example.org", web.getData().getHost());
      // The user-info intent is only checked by its action name and is not resolved here.
      assertEquals("com.welvaza.welvaza13100.UserInfoActivity", IntentFactory.getUserInfo().getAction());
   }
}
