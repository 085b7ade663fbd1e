/*
 * Holds one content item as eight strings plus a bitmap list, and can travel in an Android Parcel:
 * writeToParcel and readFromParcel move the eight strings in the same fixed order.
 */
package br.com.bratevan.cbu2015.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Conteudo implements Parcelable {
	
	public String dataNoticia, titulo, conteudo, imagem, site, tituloBotao, tela, id;
	public ArrayList<Bitmap> listBitmapImages;
	
	/**
	 * Parcelable requires this static CREATOR; the platform uses it to rebuild Conteudo objects
	 * and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Conteudo> CREATOR = new Parcelable.Creator<Conteudo>() {
        public Conteudo createFromParcel(Parcel in) {
            return new Conteudo(in); 
        }

        public Conteudo[] newArray(int size) {
            return new Conteudo[size];
        }
    };
    
    public Conteudo(){}
    
    public Conteudo(Parcel in) {
        readFromParcel(in);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match readFromParcel exactly, tela first and id last; listBitmapImages
	 * is not written, so a rebuilt Conteudo has it null.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.tela);
        parcel.writeString(this.dataNoticia);
        parcel.writeString(this.titulo);
        parcel.writeString(this.conteudo);
        parcel.writeString(this.imagem);
        parcel.writeString(this.site);
        parcel.writeString(this.tituloBotao);
        parcel.writeString(this.id);	
	}
	
	private void readFromParcel(Parcel in) {      
        this.tela = in.readString();
		this.dataNoticia = in.readString();
		this.titulo = in.readString();
		this.conteudo = in.readString();
		this.imagem = in.readString();
		this.site = in.readString();
		this.tituloBotao = in.readString();
		this.id = in.readString();
    }
	
	/**
	 * Appends the Bitmap that BitmapImagensFromUrl returns for src; listBitmapImages must be
	 * assigned first.
	 */
	public void getBitmapFromURL(String src){
		BitmapImagensFromUrl valor = new BitmapImagensFromUrl();		
		this.listBitmapImages.add(valor.getBitmapFromURL(src));
	}
	
}
