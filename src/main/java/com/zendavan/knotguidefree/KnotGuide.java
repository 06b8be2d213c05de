package com.zendavan.knotguidefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * KnotGuide Application 
 * Free version for Android devices
 */
public class KnotGuide extends Activity {
 	/**
 	 * Passed to SecurityUtils.createCiphers in onCreate, before the initialization thread starts
 	 * in onStart.
 	 */
 	private static final String pw = "YOUR_CIPHER_PASSWORD";
	Context ctx = this;
	private KnotGuideDB knotDB = null;
	protected KnotGuideApp app;
	
	/*
	 * Waiting on database to be created
	 */
	private Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
               super.handleMessage(msg);
               // MESSAGE_KNOT_IO_ERR signals failure, and msg.obj must then be the String shown to
               // the user. Every other code means initialization finished.
               if(msg.what == InitializeRunnable.MESSAGE_KNOT_IO_ERR) {
            	   new AlertDialog.Builder(KnotGuide.this)
       			   .setTitle("Notice")
 			       .setMessage((String)msg.obj)
 			       .setIcon(android.R.drawable.ic_popup_disk_full)
 			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
 			       public void onClick(DialogInterface dialog, int whichButton) {
 			    	   setResult(RESULT_OK);
 			    	   finish();
 			       }
 			       })
 			       .show();
               } else {
               	// The stored flag decides whether the welcome screen is skipped.
               	if(knotDB.hideWelcomeFlag())
               		startCategories();
               	else
               		startWelcome();
               	// Done with the database, and finished so that back from the next screen leaves the
               	// app instead of landing here to load and navigate again.
               	knotDB.close();
               	finish();
            	}   
            }
    };
    
    /**
     * Field initializers run in declaration order, so ctx and handler are already set here. Moving
     * this line above them would pass null.
     */
    InitializeRunnable load_task = new InitializeRunnable(ctx, handler);
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.main);
        knotDB = new KnotGuideDB(ctx);
        knotDB.open();
        SecurityUtils.createCiphers(pw);
        // Obtain the shared Tracker instance.
        app = (KnotGuideApp)getApplication();
        Tracker t = app.getTracker(KnotGuideApp.TrackerName.APP_TRACKER);
        t.setScreenName("KnotGuide");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    /*
     * Thread based DB initialization routine
     */
    @Override
    public void onStart() {
    	super.onStart();
    	// The activity finishes once it has navigated, so it is not made visible again to rerun this.
    	Thread background = new Thread(load_task);
    	background.start();
    }
    
    /*
     * Show Welcome screen 
     */
    private void startWelcome() {
    	Intent i = new Intent(this, Welcome.class);
    	startActivity(i);
    	
    }
    
    /*
     * Show Categories screen
     */
    private void startCategories() {
    	Intent i = new Intent(this, CategoriesList.class);
    	startActivityForResult(i,0);
    }
    
    @Override
	protected void finalize() {
		/*
		 * Release DB resources
		 */
		knotDB.close();
		
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
