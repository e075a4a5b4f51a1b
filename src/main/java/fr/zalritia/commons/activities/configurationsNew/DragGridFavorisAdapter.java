/*
 * Shows a list of favourite articles as draggable grid or list cells and reorders that list in
 * place when the drag helper reports moves. Each bind reads display settings from
 * CatalogueAffichageParams and MappingManager, queries the article's photos from the database, and
 * picks one of several price layouts from two tariff flags taken at construction. onItemMove swaps
 * entries one step at a time. onItemDropped then rebinds every cell so they match the new order,
 * and getItems exposes that same list so callers can read the order.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.ViewUtils;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DragGridFavorisAdapter extends RecyclerView.Adapter<DragGridFavorisAdapter.DragGridFavorisHolder> implements ItemTouchHelperAdapter {

    /**
     * This list is used directly, not copied: onItemMove reorders it in place, and getItems
     * returns the same instance.
     */
    private List<LMBArticle> lstFavoris;
    private Activity activity;



    /**
     * Both tariff flags are read once in the constructor, so a tariff change made after this
     * adapter is built is not shown until a new adapter is created.
     */
    private boolean gestionTarifSpecial;
    private boolean tarifDoubleAffichage;

    public DragGridFavorisAdapter(Activity activity, List<LMBArticle> lstFavoris){
        this.activity = activity;
        this.lstFavoris = lstFavoris;

        this.gestionTarifSpecial = LMBTarifs.isGestionTarifSpecial();
        this.tarifDoubleAffichage = LMBTarifs.isDoubleAffichage(DocHolder.getInstance().getCurrentIdTarif());
    }

    @NonNull
    @Override
    public DragGridFavorisHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder's view fields are filled here rather than in its constructor, so a holder is
        // only usable once this method has run.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.config_favori_liste_objet, parent, false);
        DragGridFavorisHolder dragGridFavorisHolder = new DragGridFavorisHolder(v);
        dragGridFavorisHolder.layoutDefaut = v.findViewById(R.id.catalogue_liste_object_layout_defaut);
        dragGridFavorisHolder.imgDefaut = v.findViewById(R.id.catalogue_liste_objet_img_defaut);
        dragGridFavorisHolder.imgArticle = v.findViewById(R.id.catalogue_liste_objet_img);
        dragGridFavorisHolder.imgCurseur = v.findViewById(R.id.catalogue_curseur);
        dragGridFavorisHolder.viewCenterLibelle = v.findViewById(R.id.view_center_libelle);
        dragGridFavorisHolder.imgCurseurMini = v.findViewById(R.id.catalogue_curseur_mini);
        dragGridFavorisHolder.txtNomArticle = v.findViewById(R.id.catalogue_liste_objet_txt_nom);
        dragGridFavorisHolder.layoutPrix = v.findViewById(R.id.catalogue_liste_objet_layout_price);
        dragGridFavorisHolder.txtPrixArticle = v.findViewById(R.id.catalogue_liste_objet_txt_prix);
        dragGridFavorisHolder.txtPrixArticleBarre = v.findViewById(R.id.catalogue_liste_objet_txt_prix_barre);
        dragGridFavorisHolder.txtPrixArticleSurPlace = v.findViewById(R.id.catalogue_liste_objet_txt_prix_surplace);
        dragGridFavorisHolder.txtPrixArticleEmporte = v.findViewById(R.id.catalogue_liste_objet_txt_prix_emporte);
        dragGridFavorisHolder.txtRef = v.findViewById(R.id.catalogue_liste_objet_ref);
        dragGridFavorisHolder.cart = v.findViewById(R.id.catalogue_liste_objet_catalogue_cart);
        return dragGridFavorisHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DragGridFavorisHolder holder, int position) {
        LMBArticle article = lstFavoris.get(position);
        holder.item = article;


        if(CatalogueAffichageParams.getCatalogueItemSize() != CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE){
            holder.imgCurseur.findViewById(R.id.catalogue_curseur).setVisibility(View.VISIBLE);
            holder.viewCenterLibelle.setVisibility(View.GONE);
            holder.imgCurseurMini.setVisibility(View.GONE);
        }else{
            holder.imgCurseur.findViewById(R.id.catalogue_curseur).setVisibility(View.GONE);
            holder.viewCenterLibelle.setVisibility(View.VISIBLE);
            holder.imgCurseurMini.setVisibility(View.VISIBLE);
        }


        // The filter matches articles_photos rows whose id_article equals this article's key. The
        // query itself only runs in the image branch below, so NO_IMAGE mode skips the database
        // read.
        SearchEngine searchEngine = new SearchEngine();
        searchEngine.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(String.valueOf(article.getKeyValue()))));

        //Visibilité des liste/grille
        ViewUtils.setViewsVisibleOnCondition(CatalogueAffichageParams.getCatalogueItemSize() == CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE, View.GONE, View.VISIBLE, holder.imgArticle, holder.layoutDefaut);

        // In the image sizes, the branch below sets the photo/default pair explicitly, so exactly
        // one of them ends up visible: the photo when at least one row exists, the default layout
        // otherwise.
        if (CatalogueAffichageParams.getCatalogueItemSize() != CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE) {
            List<LMBArticlePhoto> bdds = UIFront.getListOf(new LMBSimpleSelect<>(LMBArticlePhoto.class, searchEngine.generateWhereClause()));

            if (bdds.size() > 0) {
                holder.imgArticle.setVisibility(View.VISIBLE);
                holder.layoutDefaut.setVisibility(View.GONE);
                // VERY_SMALL cells get an explicit height from getItemSize instead of the layout's
                // own height.
                if(CatalogueAffichageParams.getCatalogueItemSize() == CatalogueAffichageParams.CatalogueItemSize.VERY_SMALL){
                    ViewGroup.LayoutParams params = holder.imgArticle.getLayoutParams();
                    params.height = CatalogueAffichageParams.getItemSize(activity);
                    holder.imgArticle.setLayoutParams(params);
                }
                RCPicasso.get().load("file://" + bdds.get(0).getMiniSizeImgPath()).fit().centerCrop().into(holder.imgArticle);
            } else {
                holder.imgArticle.setVisibility(View.GONE);
                holder.layoutDefaut.setVisibility(View.VISIBLE);
                article.getCateg();


                if(CatalogueAffichageParams.getCatalogueItemSize() == CatalogueAffichageParams.CatalogueItemSize.VERY_SMALL){
                    ViewGroup.LayoutParams params = holder.layoutDefaut.getLayoutParams();
                    params.height = CatalogueAffichageParams.getItemSize(activity);
                    holder.layoutDefaut.setLayoutParams(params);

                    ViewGroup.LayoutParams paramsImg = holder.imgDefaut.getLayoutParams();
                    // The placeholder icon is half the cell height. For example, an item size of
                    // 200 px gives a 200 px default layout and a 100 px icon.
                    paramsImg.height = CatalogueAffichageParams.getItemSize(activity)/2;
                    holder.imgDefaut.setLayoutParams(paramsImg);
                }
            }
        }

        holder.txtNomArticle.setText(article.getLibelle());


        int libelleLines = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN).intValue();

        // The height is fixed to line height times the configured line count, so every cell
        // reserves the same space whatever the title length. For example, a 40 px line height and
        // 2 lines give 80 px.
        holder.txtNomArticle.setHeight(holder.txtNomArticle.getLineHeight() * libelleLines);
        holder.txtNomArticle.setMaxLines(libelleLines);

        // MIDDLE is used only when the setting equals this value, ignoring case. Any other value,
        // including an unknown one, falls back to END.
        if(org.apache.commons.lang3.StringUtils.equalsIgnoreCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE), "rovercash_article_libelle_truncate_middle")) {
            holder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }else{
            holder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The ENCAISSEMENT_LIBRE article shows no price. The views that would hold prices in the
        // current mode are made INVISIBLE, which keeps their space, while the other mode's views
        // are GONE.
        if(article.getKeyValue() == EncaissementLibre.ENCAISSEMENT_LIBRE.getKeyValue()){
            if (gestionTarifSpecial && tarifDoubleAffichage) {
                holder.layoutPrix.setVisibility(View.GONE);
                holder.txtPrixArticleSurPlace.setVisibility(View.INVISIBLE);
                holder.txtPrixArticleEmporte.setVisibility(View.INVISIBLE);
            } else {
                holder.layoutPrix.setVisibility(View.INVISIBLE);
                holder.txtPrixArticleSurPlace.setVisibility(View.GONE);
                holder.txtPrixArticleEmporte.setVisibility(View.GONE);
            }
        }else {

            if (gestionTarifSpecial) {
                // Double display shows two lines, each with its tariff abbreviation: the price at
                // the current document tariff and the price at the tariff id set in
                // DISPLAY_TARIF_CATALOGUE.
                if (tarifDoubleAffichage) {

                    holder.layoutPrix.setVisibility(View.GONE);
                    holder.txtPrixArticleSurPlace.setVisibility(View.VISIBLE);
                    holder.txtPrixArticleSurPlace.setText(CommonsCore.getResourceString(activity, R.string.prix_tarif_and_abrev, article.getPuTTC().toPlainString(), LMBTarifs.getAbrevTarif(DocHolder.getInstance().getCurrentIdTarif())));
                    holder.txtPrixArticleSurPlace.setTextColor(ContextCompat.getColor(activity, R.color.gris));

                    holder.txtPrixArticleEmporte.setVisibility(View.VISIBLE);
                    // The setting is read as an int and widened to long so it can be passed as a
                    // tariff id.
                    Long idTarifCatalogue = (long) MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DISPLAY_TARIF_CATALOGUE).intValue();
                    holder.txtPrixArticleEmporte.setText(CommonsCore.getResourceString(activity, R.string.prix_tarif_and_abrev, article.getPuTTC(idTarifCatalogue).toPlainString(), LMBTarifs.getAbrevTarif(idTarifCatalogue)));
                    holder.txtPrixArticleEmporte.setTextColor(ContextCompat.getColor(activity, R.color.gris));

                } else {
                    holder.layoutPrix.setVisibility(View.VISIBLE);
                    // On promotion, the struck-through view shows getNativePuProm and the main
                    // price shows getCurrentPrice for the current tariff in red. Without
                    // promotion, only the formatted getPuTTC is shown.
                    if (article.hasPromo()) {
                        holder.txtPrixArticleBarre.setVisibility(View.VISIBLE);
                        holder.txtPrixArticleBarre.setTextColor(ContextCompat.getColor(activity, R.color.grey));



                        holder.txtPrixArticleBarre.setPaintFlags(holder.txtPrixArticle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.txtPrixArticleBarre.setText(article.getNativePuProm().toPlainString());
                        holder.txtPrixArticle.setText(article.getCurrentPrice(DocHolder.getInstance().getCurrentIdTarif()).toPlainString());
                        holder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.red));
                    }else{
                        holder.txtPrixArticleBarre.setVisibility(View.GONE);
                        holder.txtPrixArticle.setText(LMBPriceDisplay.getDisplayablePrice(article.getPuTTC(), true));
                        holder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.gris));
                    }
                }
            } else {
                // Without special tariff handling, the price views format the article themselves
                // through PriceTextView.setText overloads, and only the promotional case adds a
                // red current price.
                if(article.hasPromo()){
                    holder.layoutPrix.setVisibility(View.VISIBLE);
                    holder.txtPrixArticleBarre.setVisibility(View.VISIBLE);
                    holder.txtPrixArticleBarre.setText(article, true, true);
                    holder.txtPrixArticleBarre.setTextColor(ContextCompat.getColor(activity, R.color.grey));


                    holder.txtPrixArticle.setText(article.getCurrentPrice().toPlainString());
                    holder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.red));

                    holder.txtPrixArticleBarre.setPaintFlags(holder.txtPrixArticle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.layoutPrix.setVisibility(View.VISIBLE);
                    holder.txtPrixArticle.setVisibility(View.VISIBLE);

                    holder.txtPrixArticleBarre.setVisibility(View.GONE);
                    holder.txtPrixArticle.setText(article);
                    holder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.gris));


                }
            }
        }



        // The reference mode value is compared exactly. The text is hidden for the none mode, and
        // any other mode is passed on to choose which reference to show.
        if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE).equals("rovercash_affichage_reference_none")){
            holder.txtRef.setVisibility(View.GONE);
        }else{
            holder.txtRef.setVisibility(View.VISIBLE);
            holder.txtRef.setText(article.getRefDependingOnConfig(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE)));
        }

        // The cart icon follows a boolean setting and has no click handling here.
        if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE).booleanValue()){
            holder.cart.setVisibility(View.VISIBLE);
        }else{
            holder.cart.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return lstFavoris.size();
    }

    /**
     * Returns the live list, so after a drag it already reflects the new order.
     */
    public List<LMBArticle> getItems(){
        return lstFavoris;
    }

    @Override
    public boolean onItemMove(int oldRow, int newRow) {
        // Successive swaps move the dragged entry by one slot at a time and shift the entries in
        // between. For example, oldRow 1 and newRow 4 swap (1,2), (2,3) and (3,4): the item ends
        // at 4 and the old entries at 2 to 4 move up by one. Equal rows leave the list unchanged.
        if (oldRow < newRow) {

            //Middle elements swap (up calc)
            for (int i = oldRow; i < newRow; i++) {
                Collections.swap(lstFavoris, i, i + 1);
            }
        } else if(oldRow > newRow){
            //Middle elements swap (down calc)
            for (int i = oldRow; i > newRow; i--) {
                Collections.swap(lstFavoris, i, i - 1);
            }
        }
        // The list is already reordered at this point. The notification only animates the single
        // move, and the cells in between are rebound later by onItemDropped.
        notifyItemMoved(oldRow,newRow);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public long getItemId(int position){
        // Ids are positions, not article keys, so an article's id changes whenever it moves.
        return position;
    }

    @Override
    public void onItemDropped(int position) {
        //Refresh to put all data order in the right position
        notifyDataSetChanged();
    }

    @Override
    public void onDragStart(int i) {

    }

    @Override
    public boolean isAnimated(int fromPosition, int toPosition) {
        return true;
    }

    /**
     * Inner holder for one cell. item is set on each bind so that drag or click code can reach the
     * article behind the cell.
     */
    public class DragGridFavorisHolder extends RecyclerView.ViewHolder{
        public LMBArticle item;

        ImageView imgArticle;
        LinearLayout layoutDefaut;
        ImageView imgDefaut;

        ImageView imgCurseur;
        View viewCenterLibelle;
        ImageView imgCurseurMini;
        TextView txtNomArticle;
        View layoutPrix;
        PriceTextView txtPrixArticle;
        PriceTextView txtPrixArticleBarre;
        TextView txtPrixArticleSurPlace;
        TextView txtPrixArticleEmporte;
        TextView txtRef;

        //UI reference
        View cart;

        DragGridFavorisHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


}
