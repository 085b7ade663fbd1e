package br.com.bratevan.cbu2015.bean;

/**
 * Plain holder for the logged user; id is the server's user id, kept as text.
 */
public class Usuario {

	public String nome, email, telefone, senha, id;

}
