/*
 * Fills the contacts with four people, two of them starred, spread over the accounts casa and
 * lavoro. It then opens the favourites from the main screen. One test checks that only starred
 * contacts are listed, that Anna's photo replaces the placeholder and that her row returns her
 * number. The other narrows the list by account and checks that the choice survives destroying and
 * reopening the activity.
 */
package marco.android.telefono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The contacts copied into Contact and AccountContact, and the account filter. */
@RunWith(RobolectricTestRunner.class)
public class PreferitiTest {

	private Telefonate_freeActivity schermata;

	/**
	 * Inserts the contact row and one raw contact per account. A repeated account, as for Carla,
	 * yields duplicate raw contacts.
	 */
	private static void contatto(int id, String nome, int stella, String... account) {
		RecentiTest.inserisci(Contacts.CONTENT_URI, Contacts._ID, id, Contacts.DISPLAY_NAME, nome,
				Contacts.STARRED, stella);
		for (String a : account) {
			RecentiTest.inserisci(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID, id,
					RawContacts.ACCOUNT_NAME, a);
		}
	}

	private static HashSet<String> nomi(FavouritActivity preferiti) {
		return new HashSet<String>(SchermataTest.righe(preferiti.getListView(), R.id.Fav_Name));
	}

	@Before
	public void rubrica() {
		// The main screen is built first because building it also registers the provider that the
		// inserts below go to.
		schermata = SchermataTest.schermata(null);
		contatto(1, "Anna", 1, "casa");
		contatto(2, "Bruno", 0, "lavoro");
		contatto(3, "Carla", 1, "lavoro", "lavoro");
		contatto(4, "Dario", 0, "casa");
		RecentiTest.inserisci(Phone.CONTENT_URI, Phone.CONTACT_ID, 1, Phone.NUMBER, "061111");
		// The path contacts/1/photo is stored by RubricaFinta as the photo of contact 1.
		RecentiTest.inserisci(Uri.withAppendedPath(Contacts.CONTENT_URI, "1/photo"), "data15",
				RecentiTest.foto());
	}

	@Test
	public void soloIPreferitiEIlTelefonoDelContattoTornaAlCampo() {
		FavouritActivity preferiti = SchermataTest.apri(schermata, R.id.btPreferiti,
				FavouritActivity.class);
		assertEquals(new HashSet<String>(Arrays.asList("Anna", "Carla")), nomi(preferiti));

		ListView lista = preferiti.getListView();
		// Rows are found by name because the list order is not asserted.
		int anna = SchermataTest.righe(lista, R.id.Fav_Name).indexOf("Anna");
		ImageView foto = lista.getChildAt(anna).findViewById(R.id.Fav_image);
		assertNotEquals(R.drawable.ic_contact_picture, shadowOf(foto.getDrawable()).getCreatedFromResId());
		shadowOf(lista).performItemClick(anna);
		SchermataTest.restituisci(schermata, preferiti);
		assertEquals("061111", SchermataTest.campo(schermata));
	}

	@Test
	public void ilFiltroDegliAccountRestaTraUnAperturaELAltra() {
		schermata.findViewById(R.id.btPreferiti).performClick();
		ActivityController<FavouritActivity> aperta = SchermataTest.avvia(schermata,
				FavouritActivity.class);
		FavouritActivity preferiti = aperta.get();
		shadowOf(preferiti).clickMenuItem(R.id.accounttype);
		AccountType account = SchermataTest.avvia(preferiti, AccountType.class).get();
		ListView lista = account.findViewById(R.id.listaAccount);
		List<String> nomi = Arrays.asList("casa", "lavoro");
		assertEquals(2, lista.getCount());
		assertEquals(new HashSet<String>(nomi), new HashSet<Object>(Arrays.asList(
				lista.getItemAtPosition(0), lista.getItemAtPosition(1))));

		((CheckBox) account.findViewById(R.id.checkBoxFav)).setChecked(false);
		// The account list order is not fixed, so casa's position is found first. After one click
		// on lavoro, two on casa and checkBoxFav turned off, the expected list is Bruno and Carla,
		// the lavoro contacts, even though Bruno is not starred.
		int casa = lista.getItemAtPosition(0).equals("casa") ? 0 : 1;
		shadowOf(lista).performItemClick(1 - casa);
		shadowOf(lista).performItemClick(casa);
		shadowOf(lista).performItemClick(casa);
		account.findViewById(R.id.btAccount).performClick();
		SchermataTest.restituisci(preferiti, account);
		assertEquals(new HashSet<String>(Arrays.asList("Bruno", "Carla")), nomi(preferiti));

		// A new favourites activity, opened after the first is destroyed, must show the same
		// filter, so the choice has to be stored outside that instance.
		aperta.pause().stop().destroy();
		FavouritActivity ancora = SchermataTest.apri(schermata, R.id.btPreferiti,
				FavouritActivity.class);
		assertEquals(new HashSet<String>(Arrays.asList("Bruno", "Carla")), nomi(ancora));
	}
}
