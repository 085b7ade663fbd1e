/*
 * Plain holder of an int id and eight public string fields, without behaviour.
 */
package br.com.bratevan.cbu2015.bean;

public class MenuApp {
	
	public int id;
	public String tipo, tituloMenu, icone, bundleValue, bundleKey, nomeFragment, tituloBarra, ordem;
	
}
