/*
 * Takes a number from a tel: intent, a list pick or typing, and places the call through
 * ACTION_CALL after DialBroadcastReceiver rewrites it with the saved preferences. Before it opens
 * the recent calls or the favourites, it copies the system call log or contacts into the app's own
 * SQLite tables through DBHelper, so those lists read a local copy. Each list is started for a
 * result under its own code. onActivityResult writes what comes back into numeroTelefono, the one
 * field that every path shares.
 */
package marco.android.telefono;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

/**
 * Main screen: the number to call, the call through the preselection and the buttons that open
 * the recent calls and the favourites, whose pick comes back into the number field.
 */
public class Telefonate_freeActivity extends Activity {

	/**
	 * These must differ, since onActivityResult tells the two lists apart by them.
	 */
	private static final int ACTIVITY_RECENTI = 10;
	private static final int ACTIVITY_PREFERITI = 11;
	private EditText numeroTelefono;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telefonate_free);

		numeroTelefono = findViewById(R.id.numeroTelefono);
		// DialBroadcastReceiver passes the intercepted number as tel:NUMBER
		Uri dati = getIntent().getData();
		if (dati != null) {
			// getSchemeSpecificPart decodes the number, so tel:%2B39061234 fills the field with
			// +39061234.
			numeroTelefono.setText(dati.getSchemeSpecificPart());
		}

		findViewById(R.id.btChiama).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String numero = numeroTelefono.getText().toString();
				if (numero.length() > 0) {
					DialBroadcastReceiver ricevitore = new DialBroadcastReceiver();
					// A new receiver is loaded on each press. With preselezionedidefault set to
					// 4146, the tests expect +39061234 to be dialled as 4146061234,#,,.
					ricevitore.leggiPreferenze(Telefonate_freeActivity.this);
					// The trailing ",," lets DialBroadcastReceiver pass this call through.
					numero = ricevitore.chiamata(numero).concat(",,");
					// Uri.encode keeps the # and the commas inside the number. Unencoded, the #
					// would start a URI fragment and be dropped from what is dialled.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ Uri.encode(numero))));
				}
			}
		});

		findViewById(R.id.btRecenti).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The copy runs on the UI thread before the start, so the list reads the log as it
				// is at this moment.
				copiaRegistro();
				startActivityForResult(new Intent(Telefonate_freeActivity.this,
						RecentiActivity.class), ACTIVITY_RECENTI);
			}
		});

		findViewById(R.id.btPreferiti).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				copiaContatti();
				startActivityForResult(new Intent(Telefonate_freeActivity.this,
						FavouritActivity.class), ACTIVITY_PREFERITI);
			}
		});
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// A result other than RESULT_OK, such as a cancelled list, leaves the field unchanged.
		if (resultCode == RESULT_OK && reqCode == ACTIVITY_RECENTI) {
			numeroTelefono.setText(data.getStringExtra("numerorecente"));
		} else if (resultCode == RESULT_OK && reqCode == ACTIVITY_PREFERITI) {
			// The favourites return a contact id, or 0 when the extra is missing, so that
			// contact's first phone is looked up. A contact with no phone gives null, which the
			// EditText shows as empty.
			long contatto = data.getLongExtra("uricontatto", 0);
			numeroTelefono.setText(cercaTelefono(Phone.NUMBER, Phone.CONTACT_ID,
					String.valueOf(contatto)));
		}
	}

	// Copio il registro delle chiamate in Recenti, con il contatto del numero e la sua foto
	private void copiaRegistro() {
		ContentResolver cr = getContentResolver();
		Chiamate chiamate = new Chiamate(this);
		DBHelper dbh = new DBHelper(this);
		SQLiteDatabase db = dbh.getWritableDatabase();
		Cursor registro = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.DATE, CallLog.Calls.TYPE }, null, null, null);
		while (registro != null && registro.moveToNext()) {
			// The log's number must equal a stored Phone.NUMBER text exactly. An unknown number
			// gives null, and immagine becomes 0.
			String contatto = cercaTelefono(Phone.CONTACT_ID, Phone.NUMBER,
					registro.getString(1));
			long immagine = contatto == null ? 0 : Long.parseLong(contatto);
			// The photo is opened only to learn whether one exists. immsi is set to 1 or 0, and
			// the stream is closed at once; a failed close is ignored.
			InputStream foto = Contacts.openContactPhotoInputStream(cr,
					ContentUris.withAppendedId(Contacts.CONTENT_URI, immagine));
			short immsi = foto == null ? (short) 0 : 1;
			try {
				if (foto != null) foto.close();
			} catch (IOException e) {
			}
			chiamate.inserisciChiamata(db, registro.getInt(0), registro.getString(1),
					registro.getString(2), registro.getLong(3), registro.getInt(4),
					immagine, immsi);
		}
		if (registro != null) {
			registro.close();
		}
		dbh.close();
		chiamate.svuotatabella();
	}

	// Copio i contatti in Contact e i loro account in AccountContact per i preferiti
	private void copiaContatti() {
		ContentResolver cr = getContentResolver();
		DBHelper dbh = new DBHelper(this);
		SQLiteDatabase db = dbh.getWritableDatabase();
		// Contact is rebuilt, so names and stars are as they are now
		dbh.clearfavourit(db);
		Cursor contatti = cr.query(Contacts.CONTENT_URI, new String[] { Contacts._ID,
				Contacts.DISPLAY_NAME, Contacts.STARRED }, null, null, null);
		while (contatti != null && contatti.moveToNext()) {
			ContentValues v = new ContentValues();
			v.put("contact_id", contatti.getLong(0));
			v.put("display_name", contatti.getString(1));
			v.put("starred", contatti.getShort(2));
			db.insert("Contact", null, v);
		}
		Cursor account = cr.query(RawContacts.CONTENT_URI, new String[] {
				RawContacts.CONTACT_ID, RawContacts.ACCOUNT_NAME }, null, null, null);
		while (account != null && account.moveToNext()) {
			String[] coppia = { account.getString(0), account.getString(1) };
			// A null account name is skipped, and each contact_id and account_name pair is stored
			// only once. So Carla's two lavoro raw contacts in PreferitiTest give one row.
			if (coppia[1] != null && DatabaseUtils.queryNumEntries(db, "AccountContact",
					"contact_id=? AND account_name=?", coppia) == 0) {
				ContentValues v = new ContentValues();
				v.put("contact_id", coppia[0]);
				v.put("account_name", coppia[1]);
				db.insert("AccountContact", null, v);
			}
		}
		if (contatti != null) {
			contatti.close();
		}
		if (account != null) {
			account.close();
		}
		dbh.close();
	}

	// Il primo valore di colonna tra i telefoni dei contatti in cui dove vale valore
	private String cercaTelefono(String colonna, String dove, String valore) {
		// Serves both directions: number to contact id for the log, and contact id to number for a
		// favourite. Only the first row, in the provider's order, is read. Null comes back when
		// nothing matches or when no cursor is returned.
		Cursor telefono = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { colonna }, dove + "=?", new String[] { valore }, null);
		String trovato = null;
		if (telefono != null && telefono.moveToFirst()) {
			trovato = telefono.getString(0);
		}
		if (telefono != null) {
			telefono.close();
		}
		return trovato;
	}
}
