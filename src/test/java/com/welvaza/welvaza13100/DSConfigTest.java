/*
 * Checks that DSConfig.getValue reads its named entry from AppSettings on the first call and then
 * keeps that value, so later config updates do not reach an existing DSConfig.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DSConfigTest
{
   @Test
   public void valueComesFromTheSettingsStoreOnce()
   {
      AppSettings.init(RuntimeEnvironment.getApplication());
      AppSettings.updateConfigInfoByName(DSConfig.CONFIG_NAME_PORT, "4411");
      DSConfig config = new DSConfig();
      config.setName(DSConfig.CONFIG_NAME_PORT);
      assertEquals("4411", config.getValue());
      // Read once, then kept.
      AppSettings.updateConfigInfoByName(DSConfig.CONFIG_NAME_PORT, "5000");
      assertEquals("4411", config.getValue());
   }
}
