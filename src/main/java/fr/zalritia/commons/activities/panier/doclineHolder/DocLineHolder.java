/*
 * Binds one row of a basket or document list to its views and handles taps that expand or collapse
 * that row. A position below the adapter's line count is drawn from that document line, either as
 * an article line or as an information line. A position past the end is drawn as one of the
 * document's global discounts. Each update first resets the shared views to defaults, then one of
 * three inner renderers fills them, then test ids are set. Which rows are expanded is kept in the
 * adapter's selected-lines list: onClick toggles entries in it and the renderers read it back
 * through IDocLineAdapter.
 */
package fr.zalritia.commons.activities.panier.doclineHolder;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.OptionCaracAdapter;
import fr.zalritia.commons.activities.panier.PackAdapter;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.TypePromo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds views looked up once from a recycled row and rebinds them on every update, so every view a
 * renderer may change has to be set or reset on each bind.
 */
public class DocLineHolder implements View.OnClickListener {
    final TextView lib;
    final TextView fidelite;
    final TextView comment;
    final RecyclerView packs;
    final RecyclerView personnalisation;
    final TextView qte;
    final TextView realQte;
    final TextView txtValorisation;
    final TextView prixBarre;
    final TextView total;
    final PriceTextView prixPromo;
    final TextView prixTotalPromo;
    final TextView txtSerials;
    final ImageView image;
    final LinearLayout expandLine;
    final LinearLayout layoutPrix;
    final LinearLayout remiseLineContainer;
    final View imageContainer;
    final View itemView;
    final View containerSerials;
    final Activity activity;
    final IDocLineAdapter iDocLineAdapter;
    /**
     * Index of the row from the last update call; onClick and the delete listener read it when
     * they fire, so they act on whatever row the holder shows at that moment.
     */
    int position;
    /**
     * One renderer of each kind per holder, reused on every bind; each field has the same name as
     * its type, so a call such as ArticleLine.generate goes to this instance.
     */
    final ArticleLine ArticleLine = new ArticleLine();
    final InfoLine InfoLine = new InfoLine();
    final RemiseGlobaleLine RemiseGlobaleLine = new RemiseGlobaleLine();
    /**
     * Overwritten by every update call, so the constructor value only matters until the first
     * bind.
     */
    boolean isPriceDisplayed;

    public DocLineHolder(Activity context, View itemView, IDocLineAdapter iDocLineAdapter){
        // Prices are shown unless the four-argument constructor says otherwise.
        this(context, itemView, true, iDocLineAdapter);
    }

    public DocLineHolder(Activity context, View itemView, boolean isPriceVisible, IDocLineAdapter iDocLineAdapter){
        this.activity = context;
        this.iDocLineAdapter = iDocLineAdapter;
        // The whole row is the click target for expanding and collapsing; child views are cached
        // below because findViewById walks the hierarchy, and it yields null for any id the row
        // layout lacks.
        itemView.setOnClickListener(this);
        this.itemView = itemView;
        this.isPriceDisplayed = isPriceVisible;
        lib = (TextView) itemView.findViewById(R.id.libelle);
        fidelite = (TextView) itemView.findViewById(R.id.fidelity_tv);
        layoutPrix = (LinearLayout) itemView.findViewById(R.id.prices);
        comment = (TextView) itemView.findViewById(R.id.commentaire);
        packs = (RecyclerView) itemView.findViewById(R.id.list_packs);
        personnalisation = (RecyclerView) itemView.findViewById(R.id.list_options_caracs);
        qte = (TextView) itemView.findViewById(R.id.qte);
        realQte = (TextView) itemView.findViewById(R.id.real_qte);
        txtValorisation = (TextView) itemView.findViewById(R.id.valorisation);
        prixBarre = (TextView) itemView.findViewById(R.id.ttc_barre);
        prixPromo = (PriceTextView) itemView.findViewById(R.id.ttc_promed);
        prixTotalPromo = (TextView) itemView.findViewById(R.id.promPercent);
        total = (TextView) itemView.findViewById(R.id.tot);
        txtSerials = (TextView) itemView.findViewById(R.id.txtSerials);
        remiseLineContainer = (LinearLayout) itemView.findViewById(R.id.remises_on_line);
        containerSerials = itemView.findViewById(R.id.containerSerials);
        imageContainer = itemView.findViewById(R.id.main_img_container);
        image = (ImageView) itemView.findViewById(R.id.article_image);
        expandLine = (LinearLayout) itemView.findViewById(R.id.line_to_expand);
    }

