package com.zenrovia.mpos.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * <p/>
 * This class is used to implement all network methods like checking network
 * validity, get network type etc...
 */
public class Network
{
    public static boolean isNetworkValid (Context context)
    {
        boolean networkStatus = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService (Context
                .CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            // Counts as valid only with an active network that reports connected; a missing
            // service gives false.
            if (cm.getActiveNetworkInfo () == null) networkStatus = false;
            else if (cm.getActiveNetworkInfo ().isConnected ()) networkStatus = true;
        }

        return networkStatus;
    }
}
