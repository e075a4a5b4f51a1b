/*
 * BaseAdapter that gives one p_avis_article_line view per LMBAvisArticle in the list passed in
 * with an LMBPhoneActivity. getView inflates a row only when no convertView is offered and caches
 * its five subviews in a ViewHolder stored as the tag. For each bound row it asks MetaFront for
 * the client whose id is the review's id_client.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.callback.LMBRequestOneCallback;
import fr.zalritia.core.model.articles.LMBAvisArticle;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.List;

public class PAvisArticlesAdapter extends BaseAdapter {


    private LMBPhoneActivity activity;
    private LayoutInflater inflater;
    private List<LMBAvisArticle> avisArticles;

    /**
     * The inflater comes from the caller and the review list is kept by reference, so getCount and
     * getItem follow later changes to it.
     */
    public PAvisArticlesAdapter(LMBPhoneActivity activity, LayoutInflater inflater, List<LMBAvisArticle> avisArticles) {
        this.activity = activity;
        this.inflater = inflater;
        this.avisArticles = avisArticles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LMBAvisArticle avisArticle = avisArticles.get(position);
        ViewHolder holder;
        // Only a null convertView is inflated; a recycled view is expected to carry the ViewHolder
        // set here as its tag.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.p_avis_article_line, parent, false);

            holder = new ViewHolder();
            holder.photoCustomer = (LinearLayout) convertView.findViewById(R.id.p_photo_client);
            holder.nameCustomer = (TextView) convertView.findViewById(R.id.p_name_client);
            holder.titleOpinion = (TextView) convertView.findViewById(R.id.p_title_avis);
            holder.descriptionOpinion = (TextView) convertView.findViewById(R.id.p_description_avis);
            holder.starsContainer = (LinearLayout) convertView.findViewById(R.id.p_stars_container);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // id_client links the review to its client record, which is requested through MetaFront
        // with an LMBRequestOneCallback.
        long idClient = avisArticle.getDataAsLong("id_client");

        MetaFront.getById(new LMBRequestOneCallback<LMBClient>() {
            @Override
            public void callback(LMBClient item) {
            }
        }, LMBClient.class, idClient);

        return convertView;
    }

    @Override
    public int getCount() {
        return avisArticles.size();
    }

    @Override
    public Object getItem(int position) {
        return avisArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the row's views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder{
        LinearLayout photoCustomer;
        TextView nameCustomer;
        TextView titleOpinion;
        TextView descriptionOpinion;
        LinearLayout starsContainer;
    }
}
