/*
 * Stand-in for the badgecounter library (com.github.juanlabrador:badgecounter), which no registry
 * here serves: it shows a menu item's icon with a count on it.
 */
package com.github.juanlabrador.badgecounter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class BadgeCounter {

    public enum BadgeColor {
        DEEP_ORANGE(0xFFFF5722);

        private final int color;

        BadgeColor(int color) {
            this.color = color;
        }
    }

    /**
     * Shows the icon with the count in the colour as the item's action view; a tap on it is
     * handed to the activity's onOptionsItemSelected, as a tap on the plain item is.
     */
    public static void update(final Activity activity, final MenuItem menuItem, int iconRes, BadgeColor color, int count) {
        FrameLayout layout = new FrameLayout(activity);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        icon.setPadding(16, 16, 16, 16);
        layout.addView(icon);
        TextView badge = new TextView(activity);
        badge.setText(String.valueOf(count));
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(color.color);
        badge.setPadding(8, 0, 8, 0);
        layout.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onOptionsItemSelected(menuItem);
            }
        });
        menuItem.setActionView(layout);
    }

    /**
     * Shows the plain item, without a count.
     */
    public static void hide(MenuItem menuItem) {
        menuItem.setActionView(null);
    }
}
