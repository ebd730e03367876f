/*
 * Activity that shows the help page bundled in the app's assets inside a WebView in its howto
 * layout.
 */
package com.welvaza.welvaza13100;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HowTo extends Activity
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.howto);
      
      WebView web = (WebView) findViewById(R.id.howtoweb);
      web.loadUrl("file:///android_asset/help.html");
   }
}
