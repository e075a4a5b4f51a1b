/*
 * Binds a list of article reviews to RecyclerView rows. Each row shows five stars, an optional
 * upper-cased title, a subtitle and the review body. Inflation happens once per holder and keeps
 * references to the star and text views. Binding fills the stars from the review's note and builds
 * the subtitle either at once or after an asynchronous client lookup by id. The subtitle joins the
 * client's full name, or an unknown label, with the review date parsed from its French-format
 * stored value and reformatted.
 */
package fr.zalritia.commons.activities.article;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.callback.LMBRequestOneCallback;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.articles.LMBAvisArticle;
import fr.zalritia.core.model.clients.LMBClient;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AvisArticleAdapter extends RecyclerView.Adapter<AvisArticleAdapter.ViewHolder> {

    private List<LMBAvisArticle> avisArticles;
    private Context context;

    /**
     * The only view type, returned for every position.
     */
    private static final int VIEW_HOLDER_STD = 0x1;

    public AvisArticleAdapter(Context context, List<LMBAvisArticle> avisArticles) {
        this.context = context;
        this.avisArticles = avisArticles;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.object_fp_avis_line, parent, false);
        ImageView star1 = view.findViewById(R.id.star1);
        ImageView star2 = view.findViewById(R.id.star2);
        ImageView star3 = view.findViewById(R.id.star3);
        ImageView star4 = view.findViewById(R.id.star4);
        ImageView star5 = view.findViewById(R.id.star5);
        // Each star keeps its layout drawable in its tag, so binding can put the empty image back
        // on a recycled row that earlier showed a full star.
        star1.setTag(star1.getDrawable());
        star2.setTag(star2.getDrawable());
        star3.setTag(star3.getDrawable());
        star4.setTag(star4.getDrawable());
        star5.setTag(star5.getDrawable());
        TextView title = view.findViewById(R.id.avis_title);
        TextView subTitle = view.findViewById(R.id.avis_subtitle);
        TextView body = view.findViewById(R.id.avis_description);

        return new ViewHolder(view, star1, star2, star3, star4, star5, title, subTitle, body);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final LMBAvisArticle avisArticle = avisArticles.get(i);
        // Star k is full when note exceeds k-1. A note of 3 fills stars 1 to 3 and restores 4 and
        // 5 from their tags; a note of 0 or less leaves all five empty, and anything above 5 fills
        // all five.
        int note = avisArticle.getDataAsInt("note");
        if(note > 0){
            viewHolder.mStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_full));
        }else{
            viewHolder.mStar1.setImageDrawable((Drawable) viewHolder.mStar1.getTag());
        }
        if(note > 1){
            viewHolder.mStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_full));
        }else{
            viewHolder.mStar2.setImageDrawable((Drawable) viewHolder.mStar2.getTag());
        }
        if(note > 2){
            viewHolder.mStar3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_full));
        }else{
            viewHolder.mStar3.setImageDrawable((Drawable) viewHolder.mStar3.getTag());
        }
        if(note > 3){
            viewHolder.mStar4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_full));
        }else{
            viewHolder.mStar4.setImageDrawable((Drawable) viewHolder.mStar4.getTag());
        }
        if(note > 4){
            viewHolder.mStar5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_full));
        }else{
            viewHolder.mStar5.setImageDrawable((Drawable) viewHolder.mStar5.getTag());
        }
        String titre = avisArticle.getDataAsString("titre");
        // A blank title hides the view rather than leaving text from a review previously bound to
        // this row.
        if(StringUtils.isNotBlank(titre)){
            viewHolder.mTitle.setText(StringUtils.upperCase(titre));
            viewHolder.mTitle.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mTitle.setVisibility(View.GONE);
        }

        // An id of -1 means the review has no client, so the subtitle is built at once with the
        // unknown label; otherwise it is set only when the client lookup calls back.
        final long idClient = avisArticle.getDataAsLong("id_client");
       if(idClient != -1){
           MetaFront.getById(new LMBRequestOneCallback<LMBClient>() {
               @Override
               public void callback(LMBClient data) {
                   generateSubtitle(viewHolder.mSubTitle, data, avisArticle);
               }
           }, LMBClient.class, idClient);
        }else{
            generateSubtitle(viewHolder.mSubTitle, null, avisArticle);
        }

        viewHolder.mDescription.setText(avisArticle.getDataAsString("corps"));
    }

    /**
     * Starts from the unknown label and switches to the client's full name when a client is given.
     * The stored date is parsed with the French date-time formatter and reformatted with the
     * general one. If parsing throws, the subtitle is only the name or the unknown label.
     */
    private void generateSubtitle(TextView tvSubtitle, LMBClient client, LMBAvisArticle avisArticle){
        String subTitle = context.getResources().getString(R.string.unknown);
        if(client != null){
            subTitle = client.getDataAsString("nom_complet");
        }
        try {
            Date date = LMBDateFormatters.getFrenchDateAndTimeFormatter().parse(avisArticle.getDataAsString("date"));
            subTitle += " - " + LMBDateFormatters.getDateAndTimeFormatter().format(date);
        } catch (ParseException e) {
            e.getMessage();
        }
        tvSubtitle.setText(subTitle);
    }

    @Override
    public int getItemCount() {
        return avisArticles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_HOLDER_STD;
    }

    /**
     * Holds the views found at inflation, so binding does not search the layout again for each
     * row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mStar1;
        private ImageView mStar2;
        private ImageView mStar3;
        private ImageView mStar4;
        private ImageView mStar5;

        private TextView mTitle;
        private TextView mSubTitle;
        private TextView mDescription;

        public ViewHolder(View item, ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5,
                          TextView title, TextView subTitle, TextView description) {
            super(item);
            mStar1 = star1;
            mStar2 = star2;
            mStar3 = star3;
            mStar4 = star4;
            mStar5 = star5;
            mTitle = title;
            mSubTitle = subTitle;

            mDescription = description;
        }
    }
}
