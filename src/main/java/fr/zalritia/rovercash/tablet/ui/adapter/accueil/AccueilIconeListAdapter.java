/*
 * Feeds a list of cart shortcuts, loaded from PanierShortCut.get() when the adapter is built. Each
 * shortcut is drawn as an icon with a caption or, when it has no icon, as a text button. A tap
 * plays a short fade on the tile and hands the shortcut's action to the ShortCutsDisplayer given
 * at construction.
 */
package fr.zalritia.rovercash.tablet.ui.adapter.accueil;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.activities.panier.shortcuts.PanierShortCut;
import fr.zalritia.commons.activities.panier.shortcuts.ShortCutsDisplayer;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.rovercash.R;

import java.util.List;

public class AccueilIconeListAdapter extends BaseAdapter {

    private List<PanierShortCut> lstIcones;
    private Activity activity;
    private ShortCutsDisplayer shortCutsDisplayer;

    public AccueilIconeListAdapter(Activity act, ShortCutsDisplayer pShortCutsDisplayer) {
        // The list is read only here, so shortcuts added or removed later do not appear until a
        // new adapter is created.
        this.lstIcones = PanierShortCut.get();
        this.activity = act;
        this.shortCutsDisplayer = pShortCutsDisplayer;
    }

    @Override
    public int getCount() {
        return lstIcones.size();
    }

    @Override
    public Object getItem(int i) {
        return lstIcones.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final PanierShortCut objectIconeAccueil = lstIcones.get(i);

        IconesHolder holder;
        // A row is reused only if it carries an IconesHolder tag; otherwise a fresh row is
        // inflated and its child views are cached in the holder.
        if (view != null && view.getTag() != null) {
            holder = (IconesHolder) view.getTag();
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.accueil_list_icone_item, viewGroup, false);
            holder = new IconesHolder();
            holder.view = view;
            holder.img = (ImageView) view.findViewById(R.id.img_icone);
            holder.txtIcone = (TextView) view.findViewById(R.id.txt_icone);
            holder.viewSpaceNoLib = (View) view.findViewById(R.id.view_space_no_lib);
            holder.txtButton = (TextView) view.findViewById(R.id.txt_button);
            view.setTag(holder);
        }

        // The two layouts exclude each other: with a drawable, the image and caption show and the
        // spacer and button hide; without one, the reverse. Every view's visibility is set in both
        // cases, so a recycled row never keeps parts of the other layout.
        Drawable sc_icon = objectIconeAccueil.getDrawable(activity);
        if (sc_icon != null) {
            holder.img.setVisibility(View.VISIBLE);
            holder.txtIcone.setVisibility(View.VISIBLE);
            holder.viewSpaceNoLib.setVisibility(View.GONE);
            holder.txtButton.setVisibility(View.GONE);
            holder.img.setImageDrawable(sc_icon);
            holder.txtIcone.setText(objectIconeAccueil.getLib());
        } else {
            holder.img.setVisibility(View.GONE);
            holder.txtIcone.setVisibility(View.GONE);
            holder.viewSpaceNoLib.setVisibility(View.VISIBLE);
            holder.txtButton.setVisibility(View.VISIBLE);
            holder.txtButton.setText(objectIconeAccueil.getLib());
        }

        // A final copy of the holder lets the anonymous listener reach the row view.
        final IconesHolder finalHolder = holder;
        // The listener is set on every bind so it targets the shortcut now shown, not the one the
        // recycled row showed before.
        holder.view.setOnClickListener(new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_RACCOURCI, objectIconeAccueil.getLib()) {
            @Override
            public void performClick(View v) {
                AnimationUtils.fadeInAndOut(finalHolder.view, 100, 1f, 0.25f);
                objectIconeAccueil.onClick(shortCutsDisplayer);
            }
        });

        return view;
    }

    private class IconesHolder {
        private View view;
        private ImageView img;
        private TextView txtIcone;
        private View viewSpaceNoLib;
        private TextView txtButton;
    }
}
