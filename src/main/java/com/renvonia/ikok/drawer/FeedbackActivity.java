/*
 * Shows a web page in a screen whose layout is inflated and bound by hand. It finds the title bar
 * and the web view, builds the binding from them, and then loads the "url" intent extra. If either
 * view is absent, it throws an exception naming that view.
 */
package com.renvonia.ikok.drawer;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.renvonia.ikok.R;
import com.renvonia.ikok.widget.TitleBar;

import app.core.common.ui.BaseActivity;
import app.ui.core.binding.FeedbackActivityBinding;

public class FeedbackActivity extends BaseActivity {
    public FeedbackActivityBinding binding;

    @Override
    public void initViews() {
        View root = getLayoutInflater().inflate(R.layout.feedback_activity, null, false);
        // id of the view currently being looked up, reported if it is missing
        int missingId = R.id.titleBar;
        TitleBar titleBar = root.findViewById(R.id.titleBar);
        if (titleBar != null) {
            missingId = R.id.webView;
            WebView webView = root.findViewById(R.id.webView);
            if (webView != null) {
                // Cast requires the layout's root element to be a LinearLayout.
                LinearLayout layout = (LinearLayout) root;
                binding = new FeedbackActivityBinding(layout, titleBar, webView);
                setContentView(layout);
                ImmersionBar.with(this)
                        .statusBarColor("#FFFFFF")
                        .autoDarkModeEnable(true)
                        .init();
                // The current time makes each load a distinct URL; a missing extra yields a string
                // starting with "null".
                String url = getIntent().getStringExtra("url") + "?_t=" + System.currentTimeMillis();
                binding.webView.getSettings().setJavaScriptEnabled(true);
                binding.webView.getSettings().setUseWideViewPort(true);
                binding.webView.loadUrl(url);
                return;
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
