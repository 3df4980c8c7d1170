/*
 * Finds every launcher activity of the app's own package, starts each one on one AppHost, and
 * prints a text summary of its screen. Each summary gives the action bar title and subtitle, the
 * numbered rows with title and description, the visible transport buttons by content description,
 * the current and total time, and both indicator images by name. It asserts nothing; a screen that
 * is not a SherlockListActivity, or rows that are not AudioItems, make it fail with a cast error.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start example (README): launches each launcher activity of the manifest under Robolectric
 * and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(host.app.getPackageName());
        // Only activities with the MAIN action and LAUNCHER category in this package are returned.
        List<ResolveInfo> launchers = host.app.getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo launcher : launchers) {
            // The class named in the manifest must be an Activity, or asSubclass throws
            // ClassCastException.
            Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name)
                    .asSubclass(Activity.class);
            SherlockListActivity activity = (SherlockListActivity) host.launch(screen).get();
            StringBuilder out = new StringBuilder();
            out.append("== ").append(activity.getSupportActionBar().getTitle())
                    .append(" — ").append(activity.getSupportActionBar().getSubtitle()).append('\n');
            ListAdapter rows = activity.getListAdapter();
            // A screen with no adapter prints no rows.
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                AudioItem item = (AudioItem) rows.getItem(i);
                out.append("  ").append(i + 1).append(". ").append(item.getTitle())
                        .append(" — ").append(item.getDescription()).append('\n');
            }
            out.append("  controls:");
            for (int id : new int[] {R.id.prev, R.id.play, R.id.pause, R.id.next}) {
                View button = activity.findViewById(id);
                // Only visible buttons are printed, so the line shows play or pause according to
                // the playback state.
                if (button.getVisibility() == View.VISIBLE) {
                    out.append(" [").append(button.getContentDescription()).append(']');
                }
            }
            out.append("  time ").append(((TextView) activity.findViewById(R.id.time_current)).getText())
                    .append(" / ").append(((TextView) activity.findViewById(R.id.time_total)).getText());
            // The indicators by the image each shows, e.g. ic_indicator_repeat_one as "repeat one".
            for (int id : new int[] {R.id.indicator_shuffle, R.id.indicator_repeat}) {
                ImageView indicator = (ImageView) activity.findViewById(id);
                // The name comes from the resource id the drawable was created from, so each
                // indicator's image must come from a resource.
                String image = activity.getResources().getResourceEntryName(
                        shadowOf(indicator.getDrawable()).getCreatedFromResId());
                out.append("  ").append(image.replace("ic_indicator_", "").replace('_', ' '));
            }
            out.append('\n');
            System.out.print(out);
        }
    }
}
