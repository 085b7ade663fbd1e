/*
 * Plain holder of four public strings: mensagem, conteudo, data and tamanho.
 */
package br.com.bratevan.cbu2015.bean;

public class Gcm {
	
	public String	mensagem,
					conteudo,
					data,
					tamanho;
	
}
