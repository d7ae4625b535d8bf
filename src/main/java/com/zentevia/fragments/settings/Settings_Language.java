/*
 * Lets the user switch the app language among English, Hebrew, French and Spanish, stored as
 * indexes 0 to 3. onViewCreated wires the four rows through the view binding and passes the stored
 * index to setCurrentLanguage, and clicks post the same method 100 ms later. For a known index,
 * setCurrentLanguage moves focus and the check mark. It applies a new Locale, saves the index and
 * notifies the listener only when the index differs from checkedIndex. The binding is released in
 * onDestroy.
 */
package com.zentevia.fragments.settings;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentevia.VBoxApp;
import com.zentevia.enums.SettingsEnum;
import com.zentevia.fragments.BaseFragment;
import com.quanoto.R;
import com.quanoto.databinding.SettingsLanguageBinding;

import java.util.Locale;

/**
 * Settings Menu Fragment that allows setting the language used in the app<br>
 * Currently EN, HE, FR and ES is supported
 */
public class Settings_Language extends BaseFragment implements View.OnClickListener {

    public static final String TAG = Settings_Language.class.getSimpleName();


    /** The currently selected language index */
    private int checkedIndex;

    /** The Views for check marks */
    private ImageView imgEN, imgFR, imgHE, imgES;

    private static final int LANGUAGE_EN = 0;
    private static final int LANGUAGE_HE = 1;
    private static final int LANGUAGE_FR = 2;
    private static final int LANGUAGE_ES = 3;

    /** Reference to the current checked view */
    private ImageView mChecked;

    /**
     * Set in onCreateView and cleared in onDestroy; the four clickable rows are reached only
     * through it.
     */
    private SettingsLanguageBinding binding;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsLanguageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        imgEN = binding.settingsLanguageImgEn;
        imgFR = binding.settingsLanguageImgFr;
        imgHE = binding.settingsLanguageImgHe;
        imgES = binding.settingsLanguageImgEs;

        // Add all listeners
        binding.settingsLanguageEnglish.setOnClickListener(this);
        binding.settingsLanguageFrench.setOnClickListener(this);
        binding.settingsLanguageHebrew.setOnClickListener(this);
        binding.settingsLanguageSpanish.setOnClickListener(this);

        // Set language button choice
        checkedIndex = VBoxApp.getSettingsManager().getUserSettings().getDefaultLanguage();
        // checkedIndex already equals the argument here, so setCurrentLanguage returns early: the
        // stored language is marked and focused, but the locale is not reapplied and the listener
        // is not called.
        setCurrentLanguage(checkedIndex);
    }



    /** Process the choosing of a new language for the app based on the index of the view in the menu */
    private void setCurrentLanguage(int choice) {

        Locale myLocale = null;
        switch (choice) {
            case LANGUAGE_EN:
                binding.settingsLanguageEnglish.requestFocus();
                // This case deactivates even when imgEN is already marked, but the next line
                // reactivates it, so the result matches the other cases.
                if (mChecked != null)
                    mChecked.setActivated(false);
                imgEN.setActivated(true);
                mChecked = imgEN;

                // Each case builds a Locale from the language name held in SettingsEnum, and it is
                // used only if the early return below is passed.
                myLocale = new Locale(SettingsEnum.LANG_ENGLISH.name);
                break;
            case LANGUAGE_HE:
                binding.settingsLanguageHebrew.requestFocus();
                if (mChecked != null && mChecked != imgHE)
                    mChecked.setActivated(false);
                imgHE.setActivated(true);
                mChecked = imgHE;

                myLocale = new Locale(SettingsEnum.LANG_HEBREW.name);
                break;
            case LANGUAGE_FR:
                binding.settingsLanguageFrench.requestFocus();
                if (mChecked != null && mChecked != imgFR)
                    mChecked.setActivated(false);
                imgFR.setActivated(true);
                mChecked = imgFR;

                myLocale = new Locale(SettingsEnum.LANG_FRENCH.name);
                break;
            case LANGUAGE_ES:
                binding.settingsLanguageSpanish.requestFocus();
                if (mChecked != null && mChecked != imgES)
                    mChecked.setActivated(false);
                imgES.setActivated(true);
                mChecked = imgES;

                myLocale = new Locale(SettingsEnum.LANG_SPANISH.name);
                break;
        }
        // Example: with English active, choosing Hebrew (1) passes this check, updates the
        // configuration and saves 1. Choosing English again returns here after only refreshing
        // focus and mark.
        if (checkedIndex == choice) // Already chose this index
            return;

        // From here the change is applied in order: the index is recorded, the locale swapped, the
        // index saved and the base class's listener notified.
        checkedIndex = choice;

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Replacing the locale on the Configuration and passing it to updateConfiguration makes
        // later resource lookups use the new language.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        // Save the chosen language
        VBoxApp.getSettingsManager().getUserSettings().setDefaultLanguage(choice);

        // Notify listener of the language change
        listener.onLanguageSettingsChanged();
    }


    @Override
    public void onClick(View v) {
        int choice;

        switch (v.getId()) {

            case R.id.settings_language_english:
                choice = LANGUAGE_EN;
                // Each branch assigns choice once, so the lambda may capture it. The language
                // changes 100 ms after the click.
                new Handler().postDelayed(() -> setCurrentLanguage(choice), 100);
                break;
            case R.id.settings_language_hebrew:
                choice = LANGUAGE_HE;
                new Handler().postDelayed(() -> setCurrentLanguage(choice), 100);
                break;
            case R.id.settings_language_french:
                choice = LANGUAGE_FR;
                new Handler().postDelayed(() -> setCurrentLanguage(choice), 100);
                break;
            case R.id.settings_language_spanish:
                choice = LANGUAGE_ES;
                new Handler().postDelayed(() -> setCurrentLanguage(choice), 100);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the binding after destruction releases its references to the views.
        binding = null;
    }
}
