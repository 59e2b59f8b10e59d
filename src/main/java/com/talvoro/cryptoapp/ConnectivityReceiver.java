package com.talvoro.cryptoapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the device is online each time a connectivity change is broadcast.
 * A network that is still connecting counts as online, as in TalvoroWidgetProvider.onUpdate.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final ConnectivityReceiverListener listener;

    public ConnectivityReceiver(ConnectivityReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        listener.onNetworkConnectionChanged(activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
