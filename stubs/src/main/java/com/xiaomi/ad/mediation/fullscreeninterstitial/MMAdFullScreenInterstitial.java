/*
 * Stand-in for the Xiaomi ad mediation SDK's full-screen interstitial loader (the ad service is not
 * rebuilt): a load answers with a new placeholder ad, or with an error when offline.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

public class MMAdFullScreenInterstitial {

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }

    private final Context context;

    public MMAdFullScreenInterstitial(Context context, String tagId) {
        this.context = context;
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        PlaceholderAd.answer(context, new PlaceholderAd.Answer() {
            @Override
            public void loaded() {
                listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd());
            }

            @Override
            public void failed(MMAdError error) {
                listener.onFullScreenInterstitialAdLoadError(error);
            }
        });
    }
}
