/*
 * Sends NEW_OUTGOING_CALL as an ordered broadcast whose result data carries the number to dial. A
 * null result means the call was cancelled and the main screen was started with the number. Any
 * other result is the text the phone goes on to dial.
 */
package marco.android.telefono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outgoing call, sent as the phone sends it. */
@RunWith(RobolectricTestRunner.class)
public class RicevitoreTest {

	/** Dials numero and returns the number that the call goes on with (null: cancelled). */
	static String chiama(String numero) {
		// An array, so that the anonymous final receiver can hand its result out.
		final String[] risultato = new String[1];
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, numero);
		// The initial result data is the number itself. The final receiver runs last and reads
		// whatever the earlier receivers left.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent finale) {
						risultato[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, numero, null);
		// The broadcast is delivered on the main looper, so the looper is idled before the result
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return risultato[0];
	}

	static void defaultapp(boolean valore) {
		RuntimeEnvironment.getApplication().getSharedPreferences("PreferenzeTelefonate", Context.MODE_PRIVATE)
				.edit().putBoolean("defaultapp", valore).commit();
	}

	@Test
	public void laChiamataPassaAllaSchermataPrincipale() {
		Application app = RuntimeEnvironment.getApplication();
		assertNull(chiama("+39061234"));
		Intent avviata = shadowOf(app).getNextStartedActivity();
		assertEquals(Telefonate_freeActivity.class.getName(), avviata.getComponent().getClassName());
		assertEquals("+39061234", avviata.getData().getSchemeSpecificPart());
	}

	@Test
	public void emergenzeVirgoleEDefaultappSpentoPassano() {
		Application app = RuntimeEnvironment.getApplication();
		// The emergency number 112, a number already ending in ,#,, and any number dialled with
		// defaultapp off all come back unchanged, and none of them starts an activity.
		assertEquals("112", chiama("112"));
		assertEquals("4146061234,#,,", chiama("4146061234,#,,"));
		defaultapp(false);
		assertEquals("061234", chiama("061234"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
