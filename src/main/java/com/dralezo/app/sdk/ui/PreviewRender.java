/*
 * Runs a render loop on its own thread that pulls bitmaps from an AngleSensorBase and draws each
 * new one onto the holder of a MySurfaceView, rotated, scaled and optionally mirrored. Each drawn
 * bitmap is then handed to a MediaEncoder or recycled. The SurfaceHolder callbacks update
 * isSurfaceReady and the view size that the loop reads. surfaceView and frameSource must be set
 * before start, and the loop runs until isStopped is set.
 */
package com.dralezo.app.sdk.ui;

import app.sdk.core.impl.base.sensor.AngleSensorBase;
import app.sdk.core.impl.base.media.MediaEncoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.view.SurfaceHolder;

import androidx.annotation.Keep;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

public class PreviewRender extends Thread implements SurfaceHolder.Callback {
    public MySurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public  MediaEncoder frameSink;
    public AngleSensorBase frameSource;
    public boolean isRotated180 = false;
    public boolean isMirrored =false;
    public boolean isCycleRender = false;
    /**
     * Copied from cycleScaleTarget at each circle-mode draw; it multiplies the circle size when
     * the frame is scaled.
     */
    public float cycleScale = 1.0f;
    public float cycleScaleTarget = 1.0f;
    public volatile boolean isStopped = false;
    /**
     * Last accepted gyroscope angle. It is replaced only when a reading differs by more than 0.5,
     * so small jitter does not turn the picture.
     */
    public volatile float currentAngle = 0f;
    @Keep
    public float initAdjustAngle = 90f;//初始角度调整

    public long lastFrameTime = 0;//上一帧的时间

    public boolean isEnabled = true;//此view是否可用
    public boolean isSurfaceReady=false;
    public boolean isPaused = false;
    public int viewWidth = 0;
    public int viewHeight = 0;

    public PreviewRender(String name){
        super(name);
    }

