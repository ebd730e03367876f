/*
 * A list preference that lets the user pick one of a set of timestamps, shown as formatted dates.
 * setGenerations first calls reset, which clears any earlier pick and restores the default
 * summary, and then copies the timestamps in. onPrepareDialogBuilder lists those timestamps as
 * rows, and a tap stores the chosen timestamp and shows it as the summary. getSelectedGen returns
 * -1 until a row is picked after the last reset.
 */
package com.welvaza.welvaza13100;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.Date;
import java.util.Vector;

public class GenerationPreference extends ListPreference
{
   /**
    * The same pattern formats the dialog rows and the summary, so after a pick the summary reads
    * exactly like the row that was tapped.
    */
   private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa";
   
   /**
    * -1 means nothing has been picked since the last reset or setGenerations.
    */
   private long selectedGen = -1;
   private long[] availableGens = null;
   
   public GenerationPreference(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }
   
   public void reset()
   {
      availableGens = null;
      selectedGen = -1;
      
      setSummary("Last generation");
   }
   
   public void setGenerations(Vector<Long> gens)
   {
      reset();
      
      availableGens = new long[gens.size()];
      for (int i=0; i<gens.size(); i++)
         availableGens[i] = gens.elementAt(i);
   }
   
   private CharSequence[] getGenerationValues()
   {
      CharSequence[] gens = null;
      // Returns null when there are no timestamps or the array is empty.
      if (availableGens != null && availableGens.length > 0)
      {
         gens = new CharSequence[availableGens.length];
         for (int i=0; i<availableGens.length; i++)
         {
            gens[i] = DateFormat.format(FMT, new Date(availableGens[i]));
         }
      }
      return gens;
   }
   
   public long getSelectedGen()
   {
      return selectedGen;
   }
   
   @Override
   protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
   {
      // With no timestamps set, the builder is left as the superclass prepared it.
      if (availableGens == null) return;
      
      builder.setItems(getGenerationValues(), 
         new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               // which indexes the same array the rows were built from, so row i always maps to
               // availableGens[i].
               selectedGen = availableGens[which];
               setSummary(DateFormat.format(FMT, new Date(selectedGen)));
            }
         });
   }
}
