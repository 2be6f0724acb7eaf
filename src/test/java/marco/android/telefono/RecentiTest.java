/*
 * Writes call-log rows through RubricaFinta, opens the recent calls from the main screen and
 * checks what is listed. inserisci is the shared writer for every table and is also used by
 * PreferitiTest. One test checks one row per number starting from the newest call, plus names,
 * dates, call-type icons, photos and the number returned on a click. The other checks that 55
 * calls leave 51 rows and that the cancella item empties them.
 */
package marco.android.telefono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call log copied into Recenti and listed. */
@RunWith(RobolectricTestRunner.class)
public class RecentiTest {

	/**
	 * A fixed base time keeps dates and the newest-first order predictable. Each call adds an
	 * offset to it.
	 */
	private static final long ORA = 1700000000000L;

	static void inserisci(Uri uri, Object... colonneValori) {
		ContentValues v = new ContentValues();
		// Arguments come in column and value pairs. Byte arrays go in as blobs and everything else
		// as text, so ids and dates are stored as strings.
		for (int i = 0; i < colonneValori.length; i += 2) {
			String colonna = (String) colonneValori[i];
			Object valore = colonneValori[i + 1];
			if (valore instanceof byte[]) {
				v.put(colonna, (byte[]) valore);
			} else {
				v.put(colonna, String.valueOf(valore));
			}
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
	}

	static void chiamata(int id, String numero, String nome, long data, int tipo) {
		inserisci(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID, id, CallLog.Calls.NUMBER, numero,
				CallLog.Calls.CACHED_NAME, nome, CallLog.Calls.DATE, data, CallLog.Calls.TYPE, tipo);
	}

	/**
	 * A 4x4 blue PNG; any decodable image is enough for a contact photo to replace the
	 * placeholder.
	 */
	static byte[] foto() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private static int immagine(View riga, int id) {
		return shadowOf(((ImageView) riga.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void unaRigaPerNumeroDallaPiuRecenteEIlNumeroTornaAlCampo() {
		Telefonate_freeActivity schermata = SchermataTest.schermata(null);
		inserisci(Contacts.CONTENT_URI, Contacts._ID, 7, Contacts.DISPLAY_NAME, "Anna",
				Contacts.STARRED, 0);
		inserisci(Phone.CONTENT_URI, Phone.CONTACT_ID, 7, Phone.NUMBER, "061111");
		inserisci(Uri.withAppendedPath(Contacts.CONTENT_URI, "7/photo"), "data15", foto());
		chiamata(1, "061111", "Anna", ORA + 1000, CallLog.Calls.INCOMING_TYPE);
		chiamata(2, "4146024146123", "", ORA + 2000, CallLog.Calls.OUTGOING_TYPE);
		chiamata(3, "061111", "Anna", ORA + 3000, CallLog.Calls.MISSED_TYPE);

		RecentiActivity recenti = SchermataTest.apri(schermata, R.id.btRecenti,
				RecentiActivity.class);
		ListView lista = recenti.getListView();
		// The log number 4146024146123 is expected to show as 024146123 in both name and number,
		// with the empty cached name replaced by the number.
		assertEquals(Arrays.asList("Anna", "024146123"), SchermataTest.righe(lista, R.id.nome));
		assertEquals(Arrays.asList("061111", "024146123"), SchermataTest.righe(lista, R.id.numero));
		// Anna's row carries the time of her newest call, ORA + 3000, and so shows the missed
		// icon.
		assertEquals(new SimpleDateFormat("dd/MM/yy 'alle:' HH:mm").format(new Date(ORA + 3000)),
				SchermataTest.righe(lista, R.id.orario).get(0));
		assertEquals(android.R.drawable.sym_call_missed, immagine(lista.getChildAt(0), R.id.typecall));
		assertEquals(android.R.drawable.sym_call_outgoing, immagine(lista.getChildAt(1), R.id.typecall));
		// Only Anna has a stored photo, so only the second row keeps ic_contact_picture.
		assertNotEquals(R.drawable.ic_contact_picture, immagine(lista.getChildAt(0), R.id.immagine));
		assertEquals(R.drawable.ic_contact_picture, immagine(lista.getChildAt(1), R.id.immagine));

		shadowOf(lista).performItemClick(0);
		SchermataTest.restituisci(schermata, recenti);
		assertEquals("061111", SchermataTest.campo(schermata));
	}

	@Test
	public void restanoLe51PiuRecentiECancellaSvuota() {
		Telefonate_freeActivity schermata = SchermataTest.schermata(null);
		// Numbers run from 06001 to 060055 with rising dates, so 060055 is the newest.
		for (int i = 1; i <= 55; i++) {
			chiamata(i, "0600" + i, "", ORA + i, CallLog.Calls.INCOMING_TYPE);
		}
		RecentiActivity recenti = SchermataTest.apri(schermata, R.id.btRecenti,
				RecentiActivity.class);
		// getString is read without moving the cursor, so fetchListItems is expected to return a
		// cursor already on its first row.
		Cursor righe = new Chiamate(recenti).fetchListItems();
		// Of 55 calls, 51 remain, newest first, from 060055 down to 06005. So 06001 to 06004 are
		// gone.
		assertEquals(51, righe.getCount());
		assertEquals("060055", righe.getString(0));
		righe.moveToLast();
		assertEquals("06005", righe.getString(0));

		shadowOf(recenti).clickMenuItem(R.id.cancella);
		assertEquals(0, new Chiamate(recenti).fetchListItems().getCount());
	}
}
