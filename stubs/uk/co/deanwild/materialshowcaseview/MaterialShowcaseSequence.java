/*
 * Stand-in for MaterialShowcaseView, which no registry serves: shows each item's text in turn in
 * a dialog, each closed by its dismiss text, once per sequence id (remembered in
 * the app's preferences).
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each item as a plain dialog instead of the real library's overlay that highlights a view.
 */
public class MaterialShowcaseSequence {
    private static final String PREFERENCES = "material_showcase";
    private final Activity activity;
    private final String id;
    private final List<String[]> items = new ArrayList<String[]>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    /**
     * The target view is ignored here, while the real library draws its showcase around it.
     */
    public MaterialShowcaseSequence addSequenceItem(View target, String content,
                                                    String dismissText) {
        items.add(new String[]{content, dismissText});
        return this;
    }

    public void start() {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, 0);
        if (preferences.getBoolean(id, false) || items.isEmpty())
            return;
        preferences.edit().putBoolean(id, true).apply();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                show(0);
            }
        }, config.delay);
    }

    private void show(final int index) {
        if (index == items.size() || activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setMessage(items.get(index)[0])
                .setCancelable(false)
                .setPositiveButton(items.get(index)[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        show(index + 1);
                    }
                })
                .show();
    }
}
