/*
 * Robolectric tests that start AppActivity and drive MAdsManager against the placeholder ad SDK:
 * banner placement and reload timing, the interstitial's show interval, rewards for a rewarded
 * video and thread handoff. Each test clears the manager singleton, then launches the activity,
 * which also records the wall-clock start. Settings go into the default preferences as strings
 * before launch, and the network is switched through the ConnectivityManager shadow. The timing
 * tests wait on real time, since the reload ticks are not driven by the looper's clock.
 */
package com.sollaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.xplaygame.qiuqiugundongjiezou.mi.AppActivity;
import com.xplaygame.qiuqiugundongjiezou.mi.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MAdsManagerTest {

    /**
     * Exact text that the bridge stub must log, once, after a rewarded video plays to its end.
     */
    private static final String REWARD_SCRIPT = "cc.find(\"Canvas\").getComponent(\"CanvasJS\").androidCallBack()";

    private AppActivity activity;
    private MAdsManager ads;
    private ViewGroup banner;
    /**
     * Wall-clock ms taken at launch; runMainLoopUntil and the timing asserts all measure from it,
     * so launch must come first.
     */
    private long started;

    @Before
    public void newProcess() throws Exception {
        // Each test starts the app as a new process would: with no MAdsManager yet.
        Field instance = MAdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The receiver is null because the field is static; without this reset, getInstance would
        // return the manager of an earlier test's activity.
        instance.set(null, null);
    }

    @After
    public void networkBack() {
        // Timers of earlier tests go on ticking; back on the network their loads log no errors.
        setNetwork(true);
    }

    private void launch() {
        started = System.currentTimeMillis();
        // setup() drives the activity through create and resume, so initMadsSdk has run and the
        // posted load answers have been processed before the asserts.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // This is expected to be the instance that onCreate initialized, since newProcess cleared
        // the field first.
        ads = MAdsManager.getInstance();
        banner = activity.findViewById(R.id.app_layout_banner);
    }

    @Test
    public void startShowsBannerAndReadiesInterstitialAndVideo() {
        launch();
        assertEquals(1, banner.getChildCount());
        assertEquals(1, found(banner, "AD").size());
        View root = activity.getWindow().getDecorView();
        // Equal bottoms mean the banner sits flush with the bottom of the window.
        assertEquals(root.getHeight(), bottomOnScreen(banner));
        assertTrue(ads.getIntersFlag());
        assertTrue(ads.getVideoFlag());
    }

    @Test
    public void hideAndShowBanner() {
        launch();
        ads.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        ads.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void startWithoutNetworkHasNoAdReady() {
        // Offline before launch, so every first load is answered with an error.
        setNetwork(false);
        launch();
        assertEquals(0, banner.getChildCount());
        assertFalse(ads.getIntersFlag());
        assertFalse(ads.getVideoFlag());
    }

    @Test
    public void bannerReloadsTwentySecondsAfterStartThenEveryStoredInterval() {
        store("bannerInterval", "1");
        launch();
        View first = banner.getChildAt(0);
        // Compared by identity: a reload puts a new view in slot 0. The first tick is expected
        // between 19 and 25 s after launch.
        assertTrue(runMainLoopUntil(25_000, () -> banner.getChildAt(0) != first));
        long reloaded = System.currentTimeMillis() - started;
        assertTrue("reloaded after " + reloaded + " ms", reloaded >= 19_000);
        View second = banner.getChildAt(0);
        // The limit is counted from launch, so this allows 5 s after the first reload for the next
        // tick, one second later.
        assertTrue(runMainLoopUntil(reloaded + 5_000, () -> banner.getChildAt(0) != second));
        // One child after two reloads: the old banner is replaced, not stacked.
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void closedBannerSkipsThreeTicks() {
        store("bannerInterval", "2");
        launch();
        click(banner, "X");
        // The placeholder's X removes the banner view and reports it dismissed.
        assertEquals(0, banner.getChildCount());
        // Ticks fall at 20, 22, 24 and 26 s: the fourth one brings the banner back.
        assertTrue(runMainLoopUntil(32_000, () -> banner.getChildCount() > 0));
        long reloaded = System.currentTimeMillis() - started;
        // With ticks at 20, 22, 24 and 26 s, the 25 s bound leaves 1 s of slack before the tick
        // that reloads.
        assertTrue("reloaded after " + reloaded + " ms", reloaded >= 25_000);
    }

    @Test
    public void bannerStopsReloadingAfterFiveFailedLoads() {
        store("bannerInterval", "1");
        launch();
        // The banner shown at launch came from a successful load; only the reloads go offline.
        setNetwork(false);
        // Nine ticks at least fall by 28.5 s; after a shown banner, five failures stop the reloads.
        runMainLoopUntil(28_500, () -> false);
        long failures = ShadowLog.getLogs().stream()
                .filter(log -> log.msg.startsWith("banner============onError")).count();
        assertEquals(5, failures);
    }

    @Test
    public void interstitialShowsOncePerIntervalAndReloadsOnClose() {
        launch();
        assertTrue(ads.getIntersFlag());
        ads.showInters();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Read right after the show, before any close, this time must fall between launch and now.
        long shownAt = PreferenceManager.getDefaultSharedPreferences(activity).getLong("interstitialCloseTime", 0);
        assertTrue(shownAt >= started && shownAt <= System.currentTimeMillis());

        // Kept to check that closing swaps in a newly loaded ad.
        Object first = ads.mAdInters;
        click(shown.getWindow().getDecorView(), "X");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertNotSame(first, ads.mAdInters);
        assertTrue(ads.getIntersFlag());

        ads.showInters();
        shadowOf(Looper.getMainLooper()).idle();
        // Same latest dialog: the default interval blocks a second show right after the first.
        assertSame(shown, ShadowDialog.getLatestDialog());

        // An interval of "0" lets the next show through at once.
        store("interstitialInterval", "0");
        ads.showInters();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoWatchedToTheEndRewardsTheScriptOnce() {
        launch();
        ads.showVideo();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // Advances the looper clock past the stub's 5 s video, so completion and reward fire
        // before the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(video.getWindow().getDecorView(), "X");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one script, so the close after completion adds no second reward.
        assertEquals(List.of(REWARD_SCRIPT), scripts());
    }

    @Test
    public void videoClosedEarlyRewardsNothingAndLoadsAnother() {
        launch();
        ads.showVideo();
        Dialog video = ShadowDialog.getLatestDialog();
        // 2 s is short of the 5 s video, so the close counts as a skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The stub checks the network when its posted answer runs, so the load that the close
        // starts will fail.
        setNetwork(false);
        click(video.getWindow().getDecorView(), "X");
        // Idling 5 s also covers the moment the removed end callback would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(), scripts());
        // The load that the close started has failed offline, so no video is ready.
        assertFalse(ads.getVideoFlag());
    }

    @Test
    public void runOnMainThreadRunsOnTheMainLooper() throws Exception {
        launch();
        // An array, because the lambda can only capture an effectively final variable.
        Looper[] ranOn = {null};
        Thread game = new Thread(() -> ads.runOnMainThread(() -> ranOn[0] = Looper.myLooper()));
        game.start();
        game.join();
        // The runnable was posted, not run; idle runs it on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ranOn[0]);
    }

    @Test
    public void exitGameFinishesTheActivity() {
        launch();
        ads.exitGame();
        assertTrue(activity.isFinishing());
    }

    private static void setNetwork(boolean on) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes each placeholder answer fail; the stub reads the same
        // application-level ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void store(String key, String value) {
        // commit writes synchronously, so the value is in place before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    private static ArrayList<View> found(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // TextView matches by case-insensitive containment, so the labels "AD" and "X" each find
        // only their own view.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    private static void click(View root, String text) {
        // Takes the first match; with no match, get(0) throws and the test fails.
        found(root, text).get(0).performClick();
    }

    private static int bottomOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Bottom edge in window coordinates, comparable to the decor view's height.
        return location[1] + view.getHeight();
    }

    private static List<String> scripts() {
        // The bridge stub logs each evalString under this tag, so the list holds the scripts in
        // call order.
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    /** Runs the main loop, as the app's main thread would, until done or until millis after the start. */
    private boolean runMainLoopUntil(long millis, BooleanSupplier done) {
        // millis counts from launch, not from this call.
        while (System.currentTimeMillis() - started < millis) {
            // Runs tasks that timer threads have posted to the main looper since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // Polls every 50 ms, so a change is seen within about that long of its posting.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Wrapped as unchecked, because BooleanSupplier callers cannot declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
        return false;
    }
}
