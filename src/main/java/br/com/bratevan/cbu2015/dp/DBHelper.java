/*
 * Defines the app's SQLite schema and hands opened databases to DBAdapter through
 * SQLiteOpenHelper. onCreate builds the four tables on first open. onUpgrade is called when
 * DATABASE_VERSION rises above the stored version; it drops all four tables and recreates them, so
 * every stored row is lost on a version bump.
 */
package br.com.bratevan.cbu2015.dp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{


	 private static final String TABELA_USUARIO = "TabelaUsuario";
	 private static final String TABELA_JSONS = "TabelaJsons";
	 private static final String TABELA_PATROCINADORES = "TabelaPatrocinadores";
	 private static final String TABELA_NOTAS = "TabelaNotas";

	 /**
	  * Column order in these statements fixes the cursor positions DBAdapter reads: _id is always
	  * 0, then the listed columns in order.
	  */
	 private static final String DATABASE_CREATE_USUARIO = "create table "+TABELA_USUARIO+"(_id integer not null primary key AUTOINCREMENT, "
	 		+ "nome text not null, email text not null, telefone text not null, senha text not null, id_usuario text not null);";

	 private static final String DATABASE_CREATE_JSONS = "create table "+TABELA_JSONS+"(_id integer not null primary key AUTOINCREMENT, json text not null,"
			 	+ " tag text not null);";
	 
	 /**
	  * imagem is the only column in the schema allowed to be null, so a sponsor row may exist
	  * without an image.
	  */
	 private static final String DATABASE_CREATE_PATROCINADORES = "create table "+TABELA_PATROCINADORES+"(_id integer not null primary key AUTOINCREMENT, "
	 			+ "ordem text not null, tipo text not null, imagem BLOB);";
	 
	 private static final String DATABASE_CREATE_NOTAS = "create table "+TABELA_NOTAS+"(_id integer not null primary key AUTOINCREMENT, "
	 		+ "titulo text not null, texto text not null, nomeExpAtiv text not null, tipo text not null, data text not null, hora text not null);";

	    private static final String DATABASE_NAME = "CBU2015App" ;
	    /**
	     * Raising this value triggers onUpgrade on devices holding an older database.
	     */
	    private static final int DATABASE_VERSION = 1;

	    public DBHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        //criando o banco de dados
	        db.execSQL(DATABASE_CREATE_JSONS);
	        db.execSQL(DATABASE_CREATE_NOTAS);
	        db.execSQL(DATABASE_CREATE_PATROCINADORES);
	        db.execSQL(DATABASE_CREATE_USUARIO);
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Atualização necessária para atualiza banco de dados de uma versão anterior para uma mais nova
	        db.execSQL("DROP TABLE IF EXISTS "+TABELA_JSONS);
	        db.execSQL("DROP TABLE IF EXISTS "+TABELA_NOTAS);
	        db.execSQL("DROP TABLE IF EXISTS "+TABELA_PATROCINADORES);
	        db.execSQL("DROP TABLE IF EXISTS "+TABELA_USUARIO);

	        onCreate(db);
	    }

	

}
