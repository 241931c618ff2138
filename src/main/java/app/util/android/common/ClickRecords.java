/*
 * Shared map of click keys to the elapsed-time instants that end their block.
 */
package app.util.android.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClickRecords {

   public static final Map<String, Long> recentClicks = new ConcurrentHashMap<>(64);
}
