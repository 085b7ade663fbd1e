/*
 * Plain holder of nine public contact strings, with no behaviour.
 */
package br.com.bratevan.cbu2015.bean;

public class Vcard {
	public String nome, empresa, celular, telefone, email, cargo, pais, estado , cidade;

}
