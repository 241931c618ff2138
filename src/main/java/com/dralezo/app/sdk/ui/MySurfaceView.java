/*
 * A SurfaceView that clips its drawing either to a rounded rectangle or to a centered circle.
 * onMeasure records the measured size, installs an outline with corner radius radius, and defaults
 * cycleSize to the width. When circle mode is on, draw turns outline clipping off and clips the
 * canvas to a circle of diameter cycleSize, centered in that measured size. setCycleSize only
 * flags the change; the path is rebuilt on the next draw.
 */
package com.dralezo.app.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.dalterex.libs.comnutils.utils.VLog;

public class MySurfaceView extends SurfaceView{
    public  static  final String TAG = "MySurfaceView";

    public int cycleSize = 0;//内容为正方形的尺寸，默认为视图宽度
    public boolean isEnableCycle = false;
    public Path path;
    public boolean isCycleSizeChanged = false;
    public int widthSize;
    public int heighSize;
    public int radius = 0;

    public MySurfaceView(Context context) {
        super(context);
        initView();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void draw(Canvas canvas) {
        if(isEnableCycle){
            ///圆形
            setClipToOutline(false);
            // The path is built on the first circle-mode draw, so it relies on onMeasure having
            // already set widthSize and heighSize. Example: a 600x800 view with cycleSize 0 gets
            // cycleSize 600, so the circle is centered at (300,400) with radius 300.
            if(path == null){
                path = new Path();
                path.addCircle(widthSize/2,heighSize/2,cycleSize/2, Path.Direction.CW);
            }
            // Without this rebuild, a new cycleSize would not take effect, because the path is
            // otherwise created only once.
            if(isCycleSizeChanged){
                isCycleSizeChanged = false;
                path.reset();
                path.addCircle(widthSize/2,heighSize/2,cycleSize/2, Path.Direction.CW);
            VLog.v(TAG,"cycleSize:"+ cycleSize+",widthSize:"+widthSize+",heightSize:"+heighSize) ;

            }
            canvas.clipPath(path);
        }

        super.draw(canvas);
        VLog.v(TAG,"draw,widthSize:"+widthSize+",heighSize:"+heighSize+"，isEnableCycle："+isEnableCycle);
    }

    public int getCycleSize() {
       return cycleSize;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heighSize = MeasureSpec.getSize(heightMeasureSpec);

        // The provider reads the radius field each time the outline is requested, so setRadius
        // only has to invalidate the outline for a new value to apply.
        setOutlineProvider(new ViewOutlineProvider() {
           @Override
           public void getOutline(View view, Outline outline) {
               outline.setRoundRect(new Rect(0,0,view.getMeasuredWidth(),view.getMeasuredHeight()),
                       radius);
           }
       });
       setClipToOutline(true);

        // Only a cycleSize still at 0 is defaulted, so a size set earlier through setCycleSize
        // survives later measures.
        if(cycleSize==0){
            cycleSize = widthSize;
        }
    }

    public void setCycleSize(int cycleSize) {
        isCycleSizeChanged=true;
        this.cycleSize = cycleSize;
    }

    public void setEnableCycle(boolean enableCycle) {
        VLog.v(TAG,"setEnableCycle:"+enableCycle);
        isEnableCycle = enableCycle;
        // draw turns the outline clip off in circle mode, so leaving it turns the clip back on
        setClipToOutline(!enableCycle);
        invalidateOutline();
    }
    public void setRadius(int radius) {
        // This turns outline clipping on even in circle mode; the next circle-mode draw turns it
        // off again.
        setClipToOutline(true);
        this.radius=radius;
        invalidateOutline();
    }

}
