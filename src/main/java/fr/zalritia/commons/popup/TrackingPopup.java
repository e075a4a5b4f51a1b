/*
 * Shows a list of lines, each with a label and an optional icon, in a small dialog pinned at a
 * given screen position, and runs the action of the line that is tapped. alertDialogAt builds the
 * dialog and fills its ListView through the inner adapter from the list given to the constructor.
 * It then positions the window from its top-left corner and shows it. A static field shared by all
 * instances holds the dialog on screen: showing a new one cancels a still-visible previous one,
 * and dismissing clears the field.
 */
package fr.zalritia.commons.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.LMBLog;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TrackingPopup {

    private List<TrackingPopupLine> trackingPopupLines;
    /**
     * Shared across all instances; set in the show listener and cleared in the dismiss listener.
     */
    private static AlertDialog CURRENT_POPUP = null;



    public TrackingPopup(List<TrackingPopupLine> trackingPopupLines){
        this.trackingPopupLines = trackingPopupLines;
    }

    public void alertDialogAt(Context context, int x, int y) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        RelativeLayout main = (RelativeLayout) inflater.inflate(R.layout.popup_tracking, null, false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        ListView trackingListView = (ListView) main.findViewById(R.id.tracking_list);

        alertDialog.setView(main, 0, 0, 0, 0);
        TrackingListAdapter trackingListAdapter = new TrackingListAdapter(context, trackingPopupLines);
        trackingListView.setAdapter(trackingListAdapter);
        trackingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Lines without an action only close the popup.
                if(trackingPopupLines.get(position).getAction() != null){
                    trackingPopupLines.get(position).getAction().onClick();
                }

                // Cancel comes after the action, so the action runs while the dialog is still
                // open; cancelling also leads to the dismiss listener below.
                alertDialog.cancel();
            }
        });
        // Requested before show so that no title area takes space above the list.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the dim flag keeps the screen behind the popup at full brightness.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CURRENT_POPUP = null;
            }
        });

        // With TOP|LEFT gravity, the x and y attributes are offsets from the top-left corner; for
        // example x=100 and y=200 place the popup's corner 100 px right of and 200 px below that
        // corner.
        alertDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        alertDialog.getWindow().getAttributes().x = x;
        alertDialog.getWindow().getAttributes().y = y;

        LMBLog.d("TrackingPopup", "New TrackingPopup at " + x + "/" + y + " with " + trackingPopupLines.size() + " items");

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Only one tracking popup is shown at a time
                if(CURRENT_POPUP != null && CURRENT_POPUP.isShowing()){
                    try {
                        CURRENT_POPUP.cancel();
                    }
                    catch (Exception e){

                    }
                }
                // Set after the cancel above, so the field points at the dialog that has just been
                // shown.
                CURRENT_POPUP = alertDialog;
            }
        });
        alertDialog.show();
    }

    /**
     * Adapter over the same list the popup holds; getItem and getItemId carry no data, so click
     * handling looks lines up in the list by position.
     */
    private class TrackingListAdapter extends BaseAdapter{

        private List<TrackingPopupLine> items;
        private LayoutInflater inflater;
        private Context context;

        public TrackingListAdapter(Context context, List<TrackingPopupLine> trackingPopupLines) {
            super();
            this.items = trackingPopupLines;
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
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
            // Each call inflates a new row view.
            LinearLayout trackingLine = (LinearLayout) inflater.inflate(R.layout.object_line_tracking_popup, null, false);
            ImageView icon = (ImageView) trackingLine.findViewById(R.id.icon);
            // A null icon or a blank label leaves the row layout's own default in place.
            if(items.get(position).getIcon() != null) {
                icon.setImageDrawable(items.get(position).getIcon());
            }
            TextView libelle = (TextView) trackingLine.findViewById(R.id.libelle);
            if(StringUtils.isNotBlank(items.get(position).getLibelle())) {
                libelle.setText(items.get(position).getLibelle());
            }

            return trackingLine;
        }
    }
}
