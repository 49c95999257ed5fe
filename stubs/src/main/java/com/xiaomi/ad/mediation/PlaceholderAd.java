/*
 * Helper of the Xiaomi ad mediation SDK stand-ins, not part of the SDK: the ad service is not
 * rebuilt, so every load answers on the main thread, with an error when there is no active
 * network connection, and every ad is a placeholder box with the word "AD" and a close control "X".
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class PlaceholderAd {

    public static final int BANNER_COLOR = 0xFFFFC107;
    public static final int INTERSTITIAL_COLOR = 0xFF1E88E5;
    public static final int VIDEO_COLOR = 0xFF43A047;

    public interface Answer {
        void loaded();

        void failed(MMAdError error);
    }

    /** Answers a load on the main thread: failed when there is no active network connection, else loaded. */
    public static void answer(Context context, Answer answer) {
        ConnectivityManager connectivity = context.getApplicationContext().getSystemService(ConnectivityManager.class);
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                answer.failed(new MMAdError(-1, "no active network connection"));
            } else {
                answer.loaded();
            }
        });
    }

    public static View view(Context context, int color, int width, int height, View.OnClickListener close) {
        FrameLayout box = new FrameLayout(context);
        box.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        box.setBackgroundColor(color);
        box.addView(label(context, "AD", Color.TRANSPARENT, Color.BLACK),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView x = label(context, "X", Color.DKGRAY, Color.WHITE);
        x.setOnClickListener(close);
        box.addView(x, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return box;
    }

    /** Shows a placeholder ad in a Dialog on the activity; closed by its "X" or by back. */
    public static void dialog(Activity activity, int color, DialogInterface.OnDismissListener closed) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view(activity, color, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, v -> dialog.dismiss()));
        dialog.setOnDismissListener(closed);
        dialog.show();
    }

    private static TextView label(Context context, String text, int background, int textColor) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(textColor);
        label.setBackgroundColor(background);
        label.setPadding(12, 4, 12, 4);
        return label;
    }
}
