package com.misalin.teabuddy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Watches the default network and tells the listener when it becomes usable or is lost. The
 * callback is registered at construction on the application context.
 */
public class NetworkManager {
    private NetworkListener listener;

    public NetworkManager(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (listener != null) {
                    listener.onNetworkAvailable();
                }
            }

            @Override
            public void onLost(Network network) {
                if (listener != null) {
                    listener.onNetworkDisable();
                }
            }
        });
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    public interface NetworkListener {
        void onNetworkAvailable();

        void onNetworkDisable();
    }
}
