/*
 * One-method callback interface; its implementer supplies avisoAtualizacaoAcabou.
 */
package br.com.bratevan.cbu2015.bean;

public interface DelegateAtividadePrincipal {
		
	public void avisoAtualizacaoAcabou();
	
}
