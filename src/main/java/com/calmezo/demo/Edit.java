/*
 * A View that shows a picture decoded from a file path, centered horizontally at the top, and
 * keeps strokes in a transparent overlay the size of that picture. setUrl decodes the file scaled
 * down toward the given view size, or falls back to the app icon, and builds the overlay. Touches
 * are shifted into picture coordinates by the centering offset. The overlay is therefore drawn at
 * that same offset on screen and at (0, 0) when saveBitmap merges it into the picture. cleanPaint
 * and changeColor choose the tool, size and color.
 */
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

public class Edit extends View {
    private Paint penPaint  = new Paint();
    private Paint eraserPaint  = new Paint();

    private boolean isCleaning = false;

    private Path penPath = new Path();
    private Path eraserPath = new Path();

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
     * viewWidth and viewHeight divide the image size, so they must be non-zero. viewWidth is also
     * the span the image is centered in.
     */
    public void setUrl(String url, int viewWidth, int viewHeight) {
        width = viewWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);

        // Integer division picks the larger shrink factor. A 4000x3000 file for a 1080x1920 view
        // gives 3 against 1, so 3. A file smaller than the view gives 0, which decodes at full
        // size.
        options.inSampleSize = (options.outWidth / viewWidth > options.outHeight / viewHeight) ?
                (options.outWidth / viewWidth):(options.outHeight / viewHeight);

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap decoded = null;

        try {
            decoded = BitmapFactory.decodeFile(url, options);
        }

        catch (OutOfMemoryError e) {}

        if (decoded == null) {
            mainBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
        }

        else {
            // The mutable copy lets saveBitmap draw into the picture, and the decoded original is
            // then freed.
            mainBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
            decoded.recycle();
        }

        mainWidth = mainBitmap.getWidth();
        int mainHeight = mainBitmap.getHeight();

        drawBitmap = Bitmap.createBitmap(mainWidth, mainHeight, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBitmap);
        drawCanvas.drawColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This runs on every measure pass, so pen width goes back to 10 and color to black,
        // replacing any choice made before.
        penPaint.setColor(Color.BLACK);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(10);

        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setColor(Color.BLACK);
        eraserPaint.setStrokeWidth(40f);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The left offset centers the image; width 1080 and mainWidth 800 give 140. The overlay
        // uses the same offset, and onTouchEvent takes it off the touch.
        canvas.drawBitmap(mainBitmap, width / 2 - mainWidth / 2, 0, null);

        if (isCleaning) {
            drawCanvas.drawPath(eraserPath, eraserPaint);
        }
        else {
            drawCanvas.drawPath(penPath, penPaint);
        }
        canvas.drawBitmap(drawBitmap, width / 2 - mainWidth / 2, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Subtracting the centering offset puts x in picture coordinates, so a touch at x 500 with
        // offset 140 lands at 360. y needs no shift because the picture sits at the top.
        int x = (int)event.getX() - (width / 2 - mainWidth / 2);
        int y = (int)event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                if (isCleaning) {
                    // The path is never reset here, so each press adds a contour to the same path
                    // and the whole path is painted again on each frame. Only cleanPaint and
                    // changeColor start a new path.
                    eraserPath.moveTo(lastX, lastY);
                }
                else {
                    penPath.moveTo(lastX, lastY);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(x - lastX);
                int dy = Math.abs(y - lastY);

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
        return true;
    }

    /**
     * Strokes were recorded in picture coordinates, so the overlay merges at (0, 0). The returned
     * bitmap is mainBitmap itself, now changed.
     */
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
     * model 0 picks the pen, with sizeType 1, 2 or 3 giving width 10, 20 or 30. model 1 picks the
     * eraser, with sizeType 1 or 2 giving 40 or 70. Other sizeType values keep the current width,
     * and other models change nothing. The chosen tool's path is replaced, so the next stroke
     * starts fresh.
     */
    public void cleanPaint(int model, int sizeType) {
        switch (model) {
            case 0:
                isCleaning = false;
                penPath = new Path();
                switch (sizeType) {
                    case 1:
                        penPaint.setStrokeWidth(10);
                        break;
                    case 2:
                        penPaint.setStrokeWidth(20);
                        break;
                    case 3:
                        penPaint.setStrokeWidth(30);
                        break;
                }
                break;

            case 1:
                isCleaning = true;
                eraserPath = new Path();
                switch (sizeType) {
                    case 1:
                        eraserPaint.setStrokeWidth(40);
                        break;
                    case 2:
                        eraserPaint.setStrokeWidth(70);
                        break;
                }
                break;
        }

    }

    /**
     * Switches to the pen with a fresh path: 1 is black, 2 red and 3 blue, which is the reverse of
     * DrawImg's order for blue and red. Any other value keeps the current color.
     */
    public void changeColor(int color) {
        penPath = new Path();
        isCleaning = false;

        switch (color) {
            case 1:
                penPaint.setColor(Color.BLACK);
                break;
            case 2:
                penPaint.setColor(Color.RED);
                break;
            case 3:
                penPaint.setColor(Color.BLUE);
                break;
        }
    }
}
