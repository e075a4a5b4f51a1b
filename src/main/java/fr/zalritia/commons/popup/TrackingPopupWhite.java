/*
 * Shows a tappable list of labelled lines, each with an optional icon, in a popup using the white
 * layouts, placed where a touch happened. The constructor keeps the context and list and takes the
 * touch position from the MotionEvent. show then builds the dialog, fills the ListView through the
 * inner adapter, pins the window at that position and runs a tapped line's action before
 * cancelling. A static field, kept apart from TrackingPopup's, lets a newly shown popup of this
 * class cancel the previous one.
 */
package fr.zalritia.commons.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TrackingPopupWhite {

    private List<TrackingPopupLine> trackingPopupLines;
    /**
     * Static to this class alone, separate from the field of the same name in TrackingPopup, so
     * one popup of each kind can be shown at once.
     */
    private static AlertDialog CURRENT_POPUP = null;
    private View clickedView;
    private int x;
    private int y;
    private Context context;

    /**
     * getRawX and getRawY give screen coordinates, truncated to int here (for example 120.7
     * becomes 120). They are fixed at construction, so a later show still uses the touch position.
     */
    public TrackingPopupWhite(Context context, MotionEvent motionEvent, List<TrackingPopupLine> trackingPopupLines){
        this.context = context;
        this.trackingPopupLines = trackingPopupLines;
        x = (int) motionEvent.getRawX();
        y = (int) motionEvent.getRawY();
    }

    public void show() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        RelativeLayout main = (RelativeLayout) inflater.inflate(R.layout.popup_tracking_white, null, false);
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
                // open.
                alertDialog.cancel();
            }
        });
        // Requested before show so that no title area appears above the list.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without the dim flag, the screen behind the popup stays at full brightness.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CURRENT_POPUP = null;
            }
        });

        // TOP|LEFT gravity makes x and y offsets from the top-left corner, so the popup's corner
        // lands at the touch point.
        alertDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        alertDialog.getWindow().getAttributes().x = x;
        alertDialog.getWindow().getAttributes().y = y;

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
                // Set after cancelling any earlier popup, so the field refers to this dialog.
                CURRENT_POPUP = alertDialog;
            }
        });
        alertDialog.show();
    }

    /**
     * Same adapter as in TrackingPopup except for the row layout; rows are matched to lines only
     * by position.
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
            // Each call inflates a new row from the white row layout.
            LinearLayout trackingLine = (LinearLayout) inflater.inflate(R.layout.tracking_line_white, null, false);
            ImageView icon = (ImageView) trackingLine.findViewById(R.id.icon);
            // A null icon or a blank label leaves the layout's own default in place.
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
