/*
 * Binds a list of models to list-view rows, showing each model's text and, when enabled, a
 * modifier text. For article categories a row also gets a colour swatch and a left indent that
 * grows with depth. Rows are recycled through a holder kept in the view's tag, so child views are
 * looked up only when a row is inflated.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.ViewUtils;

import java.util.List;

/**
 * Un adapteur simple pour afficher des listes de modèles.
 */
@Deprecated
public class ListConfigAdapter extends BaseAdapter {

    private Activity activity;
    private List<? extends LMBMetaModel> list;
    private boolean displayModifier;

    private static class ListConfigHolder{
        TextView textModel;
        TextView txtModifier;
        View categColor;
    }

    /**
     * @param displayModifier Spécifie si le texte de modification est affiché sur chaque ligne.
     */
    public ListConfigAdapter(Activity activity, List<? extends LMBMetaModel> listToDisplay, boolean displayModifier){
        this.activity = activity;
        list = listToDisplay;
        this.displayModifier = displayModifier;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the model's key value, so it follows the model rather than its position in the
        // list.
        return list.get(i).getKeyValue();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ListConfigHolder holder;
        // A recycled view without a tag is inflated again, because the cast below needs a holder
        // in the tag.
        if(view == null || view.getTag() == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_config_line, viewGroup, false);

            holder = new ListConfigHolder();
            holder.textModel = view.findViewById(R.id.text);
            holder.categColor = view.findViewById(R.id.categ_color);
            holder.txtModifier = view.findViewById(R.id.txt_modifier);
            view.setTag(holder);
        }
        else
            holder = (ListConfigHolder) view.getTag();

        ViewUtils.setViewsVisibleOnCondition(displayModifier, View.VISIBLE, View.GONE, holder.txtModifier);
        if(list.get(i) instanceof LMBCategArticle) {
            // The indent is 30 pixels for each depth level; for example, depth 2 gives a left
            // padding of 60.
            holder.textModel.setPadding(list.get(i).getDataAsInt("profondeur")*30, 0, 0, 0);
            holder.categColor.setBackgroundColor(((LMBCategArticle) list.get(i)).getColor());
        }
        holder.textModel.setText(list.get(i).toString());

        // The content description is built from the displayed text, so it changes whenever the
        // row's label changes.
        view.setContentDescription(DisplayUtils.formatStrToContentDescription("config_catalogue_" +  holder.textModel.getText()));
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
