/*
 * Shows one toggle per daily prayer and keeps each toggle in step with a boolean in the default
 * shared preferences. onCreateView inflates the layout and restores every toggle from its stored
 * key. Only then does it attach listeners that write each change back with apply. Missing keys
 * read as true, so every alarm starts enabled. addPub builds a smart banner ad into the pub
 * container, so it needs onCreateView to have set layoutPub first.
 */
package com.lanleno.salati.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanleno.salati.R;
import com.lanleno.salati.utils.GlobalVariables;

public class AlarmFragment extends Fragment {
    RelativeLayout layoutPub;
    ToggleButton toggleFajr, toggleDohr, toggleAsr, toggleMaghrib, toggleIchae;
    /**
     * Assigned in onCreateView before any listener is attached, and read by every listener.
     */
    SharedPreferences sharedPrefs;
    private AdView adView;


    /**
     * Calling this before onCreateView would fail because layoutPub is still null; the banner is
     * added to the layout before its request is loaded.
     */
    public void addPub(){
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(GlobalVariables.ad_unit_id_banniere);
        layoutPub.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
        layoutPub=(RelativeLayout)rootView.findViewById(R.id.pub);
        toggleFajr = (ToggleButton) rootView.findViewById(R.id.toggle_fajr);
        toggleDohr = (ToggleButton) rootView.findViewById(R.id.toggle_dohr);
        toggleAsr = (ToggleButton) rootView.findViewById(R.id.toggle_asr);
        toggleMaghrib = (ToggleButton) rootView.findViewById(R.id.toggle_maghrib);
        toggleIchae = (ToggleButton) rootView.findViewById(R.id.toggle_ichae);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A stored false leaves the toggle in whatever state the layout gives it rather than
        // unchecking it; with no stored key the default true checks it.
        if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmFajr, true))
            toggleFajr.setChecked(true);
        if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmDohr, true))
            toggleDohr.setChecked(true);
        if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmAsr, true))
            toggleAsr.setChecked(true);
        if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmMaghrib, true))
            toggleMaghrib.setChecked(true);
        if (sharedPrefs.getBoolean(GlobalVariables.prefKeyAlarmIchae, true))
            toggleIchae.setChecked(true);

        // Listeners are attached after the state is restored, so the setChecked calls above do not
        // write back to preferences.
        toggleFajr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored value always equals isChecked. apply updates this SharedPreferences
                // object at once but writes the file in the background.
                if (isChecked)
                    sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmFajr, true).apply();
                else sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmFajr, false).apply();
            }
        });

        toggleDohr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmDohr, true).apply();
                else sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmDohr, false).apply();
            }
        });

        toggleAsr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmAsr, true).apply();
                else sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmAsr, false).apply();
            }
        });

        toggleMaghrib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmMaghrib, true).apply();
                else sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmMaghrib, false).apply();
            }
        });

        // Last of five identical listeners; each must use its own key, or the toggles would
        // overwrite one another's setting.
        toggleIchae.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmIchae, true).apply();
                else sharedPrefs.edit().putBoolean(GlobalVariables.prefKeyAlarmIchae, false).apply();
            }
        });

        return rootView;
    }
}
