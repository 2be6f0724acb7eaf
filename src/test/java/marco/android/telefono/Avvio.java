/*
 * Picks the activity to show, either from the launcher intent or, after a dial, the one the
 * receiver started. It then builds that activity, runs the main looper and renders its window to a
 * bitmap.
 */
package marco.android.telefono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: mvn test -Dtest=Avvio [-Dnumero=NUMBER]. Starts the app in
 * Robolectric as the launcher icon does or, given a number, as the phone does when that number is
 * dialled, and writes a picture of the screen that shows to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {

	@Test
	public void avvia() throws Exception {
		// Both authorities go to RubricaFinta, so the app's contact and call-log queries reach
		// tables that can be filled.
		Robolectric.setupContentProvider(RubricaFinta.class, "com.android.contacts");
		Robolectric.setupContentProvider(RubricaFinta.class, "call_log");
		Application app = RuntimeEnvironment.getApplication();
		String numero = System.getProperty("numero", "");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (numero.length() > 0) {
			System.out.println("Chiamata a " + numero + ", prosegue con: "
					+ RicevitoreTest.chiama(numero));
			intent = shadowOf(app).getNextStartedActivity();
			// No started activity means the receiver let the call through, as it does with
			// defaultapp off, so there is no screen to capture.
			if (intent == null) {
				return;
			}
		}
		Activity schermata = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
		// Runs tasks still posted to the main looper before the capture.
		shadowOf(Looper.getMainLooper()).idle();

		View schermo = schermata.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. The quality of 100 is ignored for PNG,
		// which is lossless.
		Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(),
				Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(immagine));
		File file = new File("target", "schermata.png");
		try (FileOutputStream png = new FileOutputStream(file)) {
			immagine.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Schermata: " + file.getAbsolutePath());
	}
}
