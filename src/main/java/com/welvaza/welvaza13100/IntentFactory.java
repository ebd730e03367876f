/*
 * Builds the intents used to reach the app's screens, a background component, a web page and a
 * user-info screen. Most factories go through newIntent, which names an exact class in this
 * package. getWebPage instead asks any viewer to open the URL. getUserInfo uses its string as an
 * action, so it reaches whatever component declares that action in an intent filter.
 */
package com.welvaza.welvaza13100;

import android.content.Intent;
import android.net.Uri;

/**
 * Intent factory
 */
public class IntentFactory
{
   /**
    * Builds an explicit intent for package com.welvaza.welvaza13100. className must be fully
    * qualified, since setClassName adds no prefix. A wrong name shows up only when the intent is
    * started, as ActivityNotFoundException.
    */
   public static Intent newIntent(String className)
   {
      Intent i = new Intent();
      i.setClassName("com.welvaza.welvaza13100", className);
      return i;
   }
   
   /**
    * Each factory builds a new intent on every call, so callers can add extras or flags without
    * affecting other callers.
    */
   public static Intent getMainMenu(){ return newIntent("com.welvaza.welvaza13100.MainMenu"); }
   public static Intent getEULA(){ return newIntent("com.welvaza.welvaza13100.EULA"); }
   public static Intent getShowEULA(){ return newIntent("com.welvaza.welvaza13100.ShowEULA"); }
   public static Intent getLogin(){ return newIntent("com.welvaza.welvaza13100.Login"); }
   public static Intent getShowLogin(){ return newIntent("com.welvaza.welvaza13100.ShowLogin"); }
   public static Intent getSettingActivity(){ return newIntent("com.welvaza.welvaza13100.SettingActivity"); }
   public static Intent getMainScreen(){ return newIntent("com.welvaza.welvaza13100.MainScreen"); }
   public static Intent getHowTo(){ return newIntent("com.welvaza.welvaza13100.HowTo"); }
   public static Intent getEditSelectionParent(){ return newIntent("com.welvaza.welvaza13100.EditSelectionParent"); }
   public static Intent getSelectAppsActivity(){ return newIntent("com.welvaza.welvaza13100.SelectAppsActivity"); }
   public static Intent getEditSelectionData(){ return newIntent("com.welvaza.welvaza13100.EditSelectionData"); }
   public static Intent getEditSelectionFiles(){ return newIntent("com.welvaza.welvaza13100.EditSelectionFiles"); }
   public static Intent getSelectSDCardFileActivity(){ return newIntent("com.welvaza.welvaza13100.SelectSDCardFileActivity"); }
   public static Intent getSelectMusicActivity(){ return newIntent("com.welvaza.welvaza13100.SelectMusicActivity"); }
   public static Intent getImageSelectionActivity(){ return newIntent("com.welvaza.welvaza13100.ImageSelectionActivity"); }
   public static Intent getVideoSelectionActivity(){ return newIntent("com.welvaza.welvaza13100.VideoSelectionActivity"); }
   public static Intent getViewLogs(){ return newIntent("com.welvaza.welvaza13100.ViewLogs"); }
   public static Intent getViewLogsSelection(){ return newIntent("com.welvaza.welvaza13100.ViewLogsSelection"); }
   public static Intent getViewEventLogs(){ return newIntent("com.welvaza.welvaza13100.ViewEventLogs"); }
   public static Intent getSchedule() { return newIntent("com.welvaza.welvaza13100.Schedule"); }
   public static Intent getRestore() { return newIntent("com.welvaza.welvaza13100.Restore"); }
   public static Intent getDelete()
   {return newIntent("com.welvaza.welvaza13100.Delete"); }
   /**
    * Same explicit form as the activity factories; whether it reaches an activity or a service
    * depends on which start method the caller uses.
    */
   public static Intent getBackgroundService()
   {return newIntent("com.welvaza.welvaza13100.BackgroundService"); }
   
   public static Intent getWebPage(String url)
   {
      // Uri.parse does not check the url, so a bad one only shows up when the intent is started.
      return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
   }
   
   public static Intent getUserInfo()
   { return new Intent("com.welvaza.welvaza13100.UserInfoActivity"); }
}
