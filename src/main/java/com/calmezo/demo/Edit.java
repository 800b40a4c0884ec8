package com.calmezo.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * View that draws a decoded file image, centered horizontally at the top, with a same-sized
 * overlay for pen and eraser strokes.
 */
public class Edit extends View {
    private Paint paint1  = new Paint();
    private Paint paint2  = new Paint();

    private boolean isCleaning = false;

    private Path path1 = new Path();
    private Path path2 = new Path();

    private int lastX;
    private int lastY;

    private int width;
    private int mainWidth;

    private Bitmap mainBitmap;
    private Bitmap drawBitmap;
    private Canvas drawCanvas;

    public Edit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Edit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Edit(Context context) {
        this(context, null);
    }

    /**
     * Must run before the first draw, because onDraw and saveBitmap use the bitmaps built here.
     * _width and _height divide the image size, so they must be non-zero. _width is also the span
     * the image is centered in.
     */
    public void setUrl(String url, int _width, int _height) {
        width = _width;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);

        // The larger integer ratio wins. For example, a 4000x3000 file at 1080x1920 gives max(3,
        // 1) = 3; values below 1 decode at full size.
        options.inSampleSize = (options.outWidth / _width > options.outHeight / _height) ?
                (options.outWidth / _width):(options.outHeight / _height);

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmapTest = null;

        try {
            bitmapTest = BitmapFactory.decodeFile(url, options);
        }

        catch (OutOfMemoryError e) {}

        // A failed or out-of-memory decode falls back to the app icon, so mainBitmap is never null
        // after this.
        if (bitmapTest == null) {
            mainBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
        }

        else {
            // copy gives a mutable ARGB_8888 bitmap that saveBitmap can draw into.
            mainBitmap = bitmapTest.copy(Bitmap.Config.ARGB_8888, true);
            bitmapTest.recycle();
        }

        mainWidth = mainBitmap.getWidth();
        int mainHeight = mainBitmap.getHeight();

        // The overlay matches the image size, so saveBitmap merges it at (0, 0).
        drawBitmap = Bitmap.createBitmap(mainWidth, mainHeight, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBitmap);
        drawCanvas.drawColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reapplied on every measure pass, so pen color and widths return to these defaults
        // whenever the view is measured again.
        paint1.setColor(Color.BLACK);
        paint1.setAntiAlias(true);
        paint1.setDither(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeJoin(Paint.Join.ROUND);
        paint1.setStrokeCap(Paint.Cap.ROUND);
        paint1.setStrokeWidth(10);

        paint2.setAntiAlias(true);
        paint2.setDither(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setColor(0xff000000);
        paint2.setStrokeWidth(40f);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The left offset centers the image; width 1080 and mainWidth 800 give 140. The overlay
        // uses the same offset, and onTouchEvent takes it off the touch.
        canvas.drawBitmap(mainBitmap, width / 2 - mainWidth / 2, 0, null);

        if (isCleaning) {
            drawCanvas.drawPath(path2, paint2);
        }
        else {
            drawCanvas.drawPath(path1, paint1);
        }
        canvas.drawBitmap(drawBitmap, width / 2 - mainWidth / 2, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int)event.getX() - (width / 2 - mainWidth / 2);
        int y = (int)event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // The path is not reset here. moveTo starts a new contour, and every contour is
                // redrawn each frame until cleanPaint or changeColor replaces the path.
                if (isCleaning) {
                    path2.moveTo(lastX, lastY);
                }
                else {
                    path1.moveTo(lastX, lastY);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(x - lastX);
                int dy = Math.abs(y - lastY);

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
        // Always consumes the event, so every gesture is delivered in full.
        return true;
    }

    public Bitmap saveBitmap() {
        Canvas mainCanvas = new Canvas(mainBitmap);
        mainCanvas.drawBitmap(drawBitmap, 0, 0, null);
        return mainBitmap;
    }

    public void recycleBitmap() {
        mainBitmap.recycle();
        drawBitmap.recycle();
    }

    /**
     * model 0 picks the pen, with sizeType 1, 2, 3 giving widths 10, 20, 30. model 1 picks the
     * eraser, with sizeType 1 or 2 giving 40 or 70. Any other sizeType keeps the width, but the
     * path is still replaced so earlier strokes are not redrawn with the new paint.
     */
    public void cleanPaint(int model, int sizeType) {
        switch (model) {
            case 0:
                isCleaning = false;
                path1 = new Path();
                switch (sizeType) {
                    case 1:
                        paint1.setStrokeWidth(10);
                        break;
                    case 2:
                        paint1.setStrokeWidth(20);
                        break;
                    case 3:
                        paint1.setStrokeWidth(30);
                        break;
                }
                break;

            case 1:
                isCleaning = true;
                path2 = new Path();
                switch (sizeType) {
                    case 1:
                        paint2.setStrokeWidth(40);
                        break;
                    case 2:
                        paint2.setStrokeWidth(70);
                        break;
                }
                break;
        }

    }

    /**
     * 1 is black, 2 red, 3 blue, unlike DrawImg.cleanPaint where 2 is blue and 3 is red. Replacing
     * the path keeps earlier strokes in their old color.
     */
    public void changeColor(int color) {
        path1 = new Path();
        isCleaning = false;

        switch (color) {
            case 1:
                paint1.setColor(Color.BLACK);
                break;
            case 2:
                paint1.setColor(0xffff0000);
                break;
            case 3:
                paint1.setColor(Color.BLUE);
                break;
        }
    }
}
