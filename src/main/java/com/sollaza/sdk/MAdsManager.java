/*
 * Drives the mediation ad SDK for a Cocos2d-x activity, covering banner, full-screen interstitial
 * and reward video ads through one shared instance. initMadsSdk must run first: it stores the
 * activity, then builds each enabled ad type's config and starts its first load. Banner reloads
 * come from a Timer whose task posts to a Handler that calls loadBanner. Interstitials and videos
 * reload when their ad closes, or when getIntersFlag, getVideoFlag or a show call finds nothing
 * ready. Readiness flags, the loaded ad objects and the reward flag are shared between the SDK
 * callbacks and these public methods, while timing values persist through StoreUtils.
 */
package com.sollaza.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollaza.sdk.platform.LogUtil;
import com.sollaza.sdk.platform.StoreUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.banner.MMAdBanner;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xplaygame.qiuqiugundongjiezou.mi.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MAdsManager {

    /**
     * Slot id passed to MMAdBanner in initBanner.
     */
    private final static String AD_TAG_ID_BANNER = "YOUR_BANNER_TAG_ID";

    private static String AD_HORIZONTAL_TAG_ID = "YOUR_VIDEO_TAG_ID";

    /**
     * Slot id used to create the reward video loader in initVideo.
     */
    private static String AD_VER_TAG_ID        = "YOUR_VIDEO_TAG_ID";

    /**
     * Slot ids for the horizontal and vertical interstitial loaders, and loadInters picks one by
     * isHor.
     */
    private static String HRO_AD_TAG_ID        = "YOUR_INTERS_TAG_ID";

    private static String VER_AD_TAG_ID        = "YOUR_INTERS_TAG_ID";

    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static MAdsManager instance = null;

    /**
     * Activity given to initMadsSdk, which every load, show and thread post goes through, so it
     * must be set before any other public method runs.
     */
    private Cocos2dxActivity mainAct;

    /**
     * All three switches start from defaultsOpen and are read once, in initDelay, so changing them
     * after init has no effect.
     */
    private boolean defaultsOpen     = true;
    private boolean isBannerOpen     = defaultsOpen;
    private boolean isIntersOpen     = defaultsOpen;
    private boolean isVideosOpen     = defaultsOpen;

    // === keepgame ===
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    // === banner ===
    private ViewGroup bannerView  = null;
    /**
     * Counts banner load errors, and onAdShow resets it to 1. For example, after a show it is 1,
     * and five errors in a row raise it to 6, after which every timer tick returns early and no
     * more reloads are requested. It is volatile because SDK callbacks write it and the Timer
     * thread reads it.
     */
    private volatile int limit_cnt = 0;
    /**
     * Set when the user dismisses the banner. The timer then skips three ticks (the count goes 1,
     * 2, then 3, which resets both fields), and the fourth tick reloads.
     */
    private volatile boolean isCloseBanner = false;
    /**
     * Ticks counted since a dismissal, touched only on the Timer thread.
     */
    private int isCloseBannerCnt = 0;
    private MMAdBanner banner;
    /**
     * Built once in initBanner and reused by every loadBanner call.
     */
    MMAdConfig adConfigBanner;

    // === inters ===
    MMFullScreenInterstitialAd mAdInters = null;
    /**
     * The vertical and horizontal loaders share adConfigInters, and whichever one loads stores its
     * result in mAdInters.
     */
    private MMAdFullScreenInterstitial mVerFullScreenInterstitialAd = null;
    private MMAdFullScreenInterstitial mHroFullScreenInterstitialAd = null;
    MMAdConfig adConfigInters;
    /**
     * Read from StoreUtils in showInters. It holds the time of the last interstitial impression as
     * written by onAdShown, in milliseconds.
     */
    Long                interstitialCloseTime;
    /**
     * Minimum number of seconds between interstitials, parsed from StoreUtils on each showInters
     * call.
     */
    Long                interstitialInterval;
    /**
     * True only after a load returns a non-null ad, and cleared at the start of every load
     * callback, so it gates showing.
     */
    private boolean isIntersSuccess = false;

    // === reward video ===
    private MMAdConfig adConfigVideo;
    private MMAdRewardVideo  mAdRewardVideo;
    /**
     * Latest loaded video ad, replaced on each successful load.
     */
    private MMRewardVideoAd  mAdVideo;
    /**
     * Whether the current video earned a reward, which PlayVideoCallBack reads to choose between
     * notifying the game and reloading.
     */
    private boolean isRaward = false;
    private boolean adVideoSuccess = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private MAdsManager() {

    }

    public static MAdsManager getInstance() {
        if (instance == null) {
            instance = new MAdsManager();
        }
        return instance;
    }

    /**
     * Runs initDelay on the calling thread, so the views added by initBanner are created wherever
     * this is called.
     */
    public void initMadsSdk(Cocos2dxActivity act) {
        Log.e("=============== ", "init ads");
        this.mainAct = act;
        initDelay();
        
    }

    /**
     * Starts each enabled ad type in turn. For banners, the reload timer is scheduled only after
     * initBanner has set up the container and config.
     */
    private void initDelay(){
        LogUtil.log_E("=============== init ads delay");
        if (isBannerOpen){
            initBanner();
            TimerTaskSave();
        }
        if (isIntersOpen){
            initInters();
        }
        if (isVideosOpen){
            initVideo();
        }
    }


    public void initOhers(){
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    // ====================      banner      ====================

    private void initBanner() {
        // The inflated layout is added on top of the activity's existing content at full width and
        // height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        View view = LayoutInflater.from(mainAct).inflate(R.layout.activity_banner, null);
        mainAct.addContentView(view, params);
        bannerView = view.findViewById(R.id.app_layout_banner);
        // Without the container, no banner is created and nothing is loaded.
        if (bannerView == null){
            LogUtil.log_E("Banner ===============" + "bannerView is null");
            return;
        }
        banner = new MMAdBanner(mainAct,AD_TAG_ID_BANNER);
        banner.onCreate();
        adConfigBanner = new MMAdConfig();
        adConfigBanner.supportDeeplink = true;
        // Requested image size 640x320, shown in a 600x90 view.
        adConfigBanner.imageWidth = 640;
        adConfigBanner.imageHeight = 320;
        adConfigBanner.viewWidth = 600;
        adConfigBanner.viewHeight = 90;
        // The first load happens immediately, and later loads come from the timer.
        loadBanner();
    }

    /**
     * Destroys the previous banner and clears the container before each request so that old ad
     * views do not pile up, then re-attaches the container and activity to the shared config.
     */
    private void loadBanner(){
        banner.destroy();
        bannerView.removeAllViews();
        adConfigBanner.setBannerContainer(bannerView);
        adConfigBanner.setBannerActivity(mainAct);
        // 加载banner广告
        banner.loadAndShow(adConfigBanner,new MMAdBanner.BannerAdInteractionListener() {
            @Override
            public void onError(MMAdError mmAdError) {
                // Each failure moves the count toward the cutoff of more than 5 that TimerTaskSave
                // checks.
                limit_cnt++;
                LogUtil.log_E("banner============onError"+mmAdError.errorCode+"==="+mmAdError.errorMessage);
            }

            @Override
            public void onAdShow() {
                // A successful show restores the count to 1, so the timer keeps reloading.
                limit_cnt=1;
                LogUtil.log_E("banner============onAdShow");
            }

            @Override
            public void onAdClicked() {
                LogUtil.log_E("banner============onAdClicked");
            }

            @Override
            public void onAdDismissed() {
                // Starts the pause in reloads handled by TimerTaskSave.
                isCloseBanner= true;
                LogUtil.log_E("banner============onAdDismissed");
            }

            @Override
            public void onAdLoad() {
                LogUtil.log_E("banner============onAdLoad");
            }
        });
    }

    /**
     * Only changes visibility, and the timer keeps reloading into the container either way.
     */
    public void showBanner() {
        if(bannerView!=null){
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBanner() {
        if(bannerView!=null){
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new Timer whose task runs off the main thread, so it posts a message instead of
     * calling loadBanner directly. The first tick comes after 20 s, then one every bannerInterval
     * seconds. For example, a stored "45" gives ticks at 20 s, 65 s and 110 s.
     */
    public void TimerTaskSave() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                LogUtil.log_E("TimerTaskSave ================= limit_cnt : "+limit_cnt);
                if(limit_cnt>5){
                    return;
                }
                if(isCloseBanner){
                    isCloseBannerCnt++;
                    if(isCloseBannerCnt>2){
                        isCloseBannerCnt = 0;
                        isCloseBanner = false;
                    }
                    return;
                }
                handler.sendEmptyMessage(1);
            }
        };
        // A stored value that is not a whole number makes parseInt throw here, before anything is
        // scheduled.
        int interval = Integer.parseInt(StoreUtils.getString(mainAct,"bannerInterval","30"));
        LogUtil.log_E("Banner 重新load 间隔时间======" +interval);
        // The period is in milliseconds, and an interval of 0 or less makes scheduleAtFixedRate
        // throw IllegalArgumentException.
        timer.scheduleAtFixedRate(task,20*1000,interval*1000);
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that built this
     * instance. Any message, whatever its what value, triggers loadBanner.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadBanner();
        }
    };

    // ====================      inters          ====================

    private void initInters() {
        // Both loaders use the application context, while the activity used for display is set on
        // the config below.
        mHroFullScreenInterstitialAd = new MMAdFullScreenInterstitial(mainAct.getApplication(),HRO_AD_TAG_ID);
        mVerFullScreenInterstitialAd = new MMAdFullScreenInterstitial(mainAct.getApplication(),VER_AD_TAG_ID);
        // isHor chooses both the orientation set here and the loader that loadInters uses.
        isHor = false;

        adConfigInters = new MMAdConfig();
        adConfigInters.supportDeeplink = true;
        // Portrait image size, matching the vertical orientation chosen below.
        adConfigInters.imageHeight = 1920;
        adConfigInters.imageWidth = 1080;
        adConfigInters.setInsertActivity(mainAct);
        if(isHor){
            adConfigInters.videoOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
        }else{
            adConfigInters.videoOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        }
        loadInters();
    }

    /**
     * Both branches behave the same apart from the loader. Each callback clears isIntersSuccess
     * first, and only a non-null ad sets it true and gets its listener bound.
     */
    private void loadInters(){
        if(isHor){
            mHroFullScreenInterstitialAd.load(adConfigInters, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
                @Override
                public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    LogUtil.log_E("mHroFullScreenInterstitialAd=========" + "-1");
                    isIntersSuccess = false;
                    if (mmFullScreenInterstitialAd == null) {
                        LogUtil.log_E("mHroFullScreenInterstitialAd=========" + "没有广告-1");
                    }else{
                        mAdInters = mmFullScreenInterstitialAd;
                        isIntersSuccess = true;
                        bindIntersListener();
                    }
                }
                @Override
                public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                    isIntersSuccess = false;
                    LogUtil.log_E("mHroFullScreenInterstitialAd=========" + "广告加载失败"+mmAdError.errorCode+"==="+mmAdError.errorMessage);
                }
            });
        }else{
            mVerFullScreenInterstitialAd.load(adConfigInters, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
                @Override
                public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    isIntersSuccess = false;
                    LogUtil.log_E("mHroFullScreenInterstitialAd=========" + "-1");
                    if (mmFullScreenInterstitialAd == null) {
                        LogUtil.log_E("mHroFullScreenInterstitialAd=========" + "没有广告-1");
                    }else{
                        mAdInters = mmFullScreenInterstitialAd;
                        isIntersSuccess = true;
                        bindIntersListener();
                    }
                }
                @Override
                public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                    isIntersSuccess = false;
                    LogUtil.log_E("mHroFullScreenInterstitialAd=========" + "广告加载失败"+mmAdError.errorCode+"==="+mmAdError.errorMessage);
                }
            });
        }

    }

    /**
     * Must run after mAdInters is assigned, which the load callbacks guarantee.
     */
    public void bindIntersListener(){
        mAdInters.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtil.log_E("Inters===========" + "广告被曝光");
                // This timestamp is what showInters measures its interval from.
                StoreUtils.putLong(mainAct,"interstitialCloseTime",System.currentTimeMillis());
            }
            @Override
            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtil.log_E("Inters===========" + "广告点击");
            }
            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtil.log_E("Inters===========" + "视频广告播放完成");
            }
            @Override
            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtil.log_E("Inters===========" + "广告关闭");
                // Reloading on close keeps an ad ready for the next showInters.
                loadInters();
            }
            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                LogUtil.log_E("Inters===========" + "跳过广告");
            }
            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int i, String s) {
                LogUtil.log_E("Inters===========" + "渲染失败");
            }
        });
    }

    /**
     * Reports readiness. When nothing is ready, it starts a load as a side effect and returns
     * false, so a later call can return true.
     */
    public boolean getIntersFlag() {
        LogUtil.log_E("=============== getIntersFlag");
        if(mAdInters == null||!isIntersSuccess){
            loadInters();
            return false;
        }
        return true;
    }

    /**
     * Throttles by time since the last impression. Shown at 100000 ms and called at 115000 ms
     * gives 15 s, which is under the default 30, so it returns. With no stored time the 0L default
     * makes the gap huge, so the first show proceeds. Integer division truncates, so 29.9 s counts
     * as 29.
     */
    public void showInters(){
        interstitialCloseTime = StoreUtils.getLong(mainAct,"interstitialCloseTime",0L);
        interstitialInterval = Long.parseLong(StoreUtils.getString(mainAct,"interstitialInterval","30"));
        Long secondsSinceShown = (System.currentTimeMillis()-interstitialCloseTime)/1000;
        LogUtil.log_E(secondsSinceShown+"======"+interstitialCloseTime+"=============== showInters1"+interstitialInterval);
        if(secondsSinceShown<interstitialInterval){
            return;
        }
        LogUtil.log_E("=============== showInters");
        // Showing runs on the UI thread. If no ad is ready a load starts instead, and the caller
        // gets no signal either way.
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mAdInters==null||!isIntersSuccess){
                    loadInters();
                }else{
                    mAdInters.showAd(mainAct);
                }
            }
        });
    }

    // ==================== video  ====================

    private void initVideo(){
        // Uses the vertical slot, matching the portrait size and orientation set below.
        mAdRewardVideo = new MMAdRewardVideo(mainAct, AD_VER_TAG_ID);
        adConfigVideo = new MMAdConfig();
        //竖版
        adConfigVideo.imageWidth = 1080;
        adConfigVideo.imageHeight = 1920;
        // Reward count, name and user id are sent with every load through this shared config.
        adConfigVideo.rewardCount = 5;
        adConfigVideo.rewardName = "金币";
        adConfigVideo.userId = "test1234";
        //设置广告展示activity,必须在加载广告前设置
        adConfigVideo.setRewardVideoActivity(mainAct);
        adConfigVideo.videoOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        loadVideo();
    }

    /**
     * Each callback clears adVideoSuccess first, and only a non-null ad sets it true, replaces
     * mAdVideo and binds its listener.
     */
    private void loadVideo(){
        mAdRewardVideo.load(adConfigVideo, new MMAdRewardVideo.RewardVideoAdListener() {

            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                adVideoSuccess = false;
                if (mmRewardVideoAd == null){
                    LogUtil.log_E("loadVideo==================" + "广告加载失败ad==null");
                }else{
                    adVideoSuccess = true;
                    mAdVideo = mmRewardVideoAd;
                    bindVideoListenner();
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                adVideoSuccess = false;
                LogUtil.log_E("loadVideo==================" + "广告加载失败"+mmAdError.errorCode+"=="+mmAdError.errorMessage);
            }
        });
    }

    /**
     * onAdReward is the only path that calls PlayVideoCallBack with isRaward true. Close and skip
     * clear the flag first, so PlayVideoCallBack takes its reload branch.
     */
    public void bindVideoListenner(){
        mAdVideo.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {

            @Override
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                LogUtil.log_E("loadVideo================" + "广告曝光成功");
            }
            @Override
            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                LogUtil.log_E("loadVideo================" + "广告被点击");
            }
            @Override
            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                LogUtil.log_E("loadVideo================" + "广告曝光失败");
            }
            @Override
            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                // Sets the flag but does not notify the game, so completion alone sends no
                // callback.
                isRaward = true;
                LogUtil.log_E("loadVideo================" + " 广告视频播放完成");
            }
            @Override
            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                isRaward = false;
                // With isRaward just cleared, this call reloads, and loadVideo is then called once
                // more below.
                PlayVideoCallBack();
                LogUtil.log_E("loadVideo================" + "广告被关闭");
                loadVideo();
            }

            @Override
            public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                isRaward = true;
                PlayVideoCallBack();
                LogUtil.log_E("loadVideo================" + " 广告奖励可以发放");
            }
            @Override
            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                isRaward = false;
                PlayVideoCallBack();
                LogUtil.log_E("loadVideo================" + " 广告视频跳过");
            }
        });
    }

    /**
     * Shared with the interstitial code and only ever set to false, in its declaration and in
     * initInters.
     */
    Boolean isHor = false;
    /**
     * Same pattern as getIntersFlag: returns false and starts a load when no video is ready.
     */
    public boolean getVideoFlag(){
        LogUtil.log_E("=============== getVideoFlag");
        if(mAdVideo == null||!adVideoSuccess){
            loadVideo();
            return false;
        }
        return true;
    }

    /**
     * Shows on the UI thread, or starts a load when nothing is ready, with no result reported to
     * the caller.
     */
    public void showVideo(){
        LogUtil.log_E("=============== showVideo");
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mAdVideo==null||!adVideoSuccess){
                    loadVideo();
                }else{
                    mAdVideo.showAd(mainAct);
                }
            }
        });
    }

    /**
     * With a reward, it calls androidCallBack on the CanvasJS component of the Canvas node, and
     * this is the only way the game learns of a reward. Without one, it reloads the video.
     */
    private void PlayVideoCallBack() {
        if (isRaward) {
            Log.e("=====================", "Video== PlayVideoCallBack back two");
            // Posted through runOnGLThread so that the script runs on the game's rendering thread
            // rather than on the SDK callback thread.
            mainAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.find(\"Canvas\").getComponent(\"CanvasJS\").androidCallBack()");
                }
            });
        } else {
            // 未获得奖励时再次加载视频
            isRaward = false;
            this.loadVideo();
        }
    }

    /**
     * mainThreadHandler is created with the instance, so the activity fallback is used only if
     * that field has been set to null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (mainAct != null) {
            mainAct.runOnUiThread(runnable);
        }
    }

    /**
     * Finishes the activity passed to initMadsSdk.
     */
    public void exitGame(){
        mainAct.finish();
    }

}
