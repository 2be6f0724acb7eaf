/*
 * Shows a list of contacts that can be narrowed by account and by a boolean flag, and hands the
 * chosen contact's ID back to the calling activity. The filter is kept in the "PreferenzeFavoriti"
 * preferences: onCreate reads it and builds the list, and onPause and onStop write it back. A new
 * filter arrives from AccountType through onActivityResult, which rebuilds the account selection
 * string and swaps in a fresh cursor. The adapter's bindView records each row's contact ID in
 * IDcontact, and onListItemClick reads it from there.
 */
package marco.android.telefono;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FavouritActivity extends ListActivity {

	private static final String STAR = "star";
	private static final int ACTIVITY_ACCOUNT = 20;
	private static final String MY_PREFERENCES_FAV = "PreferenzeFavoriti";
	private static final String ACCOUNT = "account";

	/**
	 * Selection text passed to listacontatto; it is built in onActivityResult or restored from
	 * preferences, and is empty when no account was chosen.
	 */
	private String account = "";
	private String precname = "";

	/**
	 * Second filter for listacontatto; it defaults to true both here and when preferences or the
	 * result intent lack a value.
	 */
	Boolean Favor = true;

	/**
	 * Maps each list position to a contact ID. It is sized to the cursor's row count whenever a
	 * cursor is made, filled in bindView and read in onListItemClick.
	 */
	private long[] IDcontact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourit);

		SharedPreferences prefs = getSharedPreferences(MY_PREFERENCES_FAV,
				Context.MODE_PRIVATE);

		Favor = prefs.getBoolean(STAR, true);
		account = prefs.getString(ACCOUNT, "");

		// A stored value containing "ContactAccount" is replaced with the empty string before it
		// reaches listacontatto.
		if (account.contains("ContactAccount"))
			account = "";

		DBHelper dbh = new DBHelper(this);

		Cursor cursorstar = dbh.listacontatto(account, Favor);

		// The array is allocated before the adapter exists, so bindView can write into it as soon
		// as rows are drawn.
		IDcontact = new long[cursorstar.getCount()];

		setListAdapter(new MyListAdapter(this, cursorstar));
	}

	@Override
	protected void onStop() {

		// Saving here as well as in onPause means onCreate restores the same account and flag the
		// next time the screen opens.
		SharedPreferences prefs = getSharedPreferences(MY_PREFERENCES_FAV,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(ACCOUNT, account);
		editor.putBoolean(STAR, Favor);
		editor.apply();
		super.onStop();

	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = getSharedPreferences(MY_PREFERENCES_FAV,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(ACCOUNT, account);
		editor.putBoolean(STAR, Favor);
		editor.apply();

	}

	/**
	 * changeCursor(null) makes the adapter close the cursor it holds, so the query result is
	 * released with the activity.
	 */
	@Override
	protected void onDestroy() {
		((MyListAdapter) getListAdapter()).changeCursor(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_favourit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final int id = item.getItemId();

		// Handle item selection
		if (id == R.id.action_settings) {

			return true;

		} else if (id == R.id.accounttype) {

			// The result comes back to onActivityResult under ACTIVITY_ACCOUNT.
			Intent myIntent = new Intent(this, AccountType.class);
			startActivityForResult(myIntent, ACTIVITY_ACCOUNT);

		} else if (id == R.id.Info) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Info");
			builder.setMessage(R.string.credits);
			builder.setCancelable(true);

			AlertDialog alert = builder.create();

			// The listener is empty, so Ok only dismisses the dialog.
			alert.setButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			alert.show();
		} else if (id == R.id.FAQ) {

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://telefono.example/faq.html"));

			startActivity(browserIntent);

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onActivityResult(final int reqCode, final int resultCode,
			final Intent data) {

		// Results from other request codes, or with a non-OK result code, leave the current list
		// untouched.
		if (resultCode == RESULT_OK && reqCode == ACTIVITY_ACCOUNT) {
			Favor = data.getBooleanExtra("Fav", true);
			ArrayList<String> select2 = data
					.getStringArrayListExtra("Account");

			String select[] = select2.toArray(new String[select2.size()]);

			int dim = select.length;
			// The string is rebuilt from scratch. An empty selection leaves it empty, the same
			// state as no account filter.
			account = "";
			for (int i = 0; i < dim; i++) {
				// double quotes inside the name are doubled so the literal stays closed
				String name = select[i].replace("\"", "\"\"");
				// The first name opens the expression and each later one is joined with OR. For
				// example, ["Home","Work"] gives account_name="Home" OR account_name="Work".
				if (i == 0) {

					account = account.concat("account_name=\"" + name
							+ "\"");

				} else {
					account = account.concat(" OR account_name=\"" + name
							+ "\"");

				}
			}

			DBHelper dbh = new DBHelper(this);

			Cursor cursorstar = dbh.listacontatto(account, Favor);

			// The array is reallocated for the new row count before the new adapter binds any
			// rows.
			IDcontact = new long[cursorstar.getCount()];

			((MyListAdapter) getListAdapter()).changeCursor(null);
			setListAdapter(new MyListAdapter(this, cursorstar));
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Intent returnIntent = new Intent();

		// The position indexes IDcontact, which bindView filled using the same cursor position.
		returnIntent.putExtra("uricontatto", IDcontact[position]);
		setResult(RESULT_OK, returnIntent);
		finish();

	}

	// creo un adapter personalizzato che carichi immagini
	private class MyListAdapter extends ResourceCursorAdapter {

		public MyListAdapter(final Context context, final Cursor cursor) {
			super(context, R.layout.favourites, cursor);
		}

		@Override
		public void bindView(final View view, final Context context,
				final Cursor cursor) {

			final String title = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			// The contact ID is read once and then used both to load the photo and to fill
			// IDcontact.
			final Long contactID = cursor
					.getLong(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

			final TextView nome = view.findViewById(R.id.Fav_Name);
			final CircleImageView immagine = view
					.findViewById(R.id.Fav_image);

			nome.setText(title);

			if (immagine != null) {
				immagine.setImageBitmap(loadPhoto(contactID));

			}

			// Binding is the only place IDcontact gets its values, so a row is clickable with the
			// right ID only once it has been drawn.
			IDcontact[cursor.getPosition()] = contactID;

			precname = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

		}

		// metodo che legge la foto di un contatto dati id
		private Bitmap loadPhoto(final long id) {

			// The contact URI is built from the ID, and the provider returns a stream only when
			// the contact has a photo.
			final Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			final InputStream photoInput = ContactsContract.Contacts
					.openContactPhotoInputStream(getContentResolver(), photoUri);

			if (photoInput != null) {

				// The stream is closed after decoding, and a close failure is ignored because the
				// bitmap is already in memory.
				final Bitmap foto = BitmapFactory.decodeStream(photoInput);
				try {
					photoInput.close();
				} catch (IOException e) {
				}
				return foto;
			} else {

				// Contacts without a photo get the bundled default picture rather than null.
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_contact_picture);
			}
		}
	}
}
