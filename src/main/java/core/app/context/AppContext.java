package core.app.context;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The application context, set by the Application when it is created.
 */
public class AppContext {

    public static Context appContext;

    /**
     * DisplayMetrics fields of the system Resources, found once by DisplayDensityFixer.
     */
    public static List<Field> metricsFields;

    public static Context getAppContext() {
        return appContext;
    }
}
