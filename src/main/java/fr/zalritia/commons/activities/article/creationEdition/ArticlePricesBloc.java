/*
 * Builds the price section of an article edit form: a VAT spinner line, then one line holding a
 * price view per active tariff, and optionally a variable-price toggle. The spinner line is
 * created first because the price line keeps a reference to it and reads its current tax when
 * saving. Picking a tax in the spinner pushes it to every price view through setTVA. Saving the
 * price line writes one ArticleTarif per tariff view onto the article.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ArticlePriceCompoundView;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.ToggleFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ArticlePricesBloc<ARTICLE extends LMBArticle> extends ArticleEditionBloc<ARTICLE> {

    private ArticlePriceFillField articlePrices;
    private SpinnerFillFieldLine.ArticleEdition<LMBTaxe> taxeSpinnerLine;

    public ArticlePricesBloc(ARTICLE article, ArticleEditionWindow.ArticleEvent event, boolean creation) {
        super(article, event, creation);
    }

    @Override
    protected void initArticleEditionLines() {
        // This must run before the price line is built, because it assigns taxeSpinnerLine and the
        // ArticlePriceFillField constructor captures it. In the reverse order the captured
        // reference would be null and save would throw on getValue().
        initSpinnerTVA();
        addFieldFillLine(articlePrices = new ArticlePriceFillField(article, taxeSpinnerLine));
        // The toggle is added only when ProfileHolder.isActiveProfileLMB() is false and
        // prixVariable() returns true. The base prixVariable() always returns true, so a subclass
        // can override it to drop the toggle.
        if (!ProfileHolder.isActiveProfileLMB() && prixVariable()) {
            generateTogglePrice();
        }
    }

    private void initSpinnerTVA() {
        LMBTaxe taxe = article.getTVA();
        final Pair<List<LMBTaxe>, Integer> tvaListAndTvaIndex;
        // When the article has no VAT, TvaUtils supplies both the list and a default index.
        // Otherwise the index locates the article's current tax in the list.
        if (taxe == null) {
            tvaListAndTvaIndex = TvaUtils.getTvaListAndDefaultIndex();
        } else {
            tvaListAndTvaIndex = TvaUtils.getTvaListAndTvaIndex(taxe);
        }
        final SpinnerFillFieldLine.ArticleEdition<LMBTaxe> ff = new SpinnerFillFieldLine.ArticleEdition<LMBTaxe>(activity.getString(R.string.tva_applique), LINE_STYLE.ARTICLE_EDITION, tvaListAndTvaIndex.first, taxe, Log_User.Element.FICHE_ARTICLE_TVA) {
            @Override
            public void save(LMBTaxe value) {
                article.upsertTVA(value);
            }

            @Override
            protected void initOtherContent() {
                super.initOtherContent();
                setSelection(tvaListAndTvaIndex.second);
                setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Each selection logs the label only when it is not blank. It then
                        // re-taxes every price view, so their amounts follow the chosen VAT.
                        LMBTaxe tva = getValue();
                        if (StringUtils.isNotBlank(tva.getLibelle())) {
                            Log_User.logSaisie(Log_User.Element.FICHE_ARTICLE_TVA, tva.getLibelle());

                        }
                        articlePrices.setTVA(tva);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public boolean checkValue(LMBTaxe value) {
                // Any tax is accepted, so this line never blocks saving.
                return true;
            }

        };

        taxeSpinnerLine = ff;
        addFieldFillLine(ff);
    }

    private void generateTogglePrice() {
        ToggleFillFieldLine ff = new ToggleFillFieldLine(activity.getString(R.string.create_article_divers), null, article.isMustBeEdited(), Log_User.Element.FICHE_ARTICLE_PRIX_VARIABLE) {
            @Override
            public void save(Boolean value) {
                // A checked toggle stores 2 under "ve_edit_prix" and an unchecked one stores 0.
                // The starting state comes from article.isMustBeEdited().
                article.setData("ve_edit_prix", value ? 2 : 0);
            }
        };
        addFieldFillLine(ff);
    }

    protected boolean prixVariable() {
        return true;
    }


    /**
     * A composite line not bound to a single value: it passes null to super, and save ignores its
     * argument. It reads instead every price view built in initField.
     */
    private static class ArticlePriceFillField extends FillFieldLine {

        private List<ArticlePriceCompoundView> priceViewElt;
        private LMBArticle article;
        private SpinnerFillFieldLine.ArticleEdition<LMBTaxe> taxeSpinnerLine;

        public ArticlePriceFillField(LMBArticle article, SpinnerFillFieldLine.ArticleEdition<LMBTaxe> taxeSpinnerLine) {
            super(null, null);
            this.article = article;
            this.taxeSpinnerLine = taxeSpinnerLine;

        }

        /**
         * Each view yields an ArticleTarif from the tariff key, the view's TTC and HT unit prices,
         * and a one-element list holding the spinner's current tax. priceViewElt is null until
         * initField has run, so this needs the field's view to exist first.
         */
        @Override
        public void save(Object value) {
            for (ArticlePriceCompoundView elt : priceViewElt) {
                LMBTarifs tarif = elt.getTarif();
                ArticleTarif price = new ArticleTarif(tarif.getKeyValue(), elt.getPuTTC(), elt.getPuHT(),
                        new ArrayList(Collections.singletonList(taxeSpinnerLine.getValue())));
                article.putArticleTarif(price);
            }

        }

        @Override
        public boolean checkValue(Object value) {
            return true;
        }

        /**
         * Like save, this relies on initField having filled priceViewElt.
         */
        public void setTVA(LMBTaxe taxe) {
            for (ArticlePriceCompoundView elt : priceViewElt) {
                elt.setTaxe(taxe);
            }
        }


        @Override
        protected View initField(LayoutInflater inflater, ViewGroup parent) {
            LinearLayout res = (LinearLayout) inflater.inflate(R.layout.basic_linear_layout_vertical, parent, false);
            // Clearing the inflated layout leaves only the tariff lines added below.
            res.removeAllViews();
            // The list is rebuilt on each initField call, so save and setTVA see only the views
            // from the latest inflation.
            priceViewElt = new ArrayList<>();
            ArticlePriceCompoundView priceLine;
            List<LMBTarifs> tarifsActifs = LMBTarifs.getListTarifsActifs();
            for (int i = 0; i < tarifsActifs.size(); i++) {
                LMBTarifs tarif = tarifsActifs.get(i);
                // Each view starts from the article's TTC price for that tariff key, its decimal
                // count and its current VAT.
                priceLine = new ArticlePriceCompoundView(parent.getContext(), false, tarif,
                        article.getPuTTC(tarif.getKeyValue()), article.getPriceNbDecimales(), article.getTVA(), false);
                priceViewElt.add(priceLine);
                // Only the first tariff view is wrapped in a full-width horizontal container, with
                // weight 3 and its view_blanc child hidden. Later views go straight into the
                // vertical layout. With three active tariffs, res holds the wrapper then two plain
                // views. With none, the layout is empty and save writes nothing.
                if (i == 0) {
                    LinearLayout buffLayout = new LinearLayout(parent.getContext());

                    LinearLayout.LayoutParams buffLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buffLayout.setOrientation(LinearLayout.HORIZONTAL);
                    buffLayout.setLayoutParams(buffLP);
                    priceLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0F));
                    priceLine.findViewById(R.id.view_blanc).setVisibility(View.GONE);

                    buffLayout.addView(priceLine);
                    res.addView(buffLayout);
                } else {
                    res.addView(priceLine);
                }
            }
            return res;
        }


    }
}
