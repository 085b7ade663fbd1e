package br.com.bratevan.cbu2015.bean;

/**
 * A question sent to an activity. id_atividade is Programa.id as text; data is the server's
 * "yyyy-MM-dd HH:mm:ss".
 */
public class Pergunta {

	public String pergunta, nomeUsuario, id_atividade, data;

}
