/*
 * Lets the user pick accounts and returns them to the calling activity. Account names come from
 * the local Account table. When that table is empty, it is first filled with ACCOUNT_NAME from
 * every raw contact and then read again. Taps toggle each row in a boolean array and in the result
 * list. The button sends that list and the favourites checkbox state back with RESULT_OK.
 */
package marco.android.telefono;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountType extends Activity {

	private static final String ACCOUNT = "account";
	private static final String MY_PREFERENCES_FAV = "PreferenzeFavoriti";
	private static final String STAR = "star";
	private DBHelper mDbHelper;
	private static SQLiteDatabase mDb;
	private CheckBox chek;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_type);

		mDbHelper = new DBHelper(this);
		mDb = mDbHelper.getWritableDatabase();
		SharedPreferences prefs = getSharedPreferences(MY_PREFERENCES_FAV,
				Context.MODE_PRIVATE);

		chek = findViewById(R.id.checkBoxFav);
		// The checkbox starts ticked when the "star" preference has never been saved.
		Boolean Favor = prefs.getBoolean(STAR, true);
		chek.setChecked(Favor);
	
		Uri queryUri =  ContactsContract.RawContacts.CONTENT_URI;
		String[] projection = new String[1];
		projection[0]= ContactsContract.RawContacts.ACCOUNT_NAME;
		
		
		final ListView listAccount = findViewById(R.id.listaAccount);
		// The query is DISTINCT, so repeated names in the table appear once. For example, three
		// raw contacts on one account insert three rows but give one list entry.
		Cursor cursoraccount2 = mDb.query(true, "Account",
				new String[] { "account_name" }, null, null, null, null, null,
				null);
		Cursor cursoraccount;
		
		// Only an empty cache triggers the contacts query, so accounts added later are not picked
		// up while the table has rows.
		if (cursoraccount2.getCount() == 0) {
			cursoraccount = managedQuery(queryUri, projection, null,null, null);
	
			if (cursoraccount != null && cursoraccount.moveToFirst()) {
				do {
					ContentValues v = new ContentValues();
					v.put("account_name", cursoraccount.getString(0));
					mDb.insert("Account", null, v);
				} while (cursoraccount.moveToNext());
			
			}
			cursoraccount2.close();
			// This re-query is needed because the first cursor was taken before the inserts and
			// still reports zero rows.
			cursoraccount2 = mDb.query(true, "Account",
					new String[] { "account_name" }, null, null, null, null,
					null, null);
		}

		final ArrayList<String> list = new ArrayList<String>();
		final ArrayList<String> list2 = new ArrayList<String>();
	
		if (cursoraccount2 != null && cursoraccount2.moveToFirst()) {
			do {
				list.add(cursoraccount2.getString(0));
			} while (cursoraccount2.moveToNext());
		}
		cursoraccount2.close();
		mDbHelper.close();
		
		// arraybool is indexed by list position and starts all false, so nothing is selected at
		// first; it stays aligned because the list never changes order.
		final Boolean[] arraybool = new Boolean[list.size()];
		for(int i =0;i<list.size();i++){
			arraybool[i]=false;
		}

			
		final StableArrayAdapter adapter = new StableArrayAdapter(this,
				android.R.layout.simple_list_item_1, list);
		listAccount.setAdapter(adapter);
		
		listAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final String item = (String) parent.getItemAtPosition(position);
				 
			 
				if (arraybool[position]) {
					arraybool[position]=false;
					list2.remove(item);
					adapter.notifyDataSetChanged();
					// Color.alpha(1) is 1 >>> 24 = 0, so the row goes back to a fully transparent
					// background.
					view.setBackgroundColor(Color.alpha(1));
				}else{
					arraybool[position]=true;
					list2.add(item);
					adapter.notifyDataSetChanged();
					view.setBackgroundColor(Color.RED);	
				}
			}
				
		});
		
		Button btAccount = findViewById(R.id.btAccount);

		btAccount.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v){

				Intent returnIntent = new Intent();
				// An ArrayList binds to the Serializable overload of putExtra, so the receiver
				// must read "Account" as a serializable list of names.
				returnIntent.putExtra("Account", list2);
				returnIntent.putExtra("Fav", chek.isChecked());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	
	}

	/**
	 * Gives each name its list index as its id and declares those ids stable.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String> {

		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public StableArrayAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				// If a name appeared twice, the later index would overwrite the earlier one. The
				// distinct query keeps names unique.
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			// The id is the index the name had when the adapter was built. For example, the third
			// name gets id 2.
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
}
