/*
 * Shows a splash screen that applies the saved language, asks for a language on first launch,
 * prepares the database and then opens MainActivity. onCreate calls initLayout to set the locale
 * before inflating the layout, then either shows the language dialog or starts TaskEndSplash
 * directly. Choosing or cancelling in the dialog also starts TaskEndSplash, which runs
 * DBHelper.createDataBase off the main thread and then calls endSplash. endSplash posts a delayed
 * STOPSPLASH message, and the handler turns it into starting MainActivity and finishing this
 * screen.
 */
package com.lanleno.salati.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.lanleno.salati.R;
import com.lanleno.salati.utils.DBHelper;
import com.lanleno.salati.utils.Functions;
import com.lanleno.salati.utils.GlobalVariables;

import java.io.IOException;
import java.util.Locale;

/**
 * Class Splash Activity
 */
public class SplashActivity extends Activity {

    private static final int STOPSPLASH = 0;
    /**
     * Delay in milliseconds between the end of the database task and the switch to MainActivity.
     */
    private static final long SPLASHTIME = 1000;
    SharedPreferences sharedPrefs;
    Functions fonct = new Functions();
    /**
     * Created with the no-argument constructor while the activity is being built, so its messages
     * are handled on the main thread.
     */
    private final transient Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOPSPLASH:
                    // Create the Intent for Main activity
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // Start new Activity
                    SplashActivity.this.startActivity(intent);
                    // Finishing takes the splash off the back stack, so Back from MainActivity
                    // does not return here.
                    SplashActivity.this.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Initialise Splash Screen
        initLayout();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The boolean flag, not the stored language, records that a choice was made. It stays
        // false unless an item is picked, so cancelling brings the dialog back on the next launch.
        if (!sharedPrefs.getBoolean(GlobalVariables.keyDefaultLanguage, false)) {
            showLangueDialog();
        } else
            new TaskEndSplash().execute();
    }

    private void showLangueDialog() {

        final String[] arrayLanguages = getResources().getStringArray(R.array.listLangue);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelling still goes on to the next screen and leaves the saved language unchanged.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                new TaskEndSplash().execute();
            }
        });

        builder.setTitle("Pick your choice")
                .setItems(arrayLanguages, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0 to 4 map to fixed codes, so the order of R.array.listLangue
                        // must match them; any other position stores
                        // GlobalVariables.defaultLanguage.
                        switch (which) {
                            case 0:
                                sharedPrefs.edit().putString(getResources().getString(R.string.pref_langue_key), "Ar").commit();
                                break;
                            case 1:
                                sharedPrefs.edit().putString(getResources().getString(R.string.pref_langue_key), "Fr").commit();
                                break;
                            case 2:
                                sharedPrefs.edit().putString(getResources().getString(R.string.pref_langue_key), "En").commit();
                                break;
                            case 3:
                                sharedPrefs.edit().putString(getResources().getString(R.string.pref_langue_key), "Es").commit();
                                break;
                            case 4:
                                sharedPrefs.edit().putString(getResources().getString(R.string.pref_langue_key), "De").commit();
                                break;
                            default:
                                sharedPrefs.edit().putString(getResources().getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage).commit();
                                break;
                        }
                        // The code and the flag are both committed before TaskEndSplash starts.
                        // The new locale takes effect only when initLayout next runs, because this
                        // screen's layout is already set.
                        sharedPrefs.edit().putBoolean(GlobalVariables.keyDefaultLanguage, true).commit();
                        new TaskEndSplash().execute();
                    }
                });
        // Returning true consumes every key, including Back, so keys cannot dismiss the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed or rotated during the delay opens no MainActivity of its own.
        splashHandler.removeMessages(STOPSPLASH);
    }

    public void endSplash() {
        // The handler acts only on STOPSPLASH, which fires SPLASHTIME (1000 ms) after this call.
        Message msg = new Message();
        msg.what = STOPSPLASH;
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
    }

    public void initLayout() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to GlobalVariables.defaultLanguage until the dialog has stored a choice.
        String language = prefs.getString(getResources().getString(R.string.pref_langue_key), GlobalVariables.defaultLanguage);

        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // The configuration changes before setContentView so that the splash layout's strings load
        // in the chosen language.
        resources.updateConfiguration(configuration, displayMetrics);

        setContentView(R.layout.activity_splash);
    }

    public class TaskEndSplash extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // Runs on a background thread; an IOException is only printed, and the splash still
            // moves on to MainActivity.
            DBHelper dbhelper = new DBHelper(getApplicationContext());
            try {
                dbhelper.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread after doInBackground returns, whether or not the database was
            // created.
            endSplash();
            super.onPostExecute(file_url);
        }

    }
}
