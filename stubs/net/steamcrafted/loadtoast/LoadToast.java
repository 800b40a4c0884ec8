/*
 * Stand-in for LoadToast, which no registry serves: a label on top of the activity's window that
 * says what is going on, then a short success or error sign before it goes.
 */
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A plain text label at the window's top, without the real LoadToast's spinner or animation;
 * success and error show a sign and remove it 800 ms later.
 */
public class LoadToast {
    private static final int SHOWN_AFTER_END = 800;
    private final TextView label;
    private final ViewGroup window;

    public LoadToast(Context context) {
        window = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        label = new TextView(context);
        label.setBackgroundColor(0xEE343434);
        label.setTextColor(0xFFFFFFFF);
        label.setPadding(32, 16, 32, 16);
    }

    public LoadToast setText(String text) {
        label.setText(text);
        return this;
    }

    public LoadToast setTranslationY(int pixels) {
        label.setTranslationY(pixels);
        return this;
    }

    public LoadToast show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.addView(label, params);
        return this;
    }

    public void success() {
        end("✓", 0xEE27AE60);
    }

    public void error() {
        end("✗", 0xEEC0392B);
    }

    private void end(String sign, int color) {
        label.setText(sign);
        label.setBackgroundColor(color);
        label.postDelayed(new Runnable() {
            @Override
            public void run() {
                window.removeView(label);
            }
        }, SHOWN_AFTER_END);
    }
}
