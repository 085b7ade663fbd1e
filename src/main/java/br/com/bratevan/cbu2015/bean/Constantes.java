/*
 * App-wide constants: month names and numbers, the year, a tracking property id, a project number,
 * preference and database names, and a stylesheet tag.
 */
package br.com.bratevan.cbu2015.bean;

public interface Constantes {
	
	String strMes10 = "outubro",
			strMes11 = "novembro",
			strAno = "2015";
				
	/**
	 * mes10 and mes11 pair with strMes10 and strMes11, so months here count from zero.
	 */
	int ano = 2015, mes10 = 9, mes11 = 10; 
	
	String PROPERTY_ID = "UA-XXXXXXX-XX", PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER"; 
	String sharedPreferencesUsuarioInfo = "UsuarioInfo";

	String DATABASE_NAME = "CBU2015App";
    int DATABASE_VERSION = 1;
    
    String cssTag = "<link rel=\"stylesheet\" href=\"http://www.eventoapp.example/app/cbu2015/estilo.css\" type=\"text/css\"/>";
    	
}//FIM INTERFACE
