/*
 * Click listener that drops repeated clicks and otherwise finishes the Activity behind its title
 * bar. With throttleEnabled set, one static gate is shared by every instance and is reopened by a
 * delayed runnable. Without it, each view is blocked for intervalMillis through the shared
 * ClickRecords map.
 */
package app.util.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.renvonia.ikok.widget.TitleBar;

import java.util.Iterator;
import java.util.Map;

public abstract class ThrottledClickListener implements View.OnClickListener {
   public boolean throttleEnabled = true;
   public long intervalMillis = 1000L;
   public static boolean clickEnabled = true;
   /**
    * Every listener posts this one static runnable, so the gate reopens once the interval has
    * passed.
    */
   public static final Runnable reenableRunnable = new Runnable() {
      @Override
      public void run() {
         clickEnabled = true;
      }
   };

   @Override
   public final void onClick(View v) {
      if(this.throttleEnabled) {
         // a single click is allowed across all listeners until the interval has passed
         if(!clickEnabled) {
            return;
         }

         clickEnabled = false;
         v.postDelayed(reenableRunnable, this.intervalMillis);
      } else {
         // per-view throttling keyed by the view's hash code
         String key = String.valueOf(v.hashCode());
         if(TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("The key is null.");
         }
         if(intervalMillis < 0L) {
            throw new IllegalArgumentException("The duration is less than 0.");
         }
         long now = SystemClock.elapsedRealtime();
         Map<String, Long> records = ClickRecords.recentClicks;
         // Once the map holds 64 keys, expired entries are pruned; with now=5000, an entry blocked
         // until 4000 is removed and one blocked until 5500 is kept.
         if(records.size() >= 64) {
            Iterator<Map.Entry<String, Long>> iterator = records.entrySet().iterator();
            while(iterator.hasNext()) {
               if(now >= iterator.next().getValue()) {
                  iterator.remove();
               }
            }
         }
         boolean canClick = false;
         Long blockedUntil = records.get(key);
         if(blockedUntil == null || now >= blockedUntil) {
            // Stores when the block ends; for example, now=5000 with interval 1000 gives 6000.
            records.put(key, now + intervalMillis);
            canClick = true;
         }
         if(!canClick) {
            return;
         }
      }

      // The listener is cast to TitleBar.BackClickListener to reach its title bar's context, and a
      // context that is not an Activity finishes nothing.
      Context context = ((TitleBar.BackClickListener) this).getTitleBar().context;
      if(!(context instanceof Activity)) {
         return;
      }
      ((Activity) context).finish();
   }
}
