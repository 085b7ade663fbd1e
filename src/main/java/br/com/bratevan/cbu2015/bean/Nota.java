/*
 * Carries one note between components as a Parcelable: writeToParcel flattens the seven strings,
 * and CREATOR's Parcel constructor rebuilds them through readFromParcel in the same order.
 */
package br.com.bratevan.cbu2015.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one note. posicao is the row's _id in TabelaNotas.
 */
public class Nota implements Parcelable {

	public String titulo, texto, nomeExpAtiv, tipo, data, hora, posicao;

	/**
	 * Android looks up this static field by name to recreate a Nota from a Parcel.
	 */
	public static final Parcelable.Creator<Nota> CREATOR = new Parcelable.Creator<Nota>() {
        public Nota createFromParcel(Parcel in) {
            return new Nota(in);
        }

        public Nota[] newArray(int size) {
            return new Nota[size];
        }
    };

    /**
     * Leaves every field null; writeString and readString carry null across a parcel.
     */
    public Nota(){}

    public Nota(Parcel in) {
        readFromParcel(in);
    }

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no special content is reported.
		return 0;
	}

	/**
	 * Writes seven strings; readFromParcel must read them in this exact order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.titulo);
        parcel.writeString(this.texto);
        parcel.writeString(this.nomeExpAtiv);
        parcel.writeString(this.tipo);
        parcel.writeString(this.data);
        parcel.writeString(this.hora);
        parcel.writeString(this.posicao);
	}

	private void readFromParcel(Parcel in) {
		this.titulo = in.readString();
		this.texto = in.readString();
		this.nomeExpAtiv = in.readString();
		this.tipo = in.readString();
		this.data = in.readString();
		this.hora = in.readString();
		this.posicao = in.readString();
    }

}
