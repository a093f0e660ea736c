/*
 * Stores the chosen app language in the default SharedPreferences and wraps a Context in a
 * configuration that carries that language. onAttach reads the stored value, or the fallback, and
 * passes it to setLocale. setLocale stores the value again and builds the new Context, so every
 * attach also persists the language that is in effect.
 */
package de.garsario.androidapp.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Aufgabe: Die gewählte App-Sprache speichern (SharedPreferences) und den Context mit dieser
 * Sprache versehen. Wird in attachBaseContext der Activities aufgerufen.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    // Gespeicherte Sprache, sonst die Sprache des Geräts
    public static Context onAttach(Context context) {
        return onAttach(context, Locale.getDefault().getLanguage());
    }

    // Gespeicherte Sprache, sonst defaultLanguage
    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = getPersistedData(context, defaultLanguage);
        return setLocale(context, lang);
    }

    public static String getLanguage(Context context) {
        return getPersistedData(context, Locale.getDefault().getLanguage());
    }

    // Sprache speichern und einen Context mit dieser Sprache zurückgeben
    public static Context setLocale(Context context, String language) {
        persist(context, language);

        // The configuration is copied from the current resources so that only the locale changes.
        // createConfigurationContext returns a new Context and leaves the passed one as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    private static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback is returned only as long as no language has ever been stored under this
        // key.
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static void persist(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(SELECTED_LANGUAGE, language).apply();
    }
}
