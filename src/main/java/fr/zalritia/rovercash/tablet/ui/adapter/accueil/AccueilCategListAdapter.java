/*
 * Feeds a list view of article categories, drawing each as a bordered tile with its label and an
 * optional colour bar, and tracks one selected category by its key. getView binds each row through
 * a reusable CategsHolder, picks the border from selectedCategId, and attaches a click listener.
 * On a click the listener stores the clicked key, reports the category through OnClickCateg and
 * redraws the list. A selectedCategId of -1 means no category is selected.
 */
package fr.zalritia.rovercash.tablet.ui.adapter.accueil;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.rovercash.R;

import java.util.List;

public class AccueilCategListAdapter extends BaseAdapter {

    /**
     * Receives the category the user tapped; it runs after selectedCategId has been updated and
     * before the list is redrawn.
     */
    public interface OnClickCateg {
        public void onClickCateg(LMBCategArticle categSelected);
    }

    private List<LMBCategArticle> listCategs;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Key of the highlighted category, compared with each item's getKeyValue; -1 turns the
     * highlight off.
     */
    private long selectedCategId;
    private AccueilCategListAdapter.OnClickCateg onClickCateg;

    public AccueilCategListAdapter(Activity activity, List<LMBCategArticle> pListCategs, LayoutInflater pInflater, long selectedCategID, AccueilCategListAdapter.OnClickCateg onClickCateg) {
        this.activity = activity;
        this.listCategs = pListCategs;
        this.inflater = pInflater;
        this.selectedCategId = selectedCategID;
        this.onClickCateg = onClickCateg;

    }

    @Override
    public int getCount() {
        return listCategs.size();
    }

    @Override
    public Object getItem(int i) {
        return listCategs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an item's id changes if it moves in the list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        CategsHolder holder;
        // A view is reused only when it carries a holder tag; otherwise a new row is inflated and
        // its holder is stored as the tag.
        if (convertView != null && convertView.getTag() != null) {
            holder = (CategsHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.accueil_list_categ_item, viewGroup, false);
            holder = new CategsHolder(position);
            holder.layout = convertView.findViewById(R.id.layout_categ_item);
            holder.nomCateg = (TextView) convertView.findViewById(R.id.bar_nom_categ);
            holder.couleurCateg = convertView.findViewById(R.id.bar_couleur_categ);
            convertView.setTag(holder);
        }

        // Mettre à jour la bordure de sélection en fonction de l'état de sélection
        if (selectedCategId != -1 && listCategs.get(position).getKeyValue() == selectedCategId) {
            // The black border marks the selected row, for example the category with key 12 when
            // selectedCategId is 12; every other row gets the grey border, and so does every row
            // when the id is -1.
            holder.layout.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_border_black_solid_white_rectangle));
        } else {
            holder.layout.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_border_grey_solid_white_rectangle));
        }

        // A recycled holder may still hold another row's position, so the position is refreshed
        // before initListener reads it; the click handler looks up the category by this position.
        holder.setPosition(position);
        holder.nomCateg.setText(listCategs.get(position).getDataAsString("lib"));
        // The colour bar follows the global ACTIVE_COULEURS setting and is hidden with GONE so it
        // takes no space when the setting is off.
        if (RoverCashVariableInstance.ACTIVE_COULEURS.get()) {
            holder.couleurCateg.setVisibility(View.VISIBLE);
            holder.couleurCateg.setBackgroundColor(listCategs.get(position).getColor());
        }else{
            holder.couleurCateg.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so its logged label matches the category now
        // shown.
        holder.initListener();
        setAppiumId(holder.layout, position);
        return convertView;
    }


    private class CategsHolder {
        private int position;
        private View layout;
        private TextView nomCateg;
        private View couleurCateg;

        private CategsHolder(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        private void initListener() {
            layout.setOnClickListener(new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_CATEGORIE, listCategs.get(position).getLibelle(activity)) {
                @Override
                public void performClick(View v) {
                    // Calling notifyDataSetChanged after the callback re-runs getView for the
                    // visible rows, which moves the black border to the clicked category.
                    LMBCategArticle categ = listCategs.get(position);
                    selectedCategId=categ.getKeyValue();
                    onClickCateg.onClickCateg(categ);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Only stores the key; the borders change on the next getView pass, so the list must be
     * refreshed before the new selection shows.
     */
    public void setSelectedCategId(long selectedCategId) {
        this.selectedCategId = selectedCategId;
    }

    /**
     * Tags the tile with an Appium id built from its position, so UI tests can address each
     * category.
     */
    private void setAppiumId(final View container, int position) {
        Appium.setId(container, Appium.AppiumId.ENCAISSEMENT_ITEM_BARRE_CATEGORIES, position);
    }
}
