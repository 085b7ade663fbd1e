/*
 * Carries one event entry as public string fields and lets Android pass it between components
 * through a Parcel. writeToParcel and readFromParcel walk the same eighteen fields in the same
 * order, which is what keeps each value landing in its own field. CREATOR rebuilds instances by
 * handing the Parcel to the Parcel constructor.
 */
package br.com.bratevan.cbu2015.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Satelite implements Parcelable {
	
	public String dia, mesAno, logo, horario;
	public String sala, simposio, titulo, nomePales, empresa, tipopales, email, telefone, minicv, foto, id, tituloTrab, autoresTrab, cor;

	public Satelite(){

	}

	/**
	 * Used by CREATOR; fills every field from the Parcel in write order.
	 */
	public Satelite(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * This write order, with sala before horario unlike the declaration, is the contract
	 * readFromParcel must mirror. A new field has to be added at the same position in both
	 * methods.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(dia);
		parcel.writeString(mesAno);
		parcel.writeString(logo);
		parcel.writeString(sala);
		parcel.writeString(horario);
		parcel.writeString(simposio);
		parcel.writeString(titulo);
		parcel.writeString(nomePales);
		parcel.writeString(empresa);
		parcel.writeString(tipopales);
		parcel.writeString(email);
		parcel.writeString(telefone);
		parcel.writeString(minicv);
		parcel.writeString(foto);
		parcel.writeString(id);
		parcel.writeString(tituloTrab);
		parcel.writeString(autoresTrab);
		parcel.writeString(cor);
	}
	
	public static final Parcelable.Creator<Satelite> CREATOR = new Parcelable.Creator<Satelite>() {

		@Override
		public Satelite createFromParcel(Parcel parcel) {
			return new Satelite(parcel);
		}

		@Override
		public Satelite[] newArray(int size) {
			return new Satelite[size];
		}
	};

	private void readFromParcel(Parcel in) {
		dia = in.readString();
		mesAno = in.readString();
		logo = in.readString();
		sala = in.readString();
		horario = in.readString();
		simposio = in.readString();
		titulo = in.readString();
		nomePales = in.readString();
		empresa = in.readString();
		tipopales = in.readString();
		email = in.readString();
		telefone = in.readString();
		minicv = in.readString();
		foto = in.readString();
		id = in.readString();
		tituloTrab = in.readString();
		autoresTrab = in.readString();
		cor = in.readString();
	}

}
