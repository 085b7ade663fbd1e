/*
 * One-method callback interface; its implementer supplies avisoComecarRequisicoesBD.
 */
package br.com.bratevan.cbu2015.bean;

public interface DelegateAtividadePrincipalPrimeiraReq {
	
	public void avisoComecarRequisicoesBD();
	
}
