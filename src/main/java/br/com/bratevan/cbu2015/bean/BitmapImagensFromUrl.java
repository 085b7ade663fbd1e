package br.com.bratevan.cbu2015.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image. Blocking: call it off the main thread.
 */
public class BitmapImagensFromUrl {

	/**
	 * The decoded image, or null on any failure.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			InputStream entrada = new URL(src).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(entrada);
			entrada.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

}
