/*
 * Wraps the app's SQLite database with one method per operation on the user, cached JSON, sponsor
 * image and note tables created by DBHelper. Each method fetches a writable database from the
 * helper and runs a single insert, query, update or delete. It then closes the database and the
 * helper before returning, so calls are independent and the database field only holds the handle
 * for the call in progress. Query methods read columns by position, so they depend on the column
 * order in DBHelper's create statements, where column 0 is always _id.
 */
package br.com.bratevan.cbu2015.dp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.bratevan.cbu2015.bean.Nota;
import br.com.bratevan.cbu2015.bean.Usuario;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	private DBHelper helper;
    private SQLiteDatabase database;
    private static final String TABELA_USUARIO = "TabelaUsuario";
    private static final String TABELA_JSONS ="TabelaJsons";
    private static final String TABELA_PATROCINADORES = "TabelaPatrocinadores";
    private static final String TABELA_NOTAS = "TabelaNotas";

    
	public DBAdapter(Context context)
	{
		helper = new DBHelper(context);
	}

	public void close()
	{
		helper.close();
	}

	//TabelaUsuario
	public long inserirUsuario(Usuario usuario){
		long resultado;
		database = helper.getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("nome", usuario.nome);
		valores.put("email", usuario.email);
		valores.put("telefone", usuario.telefone);
		valores.put("senha", usuario.senha);
		valores.put("id_usuario", usuario.id);
		// insert returns the new row's _id, or -1 when the insert fails, for example when a
		// not-null column such as senha gets a null value.
		resultado = database.insert(TABELA_USUARIO, null, valores);
		database.close();
		this.close();
		return resultado;
	}

	/**
	 * Returns every row whose email equals the argument, in cursor order, and an empty list when
	 * none match. Indices 1 to 5 skip _id and follow the nome, email, telefone, senha, id_usuario
	 * column order.
	 */
	public List<Usuario> buscarUsuario(String email){
		database = helper.getWritableDatabase();
		String sql = "select * from "+TABELA_USUARIO+" where email = ?";
		List<Usuario> listaUsuario = new ArrayList<Usuario>();
		String []whereArgs = new String[1];
		whereArgs[0] = email;
		Cursor cursor = database.rawQuery(sql, whereArgs);
		if(null != cursor && cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				Usuario usuario = new Usuario();
				usuario.nome = cursor.getString(1);
				usuario.email = cursor.getString(2);
				usuario.telefone = cursor.getString(3);
				usuario.senha = cursor.getString(4);
				usuario.id = cursor.getString(5);
				listaUsuario.add(usuario);
				cursor.moveToNext();
			}
		}
		cursor.close();
		database.close();
		this.close();
		return listaUsuario;
	}

	/**
	 * Same mapping as buscarUsuario but with no filter, so the list holds every stored user.
	 */
	public ArrayList<Usuario> buscarTodosUsuarios(){

		database = helper.getWritableDatabase();
		String sql = "select * from "+TABELA_USUARIO;
		ArrayList<Usuario> listaUsuario = new ArrayList<Usuario>();

		Cursor cursor = database.rawQuery(sql, null);
		// Percorre os usuários encontrados e transfere para o objeto
		if(null != cursor && cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{            	                              
				Usuario usuario = new Usuario();
				usuario.nome = cursor.getString(1);
				usuario.email = cursor.getString(2);
				usuario.telefone = cursor.getString(3);
				usuario.senha = cursor.getString(4);
				usuario.id = cursor.getString(5);
				listaUsuario.add(usuario);
				cursor.moveToNext();
			}
		}
		cursor.close();
		database.close();
		this.close();
		return listaUsuario;
	}

	public long inserirJson(String txtJson, String txtTag){
		long resultado;
		database = helper.getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("json", txtJson);
		valores.put("tag", txtTag);
		resultado = database.insert(TABELA_JSONS, null, valores);
		database.close();
		this.close();
		return resultado;
	}

	/**
	 * The loop overwrites json on each row, so the result is the last matching row as {_id, json,
	 * tag}, or an empty array when the tag has no rows. This is the shape atualizarJson expects
	 * back.
	 */
	public String[] buscarJson(String tag){

		database = helper.getWritableDatabase();
		String sql = "select * from "+TABELA_JSONS+" where tag = ?";
		String[] json = new String[]{};
		String []whereArgs = new String[1];
		whereArgs[0] = tag;
		Cursor cursor = database.rawQuery(sql, whereArgs);
		if(null != cursor && cursor.moveToFirst())
		{
			do  {
				json = new String[] {String.valueOf(cursor.getInt(0)), cursor.getString(1), cursor.getString(2)};
			} while(cursor.moveToNext());
		}

		cursor.close();
		database.close();
		this.close();
		return json;
	}

	/**
	 * novo[0] is the _id used in the where clause, and novo[1] and novo[2] become the new json and
	 * tag. Returns the number of rows changed, or 0 when anything throws, such as an array shorter
	 * than three.
	 */
	public int atualizarJson(String[] novo) {
		int linhasAlteradas = 0;
		try{
			database = helper.getWritableDatabase();
			ContentValues valores = new ContentValues();
			valores.put("json", novo[1]);
			valores.put("tag", novo[2]);
			linhasAlteradas = database.update(TABELA_JSONS, valores, "_id = ?", new String[] { novo[0] });
			database.close();
			this.close();
		}catch(Exception e){
			linhasAlteradas = 0;
			this.close();
		}
		return linhasAlteradas; 
	} 


	//TabelaPatrocinadores
	public long inserirPatrocinador(String ordem, String tipo, byte[] image){
		long resultado;
		database = helper.getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("imagem", image);
		valores.put("ordem", ordem);
		valores.put("tipo", tipo);
		resultado = database.insert(TABELA_PATROCINADORES, null, valores);
		database.close();
		this.close();
		return resultado;
	}

	/**
	 * Only the first row matching both ordem and tipo is read; column 3 is imagem, after _id,
	 * ordem and tipo. An empty array, not null, comes back when nothing matches.
	 */
	public byte[] buscarPatrocinador(String ordem, String tipo) {
		database = helper.getWritableDatabase();
		String sql = "select * from "+TABELA_PATROCINADORES+" where ordem = ? and tipo = ?";
		byte[] imagem = new byte[]{};

		String []whereArgs = new String[2];
		whereArgs[0] = ordem;	
		whereArgs[1] = tipo;

		Cursor cursor = database.rawQuery(sql, whereArgs);
		if(cursor.moveToFirst()){

			imagem = cursor.getBlob(3);
		} 
		cursor.close();
		database.close();
		this.close();
		return imagem;
	}

	/**
	 * Removes every sponsor row, so a later buscarPatrocinador returns an empty array until images
	 * are inserted again.
	 */
	public void apagarPatrocinadores(){
		database = helper.getWritableDatabase();
		String sql = "delete from "+TABELA_PATROCINADORES;
		database.execSQL(sql);
		this.close();
		database.close();
	}
	
	/*************************************** NOTAS *********************************************/
	public long inserirNota(String titulo, String texto, String data, String hora, String nomeExpAtiv, String tipo){
		long resultado;
		database = helper.getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("titulo", titulo);
		valores.put("texto", texto);
		valores.put("nomeExpAtiv", nomeExpAtiv);
		valores.put("tipo", tipo);
		valores.put("data", data);
		valores.put("hora", hora);
		resultado = database.insert(TABELA_NOTAS, null, valores);
		database.close();
		this.close();
		return resultado;
	}
	
	/**
	 * Deletes every note sharing this data and hora pair and returns how many rows went.
	 */
	public long apagarNota(String data, String hora){
		long resultado;
		database = helper.getWritableDatabase();
		String where = "data = ? and hora = ?";
		String[] whereArgs = new String[2];
		whereArgs[0] = data;
		whereArgs[1] = hora;
		resultado = database.delete(TABELA_NOTAS, where, whereArgs);
		database.close();
		this.close();
		return resultado;
	}
	
	/**
	 * Columns 1 to 6 map to titulo, texto, nomeExpAtiv, tipo, data and hora, and posicao takes the
	 * _id from column 0 as text. An empty table gives an empty list.
	 */
	public List<Nota> buscarTodasNotas(){
		database = helper.getWritableDatabase();
		String sql = "select * from "+TABELA_NOTAS;
		Cursor cursor = database.rawQuery(sql, null);
		List<Nota> listaNota = new ArrayList<Nota>();
		if(null != cursor && cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{					                              
				Nota nota = new Nota();          
				nota.titulo = cursor.getString(1);
				nota.texto = cursor.getString(2);
				nota.nomeExpAtiv = cursor.getString(3);
				nota.tipo = cursor.getString(4);
				nota.data = cursor.getString(5);
				nota.hora = cursor.getString(6);
				nota.posicao = cursor.getString(0);
				listaNota.add(nota);            	   
				cursor.moveToNext();
			}
		}
		if(cursor != null)
			cursor.close();
		database.close();
		this.close();
		return listaNota;
	}

	/**
	 * Rows are matched on the old title and text (tituloA, textoA), so every note with that exact
	 * pair is rewritten with the new values. Returns the count updated, or 0 after logging when
	 * anything throws.
	 */
	public int AtualizarNota(String titulo, String tituloA, String texto, String textoA,  String nomeExpAtiv, String tipo, String data, String hora) {
		int resultado = 0;
		try{
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("titulo", titulo);
			values.put("texto", texto);
			values.put("nomeExpAtiv", nomeExpAtiv);
			values.put("tipo", tipo);
			values.put("data", data);
			values.put("hora", hora);
			String[] parametro = new String[2];
			parametro[0] = tituloA;
			parametro[1] = textoA;
			String where = "titulo = ? and texto = ?";
			resultado = database.update(TABELA_NOTAS , values, where, parametro);
			database.close();
			this.close();
		}catch(Exception e){
			Log.i("Erro atualizaNota ", e.getMessage());
			resultado = 0;
		}
		return resultado;
	}
}
