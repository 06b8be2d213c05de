package com.zendavan.knotguidefree;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Background task: opens the database, parses the guide data with XmlHandler, then posts to the
 * handler.
 */
public class InitializeRunnable implements Runnable {

	private KnotGuideDB knotDB = null;
	private Context ctx;
	
	/**
	 * Constructor for the InitializeRunnable class.  Keeps references to the
	 * passed-in context and handler for later updates.
	 * 
	 * @param ctx_ - the calling context.
	 * @param handler_ - the handler that receives the result message.
	 */
	public InitializeRunnable(Context ctx_, Handler handler_) {
		ctx = ctx_;
		handler = handler_;
	}

	/**
	 * Define the Handler that receives messages from the thread and updates the progress
	 */
	private Handler handler = null;
	
	/**
	 * Sends messages to the UI thread via the handler
	 */
	public static final int MESSAGE_OK = 1;
	public static final int MESSAGE_KNOT_IO_ERR = 2;

	public void run() {
		/***** MAIN CODE *****/
		knotDB = new KnotGuideDB(ctx);
		knotDB.open();
		XmlHandler xmlh = new XmlHandler();
		xmlh.parseKnotGuide(ctx);
		knotDB.close();
		// return value to main activity
		Message msg = new Message();
		msg.what = MESSAGE_OK;
		msg.obj = "OK";
		// The message is always MESSAGE_OK; this class never sends MESSAGE_KNOT_IO_ERR.
		handler.sendMessage(msg);
	}
}
