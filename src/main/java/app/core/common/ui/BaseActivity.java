package app.core.common.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's screens: each builds its views in initViews, called from onCreate.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public abstract void initViews();
}
