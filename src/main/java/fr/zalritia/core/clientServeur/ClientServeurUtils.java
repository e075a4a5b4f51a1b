/*
 * Static helpers for the client/server layer that share no state. They compare dotted version
 * strings, read the Bluetooth adapter name, time one shell ping to a host, read the active
 * network's name, and test whether a local TCP port can be bound at this moment.
 */
package fr.zalritia.core.clientServeur;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientServeurUtils {

    /**
     * Fonction permettant de comparer deux versions au format x.y.z, x.y ou simplement x
     * @param strV1
     * @param strV2
     * @return
     *      0 si versions identiques;
     *     -1 si v1 < v2;
     *      1 si v1 > v2;
     */
    public static int versionCompare(String strV1, String strV2) {
        // A null first version returns -1 even when the second is also null, so two null versions
        // are not reported as equal.
        if(strV1 == null){
            return -1;
        }
        if (strV2 == null && strV1 != null){
            return 1;
        }

        // The arrays are copied into ArrayLists because Arrays.asList is fixed-size, and the
        // padding loop below could not add to it.
        List<String> v1 = new ArrayList<>(Arrays.asList(strV1.split("\\.")));
        List<String> v2 = new ArrayList<>(Arrays.asList(strV2.split("\\.")));

        // The shorter list is padded with "0" parts until both lists have the same length, so
        // "1.2" and "1.2.0" compare as equal.
        while (v1.size() != v2.size()){
            if( v1.size() < v2.size()){
                v1.add("0");
            }
            else{
                v2.add("0");
            }
        }

        int i = 0;
        // Parts are matched as text here, so "01" and "1" do not match, and that position then
        // goes on to the numeric comparison.
        while(i < v1.size() && i < v2.size() && v1.get(i).equals(v2.get(i))){
            i++;
        }

        if (i < v1.size() && i < v2.size()){
            // This compares the first differing part as an integer, so a non-numeric part throws
            // NumberFormatException. For example, "3.1.0" against "3.0.0" stops at index 1 and
            // gives 1 compared with 0, which returns 1.
            return Integer.signum(Integer.valueOf(v1.get(i)).compareTo(Integer.valueOf(v2.get(i))));
        }
        else{
            // After padding, both lists have the same size, so this branch is only reached when
            // every part matched and it always returns 0.
            return Integer.signum(v1.size() - v2.size());
        }
    }

    public static String getBluetoothName(){
        String bluetoothName = null;

        // This returns null both when the device has no Bluetooth adapter and when the adapter is
        // switched off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null){
            return null;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return null;
        }

        bluetoothName = bluetoothAdapter.getName();
        return bluetoothName;
    }

    public static long ping(String url) {
        long timeNow = System.currentTimeMillis();
        Process process = null;
        try {
            // Sends one ping with a 1 s deadline (the device ping takes whole seconds); returns
            // the elapsed time in ms, or -1 on failure or interruption.
            process = Runtime.getRuntime().exec("ping -c 1 -w 1 " + url);
            // An exit code of 0 means a reply arrived. The elapsed time includes starting the
            // process, so it is larger than the round trip alone.
            if (process.waitFor() == 0) {
                return System.currentTimeMillis() - timeNow;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed on every path, including the early return of the elapsed
            // time.
            if (process != null)
                process.destroy();
        }
        return -1;
    }

    public static String getWifiName(Context context) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork == null) {
            // With no active network, this returns a localized resource string. An active network
            // without extra info returns null instead.
            return CommonsCore.getResourceString(context, R.string.no_one_masculin);
        }

        String name = activeNetwork.getExtraInfo();
        if (name != null) {
            // This strips the double quotes that can surround the reported network name.
            return name.replace("\"", "");
        } else {
            return null;
        }
    }

    public static boolean checkPort(int port) {
        // The socket is bound and closed again at once by try-with-resources. A true result only
        // means the port was free at that moment.
        try (ServerSocket ignored = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
