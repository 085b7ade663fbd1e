/*
 * Holds a sponsor's image, site, order and type; getBitmapFromURL appends to listBitmapImages,
 * which must already be assigned.
 */
package br.com.bratevan.cbu2015.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Patrocinador {
	
	public ArrayList<Bitmap> listBitmapImages;
	public String img, site, ordem, tipo;
	
	public void getBitmapFromURL(String src){
		BitmapImagensFromUrl valor = new BitmapImagensFromUrl();		
		this.listBitmapImages.add(valor.getBitmapFromURL(src));
	}

}