    @Override
    public void onClick(View v) {
        // Logs the tap with the row position before any bounds check.
        Log_User.logClick(Log_User.Element.PANIER_LINE_CLICK, position);
        List<LMBDocLine> datas = iDocLineAdapter.getDocLines();
        List<Integer> selectedLines = iDocLineAdapter.getSelectedLines();
        int count = datas.size();
        // In phone mode any position up to and including count toggles; for example, with 3
        // document lines, positions 0 to 3 toggle, and position 3 is the first global discount
        // row.
        if (position <= count) {
            if(!CommonsCore.isTabMode()) {
                switchSelectedStatut(selectedLines, position);
            }else{
                // In tab mode only article lines expand; information rows and discount rows
                // (position >= count) are ignored, and the bounds test also keeps datas.get from
                // running past the end.
                if(position >= count || !(datas.get(position) instanceof LMBDocLineStandard)){
                    return;
                }
                switchSelectedStatut(selectedLines, position);
            }
        }
    }

    /**
     * Chooses the direction from whether expandLine is showing, not from list membership: a
     * visible menu removes the position, a hidden one adds it. With a null list, the row is still
     * scrolled to and refreshed.
     */
    private void switchSelectedStatut(final List<Integer> selectedLines, final int position) {
        if(selectedLines!=null){
            if(expandLine.getVisibility() == View.VISIBLE){
                if(selectedLines.contains(position)){
                    // Removes by the index found with indexOf, not by value; calling
                    // remove(position) directly would use remove(int) and drop whatever entry sits
                    // at that index.
                    selectedLines.remove(selectedLines.indexOf(position));
                }
            }else{
                if(!selectedLines.contains(position)){
                    selectedLines.add(position);
                }
            }
        }
        // Scrolling and then notifying makes the adapter rebind this row, and updateExpandedLine
        // then draws it from the list.
        iDocLineAdapter.scrollToPosition(position);
        iDocLineAdapter.onItemChanged(position);
    }

    public void update(int position, LMDocument doc){
        // This overload always displays prices, whatever the constructor set.
        update(position, doc, true);
    }

    public void update(int position, LMDocument doc, boolean isPriceDisplayed) {
        List<LMBDocLine> datas = iDocLineAdapter.getDocLines();
        int size = datas.size();
        this.position = position;
        this.isPriceDisplayed = isPriceDisplayed;

        // Resets first because the holder is recycled; without it, views shown by a previous bind
        // of another row kind (a comment, the expanded menu, serials) would stay visible.
        setDefaultValues();

        // Positions from size onward index the global discounts: with 5 lines and 2 discounts,
        // positions 5 and 6 map to doc.getRemises() entries 0 and 1.
        if (position < size) {
            LMBDocLine line = datas.get(position);
            if (line instanceof LMBDocLineStandard) {
                ArticleLine.generate(doc, (LMBDocLineStandard) line);
            }else{
                // Any line that is not an LMBDocLineStandard is cast to LMBDocLineInfo, so another
                // LMBDocLine subtype here would throw ClassCastException.
                InfoLine.generate(doc, (LMBDocLineInfo) line);
            }
        }else{
            RemiseGlobaleLine.generate(doc, (Remise) doc.getRemises().get(position - size));
        }

        // Runs after rendering so the test ids carry the position that was just bound.
        setAppiumIds();
    }

    /**
     * The price block is hidden by default and only ArticleLine shows it, so information and
     * discount rows never show unit prices. The lists, the strike-through price and single-line
     * mode are not reset here; each renderer sets them.
     */
    private void setDefaultValues() {
        comment.setVisibility(View.GONE);
        expandLine.setVisibility(View.GONE);
        layoutPrix.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);
        // Baseline image padding; each renderer and each photo branch sets its own padding over
        // this.
        image.setPadding(5, 5, 5, 5);

