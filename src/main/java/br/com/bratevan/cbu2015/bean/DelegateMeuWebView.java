/*
 * MeuWebView calls it with true on page start, false on finish.
 */
package br.com.bratevan.cbu2015.bean;

public interface DelegateMeuWebView {
	
	public void statusCarregandoSiteMudou(Boolean status);
	
}
