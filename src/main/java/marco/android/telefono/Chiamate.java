/*
 * Keeps the Recenti table of recent calls, with at most one row per number. inserisciChiamata
 * normalises the number, checks through numeromancante whether the number is new or newer, and
 * inserts. fetchListItems lists calls newest first. svuotatabella trims old rows, and svuotatutto
 * deletes them all. The database handle mDb is static and shared by all instances. openwrite or
 * openread must run before any query through mDb.
 */
package marco.android.telefono;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

public class Chiamate {

	public static final String TABELLA = "Recenti";
	public static final String ID = "_id";
	public static final String NUMERO = "number";
	public static final String NOME = "name";
	public static final String DATA = "date";
	public static final String TIPO = "type";
	public static final String IMMAGINE = "immagine";
	public static final String IMMSI = "immsi";
	public static final String[] COLONNE = { NUMERO, NOME, DATA, TIPO, ID,
			IMMAGINE, IMMSI };

	private final Context mCtx;
	private DBHelper mDbHelper;
	/**
	 * Being static, this handle is overwritten by whichever instance opened most recently.
	 */
	private static SQLiteDatabase mDb;

	/**
	 * The row is inserted through the db argument, while the duplicate check runs through mDb
	 * opened here. Ids are supplied by the caller rather than generated.
	 */
	public void inserisciChiamata(SQLiteDatabase db, int id, String numero,
			String nome, long data, int tipo, long immagine, short immsi) {
		// Se il numero inizia con 4146 lo tolgo
		if (numero.length() > 4) {
			// Example: "41463331234" is longer than 4, starts with "4146" and becomes "3331234". A
			// number of exactly 4 characters is kept as it is.
			CharSequence prefisso = numero.subSequence(0, 4);
			if (prefisso.toString().contentEquals("4146")) {
				numero = numero.substring(4);
			}
		}

		boolean ok;
		if ("".equals(nome)) {
			nome = nome.concat(numero);
		}
		openwrite();
		// This check may delete the existing row for the number, so it must run before the insert.
		ok = numeromancante(numero, data);

		if (nome == null) {
			nome = numero;
		}
		if (ok == true) {
			Log.e("DA INSERISCI CHIMATA:", numero);
			ContentValues v = new ContentValues();
			v.put(ID, id);
			v.put(NUMERO, numero);
			v.put(NOME, nome);
			v.put(DATA, data);
			v.put(TIPO, tipo);
			v.put(IMMAGINE, immagine);
			v.put(IMMSI, immsi);
			db.insert(TABELLA, null, v);
		}
		close();
	}

	public Chiamate(Context ctx)

	{
		mCtx = ctx;
	}

	public Chiamate openwrite() throws SQLException {
		mDbHelper = new DBHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public Chiamate openread() throws SQLException {
		mDbHelper = new DBHelper(mCtx);
		mDb = mDbHelper.getReadableDatabase();
		return this;
	}

	public void close() 

	{
		mDbHelper.close();
	}

	public Cursor fetchListItems() {
		try {
			openread();
		}catch (SQLiteDatabaseLockedException e){
			// A locked database gives no list: the caller shows it empty.
			return null;
		}

		String strOrder = DATA + " DESC";
		// Ordering by date descending puts the latest call at position 0, which moveToFirst then
		// selects.
		Cursor cursor = mDb.query(TABELLA, COLONNE,
			     null, null, null, null,
				strOrder);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		close();
		return cursor;
	}

	/**
	 * Returns whether the number should be inserted. It reads rows for the number oldest first and
	 * compares only the first one. Example: stored date 1000 and new 2000 deletes the old row and
	 * returns true; stored 3000 and new 2000 returns false. No match or a null cursor also returns
	 * true.
	 */
	public boolean numeromancante(String numero, long data) {
		boolean numeromanca;
		String strwhere = NUMERO + " =?";
		String strFields[] = { ID, DATA, NUMERO };
		String strOrder = DATA + " ASC";

		Cursor cursor = mDb.query(TABELLA, strFields, strwhere,
				new String[] { numero }, null, null, strOrder);
		
		if (cursor != null) {
			cursor.moveToFirst();
			
			if (cursor.getCount() > 0) {
				long data2 = cursor.getLong(cursor.getColumnIndex(DATA));
				if (data2 < data) {
					int id2 = cursor.getInt(cursor.getColumnIndex(ID));
					mDb.delete(TABELLA, ID + "=" + id2, null);
					numeromanca = true;
				} else {
					numeromanca = false;
				}
			} else {
				numeromanca = true;
			}
			cursor.close();
		} else {

			numeromanca = true;
		}
		return numeromanca;
	}

	// Mantiene solo le chiamate più recenti
	public void svuotatabella() {
		openwrite();
		String strFields[] = { ID, DATA };
		String strOrder = ID + " DESC";
		Cursor cursor = mDb.query(TABELLA, strFields, 
			null, null, null, null, strOrder);

		// With ids 1..60, position 50 in id-descending order is id 10. Deleting ids below 10
		// leaves ids 10..60, which is 51 rows.
		if (cursor.getCount() > 50) {
			cursor.moveToPosition(50);
			int idlimit = cursor.getInt(cursor.getColumnIndex(ID));
			mDb.delete(TABELLA, ID + "<" + idlimit, null);
		}
		cursor.close();
		close();
	}

	public void svuotatutto() {
		openwrite();
		mDbHelper.clear(mDb);
		close();
	}

}
