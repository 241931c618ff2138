/*
 * Wraps an app SharedPreferences file that is opened by name and mode.
 */
package app.util.android.common;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import core.app.context.AppContext;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"ApplySharedPref"})
public final class PrefsStore {

   public SharedPreferences prefs;
   // Shared registry of stores, keyed by string.
   public static final Map<String, PrefsStore> instances = new HashMap<>();

   public PrefsStore(String prefname, int mode) {
      this.prefs = AppContext.getAppContext().getSharedPreferences(prefname, mode);
   }
}
