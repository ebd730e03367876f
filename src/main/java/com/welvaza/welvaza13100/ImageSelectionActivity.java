/*
 * Shows a grid of image thumbnails, each with a check box, so the user can mark which images to
 * include. onCreate fetches the display rows for item 7 from AppSettings.dataSelection, sizes the
 * grid, and attaches ImageAdapter. The adapter decodes each thumbnail on the UI thread and flips
 * the row's checked flag when its box is clicked. The choices live only in the data array until
 * the back button writes them through updateDataSelection and a toast reports how many images are
 * checked. Any failure in onCreate shows a toast and ends the activity.
 */
package com.welvaza.welvaza13100;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvaza.welvaza13100.data.model.DataSelection;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageSelectionActivity extends Activity implements AbsListView.OnScrollListener
{
   private Map<Integer, SoftReference<Bitmap>> mThumbnailImages;
   private Map<Integer, SoftReference<ImageView>> mThumbnails;
   private int[] arrFilesID;
   private DataSelection.DisplayData[] data;
   private int padPx = 0; // padding in display pixel
   GridView imageGrid = null;
   int mPicWidth = 0;
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView (R.layout.image_selection_grid);
      
      try
      {
         // data must be set before the adapter is attached, because getCount and getView read it.
         data = AppSettings.dataSelection.getDisplayData(7);
         
         imageGrid = (GridView)findViewById(R.id.PhoneImageGrid);
         imageGrid.setOnScrollListener(this);
         // Must run after findViewById, since adjustScreen writes to imageGrid; the mPicWidth it
         // sets also sizes every cell and every decoded bitmap.
         adjustScreen();
         
         imageAdapter = new ImageAdapter(this);
         imageGrid.setAdapter(imageAdapter);
   
         mThumbnails = new HashMap<Integer, SoftReference<ImageView>>();
         mThumbnailImages = new HashMap<Integer, SoftReference<Bitmap>>();
      }
      catch (Exception ex)
      {
         Log.e(getClass().getSimpleName(), ex.toString());
         Toast.makeText(getApplicationContext(), "Could not display images due to the error:" + ex.toString(), Toast.LENGTH_LONG).show();
         // Ending the activity here keeps a half-built screen from being shown.
         finish();
      }
   }
   
   /**
    * Column width is a sixth of the screen width in landscape and a quarter in portrait. For a
    * 1080-pixel-wide portrait screen, mPicWidth is 270 and the vertical spacing 67; at 1920 wide
    * in landscape they are 320 and 80.
    */
   private void adjustScreen()
   {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      if (metrics.heightPixels < metrics.widthPixels)
         mPicWidth = metrics.widthPixels/6;
      else  
         mPicWidth = metrics.widthPixels/4;
      
      int ySpacing = mPicWidth/4;
      imageGrid.setColumnWidth(mPicWidth);
      imageGrid.setVerticalSpacing(ySpacing);
   }
   
   ImageAdapter imageAdapter;
   /**
    * One cell per data row; item and item ID are both just the position.
    */
   public class ImageAdapter extends BaseAdapter
   {
      private Context mContext;
      private LayoutInflater mInflater;
      private int mGalleryItemBackground;
      
      public ImageAdapter(Context c)
      {
         mContext = c;
         mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         mGalleryItemBackground = R.drawable.imageborder;
         // Sets the activity-level padPx once, when the adapter is built: 5 dp at density 2.0
         // gives 10 pixels.
         padPx = dipToPx(mContext, 5); 
      }
      
      public int getCount()
      { return (data != null) ? data.length : 0; }
      
      public Object getItem(int position)
      { return position; }
      
      public long getItemId(int position)
      { return position; }
      
      public View getView(final int position, View convertView, ViewGroup parent)
      {
         ViewHolder holder;
         try
         {
            // Only new cells are inflated, sized and padded; recycled cells bring their ViewHolder
            // back through the tag.
            if(convertView == null)
            {
               holder = new ViewHolder();
               convertView = mInflater.inflate(R.layout.gallery_item_photo, null);
               holder.imageview = (ImageView)convertView.findViewById(R.id.thumbImage);
               holder.checkbox = (CheckBox)convertView.findViewById(R.id.itemCheckBox);
               convertView.setLayoutParams(getViewLayout());  
               holder.imageview.setBackgroundResource(mGalleryItemBackground);
               holder.imageview.setPadding(padPx, padPx, padPx, padPx);
               convertView.setTag(holder);
            }
            else
            {
               holder = (ViewHolder)convertView.getTag();
            }
            
            // Each bind decodes on the UI thread. If decoding fails, bm stays null, which clears
            // the image instead of leaving the previous row's picture in a recycled cell.
            byte[] curThumbnail = AppSettings.dataSelection.getThumbnailData(7, position);
            Bitmap bm = null;
            try
            { bm = getBitMap(curThumbnail); }
            catch (Exception e)
            { Log.e("Test", e.toString()); }
            holder.imageview.setImageBitmap(bm);
            // The check box id is set to the position, so the click listener finds its row through
            // getId.
            holder.imageview.setId(position);
            holder.id = position;
            holder.checkbox.setId(position);
            // Set from data on every bind, because a recycled check box still shows the state of
            // its old row.
            holder.checkbox.setChecked(data[position].checked == 1);
            holder.checkbox.setOnClickListener(new View.OnClickListener() 
            {  
               @Override
               public void onClick(View v) 
               {  
                  CheckBox cb = (CheckBox) v;
                  int id = cb.getId();
                  
                  // Toggles between 0 and 1; any other stored value counts as unchecked and
                  // becomes 1.
                  if(data[id].checked == 1)
                     data[id].checked = 0;
                  else
                     data[id].checked = 1;
                  cb.setChecked(data[id].checked == 1);
               }  
            });  
         }
         catch (Exception e)
         { Log.e("Test", e.toString()); }
         
         return convertView;
      }
   }
   
   @Override
   public void onBackPressed()
   {
      try
      {
         // Saves before counting. If the save throws, the count toast is skipped, but finish below
         // still runs.
         AppSettings.dataSelection.updateDataSelection(7, data);
         
         int cnt=0;
         for (DataSelection.DisplayData d: data)
            if (d.checked == 1) cnt++;
         
         if (cnt == 0)
            Toast.makeText(getApplicationContext(), "No image was selected.", Toast.LENGTH_LONG).show();
         else
            Toast.makeText(getApplicationContext(), "You've selected total "+cnt+" image(s).", Toast.LENGTH_LONG).show();         
      }
      catch (Exception ex)
      { Log.e(getClass().getSimpleName(), ex.toString()); }
      
      finish();
   }
   
   @Override
   public void onPause()
   {
      super.onPause();
      System.gc();
   }
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Detaching the adapter drops the grid's hold on it and on its cells before the activity
      // goes away.
      if (imageGrid != null)
         imageGrid.setAdapter(null);
      System.gc();
   }
   
   public boolean mBusy = false;
   public void onScroll(AbsListView view, int firstVisibleItem,
         int visibleItemCount, int totalItemCount)
   { }

   public void onScrollStateChanged(AbsListView view, int scrollState)
   {
      switch (scrollState)
      {
      case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
         mBusy = false;
         // When scrolling stops, the visible cells are bound again.
         imageAdapter.notifyDataSetChanged();
         break;
      case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
         mBusy = true;
         break;
      case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
         mBusy = true;
         break;
      }
   }
   
   /**
    * The child views of one cell, kept in the cell's tag so getView avoids repeated lookups.
    */
   class ViewHolder
   {
      ImageView imageview;
      CheckBox checkbox;
      int id;
   }
   
   /**
    * Decodes one thumbnail by file ID in the background, keeps a soft reference to the bitmap
    * keyed by position, and passes the bitmap to onThumbnailLoaded on the UI thread.
    */
   public class LoadThumbnailTask extends AsyncTask<Integer, Void, Bitmap>
   {
      /**
       * Set in doInBackground so that onPostExecute, which runs afterwards, knows which cell the
       * bitmap belongs to.
       */
      private int position;
      
      @Override
      protected Bitmap doInBackground(Integer... params)
      {
         Bitmap bitmap = null;
         try
         {
            position = params[0];
            byte[] curThumbnail = AppSettings.getACLDataByFileID(arrFilesID[position]);
            
            Bitmap bm = getBitMap(curThumbnail);
            // Save a reference to the bitmap.
            mThumbnailImages.put(position, new SoftReference<Bitmap>(bm));
            
            bitmap = bm;
            System.gc();
         }
         catch (Exception ex)
         { Log.e(getClass().getSimpleName(), ex.getStackTrace()[2].getMethodName() + "()" + ex.toString()); }
         return bitmap;
      }
      
      @Override
      protected void onPostExecute(Bitmap bm)
      { onThumbnailLoaded(position, bm, this); }
   }
   
   private int dipToPx(Context parentContext, int dip)
   { return (int) (dip * parentContext.getResources().getDisplayMetrics().density); }
   
   /**
    * Scales the decoded image to mPicWidth wide and four fifths of that high, which matches the
    * cell from getViewLayout; with mPicWidth 270 the bitmap is 270 by 216.
    */
   private Bitmap getBitMap(byte[] data) throws Exception
   {
      try
      {
         Bitmap bitMap = null;
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inSampleSize = 16;
         
         int scaleWidth = mPicWidth;
         int scaleHeight = scaleWidth*4/5;
         
         // decodeByteArray returns null for bytes it cannot decode, and createScaledBitmap then
         // throws. The error is logged and rethrown, and getView catches it and shows no image.
         bitMap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), scaleWidth, scaleHeight, false);
         
         return bitMap;
      }
      catch (Exception ex)
      {
         Log.e(getClass().getSimpleName(), ex.getStackTrace()[2].getMethodName() + "()" + ex.toString());
         throw ex;
      }
   }
   
   private AbsListView.LayoutParams getViewLayout()
   {
      int width = mPicWidth;
      // Uses the same four-fifths ratio as getBitMap, so a scaled thumbnail fills its cell.
      int height = width*4/5;
      return new AbsListView.LayoutParams(width, height);
   }
   
   /**
    * Sets the bitmap only when the soft-referenced view for that position still exists and the
    * decode produced a bitmap; a result for position 0 also rebinds the grid.
    */
   public void onThumbnailLoaded(int position, Bitmap bm, LoadThumbnailTask t)
   {
      if (mThumbnails.get(position).get() != null)
      {
         if (bm != null)
         {
            mThumbnails.get(position).get().setImageBitmap(bm);
            if (position == 0)
               imageAdapter.notifyDataSetChanged();
         }
      }
      t.cancel(true);
   }
   
   /**
    * Static, so it can be called without an instance; it passes a single flag for item 7 to
    * updateDataSelection.
    */
   public static void processAllItems(boolean checked)
   {
      AppSettings.dataSelection.updateDataSelection(7, checked);
   }
}
