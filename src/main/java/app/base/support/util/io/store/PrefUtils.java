package app.base.support.util.io.store;

import android.content.SharedPreferences;

/**
 * The SDK's key-value store. SdkLib.init sets sharedPreferences before anything reads it.
 */
public class PrefUtils {

    public static SharedPreferences sharedPreferences;

    public static String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }
}
