/*
 * Shared thread-safe map from string keys to Gson instances for reuse.
 */
package app.util.android.common;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GsonCache {

   public static final Map<String, Gson> gsons = new ConcurrentHashMap<>();
}
