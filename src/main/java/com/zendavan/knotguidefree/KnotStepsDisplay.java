/*
 * Shows a knot's tying steps one image at a time. The image files are named by the "step_img"
 * extra and read from a "knotguide" folder on external storage. The back and next buttons and
 * horizontal flings change mCurrentImageIdx and then call displayKnotStep, which loads that image,
 * updates the counter and enables or disables the buttons. Reaching the last step queues an
 * interstitial ad. The "download all" menu item runs LoadKnotImgRunnable on a new thread, and its
 * result comes back through handler.
 */
package com.zendavan.knotguidefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * The activity is its own gesture listener for mGestureScanner; only onFling acts, and the other
 * callbacks do nothing or return false.
 */
public class KnotStepsDisplay extends Activity implements
		GestureDetector.OnGestureListener{

	private TextView mCount;
    private ImageView mKnotImg;
    private ImageButton mNextButton, mBackButton;    
    Context ctx = this;
    
    private KnotGuideDB KnotDB;   
    private GestureDetector mGestureScanner;
    /**
     * File names relative to the knotguide folder, set from the "step_img" extra. displayKnotStep
     * indexes into this array, so it must hold at least one entry before onCreate calls it.
     */
    private String mImages[] = null;
    private File mRoot;
    /**
     * Index of the step on screen. The button enabling and the bounds checks in onFling keep it
     * between 0 and mImages.length - 1.
     */
    private int mCurrentImageIdx;
    //enable usage of handler
    public static final int MESSAGE_OK = 1;
    /**
     * These must equal LoadKnotImgRunnable's constants, because handler compares msg.what against
     * them.
     */
    public static final int MESSAGE_KNOT_IO_ERR = 2;
    
    InterstitialAd mInterstitialAd;
    /**
     * Shown when a download starts from the menu and dismissed by handler when the runnable
     * reports back.
     */
    private ProgressDialog pd;
    
    
    
    
 // Define the handler that receives messages from the thread/task and update the progress
    private final Handler handler = new Handler() {
        // The handler is built on the main thread while the activity is constructed, so messages
        // sent from the download thread are handled on the UI thread, where dialogs may be
        // touched. Every message dismisses the progress dialog; only the error code also shows the
        // alert.
        @Override
        public void handleMessage(Message msg) {          
            super.handleMessage(msg);
            pd.dismiss();              
            if (msg.what == MESSAGE_KNOT_IO_ERR)
            {
            	 new AlertDialog.Builder(KnotStepsDisplay.this)
            	 .setTitle("Notice")
            	 .setMessage("Cannot reach server to download all images. NOTE: you only have to do this once. " +
                 		"Please check you have network connectivity and try again in a few minutes")
                 .setIcon(android.R.drawable.ic_popup_disk_full)
                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {	                         
                         //close the activity
                     	setResult(RESULT_OK);
                    	// Acknowledging the error also closes this steps screen and returns to the
                    	// caller.
                    	finish();
                     }
                 })
                 .show();
            }
        }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Request interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // One ad is requested at creation and another after each close, so a loaded ad can be
        // ready the next time the last step is reached.
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        
		KnotDB = new KnotGuideDB(this);
        KnotDB.open();
        
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This detector only receives the events that onTouchEvent forwards to it.
        mGestureScanner = new GestureDetector(this);
        
        setContentView(R.layout.knot_steps_display);
        
        mCount = (TextView) findViewById(R.id.steps_count);
        mKnotImg = (ImageView) findViewById(R.id.knot_step_image);
        mBackButton = (ImageButton) findViewById(R.id.back_button);
        mNextButton = (ImageButton) findViewById(R.id.next_button);
        
        // The root that displayKnotStep resolves "knotguide/<name>" against.
        mRoot = Environment.getExternalStorageDirectory();
        
        TextView KnotName = (TextView) findViewById(R.id.steps_title);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mImages = extras.getStringArray("step_img");
            String knotName = extras.getString("knot_name"); 
            // Without a name extra the title falls back to "Steps". With no extras at all the
            // layout's own title text stays.
            if (knotName != null)
            	KnotName.setText(knotName);
            else
            	KnotName.setText("Steps");
        }
        
        mBackButton.setOnClickListener(backButtonListener);
        mNextButton.setOnClickListener(nextButtonListener);
        
        // start displaying the first image
        mCurrentImageIdx = 0;
        displayKnotStep();
    }
    
    // Request new interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void displayKnotStep() {
    	 	 		
        // For example, at index 2 this is <external root>/knotguide/ followed by the third entry
        // of mImages.
        File imgfile = new File(mRoot, "knotguide/" + mImages[mCurrentImageIdx]);
        Bitmap bmp = null;
        
        // When the file is absent the image view keeps whatever it showed before, but the counter
        // and buttons below still update.
        if(imgfile.exists()){
        	
        	/*READ encoded image*/
        	//set up an input stream
        	FileInputStream fileInput = null;
			try {
				fileInput = new FileInputStream(imgfile.getPath());
			
            //read the image
            BufferedInputStream bufIn = new BufferedInputStream(fileInput);
            // 512 is only the starting capacity; the buffer grows as bytes are appended.
            ByteArrayBuffer buffer = new ByteArrayBuffer(512);

            //decode it (each byte is XOR-ed with 5)
            try {
                int current = 0;
                // The file is read one byte at a time through the buffered stream until read
                // returns -1 at end of file.
                while((current = bufIn.read()) != -1){
                    // The cast binds before the XOR, so the XOR yields an int and append stores
                    // its low byte.
                    buffer.append((byte)current ^ 5);
                }
                bufIn.close();
            } catch (Exception e) {
                // A read failure is logged, and decoding then goes on with whatever bytes were
                // read before it.
                Log.e("KnotImagesManager", e.toString());
                try {
					throw new IOException(e.toString());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
            }
            
            // decodeByteArray returns null for bytes that are not a valid image. bmp also stays
            // null when the file cannot be opened, and either way the view is then cleared.
            bmp = BitmapFactory.decodeByteArray(buffer.toByteArray(), 0, buffer.length());
        	} catch (FileNotFoundException e) {							
				e.printStackTrace();
			}
        	
        	mKnotImg.setImageBitmap(bmp);
        }
        
        
		
        // For example, index 0 of a five-step knot shows "1/5".
        mCount.setText(((mCurrentImageIdx + 1) + "/" + mImages.length));

        // Disabling back on the first step is what stops the back listener from driving the index
        // below 0.
        if (mCurrentImageIdx == 0) {
            mBackButton.setImageResource(R.drawable.button_back_faded);
            mBackButton.setEnabled(false);
        }
        else {
            mBackButton.setImageResource(R.drawable.button_back);
            mBackButton.setEnabled(true);
        }
        // With a single step, both buttons end up disabled.
        if (mCurrentImageIdx == mImages.length - 1) {
            mNextButton.setImageResource(R.drawable.button_next_faded);
            mNextButton.setEnabled(false);
            
            // The check runs 1500 ms later on the main thread and shows the ad only if one has
            // loaded by then. It is queued every time the last step is displayed, whether by
            // button or by fling.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }, 1500);
        }
        else {
            mNextButton.setImageResource(R.drawable.button_next);
            mNextButton.setEnabled(true);
        }
    }

    /*Navigation buttons event listeners*/
    private View.OnClickListener backButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // There is no bounds check here; the button being disabled at index 0 prevents
            // underflow.
            mCurrentImageIdx--;
            displayKnotStep();
        }
    };
    
    private View.OnClickListener nextButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // This relies on the next button being disabled at the last index.
            mCurrentImageIdx++;
            displayKnotStep();
        }
    };
    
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
            
            // The image list is read from the database on the UI thread before the thread starts;
            // the runnable only downloads.
            LoadKnotImgRunnable load_task = new LoadKnotImgRunnable(ctx, handler, KnotDB.getAllKnotsImagesList());
            //start task
            Thread background = new Thread(load_task);
            background.start();
        }
        return true;         
        
        }
        // Items not handled here return false so the framework can process them.
        return false;
        
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Every touch event the activity receives goes to the gesture detector, and its result is
		// returned.
		return mGestureScanner.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A negative velocityX (a right-to-left swipe) advances and a positive one goes back. At
		// either end the fling is ignored and false is returned.
		if (velocityX < 0 && mCurrentImageIdx < (mImages.length - 1)) {
			mCurrentImageIdx++;
			displayKnotStep();
		}
		else if (velocityX > 0 && mCurrentImageIdx > 0) {
			mCurrentImageIdx--;
			displayKnotStep();
		}
		else {
			// do nothing
			return false;
		}
		
		// True reports the fling as consumed after the step changed.
		return true;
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		KnotDB.close();
	}

	@Override
	protected void finalize () 
	{
		// onDestroy has closed the database already; closing it again does nothing.
		KnotDB.close();
		try {
			// super.finalize is declared to throw Throwable, so it is wrapped.
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
