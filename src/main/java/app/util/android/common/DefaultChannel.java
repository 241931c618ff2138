/*
 * Builds one shared notification channel at default importance, using the app's package name as
 * both its id and its name.
 */
package app.util.android.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import core.app.context.AppContext;

public class DefaultChannel {

   public static final DefaultChannel defaultChannel = new DefaultChannel(AppContext.getAppContext().getPackageName(),
           AppContext.getAppContext().getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);

   public NotificationChannel channel;

   public DefaultChannel(String channelId, CharSequence name, int importance) {
      // NotificationChannel exists only from API 26 (O), so on older releases channel stays null
      // and callers must check it before use.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         this.channel = new NotificationChannel(channelId, name, importance);
      }

   }
}
