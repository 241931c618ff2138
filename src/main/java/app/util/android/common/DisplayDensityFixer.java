/*
 * Copies the system display's horizontal dpi into the system and app DisplayMetrics, and into each
 * DisplayMetrics held in a field of the system Resources object or its superclasses. The first run
 * finds those fields by reflection and caches them in AppContext.metricsFields. Later runs only
 * walk the cached list.
 */
package app.util.android.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import core.app.context.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class DisplayDensityFixer implements Runnable {

   @Override
   public void run() {
      Resources sysRes = Resources.getSystem();
      float xdpi = Resources.getSystem().getDisplayMetrics().xdpi;
      DisplayMetrics metrics = sysRes.getDisplayMetrics();
      metrics.xdpi = xdpi;
      AppContext.getAppContext().getResources().getDisplayMetrics().xdpi = xdpi;
      List<Field> cachedFields = AppContext.metricsFields;
      // A null cache marks the first run; the list is created before scanning, so every later run
      // takes the cached path.
      if(cachedFields == null) {
         AppContext.metricsFields = new ArrayList<>();

         // collect every DisplayMetrics field of the Resources class hierarchy
         Class cl = sysRes.getClass();
         do {
            Field[] fields = cl.getDeclaredFields();
            if(fields == null || fields.length <= 0) {
               return;
            }

            int fLen = fields.length;
            for(int i = 0; i < fLen; ++i) {
               Field field = fields[i];
               // Fields typed as a supertype of DisplayMetrics, such as Object, also pass this
               // test; the cast inside the try rejects values of other types and leaves dm null.
               if(field.getType().isAssignableFrom(DisplayMetrics.class)) {
                  field.setAccessible(true);
                  DisplayMetrics dm = null;

                  try {
                     dm = (DisplayMetrics)field.get(sysRes);
                  } catch (Exception e) {
                  }

                  if(dm != null) {
                     AppContext.metricsFields.add(field);
                     dm.xdpi = xdpi;
                  }
               }
            }

            cl = cl.getSuperclass();
         } while(cl != null);
      } else {
         for(Field cachedField : cachedFields) {
            try {
               DisplayMetrics cachedMetrics = (DisplayMetrics)cachedField.get(sysRes);
               if(cachedMetrics != null) {
                  cachedMetrics.xdpi = xdpi;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }
}
