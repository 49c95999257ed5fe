/*
 * Stand-in for the Xiaomi ad mediation SDK's loaded rewarded video (the ad service is not rebuilt):
 * showAd shows a placeholder in a Dialog that stands for a video of 5 seconds on the main looper's
 * clock. Played to the end it completes and rewards; closed before the end it is skipped.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

public class MMRewardVideoAd {

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }

    private static final long VIDEO_MILLIS = 5000;

    private RewardVideoAdInteractionListener listener;
    private boolean ended;

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable end = () -> {
            ended = true;
            listener.onAdVideoComplete(this);
            listener.onAdReward(this, new MMAdReward());
        };
        PlaceholderAd.dialog(activity, PlaceholderAd.VIDEO_COLOR, d -> {
            if (!ended) {
                handler.removeCallbacks(end);
                listener.onAdVideoSkipped(this);
            }
            listener.onAdClosed(this);
        });
        listener.onAdShown(this);
        handler.postDelayed(end, VIDEO_MILLIS);
    }
}
