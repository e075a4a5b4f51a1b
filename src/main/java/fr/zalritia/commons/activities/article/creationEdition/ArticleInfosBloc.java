/*
 * Builds the article edition lines for barcode, internal reference and description, each a text
 * field line whose save writes one key into the article's data. The barcode and reference lines
 * share one BlocLine, while the description gets its own line. The barcode can be typed, scanned
 * with the camera button or, when a ScannerUtils was supplied, pushed by that scanner's listener.
 * A non-empty barcode is refused when a count query finds another article already carrying it in
 * either barcode column.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.blocViewContent.BlocLine;
import fr.zalritia.commons.graphics.view.blocViewContent.LineItem;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;

public class ArticleInfosBloc<A extends LMBArticle> extends ArticleEditionBloc<A> {

    /**
     * Optional scanner passed by the caller; it may be null, and then only typing or the camera
     * button fill the barcode.
     */
    private ScannerUtils scannerUtils;

    public ArticleInfosBloc(A article, ArticleEditionWindow.ArticleEvent articleEvent, ScannerUtils scannerUtils, boolean editionMode) {
        super(article, articleEvent, editionMode);
        this.scannerUtils = scannerUtils;
    }

    @Override
    protected void initArticleEditionLines() {
        // The initial text comes from getCodeBarre(), while save writes the "code_barre1" key, so
        // both ends of the line go through the article.
        TextFillFieldLine codeBarreLine = new TextFillFieldLine(activity.getString(R.string.code_a_barre), LINE_STYLE.ARTICLE_EDITION, article.getCodeBarre(), Log_User.Element.FICHE_ARTICLE_CODE_BARRE) {
            @Override
            protected int getResLayoutId() {
                return R.layout.article_code_barre_fill_field_line;
            }

            @Override
            protected int getTextViewId() {
                return R.id.edit_text;
            }

            @Override
            public void save(String val) {
                article.setData("code_barre1", val);
            }

            @Override
            protected void initOtherContent() {
                super.initOtherContent();
                // The camera button and the scanner both end in setValue, so whichever barcode
                // arrives last replaces the field's text.
                lineLayout.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScannerUtils.startCamera(activity, new BarCodeListener() {
                            @Override
                            public void onBarCodeScanned(String barcode) {
                                setValue(barcode);
                            }
                        });
                    }
                });
                // The scanner listener is registered only when a ScannerUtils was passed to the
                // constructor.
                if (scannerUtils != null) {
                    scannerUtils.setListener(new BarCodeListener() {
                        @Override
                        public void onBarCodeScanned(String barcode) {
                            setValue(barcode);
                        }
                    });
                }
            }

            @Override
            public boolean checkValue(String val) {
                // An empty value passes without querying the database. Otherwise the value is
                // valid only when no other article uses it; the article being edited is excluded
                // by its key, so keeping its own barcode still passes.
                return val.isEmpty() || !codeBarreAlreadyUsed(val);
            }

            @Override
            public String getErrorLib() {
                // Error text for the case where checkValue returns false, that is, a barcode
                // already used.
                return activity.getString(R.string.barcode_already_used);
            }
        };

        // No initial value goes to the constructor here; initOtherContent sets it from
        // "reference1", the same key that save writes.
        TextFillFieldLine refInterneLine = new TextFillFieldLine(activity.getString(R.string.ref_interne), LINE_STYLE.ARTICLE_EDITION, Log_User.Element.FICHE_ARTICLE_REFERENCE_INTERNE) {
            @Override
            protected int getResLayoutId() {
                return R.layout.article_edition_text_fill_field_white;
            }

            @Override
            protected int getTextViewId() {
                return R.id.edit_text;
            }

            @Override
            public void save(String val) {
                article.setData("reference1", val);
            }

            @Override
            protected void initOtherContent() {
                setValue(article.getDataAsString("reference1"));
            }

            @Override
            public boolean checkValue(String val) {
                return true;
            }

        };

        // The barcode and reference lines are wrapped in two LineItems of one BlocLine, added in
        // this order, so they form a single row of the bloc.
        BlocLine codeBarreRefInterneLine = new BlocLine();
        codeBarreRefInterneLine.addItemLine(new LineItem(codeBarreLine));
        codeBarreRefInterneLine.addItemLine(new LineItem(refInterneLine));

        addBlocLine(codeBarreRefInterneLine);

        // The description starts from the "description" key and writes back to it, and it accepts
        // any value.
        addFieldFillLine(new TextFillFieldLine(activity.getString(R.string.description), LINE_STYLE.ARTICLE_EDITION, article.getDataAsString("description"), Log_User.Element.FICHE_ARTICLE_DESCRIPTION_ARTICLE) {
            @Override
            protected int getResLayoutId() {
                return R.layout.text_fill_field_line_article_white;
            }

            @Override
            protected int getTextViewId() {
                return R.id.edit_text;
            }

            @Override
            public void save(String val) {
                article.setData("description", val);
            }

            @Override
            public boolean checkValue(String val) {
                return true;
            }

        });
    }

    /**
     * Counts rows of articles whose code_barre1 or code_barre2 equals the value and whose id
     * differs from this article's key. The result is true when the count is above zero. For
     * example, editing article 42 with "ABC" while article 7 holds "ABC" in code_barre2 gives a
     * count of 1, so the result is true and the barcode line shows barcode_already_used.
     */
    private boolean codeBarreAlreadyUsed(String code_barre) {
        // escape quotes so the barcode cannot break out of the SQL literal
        String escaped = code_barre.replace("'", "''");
        return (QueryExecutor.getCountOf("articles", "(articles.code_barre1='" + escaped + "' OR articles.code_barre2='" + escaped + "') AND articles.id_article<>" + article.getKeyValue()) > 0L);
    }
}
