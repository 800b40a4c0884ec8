/*
 * An ImageView that lets the user draw over its image: touches build a pen or eraser path, and
 * onDraw paints the active path into a transparent overlay bitmap the size of the view, then shows
 * that overlay at the view's origin. The overlay is built in onMeasure, and saveBitmap needs
 * SetBitmap first because it merges the overlay into the copy kept there. cleanPaint switches
 * between pen and eraser, and finishDraw sets whether gestures are accepted.
 */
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

public class DrawImg extends ImageView{

    /**
     * Returned from onTouchEvent; once false, each ACTION_DOWN is still handled but refused, so
     * the rest of that gesture is not delivered here.
     */
    private boolean canDraw = true;
    private Paint penPaint  = new Paint();
    private Paint eraserPaint  = new Paint();

    private boolean isCleaning = false;

    private Path penPath = new Path();
    private Path eraserPath = new Path();

    private int lastX;
    private int lastY;

    private int viewWidth;
    private int viewHeight;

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

        // The path is painted into the overlay on every frame and the overlay is never cleared, so
        // each stroke stays in drawBitmap after its path is reset. The eraser's DST_OUT mode
        // removes overlay pixels only, and the ImageView's own image is left untouched.
        if (isCleaning) {
            drawCanvas.drawPath(eraserPath, eraserPaint);
        }
        else {
            drawCanvas.drawPath(penPath, penPaint);
        }
        canvas.drawBitmap(drawBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This runs on every measure pass, so it sets the pen back to black and width 8, replacing
        // a color picked earlier through cleanPaint.
        penPaint.setColor(Color.BLACK);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(8);

        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setColor(Color.BLACK);
        eraserPaint.setStrokeWidth(40f);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Recreated only when the measured size changes, so a new measure pass keeps the strokes.
        // A zero measured size makes createBitmap throw.
        if (drawBitmap != null && drawBitmap.getWidth() == viewWidth && drawBitmap.getHeight() == viewHeight)
            return;
        if (drawBitmap != null)
            drawBitmap.recycle();
        drawBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBitmap);
        drawCanvas.drawColor(Color.TRANSPARENT);
    }

    public void SetBitmap(Bitmap bitmap) {
        mainBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Draws the overlay centered over the copy from SetBitmap and returns that same copy, now
     * changed. A 1200x1600 image and a 1080x1920 view put the overlay at (60, -160), which crops
     * the overlay's top and bottom.
     */
    public Bitmap saveBitmap() {
        Canvas mainCanvas = new Canvas(mainBitmap);
        mainCanvas.drawBitmap(
                drawBitmap,
                mainBitmap.getWidth() / 2 - viewWidth / 2,
                mainBitmap.getHeight() / 2 - viewHeight / 2,
                null);
        return mainBitmap;
    }

    /**
     * Both bitmaps become unusable, so no draw or save may follow this call.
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
                    // Resetting here does not lose earlier strokes, because they already live in
                    // the overlay bitmap.
                    eraserPath.reset();
                    eraserPath.moveTo(lastX, lastY);
                }
                else {
                    penPath.reset();
                    penPath.moveTo(lastX, lastY);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(x - lastX);
                int dy = Math.abs(y - lastY);

                // x and y are whole pixels, so this holds for any move to a new pixel and skips
                // only events at the last point.
                if (dx >= 1 || dy >= 1) {
                    if (isCleaning) {
                        eraserPath.lineTo(x, y);
                    }
                    else {
                        penPath.lineTo(x, y);
                    }
                }

                lastX = x;
                lastY = y;

                break;

            default:
                break;

        }

        invalidate();
        return canDraw;
    }

    public void finishDraw(boolean enabled) {
        canDraw = enabled;
    }

    /**
     * model 0 picks the pen, with color 1 black, 2 blue, 3 red; any other color keeps the
     * current color. model 1 picks the eraser and ignores color. Other models change nothing.
     */
    public void cleanPaint(int model, int color) {
        switch (model) {
            case 0://笔
                isCleaning = false;
                switch (color) {
                    case 1:
                        penPaint.setColor(Color.BLACK);
                        break;
                    case 2:
                        penPaint.setColor(Color.BLUE);
                        break;
                    case 3:
                        penPaint.setColor(Color.RED);
                        break;
                }
                break;
            case 1://橡皮
                isCleaning = true;
                eraserPaint.setStrokeWidth(40);
                break;
        }
    }
}
