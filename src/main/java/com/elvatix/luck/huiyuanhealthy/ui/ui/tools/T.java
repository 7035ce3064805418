/*
 * Shows short toasts: a plain text one, and a centred custom one built in code, with an icon above
 * white text on a rounded, semi-transparent dark background.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class T {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** a toast with an icon above the text */
    public static void showTips(int iconRes, String msg, Context context) {
        // Padding is 16dp converted to pixels; on a density-2 screen that is 32px, which gives a
        // 16px corner radius (pad / 2) and a 16px gap above the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(pad / 2);
        layout.setBackgroundDrawable(bg);
        ImageView iv = new ImageView(context);
        iv.setImageResource(iconRes);
        layout.addView(iv);
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, pad / 2, 0, 0);
        layout.addView(tv);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
