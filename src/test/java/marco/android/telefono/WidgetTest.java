/*
 * Creates one AppWidget instance and clicks its sync_button twice. Each click must flip the
 * defaultapp preference, the background image and whether RicevitoreTest.chiama cancels a call.
 */
package marco.android.telefono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen switch for defaultapp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Schermo.class)
public class WidgetTest {

	/** The home screen's part: a push to the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class Schermo extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Redirects the ComponentName overload to the id-array one, so a push addressed to the
			// whole provider updates every widget that the test reads.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private static int immagine(View widget) {
		ImageView sfondo = widget.findViewById(R.id.backgroundImage);
		return shadowOf(sfondo.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void ilTastoCambiaDefaultappEImmagine() {
		RicevitoreTest.defaultapp(false);
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager
				.getInstance(RuntimeEnvironment.getApplication()));
		// as after a restart of the home screen, which keeps only the last views pushed
		manager.setAlwaysRecreateViewsDuringUpdate(true);
		int id = manager.createWidget(AppWidget.class, R.layout.app_widget);
		// With defaultapp false the widget starts red. The first click turns it green, after which
		// chiama returns null, meaning the call is taken over. The second click reverses both.
		assertEquals(R.drawable.iconred2, immagine(manager.getViewFor(id)));

		manager.getViewFor(id).findViewById(R.id.sync_button).performClick();
		// Lets the work posted by the click finish before the view is read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icongreen2, immagine(manager.getViewFor(id)));
		assertNull(RicevitoreTest.chiama("061234"));

		manager.getViewFor(id).findViewById(R.id.sync_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.iconred2, immagine(manager.getViewFor(id)));
		assertEquals("061234", RicevitoreTest.chiama("061234"));
	}
}
