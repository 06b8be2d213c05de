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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Lists knots whose names match the search text as it is typed. With "add_favorites" true, a tap
 * stores the knot as a favorite and closes the screen instead of opening its details.
 */
public class KnotsByName extends ListActivity {

	//caching database
	private KnotGuideDB  KnotDB;
	
	//result of passed intent that adds favorites
	private boolean addKnotToFav;
	protected KnotGuideApp app;
	
	private ProgressDialog pd;
    Context ctx = this;
	
	//enable usage of handler
    public static final int MESSAGE_OK = 1;
    public static final int MESSAGE_KNOT_IO_ERR = 2;
	
    private Cursor mKnotsCursor;

    /**
     * Closes the cursor from the latest fillList call and the database opened in onCreate.
     */
    @Override
	protected void finalize () 
	{
    	// close cursor
    	mKnotsCursor.close();
    	// close caching database
		KnotDB.close();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		KnotDB.close();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.knots_by_name);
        
        TextView nameSearch = (TextView) findViewById(R.id.name_search);
        TextView knotByNameTitle = (TextView) findViewById(R.id.knots_by_name_title);
        //open up caching database
        KnotDB = new KnotGuideDB(this);
        KnotDB.open();
        
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Defaults to false, so a missing key means a tap opens the knot's details.
            addKnotToFav = extras.getBoolean("add_favorites", false);
            if (addKnotToFav == true)
            {
            	knotByNameTitle.setText("Add Favorite");
            }
        }
	
		//fill out the initial knot list
		fillList("");
                
        //make requery after text change
        nameSearch.addTextChangedListener(new TextWatcher() 
        {
            public void afterTextChanged(Editable s)
            {
            	fillList(s.toString());
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }
        });
        
        // Get tracker.
        app = ((KnotGuideApp) getApplication());
        Tracker t = app.getTracker(KnotGuideApp.TrackerName.APP_TRACKER);
        
        // Set screen name.
        t.setScreenName("KnotsByName");
        
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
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
        	//already there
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
        
        // Same download flow as the other list screens; the result arrives at the handler below,
        // which dismisses pd.
        case R.id.menu_downloadall:
        {
        	//calling progressdialog and start helper task
            pd = ProgressDialog.show(this, "Downloading all knots...", "Please wait, this can take a few minutes..", true, false);
            
            LoadKnotImgRunnable load_task = new LoadKnotImgRunnable(ctx, handler, KnotDB.getAllKnotsImagesList());
            //start task
            Thread background = new Thread(load_task);
            background.start();
        }
        return true;         
        
        }
        return false;
        
    }
    
 // Define the handler that receives messages from the thread and update the progress
    private final Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) {          
            super.handleMessage(msg);
            pd.dismiss();              
            if (msg.what == MESSAGE_KNOT_IO_ERR)
            {
            	 new AlertDialog.Builder(KnotsByName.this)
            	 .setTitle("Notice")
            	 .setMessage("Cannot reach server to download all images. NOTE: you only have to do this once. " +
                 		"Please check you have network connectivity and try again in a few minutes")
                 .setIcon(android.R.drawable.ic_popup_disk_full)
                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {	                         
                         //close the activity
                     	setResult(RESULT_OK);
                    	finish();
                     }
                 })
                 .show();
            }
        }
    };   
	
	/**
     * Fill out a list of knots based on the passed in filter.
     * 
     *  @param filter the string used to filter the content
     */
    private void fillList(String filter) {
    	// Each call opens a new cursor and replaces the adapter, so onListItemClick always reads
    	// the cursor currently shown. The earlier cursor is released first.
    	if (mKnotsCursor != null) {
    		stopManagingCursor(mKnotsCursor);
    		mKnotsCursor.close();
    	}
    	mKnotsCursor = KnotDB.fetchKnots(filter);
        startManagingCursor(mKnotsCursor);

        String[] from = new String[]{"knot_name"};
        int[] to = new int[]{R.id.knot_label};
        
        // Now create an array adapter and set it to display using our row
        KnotIconCursorAdapter knots =
            new KnotIconCursorAdapter(this, R.layout.knots_row, mKnotsCursor, from, to);
        setListAdapter(knots);
    }
	

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
	{
        super.onListItemClick(l, v, position, id);
        
        Cursor c = mKnotsCursor;
        // The adapter is built directly on mKnotsCursor, so the list position is the cursor row.
        c.moveToPosition(position);
        
        if (addKnotToFav == true)
        {
        	// getColumnIndexOrThrow throws IllegalArgumentException if the query lacks a "knot_id"
        	// column.
        	KnotDB.insertFavorite(c.getInt(c.getColumnIndexOrThrow("knot_id")));
        	finish();
        }
        else
        {
	        //load new activity and pass selected knot id result
	        Intent i = new Intent(this, KnotDisplay.class);
	        // "_id" is the adapter's row id and is passed apart from "knot_id".
	        i.putExtra("_id", id);     
	        i.putExtra("knot_id", c.getInt(c.getColumnIndexOrThrow("knot_id")));
	        i.putExtra("knot_name", c.getString(c.getColumnIndexOrThrow("knot_name")));
	        i.putExtra("description", c.getString(c.getColumnIndexOrThrow("description")));
	        i.putExtra("thumbimg", c.getString(c.getColumnIndexOrThrow("thumbimg")));
	        
	        startActivity(i);        
        }

    }
}
