// Stand-in for jpos.JPOSApp of HP's closed JavaPOS for Android: start binds the HP POS control
// service through POSControlSrvClient, which calls back once the service is connected (never,
// where the HP service is not installed).
package jpos;

import android.content.Context;

import com.hp.android.possdk.IJPOSInitCompleteCallBack;
import com.hp.android.possdk.POSControlSrvClient;

public class JPOSApp {

    public static void start(Context context, IJPOSInitCompleteCallBack callback) {
        POSControlSrvClient.createClient(context, callback);
    }

    public static void stop() {
        POSControlSrvClient.freeClient();
    }
}
