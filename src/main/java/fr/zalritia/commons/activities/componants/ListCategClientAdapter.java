/*
 * Feeds a list of client categories to a ListView, one text row per category showing its toString
 * value. Rows are recycled through a ListConfigHolder stored in the view's tag. Each row gets an
 * accessibility description made from the catalogue id and its text.
 */
package fr.zalritia.commons.activities.componants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class ListCategClientAdapter extends BaseAdapter {

    private List<LMBClientCategorie> lstClientsCategories;
    private Activity        activity;
    private int positionActif;

    public ListCategClientAdapter(Activity pActivity, List<LMBClientCategorie> pLstCategories){
        activity = pActivity;
        lstClientsCategories = pLstCategories;

        // Records the index of the last category marked active; with none active it stays 0.
        int i = 0;
        for(LMBClientCategorie c : pLstCategories){
            if(c.isActif()){
                positionActif = i;
            }
            i++;
        }
    }

    @Override
    public int getCount() {
        return lstClientsCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return lstClientsCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the category's key value, not its position.
        return lstClientsCategories.get(position).getKeyValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListConfigHolder holder;
        View            view;

        // A recycled view is reused only if it carries a holder; otherwise a new row is inflated
        // and its holder attached.
        if (convertView == null || convertView.getTag() == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_config_client_categ_line, parent, false);

            holder = new ListConfigHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ListConfigHolder) view.getTag();
        }

        holder.text.setText(lstClientsCategories.get(position).toString());
        view.setContentDescription(DisplayUtils.formatStrToContentDescription(Appium.AppiumId.CONFIG_CATALOGUE+"_"+holder.text.getText()));

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // A single row layout lets any recycled view serve any position.
        return 1;
    }

    static class ListConfigHolder {
        public TextView text;
    }



}
