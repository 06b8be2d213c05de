/*
 * Shows a rope diagram and swaps in a highlighted version of it when the user touches one of the
 * labelled areas. Every touch on the activity goes to a GestureDetector, and only onDown acts on
 * it. onDown maps the touch position, as a fraction of the root view's size, onto six rectangles,
 * each tied to one drawable, and a touch outside them all restores the plain diagram. The database
 * helper is used only by the download-all menu item, which starts a background thread whose result
 * message closes the progress dialog in the handler.
 */
package com.zendavan.knotguidefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Glossary extends Activity implements GestureDetector.OnGestureListener {

	/***** Knot Downloader Vars ******/
	public static final int MESSAGE_OK = 1;
	/**
	 * A message with this what value gets the error dialog; all other messages only close the
	 * progress dialog.
	 */
	public static final int MESSAGE_KNOT_IO_ERR = 2;
	 
	private ProgressDialog pd;
	Context ctx = this;
	/**** END Knot Downloader Vars ****/
	
	private View mRootView;
	private ImageView mGlossaryImage;
	private KnotGuideDB KnotDB;

	private GestureDetector mGestureScanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KnotDB = new KnotGuideDB(this);
		KnotDB.open();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This activity is the gesture listener, so onTouchEvent below routes touches to the
		// callbacks in this class.
		mGestureScanner = new GestureDetector(this);
		setContentView(R.layout.glossary);
		mGlossaryImage = (ImageView) findViewById(R.id.glossary_image);
		// The root view's size is the frame the touch fractions in onDown are measured against.
		mRootView = mGlossaryImage.getRootView();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent me) {
         // Returns the detector's answer, which is true for a down event because onDown returns
         // true.
         return mGestureScanner.onTouchEvent(me);
    }
	 
	@Override
	public boolean onDown(MotionEvent me) {
		// The root view's left and top are 0, so its right and bottom edges equal its width and
		// height.
		int width = mRootView.getRight();
		int height = mRootView.getBottom();
		float x = me.getX();
		float y = me.getY();
		Log.i("Glossary", "Touch event: X = "+x+", Y = "+y);
		// Each test checks a fraction of the view's size; example: on a 480x800 view this first
		// area is x 0 to 120 and y 224 to 300. None of the six rectangles overlap, so the order of
		// the tests does not change the result.
		if(x>=0*width && x<=0.25*width && y>=0.28*height && y<=0.375*height) {	//End of ROPE - WORKING END:
			mGlossaryImage.setImageResource(R.drawable.glossary_working_end);				
		} else if(x>=0*width && x<=0.25*width && y>=0.55*height && y<=0.65*height) {	//End of ROPE - STANDING END
			mGlossaryImage.setImageResource(R.drawable.glossary_standing_end);				
		} else if(x>=0*width && x<=0.175*width && y>=0.84*height && y<=0.9*height) {	//BIGHT on rope 2
			mGlossaryImage.setImageResource(R.drawable.glossary_bight);
		} else if(x>=0.41*width && x<=0.67*width && y>=0.79*height && y<=0.9*height) { //Standing part
			mGlossaryImage.setImageResource(R.drawable.glossary_standing_part);
		} else if(x>=0.84*width && x<=1*width && y>=0.77*height && y<=0.85*height) {	//LOOP on rope 2
			mGlossaryImage.setImageResource(R.drawable.glossary_loop);
		} else if(x>=0.79*width && x<=1*width && y>=0.31*height && y<=0.38*height) {	//ELBOW on rope 2
			mGlossaryImage.setImageResource(R.drawable.glossary_elbow);
		} else {
			// Any touch outside all six areas restores the plain diagram.
			mGlossaryImage.setImageResource(R.drawable.glossary);
		}
		// Returning true reports the down event as consumed.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The other gesture callbacks report their events as not consumed, so only onDown changes
		// the image.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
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
		 case R.id.menu_favorites:
			 i = new Intent(this, Favorites.class);
			 startActivity(i);
			 handled = true;
			 break;
		 case R.id.menu_glossary:
			 // This screen is already showing, so the item is only marked as handled.
			 handled = true;
			 break;
		 case R.id.menu_downloadall:
				// Cannot be cancelled by the user; the handler closes it when the download thread
				// reports.
				pd = ProgressDialog.show(this, "Downloading all knots...",
						"Please wait, this can take a few minutes..", true, false);
				// The image list is read here on the UI thread, then downloaded on a new thread
				// that posts to handler.
				LoadKnotImgRunnable load_task = new
					LoadKnotImgRunnable(ctx, handler, KnotDB.getAllKnotsImagesList());
				Thread background = new Thread(load_task);
				background.start();
			 handled = true;
			 break;
		 }
		 return handled;
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper after super.onDestroy().
		KnotDB.close();
	}

	@Override
	protected void finalize(){
		KnotDB.close();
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
	        // Dismissed for every message, before the type check.
	        pd.dismiss();
	        
	        if(msg.what == MESSAGE_KNOT_IO_ERR) {
	            new AlertDialog.Builder(Glossary.this)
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
