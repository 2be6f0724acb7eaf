/*
 * Holds the helpers that the list tests use, plus two tests of the main screen. The helpers build
 * the screen over RubricaFinta, press a button, start the activity it asked a result of, hand that
 * result back and read list rows. The usual order is apri, which clicks and calls avvia, then
 * restituisci once the child has set its result.
 */
package marco.android.telefono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The main screen, and the helpers that the list tests reach it with. */
@RunWith(RobolectricTestRunner.class)
public class SchermataTest {

	static Telefonate_freeActivity schermata(Intent intent) {
		Robolectric.setupContentProvider(RubricaFinta.class, "com.android.contacts");
		// Registering here lets every test that builds the screen query contacts and the call log.
		Robolectric.setupContentProvider(RubricaFinta.class, "call_log");
		return Robolectric.buildActivity(Telefonate_freeActivity.class, intent).setup().get();
	}

	static String campo(Telefonate_freeActivity schermata) {
		return ((EditText) schermata.findViewById(R.id.numeroTelefono)).getText().toString();
	}

	/** Presses bottone and starts the activity that it asks a result of. */
	static <T extends Activity> T apri(Activity da, int bottone, Class<T> classe) {
		da.findViewById(bottone).performClick();
		return avvia(da, classe).get();
	}

	static <T extends Activity> ActivityController<T> avvia(Activity da, Class<T> classe) {
		// Takes the next activity started for a result and fails unless it is of classe, so a
		// button that opens the wrong screen is caught here.
		IntentForResult richiesta = shadowOf(da).getNextStartedActivityForResult();
		assertEquals(classe.getName(), richiesta.intent.getComponent().getClassName());
		// The child receives the very intent that was sent. The looper is then idled so that work
		// posted during setup is done before the caller looks.
		ActivityController<T> activity = Robolectric.buildActivity(classe, richiesta.intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Hands the result of figlia back to da, as the system does when figlia finishes. */
	static void restituisci(Activity da, Activity figlia) {
		// receiveResult calls onActivityResult with the request code saved for that intent, which
		// is why the child's own intent is passed.
		shadowOf(da).receiveResult(figlia.getIntent(), shadowOf(figlia).getResultCode(),
				shadowOf(figlia).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of view id in each row of the list. */
	static List<String> righe(ListView lista, int id) {
		List<String> testi = new ArrayList<String>();
		// Only child views are read, which are the rows actually laid out, so a long list yields
		// just the visible ones.
		for (int i = 0; i < lista.getChildCount(); i++) {
			testi.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
		}
		return testi;
	}

	@Test
	public void apertaConTelMostraIlNumero() {
		Telefonate_freeActivity schermata = schermata(new Intent(Intent.ACTION_VIEW,
				Uri.parse("tel:" + Uri.encode("+39061234"))));
		assertEquals("+39061234", campo(schermata));
	}

	@Test
	public void chiamaConLaPreselezioneESoloConUnNumero() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PreferenzeTelefonate", Context.MODE_PRIVATE)
				.edit().putString("preselezionedidefault", "4146").commit();
		Telefonate_freeActivity schermata = schermata(new Intent(Intent.ACTION_MAIN));
		assertEquals("", campo(schermata));

		((EditText) schermata.findViewById(R.id.numeroTelefono)).setText("+39061234");
		schermata.findViewById(R.id.btChiama).performClick();
		Intent chiamata = shadowOf(schermata).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		// The button's Uri.encode keeps the #, so the decoded part equals the full dialled text.
		assertEquals("4146061234,#,,", chiamata.getData().getSchemeSpecificPart());

		((EditText) schermata.findViewById(R.id.numeroTelefono)).setText("");
		schermata.findViewById(R.id.btChiama).performClick();
		// Nothing is started for an empty field. The earlier call intent was already consumed
		// above.
		assertNull(shadowOf(schermata).getNextStartedActivity());
	}
}
