/*
 * Shows a single knot: its name and description come from the launching intent, and its last step
 * image is read from the knotguide folder on external storage. Images are stored byte-wise
 * XOR-encoded and are decoded in memory before display. If the image file is missing, a background
 * LoadKnotImgRunnable fetches the images while an undismissable progress dialog is shown, and it
 * reports back through the handler. The handler then shows either an error dialog or the freshly
 * stored image. The favorites button toggles the knot's row in KnotGuideDB, and the tie-the-knot
 * button opens KnotStepsDisplay with every image name of the knot.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Display an specific knot image
 */
public class KnotDisplay extends Activity {
	Context ctx = this;
	private ProgressDialog pd = null;
	private String curKnotName;
	private int mKnotId;
	/**
	 * Image file names stored for this knot; only the last entry is shown here, while the whole
	 * array is handed to the steps screen.
	 */
	private String[] mKnotImages;
	private ImageButton mFavoritesButton;
	private ImageButton mTieTheKnotButton;
	private KnotGuideDB knotDB;
	
	/**
	 * The handler checks only for MESSAGE_KNOT_IO_ERR; any other code is treated as a finished
	 * download.
	 */
	public static final int MESSAGE_OK = 1;
	public static final int MESSAGE_KNOT_IO_ERR = 2;

