/*
 * Holds the feedback screen's root layout, its title bar and its web view, all fixed when the
 * binding is built.
 */
package app.ui.core.binding;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.renvonia.ikok.widget.TitleBar;

/**
 * The views of feedback_activity.
 */
public class FeedbackActivityBinding {
    public final LinearLayout rootView;
    public final TitleBar titleBar;
    public final WebView webView;

    public FeedbackActivityBinding(LinearLayout rootView, TitleBar titleBar, WebView webView) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.webView = webView;
    }
}
