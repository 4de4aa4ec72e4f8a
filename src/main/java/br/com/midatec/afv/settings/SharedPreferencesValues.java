/*
 * Wraps one private SharedPreferences file so that each constant reads and writes its own key.
 * Values can be stored as booleans, strings or a Gson-serialized list, and getCardItem reads such
 * a list back as CardItems. Every write uses apply, which updates memory at once and saves to disk
 * in the background.
 */
package br.com.midatec.afv.settings;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.midatec.afv.dashboard.CardItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public enum SharedPreferencesValues {

    /**
     * The only constant; its key names the stored dashboard card list.
     */
    GRAFICO("GRAFICO_1");

    /**
     * All constants share this one file name, so their keys must differ.
     */
    private static final String NAME_PREFERENCES = "SharedPreferences";
    private String mKey;

    SharedPreferencesValues(String key) {
        mKey = key;
    }

    private static SharedPreferences getPrivatePreferences(Context context) {
        return context.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Clears every key in the file, not only the calling constant's.
     */
    public static void removeAll(Context context) {
        final SharedPreferences sharedPreferences = getPrivatePreferences(context);
        sharedPreferences.edit().clear().apply();
    }

    public Boolean getBoolean(Context context) {
        final SharedPreferences sharedPreferences = getPrivatePreferences(context);
        // Returns false when the key has never been written.
        return sharedPreferences.getBoolean(mKey, false);
    }

    // O valor retornado é uma lista de CardItem.
    public List<CardItem> getCardItem(Context context) {
        final Gson gson = new Gson();
        final Type type = new TypeToken<List<CardItem>>() {}.getType();

        final SharedPreferences sharedPreferences = getPrivatePreferences(context);
        // If the key is absent, getString returns null and Gson.fromJson returns null for it, so
        // callers get null rather than an empty list.
        return gson.fromJson(sharedPreferences.getString(mKey, null), type);
    }

    public String getString(Context context) {
        final SharedPreferences sharedPreferences = getPrivatePreferences(context);
        // Returns an empty string when the key is absent.
        return sharedPreferences.getString(mKey, "");
    }

    public void putBoolean(boolean valor, Context context) {
        final SharedPreferences sharedPreferences = getPrivatePreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(mKey, valor).apply();

    }

    /**
     * Accepts a list of any element type, but getCardItem reads it back as CardItem, so only
     * CardItem lists survive a round trip there.
     */
    public void putObject(List<?> objetos, Context context) {
        final Gson gson = new Gson();
        final SharedPreferences sharedPreferences = getPrivatePreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Replaces any value stored under the key, including one written by putString or
        // putBoolean.
        editor.putString(mKey, gson.toJson((objetos))).apply();
    }

    public void putString(String valor, Context context) {
        final SharedPreferences sharedPreferences = getPrivatePreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(mKey, valor).apply();
    }

    public void remove(Context context) {
        final SharedPreferences sharedPreferences = getPrivatePreferences(context);
        // Removes only this constant's key and leaves the rest of the file alone.
        sharedPreferences.edit().remove(mKey).apply();
    }

}
