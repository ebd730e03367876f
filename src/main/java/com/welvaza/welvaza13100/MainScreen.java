/*
 * Runs the DS-System backup, restore, delete or sync when its entry is tapped. Each tap starts one
 * background thread, which opens a new DSApi on the current primary address and configured port
 * and calls the matching operation for the chosen generation. Status texts from that thread are
 * posted to the status entry on the UI thread, and the generation list is reloaded the same way at
 * the end.
 */
package com.welvaza.welvaza13100;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.welvaza.android.DSApi;

import java.util.Vector;

/**
 * The start screen: the DS-System connection settings, the entries that open the other screens,
 * and the DS-System operations, each run off the main thread on a new DSApi. The status line
 * shows each status the operation reports.
 */
public class MainScreen extends PreferenceActivity implements StatusListerner, Preference.OnPreferenceClickListener
{
   private GenerationPreference generation;
   /** The running operation, if any. */
   Thread operation;
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      AppSettings.init(this);
      addPreferencesFromResource(R.xml.main_screen);
      findPreference("images").setIntent(IntentFactory.getImageSelectionActivity());
      findPreference("howto").setIntent(IntentFactory.getHowTo());
      // Only these four keys get this listener, so the last else in runOperation is reached by
      // "sync".
      for (String key : new String[] { "backup", "restore", "delete", "sync" })
         findPreference(key).setOnPreferenceClickListener(this);
      generation = (GenerationPreference) findPreference("generation");
      generation.setGenerations(AppSettings.getGenerations());
   }
   
   @Override
   public void setStatus(final String status)
   {
      // Called from the operation thread, so the summary change is posted to the UI thread.
      runOnUiThread(() -> findPreference("status").setSummary(status));
   }
   
   @Override
   public boolean onPreferenceClick(Preference preference)
   {
      // A tap while an operation is still alive is consumed and ignored, so this screen never
      // starts a second DSApi session alongside it.
      if (operation != null && operation.isAlive())
         return true;
      final String key = preference.getKey();
      long gen = generation.getSelectedGen();
      Vector<Long> gens = AppSettings.getGenerations();
      // With no selection (-1), the newest generation is used; with no generations at all, gen
      // stays -1.
      if (gen == -1 && !gens.isEmpty())
         gen = gens.lastElement();
      final long chosenGen = gen;
      operation = new Thread(() -> runOperation(key, chosenGen), "DS-System operation");
      operation.start();
      return true;
   }
   
   private void runOperation(String key, long gen)
   {
      try
      {
         Vector<DeleteData> gens = new Vector<DeleteData>();
         if (key.equals("delete"))
         {
            for (BackupData file : AppSettings.getGenerationFiles(gen))
            {
               // gen is compared after dividing by 1000: gen 12000 matches genID 12, and the
               // file's other generations are skipped.
               if (file.genID != gen / 1000)
                  continue;
               DeleteData d = new DeleteData();
               d.dirID = file.dirID;
               d.fileID = file.fileID;
               d.genIDs = new int[] { file.genID };
               gens.add(d);
            }
            // With nothing listed DSApi would delete every generation.
            if (gens.isEmpty())
            {
               setStatus("no generation to delete");
               return;
            }
         }
         AppSettings.loadSettings();
         DSApi api = new DSApi(this, this);
         // A port that isn't a number throws here and is reported by the catch. A false result
         // returns early and skips the list reload at the end.
         if (!api.initialize(AppSettings.PRIMARY_IP_ADDRESSES.get(AppSettings.currentIPIndex),
               Integer.parseInt(AppSettings.getConfigInfo(DSConfig.CONFIG_NAME_PORT)), false))
            return;
         if (key.equals("backup"))
         {
            BackupData images = new BackupData();
            images.type = 7;
            Vector<BackupData> items = new Vector<BackupData>();
            items.add(images);
            api.backupFile(items);
         }
         else if (key.equals("restore"))
         {
            // A fresh restore record for each run, as RestoreReasonInfo asks of whoever starts a
            // restore.
            AppSettings.rrInfo = new RestoreReasonInfo();
            api.restoreFile(AppSettings.getGenerationFiles(gen));
         }
         else if (key.equals("delete"))
            api.deleteFile(gens);
         else
            api.syncDir();
      }
      catch (Exception ex)
      {
         Log.e("MainScreen", key, ex);
         setStatus(key + " failed: " + ex);
      }
      // Reached after success or a caught failure, but not after either early return above.
      runOnUiThread(() -> generation.setGenerations(AppSettings.getGenerations()));
   }
}
