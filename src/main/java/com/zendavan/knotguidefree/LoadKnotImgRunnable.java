/*
 * Downloads the given image names off the UI thread and reports the outcome to the caller's
 * Handler. It sends MESSAGE_OK when downloadImages returns, or MESSAGE_KNOT_IO_ERR with the
 * exception's message when it throws IOException.
 */
package com.zendavan.knotguidefree;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class LoadKnotImgRunnable implements Runnable{

	//context value
    private Context ctx;
    //handler that gets info from Runnable
    private Handler handler;
    private String[] mKnotImages;
    private KnotGuideDB knotDB = null;
    

    //constants
    public static final int MESSAGE_OK = 1;
    public static final int MESSAGE_KNOT_IO_ERR = 2;
    
    public LoadKnotImgRunnable(Context ctx, Handler h, String[] mKnotImages) {
       super();
       this.ctx = ctx;
       this.handler = h;
       this.mKnotImages = mKnotImages; 
    }

    @Override
    public void run() 
    {
    	knotDB = new KnotGuideDB(ctx);
    	knotDB.open();
    	
        KnotImagesManager knotManager = new KnotImagesManager();
        try {
        	knotManager.downloadImages(mKnotImages);
    		
    		// These codes must match the constants the activities' handlers compare against.
    		Message msg = new Message();
            msg.what = MESSAGE_OK;
            msg.obj = "OK";
            handler.sendMessage(msg);
		} catch (IOException e) {
			Message msg = new Message();
            msg.what = MESSAGE_KNOT_IO_ERR;               
            msg.obj = e.getLocalizedMessage();
            handler.sendMessage(msg);
		}
        // The database opened at the start of run is closed after the result message is sent.
        knotDB.close();
    }
}
