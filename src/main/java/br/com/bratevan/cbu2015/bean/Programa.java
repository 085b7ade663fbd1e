/*
 * Holds one programme entry as twenty-five public strings and makes it Parcelable. writeToParcel
 * and readFromParcel move the strings in a fixed order that differs from the declaration order:
 * cor is declared ninth but travels last.
 */
package br.com.bratevan.cbu2015.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Programa implements Parcelable{

	/**
	 * All strings default to null; Parcel round-trips nulls, so unset fields stay null after
	 * unparcelling.
	 */
	public String	dia, mesAno, tipo, sala, horario, logotipo, titulo, atividade,
	                cor, subhorario, subtitulo, subatividade, briefing, pergunta, nomePales,
	                empresa, tipopales, email, telefone, minicv, foto, id, tituloTrab, autoresTrab, subtipo;

	/**
	 * Static CREATOR needed by Parcelable; it builds a Programa from a Parcel or an empty array of
	 * a given size.
	 */
	public static final Parcelable.Creator<Programa> CREATOR = new Parcelable.Creator<Programa>() {
        public Programa createFromParcel(Parcel in) {
            return new Programa(in); 
        }

        public Programa[] newArray(int size) {
            return new Programa[size];
        }
    };
    
    /**
     * Empty constructor for building entries by assigning fields directly.
     */
    public Programa(){}
    
    public Programa(Parcel in) {
        readFromParcel(in);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the parcel format: the twenty-five writes here pair one to one with the
	 * reads in readFromParcel, so a field added to one side only shifts every later value, e.g.
	 * dropping the subtipo write would put the cor value into subtipo.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {		
		parcel.writeString(this.dia);
        parcel.writeString(this.mesAno);
        parcel.writeString(this.tipo);
        parcel.writeString(this.sala);
        parcel.writeString(this.horario);
        parcel.writeString(this.logotipo);
        parcel.writeString(this.titulo);
        parcel.writeString(this.atividade);
        parcel.writeString(this.subhorario);
        parcel.writeString(this.subtitulo);
        parcel.writeString(this.subatividade);
        parcel.writeString(this.briefing);
        parcel.writeString(this.pergunta);
        parcel.writeString(this.nomePales);
        parcel.writeString(this.empresa);
        parcel.writeString(this.tipopales);
        parcel.writeString(this.email);
        parcel.writeString(this.telefone);
        parcel.writeString(this.minicv);
        parcel.writeString(this.foto);
        parcel.writeString(this.id);
        parcel.writeString(this.tituloTrab);
        parcel.writeString(this.autoresTrab);
        parcel.writeString(this.subtipo);
        parcel.writeString(this.cor);
	}
	
	/**
	 * Reads in the same order as writeToParcel, ending with subtipo and then cor.
	 */
	private void readFromParcel(Parcel in) {

		this.dia = in.readString();
		this.mesAno = in.readString();
		this.tipo = in.readString();
        this.sala = in.readString();
        this.horario = in.readString();
        this.logotipo = in.readString();
        this.titulo = in.readString();
        this.atividade = in.readString();
        this.subhorario = in.readString();
        this.subtitulo = in.readString();
        this.subatividade = in.readString();
        this.briefing = in.readString();
        this.pergunta = in.readString();
        this.nomePales = in.readString();
        this.empresa = in.readString();
        this.tipopales = in.readString();
        this.email = in.readString();
        this.telefone = in.readString();
        this.minicv = in.readString();
        this.foto = in.readString();
        this.id = in.readString();
        this.tituloTrab = in.readString();
        this.autoresTrab = in.readString();
        this.subtipo = in.readString();
        this.cor = in.readString();
    }

}
