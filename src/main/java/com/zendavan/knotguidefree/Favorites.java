/*
 * Lists favorite knots, filtered by a search box, and opens a knot's display screen when a row is
 * tapped. A long press offers a context menu that deletes a favorite, and the add button opens
 * KnotsByName with an extra asking for add mode. fillList builds a new managed cursor and adapter
 * each time the search text changes and after each delete, while onRestart requeries the current
 * cursor. The options menu and the download-all handler work the same way as on the other screens:
 * a background thread downloads every knot image and posts its result to the handler, which closes
 * the progress dialog.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class Favorites extends ListActivity {

	/**
	 * Intent extra key; startAddKnots puts true under it when opening KnotsByName.
	 */
	public static final String ADD_FAVORITES = "add_favorites";
	
	/***** Knot Downloader Vars ******/
	public static final int MESSAGE_OK = 1;
	/**
	 * A message with this what value gets the error dialog; all other messages only close the
	 * progress dialog.
	 */
	public static final int MESSAGE_KNOT_IO_ERR = 2;
	 
	/**
	 * Created only by the download-all menu item, and dismissed by the handler.
	 */
	private ProgressDialog pd;
	Context ctx = this;
	/**** END Knot Downloader Vars ****/
	
	private KnotGuideDB KnotDB;
    /**
     * Null until the first fillList call; each later call closes this cursor and replaces it.
     */
    private Cursor mFavoritesCursor;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favorites);
        
		// Lets a long press on a row open the fav_context menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
    	TextView nameSearch = (TextView) findViewById( R.id.favorites_search );
    	Button addButton = (Button) findViewById( R.id.favorites_add_button ); 
        
		// Opened before fillList, which queries it.
		KnotDB = new KnotGuideDB(this);
		KnotDB.open();
		// The first fill uses an empty search string.
		fillList("");
		addButton.setOnClickListener(addButtonOnClickListener);
		nameSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Abstract Method of TextWatcher Interface.
				Log.i("KnotByName", "Search box: " + s);
				// Runs after every edit, so each keystroke makes a new query and a new adapter.
				fillList(s.toString());
			}
			// Left empty; the interface requires these methods, but only afterTextChanged is used.
			public void beforeTextChanged(CharSequence s, int start,int count, int after) 
			{}
			public void onTextChanged(CharSequence s, int start,int before, int count)
			{}
		});
    }
      
	@Override
	protected void onRestart() {
		super.onRestart();
		// Requery on return, so a favorite just added in KnotsByName is listed.
		mFavoritesCursor.requery();
	}

	private View.OnClickListener addButtonOnClickListener = new Button.OnClickListener() {
		public void onClick(View view) {
			startAddKnots();
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fav_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		 boolean handled = false;
		 switch (item.getItemId()) {
		 case R.id.fav_menu_delete:
				// mi.id is the adapter's row id, the favorite's _id, which is passed on as the
				// primary key to delete.
				AdapterView.AdapterContextMenuInfo mi = 
					(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				KnotDB.deleteFavoritePkey(mi.id);
				// re-fill the list with the search text still shown
				fillList(((TextView) findViewById(R.id.favorites_search)).getText().toString());
				handled = true;
			 break;
		 default:
			 // Any other item falls through to the framework's default handling.
			 handled = super.onContextItemSelected(item);
		 }
		 return handled;
	}
	
	/*
	 * Menu stuff
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainoptions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		 boolean handled = false;
		 Intent i;
		 switch (item.getItemId()) {
		 case R.id.menu_categories:
			 i = new Intent(this, CategoriesList.class);
			 startActivity(i);
			 handled = true;
			 break;
		 case R.id.menu_knotsbyname:
			 i = new Intent(this, KnotsByName.class);
			 startActivity(i);
			 handled = true;
			 break;
		 case R.id.menu_favorites: // Do nothing - we are here
			 handled = true;
			 break;
		 case R.id.menu_glossary:
			 i = new Intent(this, Glossary.class);
			 startActivity(i);
			 handled = true;
			 break;
		 case R.id.menu_downloadall:
				// Cannot be cancelled by the user; only the handler's dismiss() closes it.
				pd = ProgressDialog.show(this, "Downloading all knots...",
						"Please wait, this can take a few minutes..", true, false);
				// The image list is queried on the UI thread, and the download runs on a separate
				// thread that reports through handler.
				LoadKnotImgRunnable load_task = new
					LoadKnotImgRunnable(ctx, handler, KnotDB.getAllKnotsImagesList());
				Thread background = new Thread(load_task);
				background.start();
			 handled = true;
			 break;
		 }
		 return handled;
	}//End onOptionsItemSelected()

    // Populate the ListView with Favorites
    private void fillList(String searchStr) {
    	
    	// On the first call there is no cursor yet; on later calls the old one is released from
    	// management before it is closed, so the activity does not act on a closed cursor later.
    	if (mFavoritesCursor != null) {
    		stopManagingCursor(mFavoritesCursor);
    		mFavoritesCursor.close();
    	}
    	// The filtering is done by the database helper; onCreate passes "" for the first fill.
    	mFavoritesCursor = KnotDB.fetchFavorites(searchStr);
        // Each call creates a new managed cursor, after releasing the earlier one.
        startManagingCursor(mFavoritesCursor);
    
		String[] from = new String[] {"knot_name"};
        int[] to = new int[] { R.id.knot_label };

    	// Each fill gets a new adapter bound to the new cursor, which replaces the one the list
    	// held.
    	KnotIconCursorAdapter knots = 
        	new KnotIconCursorAdapter(this, R.layout.knots_row,
        			mFavoritesCursor, from, to);
        
    	setListAdapter(knots);
    }
      
    private void startAddKnots() {
    	Intent i = new Intent(this, KnotsByName.class);
        i.putExtra(Favorites.ADD_FAVORITES, true);
    	startActivity(i);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper after super.onDestroy().
		KnotDB.close();
	}

	@Override
	protected void finalize(){
		mFavoritesCursor.close();
		KnotDB.close();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);

        Cursor c = mFavoritesCursor;
        // The cursor is moved to the tapped row; its knot_id, knot_name, description and thumbimg
        // are read from it and passed as extras to KnotDisplay.
        c.moveToPosition(position);
    	
        Intent i = new Intent(this, KnotDisplay.class);
        i.putExtra("_id", id);
        i.putExtra("knot_id",
            c.getInt(
                c.getColumnIndexOrThrow("knot_id")
            )
        );
        i.putExtra("knot_name",
            c.getString(
                c.getColumnIndexOrThrow("knot_name")
            )
        );
        i.putExtra("description",
            c.getString(
                c.getColumnIndexOrThrow("description")
            )
        );
        i.putExtra("thumbimg",
            c.getString(
                c.getColumnIndexOrThrow("thumbimg")
            )
        );
        
        startActivity(i);
    }
    
	/***** Knot Downloader Handler ******/
	private Handler handler = new Handler() {
		 
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // Closed for every message, before the type check.
	        pd.dismiss();
	        
	        if(msg.what == MESSAGE_KNOT_IO_ERR) {
	            new AlertDialog.Builder(Favorites.this)
	            .setTitle("Notice")
	            .setMessage("Cannot reach server to download all images. " +
	            		"NOTE: you only have to do this once. " +
	            		"Please check you have network connectivity and try again in a few minutes")
	            .setIcon(android.R.drawable.ic_popup_disk_full)
	            .setPositiveButton("OK",
	              new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog,int whichButton) {
	            	   // Tapping OK finishes this screen with RESULT_OK.
	            	   setResult(RESULT_OK);
	                   finish();
	                }
	              }).show();
	        }
	    }
	};
	/**** END Knot Downloader Handler *****/

}
