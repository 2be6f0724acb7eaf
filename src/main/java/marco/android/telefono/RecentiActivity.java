/*
 * Lists recent calls from the cursor that Chiamate.fetchListItems returns, drawing a name or
 * number, time, call-type icon and photo for each row. bindView records each row's number in
 * numeri by cursor position, and onListItemClick returns the number at the tapped position as the
 * "numerorecente" extra. The activity calls finish on pause and stop, so leaving the screen ends
 * it. The menu's cancella entry calls svuotatutto on the same Chiamate instance and then closes
 * the screen.
 */
package marco.android.telefono;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;

public class RecentiActivity extends ListActivity {

	private static final int CHIAMATE_RECENTI = 50;
	/**
	 * The one Chiamate instance both supplies the list cursor and serves the cancella menu action.
	 */
	private Chiamate ListaRecenti;
	/**
	 * Holds the number shown at each list position, written in bindView and read in
	 * onListItemClick.
	 */
	private String[] numeri = new String[60];

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recenti);

		ListaRecenti = new Chiamate(this);

		Cursor cursorRecenti = ListaRecenti.fetchListItems();

		setListAdapter(new MyListAdapter(this, cursorRecenti));

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_recenti, menu);
		return true;
	}

	@Override
	protected void onStop() {

		// Finishing on stop and on pause means the list is never resumed and is requeried each
		// time it is opened.
		finish();
		super.onStop();
	}

	@Override
	protected void onPause() {
		finish();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		((MyListAdapter) getListAdapter()).changeCursor(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean returnValue = false;

		switch (item.getItemId()) {

		case R.id.cancella:

			// After svuotatutto the screen is closed rather than refreshed, so the old cursor is
			// not shown again.
			ListaRecenti.svuotatutto();
			finish();
			returnValue = true;
			break;

		case R.id.Info:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Info");
			builder.setMessage(R.string.credits);
			builder.setCancelable(true);

			AlertDialog alert = builder.create();

			alert.setButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {

				}
			});

			alert.show();

			returnValue = true;
			break;

		case R.id.FAQ:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://telefono.example/faq.html"));

			startActivity(browserIntent);

			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {

		Intent returnIntent = new Intent();
		// Only rows already bound have an entry here, and a tapped row is always visible and so
		// always bound.
		returnIntent.putExtra("numerorecente", numeri[position]);

		setResult(RESULT_OK, returnIntent);
		finish();

	}

	// creo un adapter personalizzato
	private class MyListAdapter extends ResourceCursorAdapter {

		public MyListAdapter(final Context context, final Cursor cursor) {
			super(context, R.layout.recenteview, cursor);

		}

		@Override
		public void bindView(final View view, final Context context,
				final Cursor cursor) {

			// Column 0 is the number. It fills the number view, the numeri entry and the name view
			// when column 1 is null.
			final String recente = cursor.getString(0);

			final TextView nome = view.findViewById(R.id.nome);
			final TextView numero = view.findViewById(R.id.numero);
			final TextView orario = view.findViewById(R.id.orario);
			final CircleImageView immagine = view
					.findViewById(R.id.immagine);

			numero.setText(recente);
			numeri[cursor.getPosition()] = recente;

			if (cursor.getString(1) != null) {
				nome.setText(cursor.getString(1));
			} else
				nome.setText(recente);

			// Column 2 is read as epoch milliseconds and shown day/month/two-digit year, followed
			// by "alle:" and hour:minute.
			long callDate = cursor.getLong(2);

			Time date = new Time();
			date.set(callDate);

			orario.setText(date.format("%d/%m/%y alle: %H:%M"));

			int tiporecenti = cursor.getInt(3);

			final ImageView immaginetipo = view
					.findViewById(R.id.typecall);

			// Only incoming, outgoing and missed calls set an icon; any other type shows none.
			switch (tiporecenti) {
			case CallLog.Calls.INCOMING_TYPE:
				immaginetipo.setImageDrawable(getResources().getDrawable(
						android.R.drawable.sym_call_incoming));
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				immaginetipo.setImageDrawable(getResources().getDrawable(
						android.R.drawable.sym_call_outgoing));
				break;
			case CallLog.Calls.MISSED_TYPE:
				immaginetipo.setImageDrawable(getResources().getDrawable(
						android.R.drawable.sym_call_missed));
				break;
			default:
				immaginetipo.setImageDrawable(null);
				break;
			}

			// When column 6 holds 1 the photo is looked up by the contact ID in column 5; any
			// other value shows the default picture.
			if (cursor.getShort(6) == 1)
				immagine.setImageBitmap(loadPhoto(cursor.getLong(5)));

			else
				immagine.setImageResource(R.drawable.ic_contact_picture);

		}

		// metodo che legge la foto di un contatto dati id
		private Bitmap loadPhoto(long id) {
			final Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			final InputStream photoInput = ContactsContract.Contacts
					.openContactPhotoInputStream(getContentResolver(), photoUri);

			// A contact with no photo yields null, which leaves the image view with no bitmap.
			if (photoInput != null) {
				final Bitmap foto = BitmapFactory.decodeStream(photoInput);
				try {
					photoInput.close();
				} catch (IOException e) {
				}
				return foto;
			} else
				return null;

		}
	}

}
