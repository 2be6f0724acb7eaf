/*
 * Home-screen widget that shows and toggles the boolean "defaultapp" in the PreferenzeTelefonate
 * preferences. DialBroadcastReceiver reads the same flag to decide whether to take over outgoing
 * calls. An unset flag counts as true and shows icongreen2; false shows iconred2. Tapping
 * sync_button broadcasts SYNC_CLICKED back to this class. onReceive then flips the flag, commits
 * it and pushes a redrawn widget. The other callbacks pick the image by the same rule.
 */
package marco.android.telefono;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class AppWidget extends AppWidgetProvider {

	private static final String DEFAULTAPP = "defaultapp";
	/**
	 * This is a private action string; onReceive compares it with equals to recognise the widget's
	 * own tap.
	 */
	private static final String SYNC_CLICKED = "automaticWidgetSyncButtonClick";
	private static final String MY_PREFERENCES = "PreferenzeTelefonate";
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.app_widget);
		// Updating by ComponentName applies the same views to every placed instance, so all copies
		// show the same state.
		ComponentName watchWidget = new ComponentName(context, AppWidget.class);

		// Each RemoteViews is built from scratch, so the click intent must be attached on every
		// update or the button stops responding.
		remoteViews.setOnClickPendingIntent(R.id.sync_button,
				getPendingSelfIntent(context, SYNC_CLICKED));

		// Assegno l'immagine in base alla modalità
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		Boolean defaultapp = prefs.getBoolean(DEFAULTAPP, true);

		if (defaultapp == false) {
			remoteViews.setImageViewResource(R.id.backgroundImage,
					R.drawable.iconred2);
		} else {
			remoteViews.setImageViewResource(R.id.backgroundImage,
					R.drawable.icongreen2);
		}
		appWidgetManager.updateAppWidget(watchWidget, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The super call lets AppWidgetProvider turn standard widget broadcasts into onUpdate and
		// related callbacks before the custom action is checked.
		super.onReceive(context, intent);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.app_widget);

		ComponentName watchWidget = new ComponentName(context, AppWidget.class);
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		Boolean defaultapp = prefs.getBoolean(DEFAULTAPP, true);

		if (SYNC_CLICKED.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			SharedPreferences.Editor editor = prefs.edit();
			
			// Example: when the flag is true the widget turns red and stores false; the next tap
			// turns it green and stores true.
			if (defaultapp) {
			
				remoteViews.setImageViewResource(R.id.backgroundImage,
						R.drawable.iconred2);
				editor.putBoolean(DEFAULTAPP, false);
				// commit writes synchronously, so a call intercepted right after the tap already
				// sees the new value.
				editor.commit();
			} else {
				remoteViews.setImageViewResource(R.id.backgroundImage,
						R.drawable.icongreen2);
				editor.putBoolean(DEFAULTAPP, true);
				editor.commit();
			}

			// The whole view is replaced, so it carries the click intent again.
			remoteViews.setOnClickPendingIntent(R.id.sync_button,
					getPendingSelfIntent(context, SYNC_CLICKED));
			appWidgetManager.updateAppWidget(watchWidget, remoteViews);

		} else {

			if (defaultapp == false) {
				remoteViews.setImageViewResource(R.id.backgroundImage,
						R.drawable.iconred2);
			} else {
				remoteViews.setImageViewResource(R.id.backgroundImage,
						R.drawable.icongreen2);
			}
		}
	}

	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		// The explicit component makes the broadcast reach only this provider, and the action
		// tells onReceive it was a tap.
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		// Request code 0 and flags 0 mean that repeated calls with the same action return the same
		// PendingIntent rather than piling up new ones.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public void onEnabled(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.app_widget);
		// Assegno l'immagine in base alla modalità
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		// Uses the same default (true, green) as onUpdate, so a fresh install starts in the same
		// state everywhere.
		Boolean defaultapp = prefs.getBoolean
				(DEFAULTAPP, true);

		if (defaultapp == false) {
			remoteViews.setImageViewResource(R.id.backgroundImage,
					R.drawable.iconred2);
		} else {
			remoteViews.setImageViewResource(R.id.backgroundImage,
					R.drawable.icongreen2);
		}

	}

	@Override
	public void onDisabled(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.app_widget);
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		Boolean defaultapp = prefs.getBoolean(DEFAULTAPP, true);

		if (defaultapp == false) {
			remoteViews.setImageViewResource(R.id.backgroundImage,
					R.drawable.iconred2);
		} else {
			remoteViews.setImageViewResource(R.id.backgroundImage,
					R.drawable.icongreen2);
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Assegno l'immagine in base alla modalità
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.app_widget);
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		Boolean defaultapp = prefs.getBoolean(DEFAULTAPP, true);
		// Same rule as the other callbacks: only an explicit false selects the red image.
		if (defaultapp == false) {
			remoteViews.setImageViewResource(R.id.backgroundImage,
					R.drawable.iconred2);
		} else {
			remoteViews.setImageViewResource(R.id.backgroundImage,
					R.drawable.icongreen2);
		}

	}
}
