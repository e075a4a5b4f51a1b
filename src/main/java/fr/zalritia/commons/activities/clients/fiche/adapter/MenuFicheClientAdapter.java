/*
 * A deprecated list adapter draws the client sheet's side menu from a list of
 * ObjectMenuFicheClient entries, each row showing the entry's label and icon. Rows are styled by
 * each entry's active flag. A click clears every flag, hides the keyboard, tells the
 * OnChangeMenuListener, shows the clicked entry (which sets its flag) and refreshes the list so
 * the styling follows. The adapter keeps the caller's list by reference, so these flag changes are
 * shared with whoever built that list.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.clients.fiche.util.ObjectMenuFicheClient;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;

import java.util.List;

@SuppressWarnings("unused")
@Deprecated
public class MenuFicheClientAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private OnChangeMenuListener onChangeMenuListener;
    /**
     * This is the caller's list itself, not a copy, and rows read their active state from its
     * entries.
     */
    private List<ObjectMenuFicheClient> lstMenuObjects;


    public MenuFicheClientAdapter(final Activity context, final LayoutInflater inflater, final List<ObjectMenuFicheClient> pLstMenuObjects, final OnChangeMenuListener onChangeMenuListener) {
        this.context = context;
        this.inflater = inflater;
        this.onChangeMenuListener = onChangeMenuListener;
        lstMenuObjects = pLstMenuObjects;
    }

    @Override
    public int getCount() {
        return lstMenuObjects.size();
    }

    @Override
    public Object getItem(final int pPos) {
        return lstMenuObjects.get(pPos);
    }

    @Override
    public long getItemId(final int pPos) {
        // The row id is simply the position.
        return pPos;
    }

    @Override
    public View getView(final int pPos, final View pContentView, final ViewGroup pParent) {
        final ObjectMenuFicheClient obj = lstMenuObjects.get(pPos);

        MenuHolder holder;
        View retour;

        // A new row is inflated when nothing is recycled, or when the recycled view carries no
        // MenuHolder tag.
        if (pContentView == null || pContentView.getTag() == null) {
            retour = inflater.inflate(R.layout.element_menu_fiche_client, pParent, false);

            holder = new MenuHolder();
            holder.imgMenu = (ImageView) retour.findViewById(R.id.img_menu);
            holder.txtIntitule = (TextView) retour.findViewById(R.id.txt_intitule);

            retour.setTag(holder);
        } else {
            holder = (MenuHolder) pContentView.getTag();
            retour = pContentView;
        }

        // Text, colours, background and click listener are all set again on each bind, because a
        // recycled row still holds the previous entry's state.
        holder.txtIntitule.setText(obj.getIntitule());

        // Active row: icon tinted with RCCommons.getColorFonce, black_metal text and a rounded
        // white background. Inactive row: white icon and text on the RCCommons.getColor
        // background.
        if (obj.isActif()) {
            holder.imgMenu.setImageDrawable(CommonsCore.getDrawableColored(context, obj.getIconID(), RCCommons.getColorFonce()));
            holder.txtIntitule.setTextColor(ContextCompat.getColor(context, R.color.black_metal));
            retour.setBackground(ContextCompat.getDrawable(context, R.drawable.left_side_rounded_white));
        } else {
            holder.imgMenu.setImageDrawable(CommonsCore.getDrawableColored(context, obj.getIconID(), R.color.blanc));
            holder.txtIntitule.setTextColor(ContextCompat.getColor(context, R.color.blanc));
            retour.setBackgroundColor(ContextCompat.getColor(context, RCCommons.getColor()));
        }

        // The lambda captures obj for this position, so it is replaced on each bind along with the
        // row.
        retour.setOnClickListener(v -> {
            // Clearing every entry first leaves the clicked one as the only active entry once
            // show() runs.
            for (final ObjectMenuFicheClient obj1 : lstMenuObjects) {
                obj1.setActif(false);
            }

            KeyboardUtils.hideKeyboard(context);
            // The listener is notified before the clicked entry's fragment is shown.
            onChangeMenuListener.onChange(obj);
            obj.show();
            // Rebinds all rows so the old active row loses its highlight and the new one gains it.
            notifyDataSetChanged();
        });

        // Tags the row with a test id built from CLIENT_FICHE_MENU and the label.
        Appium.setId(retour, Appium.AppiumId.CLIENT_FICHE_MENU, obj.getIntitule());

        return retour;
    }

    /**
     * Caches the two child views in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    private static class MenuHolder {
        ImageView imgMenu;
        TextView txtIntitule;
    }

    public interface OnChangeMenuListener {
        void onChange(ObjectMenuFicheClient obj);
    }
}