    /**
     * Called when the knot images download finishes; shows the final knot image or an error
     */     
    private Handler handler = new Handler() {
    	// Runs on the main thread, because the handler is created while the activity is
    	// constructed there, so it may touch views and dialogs.
    	@Override
        public void handleMessage(Message msg) {
               super.handleMessage(msg);
               // Every thread that posts to this handler is started right after pd is assigned, so
               // a dialog is open here.
               pd.dismiss();
               if(msg.what == MESSAGE_KNOT_IO_ERR) {
            	   new AlertDialog.Builder(KnotDisplay.this)
       			   .setTitle("Notice")
 			       .setMessage("Cannot reach server to download images. Please check you have network connectivity and try again in a few minutes")
 			       .setIcon(android.R.drawable.ic_popup_disk_full)
 			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
 			       public void onClick(DialogInterface dialog, int whichButton) {

 			    	   // After a failed download the screen closes instead of staying without an
 			    	   // image.
 			    	   setResult(RESULT_OK);
 			    	   finish();
 			       }
 			       })
 			       .show();
            	   
               } else { 
                   //Show final knot image for knot description
                   //Construct data
                   File root = Environment.getExternalStorageDirectory();
                   // With three images, for example, this resolves to the name at index 2, the
                   // same file onCreate looked for.
                   File imgfile = new File(root, "knotguide/"+mKnotImages[mKnotImages.length - 1]);
                   if(imgfile.exists()) {
                	   Log.i("KnotDisplay", "Displaying "+imgfile.getPath());
                	   Bitmap bmp = null;
                		
                	   try {
                		   FileInputStream fileInput = new FileInputStream(imgfile.getPath());
                		   BufferedInputStream bufIn = new BufferedInputStream(fileInput);
                		   // 512 is only the starting capacity; the buffer grows as bytes are
                		   // appended.
                		   ByteArrayBuffer buffer = new ByteArrayBuffer(512);
                		   int current = 0;
                		   try{
                			   //Stored images are XOR-encoded with 5
                			   while((current = bufIn.read()) != -1) {
                				   // XOR with the same value restores each original byte, so the
                				   // buffer ends up holding the plain image data.
                				   buffer.append((byte)current ^ 5);
                			   }
                			   bufIn.close();
                		   } catch(Exception e) {
                			   // A read failure is only logged, and decoding still runs on
                			   // whatever bytes were read before it.
                			   Log.e("KnotImagesManager", e.toString());
                			   try {
                				   throw new IOException(e.toString());
                			   } catch (IOException ioe) {
                				   ioe.printStackTrace();
                			   }
                		   }

                		   // BitmapFactory returns null when the bytes cannot be decoded, which
                		   // leaves the view with no image.
                		   bmp = BitmapFactory.decodeByteArray(buffer.toByteArray(),0,buffer.length()); 
                	   } catch (FileNotFoundException e) {
                		   e.printStackTrace();
                	   }
                	   ImageView KnotImg = (ImageView)findViewById(R.id.knot_image);   
                	   KnotImg.setImageBitmap(bmp);
                   }	  
               } 
        }
    };
    
    /** On favorite button clicked */
    private View.OnClickListener favoritesButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			//Write into favorite database knot id
			Log.i("KnotDisplay", "Attempting to add to favorite knot id = "+mKnotId);
			// The current state is read from the database on each click, so the button always
			// flips to the opposite of what is stored.
			if(knotDB.inFavorites(mKnotId)) {
				knotDB.deleteFavorite(mKnotId);				
				//Change bitmap to un liked
				mFavoritesButton.setImageResource(R.drawable.button_favorites2);
			} else {
				knotDB.insertFavorite(mKnotId);
				//Change bitmap to liked
				mFavoritesButton.setImageResource(R.drawable.button_favorites_remove);
			}		
		}
	}; 
	
	/** On tie the knot button clicked */
	private View.OnClickListener tieTheKnotButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showKnotSteps();		
		}
	};
	
	/**
	 * Creation of activity main entry
	 **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.knot_display);
        
        //Prepare knot database for later use
        knotDB = new KnotGuideDB(this);
        // The connection stays open for the life of the activity, because the listeners and the
        // menu query it, and onDestroy closes it.
        knotDB.open();
        
        //Fill in all needed data	
        TextView KnotName = (TextView)findViewById(R.id.knot_name);
        TextView KnotDesc = (TextView)findViewById(R.id.knot_desc);
        ImageView KnotImg = (ImageView)findViewById(R.id.knot_image);
              
        //Get extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {        	
            String knotName = extras.getString("knot_name");
            if(knotName != null) {
            	KnotName.setText(knotName);
            	curKnotName = knotName;
            } else {
            	curKnotName = null;
            }
            
            String knotDesc = extras.getString("description");
            if(knotDesc != null) {
            	KnotDesc.setText(knotDesc);
            }
            
            // getInt gives 0 when the extra is absent.
            mKnotId = extras.getInt("knot_id");
            
            //Download knot images if they doen't exist
            mKnotImages	= knotDB.getKnotImages(mKnotId);
            
            //Construct data
            File root = Environment.getExternalStorageDirectory();
            File imgfile = new File(root, "knotguide/"+mKnotImages[mKnotImages.length - 1]);
            
            // A stored file is shown at once; otherwise a download thread runs, and the handler
            // shows the image when it completes.
            if(imgfile.exists()) {
            	Log.i("KnotDisplay", "Displaying "+imgfile.getPath());
            	Bitmap bmp = null;
            		
            	try {
            		FileInputStream fileInput = new FileInputStream(imgfile.getPath());
            		BufferedInputStream bufIn = new BufferedInputStream(fileInput);
            		ByteArrayBuffer buffer = new ByteArrayBuffer(512);
            		int current = 0;
            		try{
            			//Stored images are XOR-encoded with 5
            			while((current = bufIn.read()) != -1) {
            				buffer.append((byte)current ^ 5);
            			}
            			bufIn.close();
            		} catch(Exception e) {
            			Log.e("KnotImagesManager", e.toString());
            			try {
            				throw new IOException(e.toString());
            			} catch (IOException ioe) {
            				ioe.printStackTrace();
            			}
            		}

            		bmp = BitmapFactory.decodeByteArray(buffer.toByteArray(),0,buffer.length()); 
            	} catch (FileNotFoundException e) {
            		e.printStackTrace();
            	}
            	KnotImg.setImageBitmap(bmp);
            } else {
            	// Indeterminate and not cancelable, so the user waits until the handler dismisses
            	// it.
            	pd = ProgressDialog.show(this, "Downloading...", "Please wait...", true, false);
            	LoadKnotImgRunnable load_task = new LoadKnotImgRunnable(ctx, handler, mKnotImages);
            	Thread background = new Thread(load_task);
            	background.start();
            }
            
            
        }
        
        //Create favorites button
        mFavoritesButton = (ImageButton)findViewById(R.id.add_to_favorites);
        mFavoritesButton.setOnClickListener(favoritesButtonListener);
        // When no extras arrived, mKnotId is still 0 here and that id is checked.
        if(knotDB.inFavorites(mKnotId)) {
			//Change bitmap to liked
			mFavoritesButton.setImageResource(R.drawable.button_favorites_remove);
        } else {
        	//Change bitmap to un liked
			mFavoritesButton.setImageResource(R.drawable.button_favorites2);
        }
        
        //Create tie the knot button
        mTieTheKnotButton = (ImageButton)findViewById(R.id.tie_the_knot);
        mTieTheKnotButton.setOnClickListener(tieTheKnotButtonListener);
    }
    
    /**
     * Show a set of knot steps animation
     */
    protected void showKnotSteps() {
    	Intent i = new Intent(this, KnotStepsDisplay.class);
        // The full list goes along so the next screen can step through each image in order.
        i.putExtra("step_img", mKnotImages);
        if(curKnotName != null) {
        	i.putExtra("knot_name", curKnotName);
        }
        startActivity(i);
		
	}

    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the open call in onCreate.
    	knotDB.close();
    }

    /**
     * Safe Destruction
     */
    @Override
	protected void finalize() {
    	// onDestroy has closed the database already; closing it again does nothing.
    	knotDB.close();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainoptions, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.menu_categories:
	    	//Start a new activity for browsing by categories
	    	Intent i = new Intent(this, CategoriesList.class);
	    	startActivity(i);
	        return true;
	    case R.id.menu_knotsbyname:
	    	Intent knotsByNameIntent = new Intent(this, KnotsByName.class);
	    	startActivity(knotsByNameIntent);
	    	return true;
	    case R.id.menu_favorites:
	    	Intent favoritesIntent = new Intent(this, Favorites.class);
	    	startActivity(favoritesIntent);
	    	return true;
	    case R.id.menu_glossary:
	    	Intent glossaryIntent = new Intent(this, Glossary.class);
	    	startActivity(glossaryIntent);
	    	return true;	  	    
	    // This reuses the knot-display handler, so when the bulk download ends it dismisses the
	    // dialog and then shows this knot's last image, or the error dialog.
	    case R.id.menu_downloadall:
	    	//Download knots all images
        	pd = ProgressDialog.show(this, "Downloading all knots...", "Please wait, this can take a few minutes..", true, false);
    		// Every image name of every knot is handed to one runnable instead of only this knot's
    		// images.
    		LoadKnotImgRunnable load_task = new LoadKnotImgRunnable(ctx, handler, knotDB.getAllKnotsImagesList());
    		Thread background = new Thread(load_task);
    		background.start();
	        return true;
	    default:
	        // Returning false for unknown items leaves them to default menu handling.
	        return false;
	    }
	}
}