        prixPromo.setVisibility(View.GONE);
        prixTotalPromo.setVisibility(View.GONE);
        total.setVisibility(View.VISIBLE);
        containerSerials.setVisibility(View.GONE);
        remiseLineContainer.removeAllViews();
    }

    private void setAppiumIds(){
        // Tags the row and each expanded-menu button with a position-suffixed Appium id so UI
        // tests can target one specific line.
        Appium.setId(itemView, Appium.AppiumId.ENCAISSEMENT_ITEM_LIGNE_VENTE, position);
        Appium.setId(expandLine.findViewById(R.id.panier_edt_nb_article), Appium.AppiumId.ENCAISSEMENT_ARTICLE_SET_QT, position);
        Appium.setId(expandLine.findViewById(R.id.panier_action_plus), Appium.AppiumId.ENCAISSEMENT_ARTICLE_QT_PLUS, position);
        Appium.setId(expandLine.findViewById(R.id.panier_action_minus), Appium.AppiumId.ENCAISSEMENT_ARTICLE_QT_MOINS, position);
        Appium.setId(expandLine.findViewById(R.id.panier_action_back), Appium.AppiumId.ENCAISSEMENT_ARTICLE_RETOUR, position);
        Appium.setId(expandLine.findViewById(R.id.panier_action_edit), Appium.AppiumId.ENCAISSEMENT_ARTICLE_OFFERT, position);
        Appium.setId(expandLine.findViewById(R.id.panier_action_offert), Appium.AppiumId.ENCAISSEMENT_ARTICLE_EDITION, position);
        Appium.setId(expandLine.findViewById(R.id.panier_action_consult), Appium.AppiumId.ENCAISSEMENT_ARTICLE_CONSULTATION, position);
        Appium.setId(expandLine.findViewById(R.id.panier_action_delete), Appium.AppiumId.ENCAISSEMENT_ARTICLE_SUPPRESSION, position);
    }

    private abstract class AbstractLine {
        /**
         * Collects only the direct children of the container, not deeper descendants; the
         * expanded-menu code uses it to show or hide whole button groups.
         */
        protected List<View> getBoutons(ViewGroup container){
            List<View> liste = new ArrayList<>();
            for (int i = 0; i < container.getChildCount(); i++) {
                liste.add(container.getChildAt(i));
            }
            return liste;
        }
    }

    private class ArticleLine extends AbstractLine {
        /**
         * Line and document of the current bind, kept in fields so the helpers and the expand-menu
         * builder can read them without parameters; they are replaced on the next generate.
         */
        private LMBDocLineStandard docLineStandard;
        private LMDocument doc;

        public void generate(LMDocument doc, LMBDocLineStandard docLineStandard){
            this.doc = doc;
            this.docLineStandard = docLineStandard;
            // Article rows are the only kind that make the price block visible and keep the label
            // at the bottom on one line.
            layoutPrix.setVisibility(View.VISIBLE);
            lib.setGravity(Gravity.BOTTOM);
            lib.setSingleLine();

            // Called before any helper reads the line. The later order matters: updateSerials
            // reads back the quantity text that updateQuantity wrote, and the background pass runs
            // last because it recolours every TextView under panier_line, overriding colours set
            // earlier.
            docLineStandard.loadVEArticle();
            updateLibelle();
            updateQuantity();
            updatePrixBarre();
            updateValorisation();
            updateRemise();
            updateCommentaire();
            updateDetails();
            updatePhoto();
            updateSerials();
            updateTotal();
            updateExpandedLine();
            DocLineHolder.handleDocLineBackground(activity, docLineStandard.getQuantity(), itemView, itemView.findViewById(R.id.panier_line));
        }

        private void updateLibelle(){
            lib.setText(docLineStandard.getLibelle());
        }

        private void updateQuantity(){
            BigDecimal qte = docLineStandard.getQuantity();
            int nbDecimales = docLineStandard.getQteNbDecimales();
            realQte.setText(LMBNumberDisplay.getDisplayableNumber(qte, nbDecimales));
            // The quantity and the unit price are shown as "qty x price", with this text as the
            // separator.
            DocLineHolder.this.qte.setText(" x ");
        }

        private void updatePrixBarre(){
            if(DocLineHolder.this.isPriceDisplayed){
                prixBarre.setVisibility(View.VISIBLE);
                // Example: unit price 10.00 with one hidden promotion of 2.00 per unit displays
                // 8.00.
                BigDecimal pu = getValueWithPromos(docLineStandard.getPu(), true);
                String puText = LMBNumberDisplay.getDisplayableNumber(pu, docLineStandard.getPriceNbDecimales());
                prixBarre.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(puText));
                // Clears the strike-through flag that a previous bind may have left, so this price
                // is shown without strike-through.
                prixBarre.setPaintFlags(prixBarre.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }else{
                prixBarre.setVisibility(View.GONE);
            }
        }

        // Subtracts the enabled promotions that are not displayed as an amount
        private BigDecimal getValueWithPromos(BigDecimal value, boolean isUnitaire){
            // Goes over unit-level and line-level discounts; a promotion changes the value only if
            // its type is enabled and not shown as an amount. The line's calculation mode picks
            // TTC or HT amounts, and isUnitaire picks per-unit or whole-line amounts. Example: TTC
            // mode, value 30.00, one such promotion with montantTTC 6.00, result 24.00.
            for(Remise currentRemise : docLineStandard.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)){
                TypePromo typePromo = TypePromo.getTypeOfRemise(activity, currentRemise);
                if(typePromo.isEnabled() && !typePromo.isDisplayMontant()){
                    if(isUnitaire){
                        value = value.add((docLineStandard.getMode() == LMDocument.MODE_CALCUL.TTC ? currentRemise.getMontantUnitaireTTC() : currentRemise.getMontantUnitaireHT()).negate());
                    }else{
                        value = value.add((docLineStandard.getMode() == LMDocument.MODE_CALCUL.TTC ? currentRemise.getMontantTTC() : currentRemise.getMontantHT()).negate());
                    }
                }
            }
            return value;
        }

        private void updateValorisation(){
            LMBArticlesValorisations valorisation = docLineStandard.getArticle().getValorisation();
            // Shows the valorisation abbreviation after the price as "/abbrev", only when prices
            // are displayed and the valorisation is flagged as shown; getArticle is expected to be
            // non-null here.
            if(DocLineHolder.this.isPriceDisplayed && valorisation.isShown()) {
                txtValorisation.setVisibility(View.VISIBLE);
                txtValorisation.setText("/" + valorisation.getAbrev());
            }else{
                txtValorisation.setVisibility(View.GONE);
            }
        }

        private void updateRemise(){
            // Adds one child view per unit or line discount; the container is cleared first so
            // repeated binds do not pile up views.
            remiseLineContainer.removeAllViews();
            if(docLineStandard.haveRemiseUnitaire() || docLineStandard.haveRemiseLigne()){
                for(Remise currentRemise : docLineStandard.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)){
                    remiseLineContainer.addView(DisplayPromos.generateViewPromos(activity, currentRemise));
                }
            }
        }

        private void updateCommentaire(){
            String strComment = docLineStandard.getComment();
            // A blank comment leaves the view hidden, as setDefaultValues left it.
            if (StringUtils.isNotBlank(strComment)) {
                comment.setText(strComment);
                comment.setVisibility(View.VISIBLE);
            }
        }

        private void updateDetails(){
            List<DocLineCarac> caracs = docLineStandard.getListOptions();
            // Both lists get their visibility set in each branch because setDefaultValues does not
            // reset them; a new layout manager and adapter are built on every bind.
            if(!caracs.isEmpty()) {
                personnalisation.setVisibility(View.VISIBLE);
                personnalisation.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                personnalisation.setHasFixedSize(true);
                final OptionCaracAdapter adapter = new OptionCaracAdapter(caracs);
                personnalisation.setAdapter(adapter);
            }else {
                personnalisation.setVisibility(View.GONE);
            }
            // Pack contents come from a database query that runs on each bind of an article row.
            List<String> linesDetailsForPack = getStringsForPack(doc, docLineStandard);
            if (!linesDetailsForPack.isEmpty()) {
                packs.setVisibility(View.VISIBLE);
                packs.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                packs.setHasFixedSize(true);
                PackAdapter adaprter = new PackAdapter(linesDetailsForPack);

                packs.setAdapter(adaprter);
            }else{
                packs.setVisibility(View.GONE);
            }
        }

        private void updatePhoto(){
            // A configuration value hides the image column. Otherwise the first photo's thumbnail
            // file is loaded, an article with key -1 gets the free-cashing picture, and any other
            // article gets a grey-bordered camera placeholder with wider padding.
            if("rovercash_no_article_image".equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_IMAGE_SIZE))){
                imageContainer.setVisibility(View.GONE);
            }else{
                LMBArticle article = docLineStandard.getArticle();
                List<LMBArticlePhoto> photos = article.getArticlePhotos();
                if(photos.size() > 0){
                    RCPicasso.get().load("file://"+photos.get(0).getMiniSizeImgPath()).fit().into(image);
                    // A real photo fills the frame, so the default padding is removed.
                    image.setPadding(0, 0, 0, 0);
                }else if(article.getKeyValue() == -1L){
                    RCPicasso.get().load(R.drawable.free_cashing).fit().into(image);
                }else{
                    image.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_border_grey_solid_white));
                    RCPicasso.get().load(R.drawable.photo_camera_grey).fit().into(image);
                    image.setPadding(15, 15, 15, 15);
                }
            }
        }

        private void updateSerials(){
            LMBArticle article = docLineStandard.getArticle();
            // The serial section is only for sale lines whose article manages serial numbers; any
            // other line hides it.
            boolean shouldDisplayLine = docLineStandard instanceof LMBDocLineVente && article != null && article.haveGestionSN();

            if(shouldDisplayLine) {
                LMBDocLineVente docLineVente = (LMBDocLineVente) docLineStandard;
                List<LMBDocLineVente.VentesContenuSN> ventesContenuSN = docLineVente.getSerials();
                final List<SerialNumberUtils.EditSerialHolder> serials = new ArrayList<>();
                for(LMBDocLineVente.VentesContenuSN serial : ventesContenuSN){
                    // Each sold serial becomes an edit holder with id 0 and its quantity in all
                    // three quantity slots, followed by the serial and its traceability code.
                    serials.add(new SerialNumberUtils.EditSerialHolder(0L, serial.qte, serial.qte, serial.qte, serial.serial, serial.codecTracabilite));
                }
                if(serials.size() > 0) {
                    containerSerials.setVisibility(View.VISIBLE);
                    // Adapter handed to TxtFiller, which fills txtSerials from it; the quantities
                    // come back from the label that updateQuantity set.
                    SerialNumberUtils.TxtFiller.AdapterHolder holder = new SerialNumberUtils.TxtFiller.AdapterHolder() {
                        @Override
                        public TextView getTxtSerials() {
                            return txtSerials;
                        }
                        @Override
                        public List<SerialNumberUtils.EditSerialHolder> getSerials() {
                            return serials;
                        }
                        @Override
                        public BigDecimal getQteInventaire() {
                            // Parses the displayed quantity text back into a number; a blank label
                            // gives null.
                            String sQte = LMBNumberDisplay.unformat(realQte.getText().toString());
                            if(StringUtils.isBlank(sQte)){
                                return null;
                            }
                            return GetterUtil.getBigDecimal(sQte);
                        }
                        @Override
                        public BigDecimal getQteBefore() {
                            // Reports the same displayed quantity as the prior quantity.
                            return getQteInventaire();
                        }
                        @Override
                        public boolean haveGestionSNLot() {
                            return article.haveGestionSNLot();
                        }
                    };
                    new SerialNumberUtils.TxtFiller(activity, holder);
                }else{
                    // Clears stale serial text from a previous bind when the line has no serials.
                    containerSerials.setVisibility(View.GONE);
                    txtSerials.setText("");
                }
            }else{
                containerSerials.setVisibility(View.GONE);
            }
        }

        private void updateTotal(){
            if(DocLineHolder.this.isPriceDisplayed) {
                total.setVisibility(View.VISIBLE);
                // Line total is the amount before discounts, minus the enabled promotions not
                // shown as amounts, formatted with the line's price decimals.
                BigDecimal montant = getValueWithPromos(docLineStandard.getMontantSansRemises(), false);
                String montantDisplayable = LMBNumberDisplay.getDisplayableNumber(montant, docLineStandard.getPriceNbDecimales());
                total.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantDisplayable));
            }else{
                total.setVisibility(View.GONE);
            }
        }

        private void updateExpandedLine(){
            // A row expands only if its position is selected and the document is not a quote, or
            // is a quote still in the ensaisie status; otherwise the menu is hidden.
            if ((iDocLineAdapter.getSelectedLines() != null) && iDocLineAdapter.getSelectedLines().contains(position)) {
                if(!DocHolder.getInstance().isDevis() || ((LMBDevis)DocHolder.getInstance().getCurrentDoc()).getStatut().equals(LMBDevis.DevisStatut.ensaisie)){
                    // setDefaultValues hides expandLine at the start of every update, so on a bind
                    // from update this test passes and the menu is rebuilt each time.
                    if(expandLine.getVisibility() != View.VISIBLE) {
                        expandLine.setVisibility(View.VISIBLE);

                        // Makes every button group visible again, because addExpandForDelete may
                        // have set them INVISIBLE when this recycled holder last showed an
                        // information or discount row.
                        ViewGroup container = (ViewGroup) expandLine.findViewById(R.id.container);
                        for (View view : getBoutons(container)) {
                            view.setVisibility(View.VISIBLE);
                        }

                        // The adapter supplies an ExpandMenuHolder for this line, and the builder
                        // gives it each control of the row; every getter looks its view up in
                        // itemView when it is called.
                        iDocLineAdapter.getExpandMenuHolder(doc, docLineStandard).build(new ExpandMenuHolder.ExpandBuilder() {
                            @Override
                            public View getContainerModifQte() {
                                return itemView.findViewById(R.id.container_modif_qte);
                            }

                            @Override
                            public EditText getEditPanierNbArticle() {
                                return (EditText) itemView.findViewById(R.id.panier_edt_nb_article);
                            }

                            @Override
                            public View getBoutonPlus() {
                                return itemView.findViewById(R.id.panier_action_plus);
                            }

                            @Override
                            public View getBoutonMoins() {
                                return itemView.findViewById(R.id.panier_action_minus);
                            }

                            @Override
                            public View getBoutonSupprimer() {
                                return itemView.findViewById(R.id.panier_action_delete);
                            }

                            @Override
                            public View getBoutonRemise() {
                                return itemView.findViewById(R.id.panier_add_remise);
                            }

                            @Override
                            public View getBoutonConsulter() {
                                return itemView.findViewById(R.id.panier_action_consult);
                            }

                            @Override
                            public View getBoutonEdit() {
                                return itemView.findViewById(R.id.panier_action_edit);
                            }

                            @Override
                            public View getBoutonOffert() {
                                return itemView.findViewById(R.id.panier_action_offert);
                            }

                            @Override
                            public View getBoutonRetour() {
                                return itemView.findViewById(R.id.panier_action_back);
                            }

                            @Override
                            public View getCadenasMoins() {
                                return itemView.findViewById(R.id.cadenas_moins);
                            }

                            @Override
                            public View getCadenasEdit() {
                                return itemView.findViewById(R.id.cadenas_edition);
                            }

                            @Override
                            public View getCadenasRemise() {
                                return itemView.findViewById(R.id.cadenas_remise);
                            }

                            @Override
                            public View getCadenasSupprimer() {
                                return itemView.findViewById(R.id.cadenas_delete);
                            }

                            @Override
                            public View getCadenasRetour() {
                                return itemView.findViewById(R.id.cadenas_retour_libre);
                            }

                            @Override
                            public View getBoutonSerials() {
                                return itemView.findViewById(R.id.panier_action_serial);
                            }

                            @Override
                            public TextView getTextSerials() {
                                return (TextView) itemView.findViewById(R.id.txt_button_serial);
                            }

                            @Override
                            public View getLoading() {
                                return itemView.findViewById(R.id.line_loading);
                            }
                        });
                    }
                }else{
                    expandLine.setVisibility(View.GONE);
                }
            }else{
                expandLine.setVisibility(View.GONE);
            }
        }

        private List<String> getStringsForPack(LMDocument doc, LMBDocLineStandard line){
            List<String> libellesWithLibelli = new ArrayList<>();
            // Selects the content keys of this document's contents whose parent key is the line's
            // key, meaning the lines contained in this pack. A line with no contents yields an
            // empty list, and updateDetails then hides the packs list.
            String sql = "SELECT " + doc.getContentKeyName() + " FROM " + doc.getContentTableName() +
                    " WHERE " + doc.getKeyName() + " = " + doc.getKeyValue() + " AND " + doc.getContentParentKeyName() + " = " + line.getKeyValue();
            List<HashMap<String, Object>> datas = QueryExecutor.rawSelect(sql);
            if( !datas.isEmpty() ) {
                for (HashMap<String, Object> data : datas) {
                    StringBuilder builder = new StringBuilder();
                    // Each key is resolved to a document line. Its label forms the entry, with its
                    // options text on a second line when present; for example, children A and B
                    // with options "x" give "A" and "B\nx".
                    LMBDocLineStandard packLine = doc.getDocLineByID(GetterUtil.getLong(data.get(doc.getContentKeyName())));
                    builder.append(packLine.getLibelle());
                    String strOptions = packLine.getStringForOptions();
                    if(StringUtils.isNotBlank(strOptions)){
                        builder.append("\n");
                        builder.append(strOptions);
                    }
                    libellesWithLibelli.add(builder.toString());
                }
            }
            return libellesWithLibelli;
        }
    }

    private abstract class OtherLine extends AbstractLine{
        /**
         * Expanded menu for information and discount rows, offering deletion only. In tab mode it
         * returns at once, leaving expandLine hidden by setDefaultValues.
         */
        protected void addExpandForDelete(final LMDocument doc){
            if (CommonsCore.isTabMode()) {
                return;
            }
            if ((iDocLineAdapter.getSelectedLines() != null) && iDocLineAdapter.getSelectedLines().contains(position)) {
                expandLine.setVisibility(View.VISIBLE);
                View supprimerButton = expandLine.findViewById(R.id.panier_action_delete);
                // Replaces any listener set on a previous bind. The removal uses the holder's
                // position when the click happens, then clears the selection and refreshes the
                // row.
                supprimerButton.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_SUPPRIMER) {
                    @Override
                    public void performClick(View v) {
                        ExpandMenuHolder.remove(activity, doc, iDocLineAdapter.getDocLines(), position, new Runnable() {
                            @Override
                            public void run() {
                                iDocLineAdapter.resetSelectedLines();
                                iDocLineAdapter.onItemChanged(position);
                            }
                        });
                    }
                });

                // Hides every other button group as INVISIBLE rather than GONE, so they keep their
                // space and the delete button stays where it is on article rows.
                List<View> allViews = getBoutons((ViewGroup) expandLine.findViewById(R.id.container));
                for (View view : allViews) {
                    if(view == supprimerButton){
                        continue;
                    }
                    view.setVisibility(View.INVISIBLE);
                }
            }else{
                expandLine.setVisibility(View.GONE);
            }
        }
    }

    private class InfoLine extends OtherLine{
        public void generate(LMDocument doc, LMBDocLineInfo docLineInfo){
            // A null information line is logged with the document's params joined as "key:value,"
            // (for example {a=1} gives "a:1,") and the row keeps its default state.
            if (docLineInfo == null) {
                StringBuilder builder = new StringBuilder();
                Map<String, String> params = doc.getParams();
                Set<Map.Entry<String, String>> values = params.entrySet();
                for (Map.Entry<String, String> value : values) {
                    builder.append(value.getKey());
                    builder.append(":");
                    builder.append(value.getValue());
                    builder.append(",");
                }
                LMBLog.logCrashDocLineInfo("LOG_CRASH_INFO_LINE", builder.toString());
                Log_Dev.vente.e(InfoLine.class, "generate", "docLineInfo nulle : " + builder.toString());
                return;
            } else {
                lib.setText(docLineInfo.getInformation());
                // Information text may wrap, unlike article and discount labels.
                lib.setSingleLine(false);

                layoutPrix.setVisibility(View.GONE);
                packs.setVisibility(View.GONE);
                personnalisation.setVisibility(View.GONE);
                total.setVisibility(View.GONE);

                // Swaps in the info icon on a transparent background, replacing any photo or
                // placeholder from a previous bind.
                image.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
                image.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.info, null));
                image.setPadding(10, 10, 10, 10);

                String extraInformation = docLineInfo.getExtraInformation();
                if (StringUtils.isNotBlank(extraInformation)) {
                    comment.setText(extraInformation);
                    comment.setVisibility(View.VISIBLE);
                }
                // The delete-only menu is added before recolouring, so its texts are coloured too.
                addExpandForDelete(doc);
                // Quantity zero is not negative, so the row gets the white background and black
                // text.
                handleDocLineBackground(activity, BigDecimal.ZERO, itemView, itemView.findViewById(R.id.panier_line));
            }
        }
    }

    private class RemiseGlobaleLine extends OtherLine{
        public void generate(LMDocument doc, Remise remiseGlobale){
            // Global discount rows show the discount label and its TTC amount negated; a 5.00
            // discount displays as -5.00 in the total view, which defaults to visible.
            lib.setText(remiseGlobale.getLib(activity));
            lib.setSingleLine();

            // The total view stays visible from setDefaultValues, while the price block around the
            // unit price stays hidden.
            total.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(remiseGlobale.getMontantTTC().negate()));

            image.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            // A tag icon with wider padding marks discount rows apart from articles and
            // information lines.
            image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tag_black));
            image.setPadding(15,15,15,15);

            packs.setVisibility(View.GONE);
            personnalisation.setVisibility(View.GONE);

            // Discount rows get the same delete-only menu as information rows, and the same
            // zero-quantity colours.
            addExpandForDelete(doc);
            handleDocLineBackground(activity, BigDecimal.ZERO, itemView, itemView.findViewById(R.id.panier_line));
        }
    }

    public static void handleDocLineBackground(Activity context, BigDecimal qty, View docLineLayout, View holderLine){
        // A negative quantity marks the row with a red background and red-grey text; zero or
        // positive gives white with black text.
        boolean isNegative = qty.compareTo(BigDecimal.ZERO) < 0;

        docLineLayout.setBackgroundResource(isNegative ? R.color.red_background : R.color.blanc);
        int textContainerTextColor = isNegative ? R.color.red_grey : R.color.noir;
        // Colours are resolved through ContextCompat and applied to every TextView under
        // holderLine, not only its direct children.
        changeColorOfAllTextView(holderLine, ContextCompat.getColor(context, textContainerTextColor));
    }

    private static void changeColorOfAllTextView(View view, int color) {
        // Depth-first pass; EditText extends TextView, so editable fields such as the quantity
        // editor are recoloured too.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                changeColorOfAllTextView(viewGroup.getChildAt(i), color);
        }
    }

    /**
     * Contract with the owning adapter. The selected-lines list may be null; when it is not, the
     * holder adds and removes positions in it directly, so it must be mutable.
     */
    public interface IDocLineAdapter{
        List<LMBDocLine> getDocLines();
        List<Integer> getSelectedLines();
        ExpandMenuHolder getExpandMenuHolder(LMDocument doc, LMBDocLineStandard line);
        void scrollToPosition(int position);
        void onItemChanged(int position);
        void resetSelectedLines();
    }
}
