/*
 * Holds four views fixed at construction: the TitleBar root that the layout is inflated into, its
 * back icon, its back label and the title text.
 */
package app.core.common.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import com.renvonia.ikok.widget.TitleBar;

/**
 * The views of ui_titlebar, inflated into a TitleBar.
 */
public class UiTitlebarBinding {
    public final TitleBar rootView;
    public final ImageView leftBackIv;
    public final TextView leftBackTv;
    public final TextView titleTv;

    public UiTitlebarBinding(TitleBar rootView, ImageView leftBackIv, TextView leftBackTv, TextView titleTv) {
        this.rootView = rootView;
        this.leftBackIv = leftBackIv;
        this.leftBackTv = leftBackTv;
        this.titleTv = titleTv;
    }
}
