/*
 * Checks that the no-internet bar on ZoneAreaActivity tracks connectivity. network() swaps the
 * active network on the Robolectric shadow ConnectivityManager and can fire the system broadcast,
 * and the test reads the bar's visibility after each change. The first state is set before the
 * activity exists and without a broadcast, so the bar has to get its starting state from the
 * manager itself. The pause, stop and restart round then covers a change made while the screen is
 * not in front.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.dravitro.ilank.raanana.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The no-internet bar on a BaseActivity screen, following connectivity as the system reports it.
 */
public class NoInternetTest extends ServerTest {

    /** Sets the active network and, when told, sends the system's connectivity broadcast. */
    private static void network(boolean connected, boolean broadcast) {
        // The manager is fetched afresh on each call; setting the active network on its shadow is
        // what later reads of the active network see.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The arguments are detailed state, network type, subtype 0, available true, and the
        // coarse state, with both states following the connected flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        if (broadcast) {
            // The intent carries no extras, so a receiver has to query the manager again to learn
            // the new state.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Broadcasts and posted work wait in the main looper until it is idled, so the assertions
        // that follow would otherwise read the old visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void barFollowsTheConnection() {
        // No broadcast is sent here because no screen exists yet to receive one.
        network(false, false);
        ActivityController<ZoneAreaActivity> controller = Robolectric.buildActivity(ZoneAreaActivity.class).setup();
        ViewGroup root = controller.get().findViewById(R.id.superRelativeLayout);
        View bar = root.getChildAt(root.getChildCount() - 1); // NoInternetView adds its bar last
        assertEquals(View.VISIBLE, bar.getVisibility());

        network(true, true);
        assertEquals(View.GONE, bar.getVisibility());
        network(false, true);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // a change while the screen is paused shows on its return
        controller.pause().stop();
        // The assert comes only after resume, so it passes whether the bar is updated during the
        // stop or when the screen returns.
        network(true, true);
        controller.restart().start().resume();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
