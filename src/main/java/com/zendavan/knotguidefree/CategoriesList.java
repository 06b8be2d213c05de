/*
 * Lists knot categories from the database, each row showing an icon looked up by drawable name and
 * the category name with its knot count, and opens a per-category screen when a row is tapped.
 * onCreate opens a database helper and then builds the list through fillList, whose adapter opens
 * a second helper of its own for counting knots. The options menu either starts another screen or
 * starts a background thread that downloads every knot image. The progress dialog shown for that
 * download is closed by the handler when the thread posts its result message.
 */
package com.zendavan.knotguidefree;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CategoriesList extends ListActivity {

	/***** Knot Downloader Vars ******/
	public static final int MESSAGE_OK = 1;
	/**
	 * The handler compares msg.what with this value: 2 shows the error dialog, and any other
	 * value, such as MESSAGE_OK, only closes the progress dialog.
	 */
	public static final int MESSAGE_KNOT_IO_ERR = 2;
	 
	/**
	 * Set only by the download-all menu item; the handler dismisses it on every message it gets.
	 */
	private ProgressDialog pd;
	/**
	 * Passed as the context to the image loader runnable.
	 */
	Context ctx = this;
	/**** END Knot Downloader Vars ****/
	
	private KnotGuideDB mDbHelper;
    private Cursor mCategoriesCursor;
	private ImageButton upgradeButton;
    
	/**
	 * Cast from getApplication() in onCreate and used only to get the analytics tracker.
	 */
	protected KnotGuideApp app; 

	// Opens the market search for the paid version of the app
	private View.OnClickListener upgradeButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pname:com.zendavan.knotguide"));
			startActivity(intent);
		}
	};
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.categories_list);
        upgradeButton = (ImageButton) findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(upgradeButtonListener);
        
        // The helper is opened before fillList because fillList queries it straight away.
        mDbHelper = new KnotGuideDB(this);
		mDbHelper.open();
		this.fillList();
		
		// Look up the AdView as a resource and load a request.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);		
		
		app = (KnotGuideApp) getApplication();
		Tracker t = app.getTracker(KnotGuideApp.TrackerName.APP_TRACKER);
		t.setScreenName("CategoriesList");
		t.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
	/**
	 * super still runs for its default key handling, but false is returned for every key, so the
	 * key is reported as not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		super.onKeyDown(keyCode, msg);
		return false;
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
		 // Stays false for any item id not matched below, so the menu system treats that item as
		 // unhandled.
		 boolean handled = false;
		 Intent i;
		 switch (item.getItemId()) {
		 case R.id.menu_categories: // Do nothing - we are here
			 handled = true;
			 break;
		 case R.id.menu_knotsbyname:
			 i = new Intent(this, KnotsByName.class);
			 startActivity(i);
			 handled = true;
			 break;
		 case R.id.menu_favorites:
			 i = new Intent(this, Favorites.class);
			 startActivity(i);
			 handled = true;
			 break;
		 case R.id.menu_glossary:
			 i = new Intent(this, Glossary.class);
			 startActivity(i);
			 handled = true;
			 break;
		 case R.id.menu_downloadall:
				// Indeterminate and not cancelable, so only the handler's dismiss() closes it.
				pd = ProgressDialog.show(this, "Downloading all knots...",
						"Please wait, this can take a few minutes..", true, false);
				// The list of images is queried here on the UI thread; the download itself runs on
				// a new thread and reports back through handler.
				LoadKnotImgRunnable load_task = new
					LoadKnotImgRunnable(ctx, handler, mDbHelper.getAllKnotsImagesList());
				Thread background = new Thread(load_task);
				background.start();
			 handled = true;
			 break;
		 }
		 return handled;
	}
    
	/**
     * populate the list with the categories
     */
    private void fillList() {
    	
    	mCategoriesCursor = mDbHelper.fetchAllCategories();
        // The activity now manages the cursor's lifecycle, so this code never closes it directly.
        startManagingCursor(mCategoriesCursor);
   	
    	// Maps category_name onto cat_label; bindView then replaces that text with the name plus
    	// the count.
    	String[] from = new String[] {"category_name"};
        int[] to = new int[] { R.id.cat_label };

    	CatIconCursorAdapter categories = 
        	new CatIconCursorAdapter(this, R.layout.categories_row,
        			mCategoriesCursor, from, to);
        
    	setListAdapter(categories);
    }
      
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);

        Cursor c = mCategoriesCursor;
        // Moves the shared cursor to the tapped row, so the getters below read that row's columns;
        // id is the row's _id value from the adapter.
        c.moveToPosition(position);
    	
        Intent i = new Intent(this, KnotsInCategory.class);
        i.putExtra("_id", id);
        i.putExtra("category_id",
            c.getInt(
                c.getColumnIndexOrThrow("category_id")
            )
        );
        i.putExtra("category_name",
                c.getString(
                    c.getColumnIndexOrThrow("category_name")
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
    
	class CatIconCursorAdapter extends SimpleCursorAdapter {
		private Cursor c;
		private Context ctx;
		/**
		 * Cache of knot counts, one slot per category; a slot holding 0 means that category has
		 * not been counted yet.
		 */
		private int[] knot_count;
		private KnotGuideDB mDbHelper;
		
		public CatIconCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.c = c;
			this.ctx = context;
			mDbHelper = new KnotGuideDB(context);
			mDbHelper.open();
			// Sized once from the row count, while bindView indexes it with _id - 1, so category
			// _ids must run from 1 to the row count without gaps.
			this.knot_count = new int[c.getCount()];
		}

		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

			/************* Image *****************/
			ImageView cat_icon = (ImageView)view.findViewById(R.id.cat_icon);
            // c is the cursor given to the constructor; the adapter moves it to the row being
            // drawn before it calls bindView, so these reads get that row.
            int thumb_idx = c.getColumnIndex("thumbimg");
            String thumbimg = c.getString(thumb_idx);
            // getIdentifier returns 0 when no drawable has that name.
            int icon_id = context.getResources().getIdentifier(
            		thumbimg, "drawable", "com.zendavan.knotguidefree");
			cat_icon.setImageResource(icon_id);

			/************* Text *****************/
			TextView cat_label = (TextView)view.findViewById(R.id.cat_label);
			int name_idx = c.getColumnIndex("category_name");
			String name = c.getString(name_idx);
			int cat_id_idx = c.getColumnIndex("category_id");
			int cat_id = c.getInt(cat_id_idx);
			int cat_pkey_idx = c.getColumnIndex("_id");
			// Example: the category with _id 3 uses slot 2.
			int count_idx = c.getInt(cat_pkey_idx) - 1;  // Arrays are 0-based...
			
			// A category that holds no knots keeps 0 here, so it is queried again each time its
			// row is bound.
			if(this.knot_count[count_idx] == 0) {
				// The count is the number of rows this query returns; the cursor is closed as soon
				// as it has been counted.
				Cursor knot_cursor = mDbHelper.fetchKnotsInCategory(cat_id);
				this.knot_count[count_idx] = knot_cursor.getCount();
				knot_cursor.close();
			}
			// Example: name "Loops" with 12 knots gives "Loops (12)".
			String final_label = name +" (" + Integer.toString(this.knot_count[count_idx]) + ")";
			cat_label.setText( final_label );
		}
		
		@Override
		protected void finalize() {
			// Runs only when the adapter is garbage-collected, which has no set time.
			mCategoriesCursor.close();
			mDbHelper.close();
		}
    }
	
	@Override
	protected void finalize(){
		mDbHelper.close();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/***** Knot Downloader Handler ******/
	private Handler handler = new Handler() {
		 
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // Dismissed for every message, before its type is checked.
	        pd.dismiss();
	        
	        if(msg.what == MESSAGE_KNOT_IO_ERR) {
	            new AlertDialog.Builder(CategoriesList.this)
	            .setTitle("Notice")
	            .setMessage("Cannot reach server to download all images. Please check you have network connectivity and try again in a few minutes")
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The managed category cursor is closed by super; then this screen's helper and the
		// adapter's own.
		mDbHelper.close();
		((CatIconCursorAdapter) getListAdapter()).mDbHelper.close();
    }
}
