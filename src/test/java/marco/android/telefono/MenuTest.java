/*
 * Checks that both list screens carry the same menu: Info shows a dialog with the credits string,
 * and FAQ starts a view intent for the FAQ page.
 */
package marco.android.telefono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Info and FAQ in the menus of both lists. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void infoMostraICreditiEFaqApreLaPagina() {
		for (Class<? extends Activity> classe : Arrays.asList(RecentiActivity.class, FavouritActivity.class)) {
			Activity lista = Robolectric.buildActivity(classe).setup().get();
			shadowOf(lista).clickMenuItem(R.id.Info);
			// getLatestAlertDialog returns the last dialog shown anywhere, so it is read right
			// after each click.
			AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(lista.getString(R.string.credits), shadowOf(info).getMessage().toString());

			shadowOf(lista).clickMenuItem(R.id.FAQ);
			// getNextStartedActivity consumes the intent, so each pass of the loop sees only its
			// own activity's launch.
			Intent faq = shadowOf(lista).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, faq.getAction());
			assertEquals("http://telefono.example/faq.html", faq.getDataString());
		}
	}
}
