/*
 * Lists the knots of one category, whose id, name and description arrive as intent extras.
 * fillList fetches a cursor from KnotGuideDB, binds it to the list and returns the row count,
 * which onCreate shows above the list. Tapping a row reads that row from the same cursor and opens
 * KnotDisplay with its columns as extras. The menu opens other screens or starts a background
 * image download, whose outcome returns to handler on the UI thread.
 */
package com.zendavan.knotguidefree;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

public class KnotsInCategory extends ListActivity {

    /**
     * The cursor the adapter displays. onListItemClick reads rows from it by list position, so it
     * must stay the cursor bound to the list.
     */
    private Cursor mKnotsInCategoryCursor;
    /**
     * -1 means no category was given; it stays -1 only when the intent carries no extras.
     */
    int mSelectedCategory = -1;
    
    private KnotGuideDB knotDB;
    
    /**
     * Assigned when the download menu item starts a task and dismissed in handler.
     */
    private ProgressDialog pd;
    Context ctx = this;
	
	//enable usage of handler
    public static final int MESSAGE_OK = 1;
    /**
     * These must equal LoadKnotImgRunnable's values, because handler compares msg.what against
     * them.
     */
    public static final int MESSAGE_KNOT_IO_ERR = 2;
	 
	 @Override
	protected void finalize () 
	{
			mKnotsInCategoryCursor.close();
		 
			knotDB.close();
		 
		// super.finalize is declared to throw Throwable, so it is wrapped.
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; the managed cursor follows the activity's
        // lifecycle.
        knotDB.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.knots_in_cat_list);
        
        TextView CategoryName = (TextView) findViewById(R.id.cat_name);
        TextView CategoryDesc = (TextView) findViewById(R.id.cat_desc);
        
        //open up caching database
        knotDB = new KnotGuideDB(this);
        knotDB.open();
        
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	String category_name = extras.getString("category_name");
        	if (category_name != null)
        	{
        		CategoryName.setText(category_name);
        	}
        	
        	String category_desc = extras.getString("description");
        	if (category_desc != null)
        	{
        		CategoryDesc.setText(category_desc);
        	}
        	
        	// Bundle.getInt returns 0 when the key is missing, so extras without "category_id"
        	// select category 0.
        	mSelectedCategory = extras.getInt("category_id");
        }
        
        // A negative id skips both the list and the count line, leaving the list empty.
        if (mSelectedCategory >= 0)
        {
	        int totalKnots;
	        totalKnots = fillList(mSelectedCategory);
	        TextView KnotsCount = (TextView) findViewById(R.id.knots_count);
	        // For example, 12 rows in the category gives "Choose from 12 knots:".
	        String knotsToChooseFrom = "Choose from " + Integer.toString(totalKnots) + " knots:";
	        KnotsCount.setText(knotsToChooseFrom);
        }
    }
    
    /*options menu*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
 
        /* Add Menu Items to the menu. This adds it to the Activity's */
        inflater.inflate(R.menu.mainoptions, menu);
        return true;
    }
    
    /*options menu item(s) select*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
 
        switch (item.getItemId()) {
        case R.id.menu_categories:
        {
			Intent i = new Intent(this, CategoriesList.class);
			startActivity(i);
        }
        return true;

        case R.id.menu_knotsbyname:
        {
        	Intent i = new Intent(this, KnotsByName.class);
			startActivity(i);
        }
        return true;

        case R.id.menu_favorites:
        {
        	Intent i = new Intent(this, Favorites.class);
			startActivity(i);
        }
        return true;

        case R.id.menu_glossary:
        {
        	Intent i = new Intent(this, Glossary.class);
			startActivity(i);
        }
        return true;
        
        case R.id.menu_downloadall:
        {        	
        	//calling progressdialog and start helper task
            pd = ProgressDialog.show(this, "Downloading all knots...", "Please wait, this can take a few minutes..", true, false);
            
            // The image list is read on the UI thread; the new thread only runs the download and
            // reports through handler.
            LoadKnotImgRunnable load_task = new LoadKnotImgRunnable(ctx, handler, knotDB.getAllKnotsImagesList());
            //start task
            Thread background = new Thread(load_task);
            background.start();
        }
        return true;         
        
        }
        // Unhandled menu items return false so the framework can process them.
        return false;
        
    }
    
 // Define the handler that receives messages from the thread/task and update the progress
    private final Handler handler = new Handler() 
    {
        // Created on the main thread, so messages sent from the download thread run here on the UI
        // thread. Any message dismisses the progress dialog; only the error code shows the alert.
        @Override
        public void handleMessage(Message msg) {          
            super.handleMessage(msg);
            pd.dismiss();              
            if (msg.what == MESSAGE_KNOT_IO_ERR)
            {
            	 new AlertDialog.Builder(KnotsInCategory.this)
            	 .setTitle("Notice")
            	 .setMessage("Cannot reach server to download all images. NOTE: you only have to do this once. " +
                 		"Please check you have network connectivity and try again in a few minutes")
                 .setIcon(android.R.drawable.ic_popup_disk_full)
                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {	                         
                         //close the activity
                     	setResult(RESULT_OK);
                    	// Acknowledging the error also closes this list screen.
                    	finish();
                     }
                 })
                 .show();
            }
        }
    };
	

    /**
     * Fill out a list of knots for the selected category
     * 
     * @param category id of the category to filter knots
     * @return total count of knots in the category
     * */
    private int fillList(int category) {
    	// fillList runs only once per activity, from onCreate, so this is the only cursor
    	// assigned.
    	mKnotsInCategoryCursor = knotDB.fetchKnotsInCategory(category);
    	// A managed cursor is deactivated, requeried and closed along with the activity's
    	// lifecycle.
    	startManagingCursor(mKnotsInCategoryCursor);

        String[] from = new String[]{"knot_name"};
        int[] to = new int[]{R.id.knot_label};
        
        // Now create an array adapter and set it to display using our row
        KnotIconCursorAdapter knots = new KnotIconCursorAdapter(this, R.layout.knots_row, mKnotsInCategoryCursor, from, to);
        setListAdapter(knots);
        
        //returns total count of knots
        return knots.getCount();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        Cursor c = mKnotsInCategoryCursor;
        // The list position matches the cursor position, so moving here selects the tapped row
        // before its columns are read.
        c.moveToPosition(position);

        //load new activity and pass selected knot id result
        Intent i = new Intent(this, KnotDisplay.class);
        // id is the row id the adapter reports for the tapped row.
        i.putExtra("_id", id);     
        i.putExtra("knot_id", c.getInt(c.getColumnIndexOrThrow("knot_id")));
        i.putExtra("knot_name", c.getString(c.getColumnIndexOrThrow("knot_name")));
        i.putExtra("description", c.getString(c.getColumnIndexOrThrow("description")));
        i.putExtra("thumbimg", c.getString(c.getColumnIndexOrThrow("thumbimg")));
        
        startActivity(i);
        
        
    }
}
