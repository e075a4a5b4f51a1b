/*
 * Screen with one button that tests the IC card reader in slot 0. onClick asks the IccTester
 * singleton whether a card is present, powers it up with init, shows the returned bytes as text
 * and then turns on automatic response. When no card is found it shows a not-detected string
 * instead. IccTester wraps the IIcc handle taken from the NeptuneLite DAL. Each of its methods
 * catches IccDevException, prints it and returns null, false or nothing in place of throwing.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pax.dal.IIcc;
import com.pax.dal.exceptions.IccDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

import fr.zalritia.commons.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.sockets.RCSocket;

public class PrintStrFragment extends Activity implements View.OnClickListener {

    private TextView text, button;

    private boolean containBitmap = false, doubleWidth = false, doubleHeight = false, invert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_printer_printstr);
        initView();
    }

    private void initView() {
        text = findViewById(R.id.text);
        button = findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            String sb;
            try {
                // detect returns false both when no card is inserted and when the reader throws,
                // so either case leads to the not-detected message.
                if(IccTester.getInstance().detect((byte) 0)){
                    sb = getString(R.string.carte_detecte)+"\n";
                    byte[] resp = IccTester.getInstance().init((byte) 0);
                    // A null from init means the reader threw. Returning here means autoResp is
                    // never enabled on a card that did not answer.
                    if (resp == null) {
                        Log.i("Test", "init ic card,but no response");
                        text.setText("init ic card,but no response");
                        return;
                    }
                    // The response bytes are shown as text after a blank line under the detection
                    // message.
                    sb += "\n" + "init response：" + RCSocket.bytesToString(resp);
                    IccTester.getInstance().autoResp((byte) 0, true);
                    text.setText(sb);
                } else {
                    sb = getString(R.string.carte_non_detecte);
                    text.setText(sb);
                }
            } catch (Exception e) {
                // Any other exception only prints a stack trace, and the text view keeps whatever
                // it showed before.
                e.printStackTrace();
            }
        }
    }

    /**
     * Singleton around the reader handle; the handle is looked up only once, in the private
     * constructor.
     */
    public static class IccTester {
        private static IccTester iccTester = null;
        private IIcc icc;

        private IccTester() {
            try {
                // If the DAL lookup throws, the trace is printed and icc stays null. Later calls
                // then fail with an exception other than IccDevException, which the wrappers let
                // pass to their caller.
                icc = NeptuneLiteUser
                        .getInstance().getDal(RCTpe.getContext())
                        .getIcc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static IccTester getInstance() {
            // Created on the first call; the same instance is returned afterwards.
            if (iccTester == null) {
                iccTester = new IccTester();
            }
            return iccTester;
        }

        /**
         * activate ic card
         *
         * @param slot slot of card
         * @return card reset return
         */
        public byte[] init(byte slot) {
            byte[] data = null;
            try {
                data = icc.init(slot);
                logTrue("init");
            } catch (IccDevException e) {
                e.printStackTrace();
                logErr("init", e.toString());
                data = null;
            }
            return data;
        }

        /**
         * detect card is insert or not
         *
         * @param slot slot of card
         * @return true：card has been inserted；false：no card insert
         */
        public boolean detect(byte slot) {
            // Starts false, so a reader error is reported the same way as an empty slot.
            boolean data = false;
            try {
                data = icc.detect(slot);
                logTrue("detect");
            } catch (IccDevException e) {
                e.printStackTrace();
                logErr("detect", e.toString());
            }
            return data;
        }

        /**
         * close ic card
         *
         * @param slot slot of card
         */
        public void close(byte slot) {
            try {

                // Failures are printed but not passed to the caller, so a failed close cannot be
                // told apart from a successful one.
                icc.close(slot);
                logTrue("close");
            } catch (IccDevException e) {
                e.printStackTrace();
                logErr("close", e.toString());
            }
        }

        /**
         * set auto response afer card reset
         *
         * @param slot     slot of card
         * @param autoSend auto sending response
         */
        public void autoResp(byte slot, boolean autoSend) {
            try {
                icc.autoResp(slot, autoSend);
                logTrue("autoResp");
            } catch (IccDevException e) {
                e.printStackTrace();
                logErr("autoResp", e.toString());
            }
        }

        /**
         * send APDU command
         *
         * @param slot      slot of card
         * @param apduBytes APDU command byte[]
         * @return APDU command response
         */
        public byte[] isoCommand(byte slot, byte[] apduBytes) {
            // Stays null when the command throws, so a caller has to treat null as no response.
            byte[] resp = null;
            try {
                resp = icc.isoCommand(slot, apduBytes);
                logTrue("isoCommand");
            } catch (IccDevException e) {
                e.printStackTrace();
                logErr("isoCommand", e.toString());
            }
            return resp;
        }

        /**
         * set card light open or close
         *
         * @param on open or close
         */
        public void light(boolean on) {
            try {

                icc.light(on);
                logTrue("light");
            } catch (IccDevException e) {
                e.printStackTrace();
                logErr("light", e.toString());
            }
        }

        private void logTrue(String tag) {
        }

        private void logErr(String tag, String err) {
        }

    }
}
