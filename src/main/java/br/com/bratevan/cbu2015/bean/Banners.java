/*
 * Holds a banner's id, image and link; getBitmapFromURL appends the returned Bitmap to
 * listBitmapImages, which must already be assigned.
 */
package br.com.bratevan.cbu2015.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Banners {
	
	public String id, imagem, link;
	public ArrayList<Bitmap> listBitmapImages;
	
	public void getBitmapFromURL(String src){
		BitmapImagensFromUrl valor = new BitmapImagensFromUrl();		
		this.listBitmapImages.add(valor.getBitmapFromURL(src));
	}
	
}
