/*
 * A title bar view that inflates its own layout into itself, checks its three children by id and
 * binds them. Both back views share one throttled click listener, the background is set to white,
 * and the title text comes from the TitleBar_title XML attribute, which setTitle can replace
 * later.
 */
package com.renvonia.ikok.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.renvonia.ikok.R;

import app.core.common.databinding.UiTitlebarBinding;

import app.util.android.common.ThrottledClickListener;

/**
 * 顶部标题栏
 */
public class TitleBar extends ConstraintLayout {


    /**
     * Set only when all three children are found; otherwise the constructor throws.
     */
    public UiTitlebarBinding binding;
    public Context context;
    /**
     * Field initializers run before the constructor body, so the listener exists when the back
     * views are wired.
     */
    public ThrottledClickListener clickListener = new BackClickListener();

    /**
     * Closes the screen the title bar is on.
     */
    public class BackClickListener extends ThrottledClickListener {
        /**
         * Gives the listener access to the enclosing title bar.
         */
        public TitleBar getTitleBar() {
            return TitleBar.this;
        }
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With this as the root, the layout's views become direct children, so findViewById on
        // this finds them.
        LayoutInflater.from(context).inflate(R.layout.ui_titlebar, this);
        // missingId tracks the view being checked, so the exception below names the first one
        // absent.
        int missingId = R.id.leftBackIv;
        ImageView leftBackIv = findViewById(R.id.leftBackIv);
        if (leftBackIv != null) {
            missingId = R.id.leftBackTv;
            TextView leftBackTv = findViewById(R.id.leftBackTv);
            if (leftBackTv != null) {
                missingId = R.id.titleTv;
                TextView titleTv = findViewById(R.id.titleTv);
                if (titleTv != null) {
                    binding = new UiTitlebarBinding(this, leftBackIv, leftBackTv, titleTv);

                    //点击事件
                    leftBackTv.setOnClickListener(clickListener);
                    binding.leftBackIv.setOnClickListener(clickListener);
                    //背景色
                    binding.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    //提取参数
                    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
                    // If the title attribute is not set, the title is null.
                    String title = array.getString(R.styleable.TitleBar_title);
                    // The TypedArray is recycled once the title is read, as the framework
                    // requires.
                    array.recycle();
                    binding.titleTv.setText(title);
                    return;
                }
            }
        }
        String resourceName = getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Replaces the title taken from the XML attribute; binding is always set here, because
     * construction throws otherwise.
     */
    public void setTitle(String title) {
        binding.titleTv.setText(title);
    }
}
