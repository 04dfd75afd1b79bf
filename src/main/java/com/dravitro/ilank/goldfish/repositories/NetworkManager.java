/*
 * Keeps one object per application that, when built, registers a system receiver for connectivity
 * changes and relays each change inside the process as a local broadcast. The current state is
 * read separately through isNetworkAvailable, using the same stored application context.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.utils.Utils;

/**
 * Watches connectivity: each change is passed on as the local broadcast
 * Utils.BroadcastMessage.networkStateChanged, which BaseActivity listens to.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private final Context context;

    private NetworkManager(Context context) {
        this.context = context;

        // The relayed intent carries only the action name and no network details, so listeners
        // must call isNetworkAvailable to learn the new state.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                LocalBroadcastManager.getInstance(NetworkManager.this.context)
                        .sendBroadcast(new Intent(Utils.BroadcastMessage.networkStateChanged.name()));
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_EXPORTED exists only from API 33, so older versions use the overload without
        // flags.
        if (Build.VERSION.SDK_INT >= 33) {
            // the broadcast comes from the system
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    // One instance per application object (a new Application, as in tests, gets a new one).
    public static NetworkManager factory() {
        MyApplication app = MyApplication.factory();
        // Compares by identity, so a different Application object builds a new instance, which
        // registers another receiver on the new context.
        if (instance == null || instance.context != app) {
            instance = new NetworkManager(app);
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        // Returns false when the service is missing, when no network is active, or when the active
        // one is not yet connected, for example while still connecting.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
