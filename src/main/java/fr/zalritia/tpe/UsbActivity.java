/*
 * Activity that closes itself as soon as it is created, without setting any layout.
 */
package fr.zalritia.tpe;

import android.app.Activity;
import android.os.Bundle;

public class UsbActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
