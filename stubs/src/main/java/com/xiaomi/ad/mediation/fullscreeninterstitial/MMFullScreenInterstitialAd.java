/*
 * Stand-in for the Xiaomi ad mediation SDK's loaded interstitial (the ad service is not rebuilt):
 * showAd shows a placeholder ad in a Dialog, closed by its "X" or by back.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import com.xiaomi.ad.mediation.PlaceholderAd;

public class MMFullScreenInterstitialAd {

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String message);
    }

    private FullScreenInterstitialAdInteractionListener listener;

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        PlaceholderAd.dialog(activity, PlaceholderAd.INTERSTITIAL_COLOR, d -> listener.onAdClosed(this));
        listener.onAdShown(this);
    }
}
