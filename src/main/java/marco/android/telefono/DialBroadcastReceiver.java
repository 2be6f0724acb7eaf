/*
 * Intercepts outgoing-call broadcasts when the "defaultapp" preference is on. It takes the number
 * from the result data, or from EXTRA_PHONE_NUMBER if there is none. It cancels the system call by
 * clearing the result and opens Telefonate_freeActivity with a tel: URI for the same number.
 * Numbers containing ",," and a fixed list of short numbers are left alone. The receiver reloads
 * its settings on every broadcast through leggiPreferenze. chiamata uses those fields to rewrite a
 * number with the stored prefixes.
 */
package marco.android.telefono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

public class DialBroadcastReceiver extends BroadcastReceiver {
	private Chiamate ListaRecenti;  
	private static final String MY_PREFERENCES = "PreferenzeTelefonate";
	private static final String PREFISSO = "prefissointernazionale";
	private static final String PRESELDEF = "preselezionedidefault";
	private static final String VISUALIZZAINTERNAZIONALE = "visualizzainternazionale";
	private static final String POST41461 = "post41461";
    private static final String POST4146 = "post4146";
private static final String DIRETTA = "diretta";
private static final String DEFAULTAPP = "defaultapp";

private static final String THIS_FILE = "Telefonate_free";
 private boolean post4146 = false;
 private boolean post41461 = false;
private boolean calldirect; 
private String paese;
private String preseldef;
private boolean cancellaprefix;
private boolean defaultapp;


 
@Override
 public void onReceive(Context context, Intent intent) {
	 // The result data reflects changes made by earlier receivers in the ordered broadcast, so it
	 // is preferred over the raw extra.
	 String number = getResultData();
    
		leggiPreferenze(context);

    if (number == null) {
        
        number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
    }

	
	
   // A number that already contains ",," goes through unchanged, whatever the defaultapp setting.
   if ((number.contains(",,")== false)){
    	if (defaultapp) {
           
            
            String URIreplace="";
           
            // I numeri di emergenza passano senza essere intercettati
            if (Arrays.asList("115","112","113","114","118","911","122","133","144").contains(number)==false){ 
            	
            	
            // A null result data cancels the call the system was about to place; the activity
            // started below handles it instead.
            setResultData(null);

             URIreplace="tel:" + Uri.encode(number);

           
             Intent myIntent =
            		 new Intent(context, Telefonate_freeActivity.class);
            		 myIntent.setData(Uri.parse(URIreplace));
            		 // A receiver has no task of its own, so starting an activity from here
            		 // requires FLAG_ACTIVITY_NEW_TASK.
            		 myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		 context.startActivity(myIntent);
            }
    	}
	} 
  }
	// Carica le impostazioni di PreferenzeTelefonate che onReceive e chiamata usano
	public void leggiPreferenze(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFERENCES, context.MODE_PRIVATE);
		defaultapp=prefs.getBoolean(DEFAULTAPP, true);
		calldirect=prefs.getBoolean(DIRETTA, false);
		// Both defaults feed chiamata: paese is stripped from the front of a number, and preseldef
		// is prepended to every number.
		paese= prefs.getString(PREFISSO, "+39");
		preseldef= prefs.getString(PRESELDEF, "");
		cancellaprefix = prefs.getBoolean(VISUALIZZAINTERNAZIONALE, true);
		post4146= prefs.getBoolean(POST4146, true);
		post41461= prefs.getBoolean(POST41461, false);
		Log.v(DEFAULTAPP,"valore broadcast= "+defaultapp);
	}

	/**
	 * This uses the preference fields loaded by leggiPreferenze, which must run first.
	 */
	public String chiamata(String numero) {

		String isonum = "+33";
		// Only the length of isonum, 3, matters here: numbers of 3 characters or fewer skip the
		// prefix strip.
		if (numero.length() > isonum.length()) {
			if (cancellaprefix) {

				CharSequence prefisso = numero.subSequence(0, paese.length());

				if (prefisso.toString().compareTo(paese) == 0) {
					// Example: with paese "+39", "+391234567" becomes "1234567". Then preseldef
					// "4146" with post4146 on and post41461 off gives "41461234567,#".
					numero = numero.substring( paese.length());
				}
			}
		}
		numero=preseldef.concat(numero);
		
		if (preseldef.compareTo("4146")==0){
			
			if (post4146 == true){
				numero = numero.concat(",#");
			}

			if (post41461 == true) {
				numero = numero.concat(",1");
			}
			// Questo è da sostituire nel numero
			numero = numero.replace("+", "00");
		}
		

		return numero;
	}

 
}
