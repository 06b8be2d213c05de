/*
 * Downloads knot step images into a folder on external storage, skipping any file already there.
 * downloadImages first checks that the storage root is writable and creates the folder. For each
 * missing name it requests the prefix plus the name, reads the whole response into a memory
 * buffer, changing each byte as it goes, and then writes the buffer to the file. A failed download
 * or write is logged and rethrown as an IOException, which ends the loop, so later images are not
 * attempted.
 */
package com.zendavan.knotguidefree;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class KnotImagesManager {
	// The system property "knotguide.images.url" points the downloads at another server.
	private String URLprefix = System.getProperty("knotguide.images.url", "http://www.images-host.example/kg/kr.php?id=123&i=");
	private String ImgPath = "knotguide";


	public void downloadImages(String[] images) throws IOException {
		
		File root = Environment.getExternalStorageDirectory();
		if(!root.canWrite()) {
			Log.e("KnotImagesManager","Cannot write to SD card directory");
			throw new IOException("Cannot write to SD card directory.  Knot Guide requires an SD card for storage.");
		}
		File file = new File(root,ImgPath);
		if(!file.exists()){
			file.mkdirs();
		}
		// update image collection if necessary
		for (int i = 0; i < images.length; i++) {

			ByteArrayBuffer baf = new ByteArrayBuffer(512);
			// The file's presence on disk is the only check, so any file that exists is never
			// downloaded again.
			File img = new File(root, ImgPath + "/" + images[i]);
			if(!img.exists()) {
				try {
					URL url = new URL(URLprefix + images[i]);
					URLConnection urlCon = url.openConnection();
					InputStream instream = urlCon.getInputStream();
					BufferedInputStream bufIn = new BufferedInputStream(instream);			
					int current = 0;
					while ((current = bufIn.read()) != -1) {
						baf.append((byte) current ^ 0x05); // images are stored XOR-obfuscated
					}
					bufIn.close();
				} catch (Exception e) {
					Log.e("KnotImagesManager",e.toString());
					throw new IOException(e.toString());
				}
				try {
					OutputStream out = new FileOutputStream(img);
					try {
						out.write(baf.toByteArray());
					} finally {
						out.close();
					}
				} catch (IOException e) {
					Log.e("KnotImagesManager","Cannot write to file : " +  e.toString());
					// A partial file would count as downloaded and never be fetched again.
					img.delete();
					throw new IOException(e.toString());
				}
			}
		}
	}
}
