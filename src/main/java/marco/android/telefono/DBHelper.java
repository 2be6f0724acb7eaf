/*
 * Opens dbMessaggi.db at schema version 21 and creates the Recenti, Account, Contact and
 * AccountContact tables. On any version change it drops those four tables and rebuilds them, so
 * stored calls, accounts and contacts are lost. The remaining methods empty tables or query the
 * Contact table, used for favourites, joined on contact_id with AccountContact. Each query opens
 * its own readable database through the helper.
 */
package marco.android.telefono;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public SQLiteDatabase db;
	private static final String DATABASE_NAME = "dbMessaggi.db";
	private static final int DATABASE_VERSION = 21;

	private static final String CREATE_TABLE_RECENTI = "create table Recenti (_id integer  primary key autoincrement, number text not null, name text not null, date long, type integer,immagine long, immsi short  );";
	private static final String CREATE_TABLE_ACCOUNT = "create table Account (_id integer  primary key autoincrement,account_name);";
	private static final String CREATE_TABLE_CONTACT = "create table Contact ( _id integer  primary key autoincrement, contact_id integer  not null, display_name text not null, starred short not null );";
	private static final String CREATE_TABLE_ACCOUNT_CONTACT = "create table AccountContact (_id integer  primary key autoincrement, contact_id integer  not null, account_name text not null);";
	/**
	 * The Account table declares account_name with no type, so SQLite stores whatever value is
	 * inserted.
	 */
	private static final String CREATE_TABLE_ACCOUNT_PREFIX = "create table Account_Prefix ( _id integer  primary key autoincrement, account_name text not null, prefix text not null );";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		database.execSQL(CREATE_TABLE_RECENTI);
		database.execSQL(CREATE_TABLE_ACCOUNT);
		database.execSQL(CREATE_TABLE_CONTACT);
		database.execSQL(CREATE_TABLE_ACCOUNT_CONTACT);

		db = database;
	}

	public void clear(SQLiteDatabase database) {

		// Empties Recenti but keeps the table and its autoincrement counter, so new ids continue
		// upward.
		database.execSQL("delete from Recenti");

	}
	public void clearfavourit(SQLiteDatabase database) {

		database.execSQL("delete from Contact");

	}
 

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		database.execSQL("DROP TABLE IF EXISTS Account");
		database.execSQL("DROP TABLE IF EXISTS Recenti");
		database.execSQL("DROP TABLE IF EXISTS Contact");
		database.execSQL("DROP TABLE IF EXISTS AccountContact");
		onCreate(database);
	}

	
	/**
	 * Funzioni per i preferiti
	 */
	public int contattivuota() {

		// Sorting ascending and moving to the last row yields the largest contact_id. For example,
		// ids 3, 7 and 12 return 12; an empty table returns 0.
		String selectQuery = "SELECT contact_id FROM Contact ORDER BY contact_id";

		int id = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			id = cursor.getInt(cursor.getColumnIndex("contact_id"));
			cursor.close();
		} else {
			id = 0;
			cursor.close();
		}

		return id;
	}

	public boolean cercacontatto(int id) {
		// The int is concatenated straight into the SQL, and any matching row makes the result
		// true.
		String selectQuery = "SELECT _id FROM Contact WHERE contact_id=" + id;

		boolean trovato = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.getCount() > 0) {
			trovato = true;
			cursor.close();
		} else {
			trovato = false;
			cursor.close();
		}

		return trovato;
	}

	// Account è un frammento di condizione SQL già composto dal chiamante
	public Cursor listacontatto(String Account, boolean fav) {
		String selectQuery;
		// Appends the caller's fragment after two opening parentheses, and both branches below
		// close them. For example, "" with fav true gives "... AND ((1=1)) AND starred='1'". The
		// fragment must not leave those parentheses unbalanced.
		if (Account.compareTo("") == 0) {
			selectQuery = "SELECT DISTINCT(cont.contact_id) , cont._id , display_name , starred  FROM Contact as cont,AccountContact as account WHERE (account.contact_id= cont.contact_id) AND (("
					+ "1=1";
		} else {
		
			 selectQuery = "SELECT DISTINCT(cont.contact_id) , cont._id , display_name , starred  FROM Contact as cont,AccountContact as account WHERE (account.contact_id= cont.contact_id) AND (("
					+ Account;
		}

		if (fav) {
			selectQuery = selectQuery.concat(")) AND starred='1'");
		} else {
			selectQuery = selectQuery.concat("))");
		}

		SQLiteDatabase db = this.getReadableDatabase();

		// The cursor is returned open, so the caller must close it.
		Cursor cursor = db.rawQuery(selectQuery, null);

		return cursor;

	}
	


}
