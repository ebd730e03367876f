/*
 * Starts a DSSystem, then writes its address, port, account and keys into the app's config entries
 * and loads them, so DSApi connects to it like a server. It also collects every status DSApi
 * reports, and login creates and logs in a DSApi the same way for each test.
 */
package com.welvaza.android;

import com.welvaza.welvaza13100.AppSettings;
import com.welvaza.welvaza13100.DSConfig;
import com.welvaza.welvaza13100.StatusListerner;

import org.robolectric.RuntimeEnvironment;

import dssystem.DSSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the DS-System stand-in on a free loopback port, the app's settings pointing at
 * it, and the statuses DSApi reports.
 */
public class StandIn implements StatusListerner
{
   public static final String PRIVATE_KEY = "private-key-1234";
   public static final String ACCOUNT_KEY = "account-key-5678";
   
   public final DSSystem ds;
   public final List<String> statuses = new ArrayList<String>();
   
   public StandIn(DSSystem.Settings settings) throws Exception
   {
      // Both keys are overwritten whatever the caller passed, so the app and the DSSystem start
      // with the same pair. A test makes them differ by changing ds.settings afterwards.
      settings.privateKey = PRIVATE_KEY;
      settings.accountKey = ACCOUNT_KEY;
      ds = new DSSystem(settings).start(0);
      AppSettings.init(RuntimeEnvironment.getApplication());
      AppSettings.updateConfigInfoByName(DSConfig.CONFIG_NAME_IPADDRESS, "127.0.0.1");
      AppSettings.updateConfigInfoByName(DSConfig.CONFIG_NAME_PORT, String.valueOf(ds.getPort()));
      AppSettings.updateConfigInfoByName(DSConfig.CONFIG_NAME_ACCOUNTNUM, settings.account);
      AppSettings.updateConfigInfoByName(DSConfig.CONFIG_NAME_PRIVATEKEY, PRIVATE_KEY);
      AppSettings.updateConfigInfoByName(DSConfig.CONFIG_NAME_ACCOUNTKEY, ACCOUNT_KEY);
      // Called after the config entries are written so that the loaded settings hold these values.
      AppSettings.loadSettings();
   }
   
   public StandIn() throws Exception
   {
      this(new DSSystem.Settings());
   }
   
   @Override
   public void setStatus(String status)
   {
      statuses.add(status);
   }
   
   public String lastStatus()
   {
      return statuses.get(statuses.size() - 1);
   }
   
   /** A DSApi as the app makes it, logged in; null when the login failed. */
   public DSApi login()
   {
      DSApi api = new DSApi(RuntimeEnvironment.getApplication(), this);
      return api.initialize("", ds.getPort(), false) ? api : null;
   }
}
