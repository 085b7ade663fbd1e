package br.com.bratevan.cbu2015.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one paper; pdf is the URL of its file.
 */
public class Trabalho implements Parcelable {

	public String titulo, autores, tema, pdf;

	public static final Parcelable.Creator<Trabalho> CREATOR = new Parcelable.Creator<Trabalho>() {
        public Trabalho createFromParcel(Parcel in) {
            return new Trabalho(in);
        }

        public Trabalho[] newArray(int size) {
            return new Trabalho[size];
        }
    };

    public Trabalho(){}

    public Trabalho(Parcel in) {
        readFromParcel(in);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes four strings; readFromParcel must read them in this exact order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.titulo);
        parcel.writeString(this.autores);
        parcel.writeString(this.tema);
        parcel.writeString(this.pdf);
	}

	private void readFromParcel(Parcel in) {
		this.titulo = in.readString();
		this.autores = in.readString();
		this.tema = in.readString();
		this.pdf = in.readString();
    }

}
