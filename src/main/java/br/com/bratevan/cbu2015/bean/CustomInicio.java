/*
 * Holds an int id, six string fields and a bitmap list; getBitmapFromURL appends to
 * listBitmapImages, which must already be assigned.
 */
package br.com.bratevan.cbu2015.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CustomInicio {
	
	public ArrayList<Bitmap> listBitmapImages;
	public String imagem, tipo, bundleValue, bundleKey, nomeFragment, ordem;
	public int id;
	
	public void getBitmapFromURL(String src){
		BitmapImagensFromUrl valor = new BitmapImagensFromUrl();		
		this.listBitmapImages.add(valor.getBitmapFromURL(src));
	}
	
}
