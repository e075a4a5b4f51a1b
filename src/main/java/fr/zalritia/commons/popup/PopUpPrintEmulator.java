/*
 * Displays the pending emulated print, stored as a Base64 string, as a bitmap in a full-screen
 * popup without a title. Tapping print passes the same encoded string to the registered listener,
 * if any, and closes. When there is no encoded image, the popup closes at once.
 */
package fr.zalritia.commons.popup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;

public class PopUpPrintEmulator extends RCPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popup_print_emulator);
        final String encoded = LMBEmulatorPrinter.EmulatorPrinterUtils.getEncoded();
        if(encoded != null) {
            // The decoded bytes are turned into a `Bitmap` with `BitmapFactory`; a null result
            // leaves the image view empty.
            byte[] decodedString = Base64.decode(encoded, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ((ImageView) findViewById(R.id.emulator_print_view)).setImageBitmap(decodedByte);

            findViewById(R.id.emulator_print).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LMBEmulatorPrinter.EmulatorPrinterUtils.PopupEmulatorListerner listerner = LMBEmulatorPrinter.EmulatorPrinterUtils.getPopupEmulatorListerner();
                    if (listerner != null) {
                        // Receives the encoded string, not the decoded bitmap.
                        listerner.popupEnded(encoded);
                    }
                    PopUpPrintEmulator.this.finish();
                }
            });
        }else{
            finish();
        }

    }

    @Override
    protected boolean executeOnBackPressed() {
        finish();
        return true;
    }
}
