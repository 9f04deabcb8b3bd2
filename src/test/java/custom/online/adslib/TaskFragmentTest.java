/*
 * Robolectric tests of the ad request flow. TaskFragment.StartAddRequest fetches an app list from
 * a local AdServer, whose address reaches it through the adslib.url system property. It then shows
 * an AddDialogFragment tagged AdsDialog or reports a cancel to the listener. The tests check which
 * app is picked, skipping apps already shown (kept in shared preferences) and installed packages.
 * They also check the store link on tap, survival across rotation, closing after a restore without
 * the picture, and a cancel when the screen is gone, the list is empty or the server is down.
 */
package custom.online.adslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    AdServer server;
    int cancels;
    boolean cancelledOffTheMainThread;
    AddDialogFragment.OnDialogClickListener listener = new AddDialogFragment.OnDialogClickListener() {
        @Override
        public void onCancelClick() {
            // |= keeps a single off-thread cancel visible even if later cancels come on the main
            // thread.
            cancelledOffTheMainThread |= Looper.myLooper() != Looper.getMainLooper();
            cancels++;
        }
    };
    List<Runnable> heldTasks = new ArrayList<>();

    @After
    public void tearDown() {
        server.stop();
        // System properties are global to the JVM, so clearing this keeps one test's server
        // address from reaching the next test.
        System.clearProperty("adslib.url");
    }

    void serve(Path apps) throws Exception {
        server = new AdServer(apps);
        System.setProperty("adslib.url", server.url());
    }

    // Starts a request from a new activity and runs the main looper until the ad shows or is cancelled.
    AddDialogFragment request() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskFragment.StartAddRequest(activity, listener);
        return awaitAd(activity);
    }

    AddDialogFragment awaitAd(FragmentActivity activity) throws Exception {
        // Stops when the ad fragment appears, a cancel is counted, or 500 rounds pass. Each round
        // advances 100 ms of simulated time and sleeps 10 ms of real time for the network thread.
        // Returns null on a cancel or a timeout.
        for (int i = 0; i < 500 && cancels == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AddDialogFragment ad = (AddDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AdsDialog");
            if (ad != null)
                return ad;
            Thread.sleep(10);
        }
        return null;
    }

    String shownApps(FragmentActivity activity) {
        return activity.getSharedPreferences(ListRequestTask.PREFS_NAME, 0).getString(ListRequestTask.PREFS_JSON_KEY, null);
    }

    @Test
    public void firstRequestShowsTheFirstAppAndTappingItOpensItsStorePage() throws Exception {
        serve(AdServer.APPS);
        AddDialogFragment ad = request();
        assertEquals("com.example.promo.first", ad.packageId);
        // Shown apps are stored as a JSON array of appid objects, and the first request adds one
        // entry.
        assertEquals("[{\"appid\":\"com.example.promo.first\"}]", shownApps(ad.getActivity()));

        ViewGroup content = ad.getDialog().findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.promo.first", shadowOf(ad.getActivity()).getNextStartedActivity().getDataString());
        assertEquals(0, cancels);
    }

    @Test
    public void nextRequestSkipsShownAndInstalledApps() throws Exception {
        serve(AdServer.APPS);
        request();
        // With first already shown and second installed, the next pick must be third, which is
        // then added to the stored list.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo.second";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        AddDialogFragment ad = request();
        assertEquals("com.example.promo.third", ad.packageId);
        assertEquals("[{\"appid\":\"com.example.promo.first\"},{\"appid\":\"com.example.promo.third\"}]", shownApps(ad.getActivity()));

        ad.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels);
    }

    // Starts a request whose background work waits until the test runs it.
    ActivityController<FragmentActivity> requestHeld() throws Exception {
        serve(AdServer.APPS);
        // The task's background Runnable goes into heldTasks instead of running, so the request
        // stays pending until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        TaskFragment.StartAddRequest(screen.get(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void adKeepsItsAppAndListenerWhenTheScreenTurns() throws Exception {
        ActivityController<FragmentActivity> screen = requestHeld();
        FragmentActivity turned = screen.recreate().get();
        // Runs the held work on its own thread, as a real executor would, after the rotation; the
        // result must reach the recreated activity's fragment.
        new Thread(heldTasks.get(0)).start();
        assertEquals("com.example.promo.first", awaitAd(turned).packageId);

        // A second rotation checks that the retained dialog keeps its package id and its picture.
        AddDialogFragment ad = (AddDialogFragment) screen.recreate().get().getSupportFragmentManager().findFragmentByTag("AdsDialog");
        assertEquals("com.example.promo.first", ad.packageId);
        ViewGroup content = ad.getDialog().findViewById(android.R.id.content);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        ad.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels);
    }

    @Test
    public void adRestoredWithoutItsPictureCloses() throws Exception {
        ActivityController<FragmentActivity> screen = requestHeld();
        heldTasks.get(0).run();
        awaitAd(screen.get());
        Bundle state = new Bundle();
        screen.saveInstanceState(state);
        // A new activity built from the saved Bundle gets a rebuilt fragment with no picture,
        // which must close instead of showing an empty dialog.
        FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("AdsDialog"));
    }

    @Test
    public void screenClosedBeforeTheAdArrivesCancels() throws Exception {
        ActivityController<FragmentActivity> screen = requestHeld();
        // The screen is destroyed before the background work runs, so no ad can be shown and
        // exactly one cancel must follow.
        screen.pause().stop().destroy();
        heldTasks.get(0).run();
        assertNull(awaitAd(screen.get()));
        assertEquals(1, cancels);
    }

    @Test
    public void emptyListCancels() throws Exception {
        // An empty file makes the server answer [], an empty array.
        Path empty = Files.createTempFile("apps", ".txt");
        serve(empty);
        assertEquals(null, request());
        assertEquals(1, cancels);
    }

    @Test
    public void missingServerCancelsOnceOnTheMainThread() throws Exception {
        serve(AdServer.APPS);
        // Once stopped, nothing listens at the address, so the request fails and must cancel once.
        server.stop();
        assertEquals(null, request());
        assertEquals(1, cancels);
        assertFalse(cancelledOffTheMainThread);
    }
}
