/*
 * Holds one exhibitor record as thirteen public strings and lets it travel in an Android Parcel,
 * with writeToParcel and readFromParcel handling the strings in the same order, empresa first and
 * id last.
 */
package br.com.bratevan.cbu2015.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Expositor implements Parcelable{
	
	/**
	 * Every field is a String; a null field is written and read back as null by Parcel's string
	 * methods.
	 */
	public String empresa, estande, nomeContato, telefoneContato, siteContato, emailContato, perfil, produtos,
	logo, centro, callout, coordenadas, id;
	
	/**
	 * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel
	 * constructor below.
	 */
	public static final Parcelable.Creator<Expositor> CREATOR = new Parcelable.Creator<Expositor>() {
        public Expositor createFromParcel(Parcel in) {
            return new Expositor(in); 
        }

        public Expositor[] newArray(int size) {
            return new Expositor[size];
        }
    };
    
    public Expositor(){}
    
    public Expositor(Parcel in) {
        readFromParcel(in);
    }
    
	/**
	 * No file descriptors are written, so the content mask is zero.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adding a field means adding it here and in readFromParcel at the same position, or every
	 * later string shifts into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
			
		parcel.writeString(this.empresa);
        parcel.writeString(this.estande);
        parcel.writeString(this.nomeContato);
        parcel.writeString(this.telefoneContato);
        parcel.writeString(this.siteContato);
        parcel.writeString(this.emailContato);
        parcel.writeString(this.perfil);
        parcel.writeString(this.produtos);
        parcel.writeString(this.logo);
        parcel.writeString(this.centro);
        parcel.writeString(this.callout);
        parcel.writeString(this.coordenadas);
        parcel.writeString(this.id);	
	}
	
	private void readFromParcel(Parcel in) {

		this.empresa = in.readString();
		this.estande = in.readString();
		this.nomeContato = in.readString();
		this.telefoneContato = in.readString();
		this.siteContato = in.readString();
		this.emailContato = in.readString();
		this.perfil = in.readString();
		this.produtos = in.readString();
		this.logo = in.readString();
		this.centro = in.readString();
		this.callout = in.readString();
		this.coordenadas = in.readString();
		this.id = in.readString();
    }
}
