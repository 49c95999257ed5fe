/*
 * Stand-in for the Xiaomi ad mediation SDK's banner (the ad service is not rebuilt): loadAndShow puts
 * a placeholder ad of viewWidth x viewHeight into the config's container; its "X" removes it.
 */
package com.xiaomi.ad.mediation.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

public class MMAdBanner {

    public interface BannerAdInteractionListener {
        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdLoad();
    }

    private final Context context;
    private View ad;

    public MMAdBanner(Context context, String tagId) {
        this.context = context;
    }

    public void onCreate() {
    }

    public void loadAndShow(MMAdConfig config, BannerAdInteractionListener listener) {
        PlaceholderAd.answer(context, new PlaceholderAd.Answer() {
            @Override
            public void loaded() {
                ViewGroup container = config.getBannerContainer();
                ad = PlaceholderAd.view(container.getContext(), PlaceholderAd.BANNER_COLOR,
                        config.viewWidth, config.viewHeight, v -> {
                            destroy();
                            listener.onAdDismissed();
                        });
                container.addView(ad);
                listener.onAdLoad();
                listener.onAdShow();
            }

            @Override
            public void failed(MMAdError error) {
                listener.onError(error);
            }
        });
    }

    public void destroy() {
        if (ad != null && ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        ad = null;
    }
}
