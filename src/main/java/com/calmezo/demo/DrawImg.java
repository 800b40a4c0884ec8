package com.calmezo.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that keeps strokes in a transparent overlay bitmap the size of the view and draws it
 * over the image. saveBitmap merges the overlay into a copy of the image.
 */
public class DrawImg extends ImageView{

    private boolean canDraw = true;
    private Paint paint1  = new Paint();
    private Paint paint2  = new Paint();

    private boolean isCleaning = false;

    private Path path1 = new Path();
    private Path path2 = new Path();

    private int lastX;
    private int lastY;

    private int xPoint;
    private int yPoint;

    private Bitmap mainBitmap;
    private Bitmap drawBitmap;
    private Canvas drawCanvas;

    public DrawImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawImg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawImg(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the current mode's path is rasterized into the overlay. Strokes already drawn stay
        // in the bitmap after the path is reset or the mode changes.
        if (isCleaning) {
            drawCanvas.drawPath(path2, paint2);
        }
        else {
            drawCanvas.drawPath(path1, paint1);
        }
        // Drawn after super.onDraw so the overlay sits above the image.
        canvas.drawBitmap(drawBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        paint1.setColor(Color.BLACK);
        paint1.setAntiAlias(true);
        paint1.setDither(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeJoin(Paint.Join.ROUND);
        paint1.setStrokeCap(Paint.Cap.ROUND);
        paint1.setStrokeWidth(8);

        paint2.setAntiAlias(true);
        paint2.setDither(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setColor(0xff000000);
        paint2.setStrokeWidth(40f);
        // DST_OUT removes overlay alpha wherever the stroke has alpha. This erases pen strokes but
        // never the image beneath, and the color matters only for its full alpha.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        xPoint = getMeasuredWidth();
        yPoint = getMeasuredHeight();

        // Recreated only when the measured size changes, so a new measure pass keeps the strokes.
        // A zero measured size makes createBitmap throw.
        if (drawBitmap != null && drawBitmap.getWidth() == xPoint && drawBitmap.getHeight() == yPoint)
            return;
        if (drawBitmap != null)
            drawBitmap.recycle();
        drawBitmap = Bitmap.createBitmap(xPoint, yPoint, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBitmap);
        drawCanvas.drawColor(Color.TRANSPARENT);
    }

    public void GetBitmap(Bitmap bitmap) {
        // A mutable copy, so saveBitmap can draw into it without changing the bitmap the view
        // shows.
        mainBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap saveBitmap() {
        Canvas mainCanvas = new Canvas(mainBitmap);
        // Centers the view-sized overlay on the image. For example, a 1000x1500 image in a
        // 1080x1920 view gives an offset of (-40, -210).
        mainCanvas.drawBitmap(
                drawBitmap,
                mainBitmap.getWidth() / 2 - xPoint / 2,
                mainBitmap.getHeight() / 2 - yPoint / 2,
                null);
        return mainBitmap;
    }

    /**
     * Both bitmaps are unusable afterwards, so call this only once drawing has ended.
     */
    public void recycleBitmap() {
        mainBitmap.recycle();
        drawBitmap.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                if (isCleaning) {
                    path2.reset();
                    path2.moveTo(lastX, lastY);
                }
                else {
                    path1.reset();
                    path1.moveTo(lastX, lastY);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(x - lastX);
                int dy = Math.abs(y - lastY);

                // Coordinates are truncated to ints, so moves within the same pixel add no
                // segment.
                if (dx >= 1 || dy >= 1) {
                    if (isCleaning) {
                        path2.lineTo(x, y);
                    }
                    else {
                        path1.lineTo(x, y);
                    }
                }

                lastX = x;
                lastY = y;

                break;

            default:
                break;

        }

        invalidate();
        // Returning false on ACTION_DOWN stops the rest of that gesture from reaching this view.
        // finishDraw(false) relies on this to block new strokes.
        return canDraw;
    }

    public void finishDraw(boolean _boolean) {
        canDraw = _boolean;
    }

    /**
     * model 0 picks the pen, with mColor 1 black, 2 blue, 3 red; any other mColor keeps the
     * current color. model 1 picks the eraser and ignores mColor. Other models change nothing.
     */
    public void cleanPaint(int model, int mColor) {
        switch (model) {
            case 0://笔
                isCleaning = false;
                switch (mColor) {
                    case 1:
                        paint1.setColor(Color.BLACK);
                        break;
                    case 2:
                        paint1.setColor(Color.BLUE);
                        break;
                    case 3:
                        paint1.setColor(0xffff0000);
                        break;
                }
                break;
            case 1://橡皮
                isCleaning = true;
                paint2.setStrokeWidth(40);
                break;
        }
    }
}