    @Override
    public void run() {
        Matrix mt = new Matrix();
        while (!isStopped) {
            // Besides surfaceCreated, a nonzero view width also marks the surface ready; the width
            // is polled on each pass until then.
            if(!isSurfaceReady){
                viewWidth = surfaceView.getWidth();
                if(viewWidth>0) {//只要有值，表示surfaceView创建了
                    viewHeight = surfaceView.getHeight();
                    isSurfaceReady = true;
                    VLog.v("RenderThread", "surface update,width:" + viewWidth + ",heigh:" + viewHeight);
                }
            }

            // While disabled, paused or without a surface, the loop sleeps 200 between checks
            // instead of drawing.
            if (!isEnabled||isPaused ||!isSurfaceReady) {
                VLog.v("RenderThread", "surface view is invalid.");
                VThreadUtil.sleep(200);
                continue;
            }

            try {
                Bitmap bt = frameSource.getBitmap();
                if(bt==null||bt.isRecycled()){
                    VThreadUtil.sleep(20);
                    continue;
                }
                //应不应该从这里再过滤一次
                long frameTimestamp = frameSource.lastUpdateTime;
                //frameTimestamp与lastFrameTime可能为表示时间在变小
                long diff = lastFrameTime-frameTimestamp;
                // If the stored timestamp is more than 200 ahead of the new frame's, lastFrameTime
                // is cleared, so the next frame counts as new. A smaller step back leaves the
                // frame skipped as old.
                if(diff>200){//时间戳回退超过200则重置
                    lastFrameTime = 0;//首帧
                }
                //只处理更新的帧
                if(frameTimestamp>lastFrameTime) {
                    float newAngle = frameSource.getAngle();
                    //陀螺仪角度优化，旋转角过小发生的抖动
                    if ((newAngle - currentAngle) > 0.5 || (newAngle - currentAngle) < -0.5) {
                        currentAngle = newAngle;
                    }
                    lastFrameTime = frameTimestamp;
                    // The matrix is rebuilt for each frame. The translation centers the bitmap
                    // using integer halves, then rotation, scaling and mirroring all pivot on the
                    // view center. Example: a 640x480 bitmap in a 1080x1920 view is moved by
                    // (220,720).
                    mt.reset();
                        int pwidthSize = viewWidth;
                        int pheighSize = viewHeight;
                        //居中
                        mt.postTranslate(pwidthSize / 2 - bt.getWidth() / 2, pheighSize / 2 - bt.getHeight() / 2);
                        if (surfaceHolder != null) {
                        if (!isCycleRender) {
                            //旋转
                            Canvas c;
                            // lockHardwareCanvas exists only from API 26, so older systems use the
                            // software canvas. A null canvas skips drawing for this frame.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                             c = surfaceHolder.lockHardwareCanvas();
                            }else{
                             c = surfaceHolder.lockCanvas();
                            }
                            if (c != null) {
                                // Only the fixed adjustment angle applies here; the gyroscope
                                // angle is used in circle mode alone.
                                float angleTarget = initAdjustAngle;
                                if (isRotated180) {
                                    angleTarget += 180;
                                }
                                mt.postRotate(angleTarget, pwidthSize / 2, pheighSize / 2);
                                float fillScale;
                                // When the adjustment angle is a multiple of 180, the bitmap keeps
                                // its axes; otherwise its width and height swap. The larger ratio
                                // makes the frame cover the view, so the overflow is cropped.
                                // Example: a 640x480 bitmap in a 1080x1920 view at angle 90 gives
                                // max(1080/480, 1920/640) = 3.
                                if ( (initAdjustAngle%180==0)) {  //未旋转
                                    //拉伸画面
                                    fillScale = Math.max(pwidthSize * 1f / bt.getWidth(), pheighSize * 1f / bt.getHeight());
                                } else {
                                    fillScale = Math.max(pwidthSize * 1f / bt.getHeight(), pheighSize * 1f / bt.getWidth());
                                }
                                    mt.postScale(fillScale, fillScale, pwidthSize / 2, pheighSize / 2);

                                // The flip comes after rotation and scaling, so it mirrors
                                // horizontally in view coordinates.
                                if (isMirrored) {
                                    mt.postScale(-1, 1, pwidthSize / 2, pheighSize / 2);
                                }
                                c.drawBitmap(bt, mt, null);
                                surfaceHolder.unlockCanvasAndPost(c);
                            }
                        } else {
                            Canvas c;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                c = surfaceHolder.lockHardwareCanvas();
                            }else{
                                c = surfaceHolder.lockCanvas();
                            }
                            if (c != null) {
                                cycleScale = cycleScaleTarget;
                                float angleTarget = currentAngle + initAdjustAngle;
                                if (isRotated180) {
                                    angleTarget += 180;
                                }

                                mt.postRotate(angleTarget, pwidthSize / 2, pheighSize / 2);
                                // The shorter bitmap side is scaled to the circle diameter times
                                // cycleScale. Example: cycleSize 600, cycleScale 1 and a 640x480
                                // bitmap give 600/480 = 1.25.
                                float scale = surfaceView.getCycleSize()*cycleScale / Math.min(bt.getHeight(), bt.getWidth());

                                mt.postScale(scale, scale, pwidthSize / 2, pheighSize / 2);

                                if (isMirrored) {
                                    mt.postScale(-1, 1, pwidthSize / 2, pheighSize / 2);
                                }
                                c.drawBitmap(bt, mt, null);
                                surfaceHolder.unlockCanvasAndPost(c);
                            }
                        }
                        }
                    // The bitmap goes to the encoder's handler as message 6, with nanoTime split
                    // into high and low 32-bit halves in arg1 and arg2. Otherwise the loop
                    // recycles it itself, so each bitmap taken here is either passed on or
                    // recycled. The running check is made while holding readyLock.
                    if(frameSink!=null&&frameSink.ready){
                        synchronized (frameSink.readyLock) {
                            if (frameSink.running) {
                                long time = System.nanoTime();
                                frameSink.handler.sendMessage(frameSink.handler.obtainMessage(6, (int) (time >> 32),
                                        (int) time, bt));
                            } else {
                                bt.recycle();
                            }
                        }
                               }else{
                        bt.recycle();
                               }
                }else{
                    // No newer frame yet, so the loop sleeps 20 before polling the source again.
                    VThreadUtil.sleep(20);
                }
            } catch (Exception e) {
                // Any exception is logged, and the loop goes on with its next pass.
                VLog.e("RenderThread",e);
            }
        }
        VLog.v("RenderThread", "refresh frame thread exit...");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size reported by the holder replaces the polled view size used for centering and
        // scaling.
        viewWidth = width;
        viewHeight = height;
        VLog.v("RenderThread","surfaceChanged,width:"+width+",height:"+height);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        VLog.v("RenderThread","surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing this flag stops drawing and makes run poll the view width again before it
        // resumes.
        isSurfaceReady = false;
        VLog.v("RenderThread","surfaceDestroyed");
    }

}
