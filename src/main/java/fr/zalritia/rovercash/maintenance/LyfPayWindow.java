/*
 * Maintenance window that lists test calls against the payment endpoints reached through
 * LyfPayHttpRequest. getView inflates the layout, rebuilds the action list and hands it to an
 * adapter that draws one clickable row per action. Each row click runs that action's listener,
 * which fires an HTTP request and reports the outcome in a toast. The adapter reads the shared
 * actions list, so that list must be built before the adapter is attached.
 */
package fr.zalritia.rovercash.maintenance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.maintenance.TestWindow;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.rovercash.R;

import java.util.ArrayList;
import java.util.List;

public class LyfPayWindow extends TestWindow {
    private View mainLayout;
    private List<LyfPayAction> actions;

    LyfPayWindow(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        mainLayout = activity.getLayoutInflater().inflate(R.layout.lyf_pay_window, null, false);
        // Each call rebuilds the list, so reopening the window starts from a fresh set of actions.
        initActions();
        ListView list = mainLayout.findViewById(R.id.lay_pay_action_list);
        list.setAdapter(new ActionsAdapter());

        return mainLayout;
    }



    /**
     * Rows appear in the same order as the actions are added here.
     */
    private void initActions (){
        actions = new ArrayList<>();

        actions.add(new LyfPayAction("Get all Pos", getAllPos));
        actions.add(new LyfPayAction("Get testUrl", getTestUrl));
        actions.add(new LyfPayAction("Post requestPayment", postRequestPayment));

    }

    private View.OnClickListener getAllPos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    private View.OnClickListener getTestUrl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // GET on the /testUrl path; the listener set before executeGet receives the result.
            final LyfPayHttpRequest lyfPayHttpRequest = new LyfPayHttpRequest("/testUrl");
            lyfPayHttpRequest.setResponseListener(new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew response) {
                    // Displays the whole response through its toString.
                    Toast.makeText(activity, response.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(int code, String response) {
                    // On failure the toast shows the status code followed by the response body.
                    Toast.makeText(activity, "" + code + " " + response, Toast.LENGTH_SHORT).show();
                }
            });
            lyfPayHttpRequest.executeGet();
        }
    };
    private View.OnClickListener postRequestPayment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final LyfPayHttpRequest lyfPayHttpRequest = new LyfPayHttpRequest("/paymentRequests");
            lyfPayHttpRequest.setResponseListener(new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew response) {
                    Toast.makeText(activity, response.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(int code, String response) {
                    Toast.makeText(activity, "" + code + " " + response, Toast.LENGTH_SHORT).show();
                }
            });
            // Fixed JSON body with an amount and currency, a creditor identified by POS id and a
            // debtor identified by phone number. It also holds external order references and
            // technical data carrying a creditor message and a loyalty account with a balance and
            // redeemable bounds.
            String data = "" +
                    "{" +
                    "\"amount\" : 1000," +
                    "\"creditor\" : {" +
                    "\"identificationType\" : \"POS_ID\"," +
                    "\"identificationValue\" : \"00000000-0000-0000-0000-000000000000\"" +
                    "},\n" +
                    "\"currency\" : \"EUR\"," +
                    "\"debtor\" : {" +
                    "\"identificationType\" : \"CONSUMER_PHONE_NUMBER\"," +
                    "\"identificationValue\" : \"+33612345678\"" +
                    "}," +
                    "\"externalOrderReference\" : \"789789756\"," +
                    "\"externalReference\" : \"123456789123456789\"," +
                    "\"technicalData\" : {" +
                    "\"message\" : {" +
                    "\"fromCreditor\" : \"Merci de votre confiance. A bientôt dans nos magasins.\"" +
                    "}," +
                    "\"externalLoyalty\" : {" +
                    "\"account\" : {" +
                    "\"balance\" : 12000," +
                    "\"externalReference\" : \"123456890-AAAX\"," +
                    "\"redeemable\" : {" +
                    "\"min\" : 250," +
                    "\"max\" : 5000" +
                    "}" +
                    "}," +
                    "\"name\" : \"ProgramName\"," +
                    "\"type\" : \"ProgramType\"," +
                    "\"value\" : \"0491234567891\"" +
                    "}}}";
            // Sent as a POST to /paymentRequests; the result arrives through the listener set
            // above.
            lyfPayHttpRequest.executePost(data);
        }
    };

    /**
     * Pairs a row label with the click handler that the row triggers.
     */
    private class LyfPayAction{
        String lib;
        View.OnClickListener listener;

        public LyfPayAction(String lib, View.OnClickListener listener) {
            this.lib = lib;
            this.listener = listener;
        }
    }

    /**
     * Rows are looked up by position in actions rather than through getItem.
     */
    private class ActionsAdapter extends android.widget.BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the current size of actions.
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, so no state carries over from a recycled view.
            final View rootView = activity.getLayoutInflater().inflate(R.layout.rc_test_menu_button, null, false);

            TextViewColored text = rootView.findViewById(R.id.menu_txt_view);
            LyfPayAction current = actions.get(position);
            text.setText(current.lib);
            // Clicking anywhere on the row runs that action's listener.
            rootView.setOnClickListener(current.listener);
            return rootView;
        }
    }
}
