/*
 * Shows a borderless, non-dimming dialog that lists AbovePopupLine rows next to an anchor view.
 * Tapping a row runs that row's link callback and then cancels the dialog. The static
 * CURRENT_POPUP is shared by all instances: when a new popup appears it cancels any popup still
 * showing, and the dismiss listener clears the reference. Subclasses can supply another layout
 * through getLayoutPopup and add setup in initInfosSupp, which runs after the position is set.
 * setWidthList must be called before show for it to affect the list.
 */
package fr.zalritia.commons.popup.abovePopup;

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
import android.widget.ListView;

import fr.zalritia.commons.R;

import java.util.List;

public class AbovePopup {

    /**
     * List width in pixels, copied into the list's layout params; 0 or a negative value keeps the
     * layout's own width.
     */
    protected int width;
    protected ViewGroup mainView;
    protected List<AbovePopupLine> lines;

    /**
     * Shared by every instance: the popup most recently shown, or null once that popup has been
     * dismissed.
     */
    protected static AlertDialog CURRENT_POPUP;

    public AbovePopup(List<AbovePopupLine> lines) {
        this.lines = lines;
    }

    public void show(View view) {
        show(view, false);
    }

    public void show(View view, boolean isRightPlaced) {
        Context context = view.getContext();
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.ButtonDialogTheme).create();
        // mainView is replaced on each show, so an initInfosSupp override works on the freshly
        // inflated layout.
        mainView = (ViewGroup) LayoutInflater.from(context).inflate(getLayoutPopup(), null, false);
        // The layout from getLayoutPopup must contain a ListView with id tracking_list.
        ListView liste = mainView.findViewById(R.id.tracking_list);
        if (width > 0) {
            ViewGroup.LayoutParams params = liste.getLayoutParams();
            params.width = width;
            liste.setLayoutParams(params);
        }
        dialog.setView(mainView, 0, 0, 0, 0);


        liste.setAdapter(new AbovePoupuLineAdapter());
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lines directly, because the adapter maps row i to
                // lines.get(i).
                lines.get(position).getListener().onClick();
                dialog.cancel();
            }
        });

        // Window feature requests only take effect before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The dismiss listener fires after both cancel and dismiss, so CURRENT_POPUP is cleared
        // however the popup closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CURRENT_POPUP = null;
            }
        });

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = isRightPlaced ? location[0] + view.getWidth() : location[0];
        int y = location[1];

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // START|TOP makes wlp.x and wlp.y offsets from the top-left of the screen.
        wlp.gravity = Gravity.START | Gravity.TOP;
        wlp.x = x - (view.getWidth() / 2);
        // Example: an anchor at y=300 with height 50 gives wlp.y=325, so the popup's top edge sits
        // at the anchor's vertical middle.
        wlp.y = y + (view.getHeight() / 2);
        initInfosSupp(context);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The older popup is cancelled only once the new one is actually visible, and any
                // exception from that cancel is ignored.
                if (CURRENT_POPUP != null && CURRENT_POPUP.isShowing()) {
                    try {
                        CURRENT_POPUP.cancel();
                    } catch (Exception e) {

                    }
                }
                CURRENT_POPUP = dialog;
            }
        });
        dialog.show();
    }

    /**
     * An override must still provide the tracking_list ListView.
     */
    protected int getLayoutPopup() {
        return R.layout.above_popup;
    }

    protected void initInfosSupp(Context context) {

    }

    /**
     * Reads the outer lines list on each call, so every row view comes from that line's getView.
     */
    private class AbovePoupuLineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int i) {
            return lines.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row has id 0; the click listener relies on the position, not the id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The recycled view is ignored, so each call builds a new row view.
            return lines.get(i).getView(viewGroup);
        }
    }

    /**
     * Only show reads this value, so it must be set before show.
     */
    public void setWidthList(int width) {
        this.width = width;
    }
}
