/*
 * Builds the input rows for an article's characteristics on a sale line and turns what is typed
 * into them back into DocLineCarac entries. There are three groups of rows: variant spinners,
 * per-article personalisation fields and global personalisation fields. generateFields must run
 * first, because initFieldsList creates the three lists that every other public method iterates.
 * Variant spinner picks go through DeclinaisonFieldsManager, which searches the matching variant
 * articles; when exactly one matches, the article is replaced and the per-article rows are
 * rebuilt. getLinesCaracs runs the article effects, checks every field, saves them and returns
 * linesCaracs, which only the shared fieldValidated callbacks fill.
 */
package fr.zalritia.commons.activities.article;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.HasWarning;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesDeclinaisons.ArticleDeclinaison;
import fr.zalritia.core.model.articlesDeclinaisons.DeclinaisonUtils;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.EffetArticleCheck;
import fr.zalritia.core.process.effetArticle.OnCaracRequired;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.process.effetArticle.SaisieNGP;
import fr.zalritia.core.process.effetArticle.SaisieOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ArticleCaracsFieldsManager {

    /**
     * Replaced by onFoundDecli when a variant search returns a single article, so rows generated
     * afterwards use that variant's options and permissions.
     */
    private LMBArticle article;

    private LinearLayout container;
    private LinearLayout containerPersonnalisationGlobale;

    /**
     * Reset on each getLinesCaracs call and appended to only by fieldValidated, so it is null
     * until the first getLinesCaracs call.
     */
    private List<DocLineCarac> linesCaracs;

    /**
     * The three lists stay null until initFieldsList runs, and each generateFields call replaces
     * them with new ones.
     */
    private List<CaracAndField> caracsFields;
    private List<CaracAndField> declinaisonFields;
    private List<CaracAndField> personnalisationGlobalesFields;

    private LINE_STYLE lineStyle;
    InputGenerator.STYLE style;
    private Activity activity;
    private LinearLayout.LayoutParams linesParams;
    private boolean isEdition;


    /**
     * Null-checked only inside the variant onFound path; the text listeners and the variant
     * onCaracSelected path call it directly.
     */
    private ArticlesCaracsListener declinFound;

    /**
     * Only stores its arguments; no views or fields exist until generateFields is called.
     */
    public ArticleCaracsFieldsManager(Activity context, LMBArticle article, LinearLayout container, LinearLayout containerPersonnalisationGlobale, LinearLayout.LayoutParams linesParams, LINE_STYLE lineStyle, InputGenerator.STYLE style, boolean isEdition, ArticlesCaracsListener declinFound) {
        this.activity = context;
        this.article = article;
        this.container = container;
        this.containerPersonnalisationGlobale = containerPersonnalisationGlobale;
        this.linesParams = linesParams;
        this.lineStyle = lineStyle;
        this.style = style;
        this.isEdition = isEdition;
        this.declinFound = declinFound;
    }

    public void generateFields(Activity activity) {
        generateFields(activity, true);
    }

    /**
     * Variant rows are added before personalisation rows, so they appear first; passing false for
     * clearContainer appends the new rows after any views already in container.
     */
    public void generateFields(Activity activity, boolean clearContainer) {
        if (clearContainer) {
            container.removeAllViews();
        }

        initFieldsList();

        for (CaracAndField caracAndField : declinaisonFields) {
            container.addView(caracAndField.fillFieldLine.generateView(activity.getLayoutInflater(), container, linesParams));
        }
        for (CaracAndField caracAndField : caracsFields) {
            container.addView(caracAndField.fillFieldLine.generateView(activity.getLayoutInflater(), container, linesParams));
        }

        // The global block is shown only when there are global fields and a container to hold
        // them. Its divider is hidden when there are no per-article rows above it to separate.
        if (!personnalisationGlobalesFields.isEmpty() && containerPersonnalisationGlobale != null) {
            containerPersonnalisationGlobale.setVisibility(View.VISIBLE);
            if (caracsFields.isEmpty()) {
                View divider = containerPersonnalisationGlobale.findViewById(R.id.popup_carac_personnalisation_globale_div);
                if (divider != null) divider.setVisibility(View.GONE);
            }
            for (CaracAndField caracAndField : personnalisationGlobalesFields) {
                containerPersonnalisationGlobale.addView(caracAndField.fillFieldLine.generateView(activity.getLayoutInflater(), containerPersonnalisationGlobale, linesParams));
            }
        }

    }

    /**
     * Pre-fills the rows from an existing line's characteristics. Variant and per-article rows are
     * restored only in edition mode or when the matching mapping variable is on; global rows are
     * always restored. When several lines share a carac key, the last one applied wins.
     */
    public void initWithDocLineCarac(List<DocLineCarac> lineCaracs) {

        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AJOUT_ARTICLE_REPRENDRE_DECLINAISONS)
                || isEdition) {
            for (CaracAndField caracAndField : declinaisonFields) {
                // Only blank variant fields are filled, so a spinner that already holds a value
                // (for example the child article's default) keeps it.
                if (caracAndField.fillFieldLine.getValue() == null || StringUtils.isBlank(caracAndField.fillFieldLine.getValue().toString())) {
                    for (DocLineCarac docLineCarac : lineCaracs) {
                        if (docLineCarac.getCarac().getKeyValue() == caracAndField.carac.getKeyValue()) {
                            caracAndField.fillFieldLine.setValue(docLineCarac.getValuesStr());
                        }
                    }
                }
            }
        }


        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AJOUT_ARTICLE_REPRENDRE_PERSONNALISATION)
                || isEdition) {
            for (CaracAndField caracAndField : caracsFields) {
                for (DocLineCarac docLineCarac : lineCaracs) {
                    if (docLineCarac.getCarac().getKeyValue() == caracAndField.carac.getKeyValue()) {
                        // Multiple-choice caracs get the list of values first; if the field
                        // rejects it, the warning is logged and the joined string from
                        // getValuesStr is used instead.
                        if (caracAndField.carac.getTypeCarac().equals(LMBCaracteristique.Type.CHOIX_MULTIPLE)) {
                            try {
                                caracAndField.fillFieldLine.setValue(docLineCarac.getValues());
                            } catch (Exception e) {
                                Log_Dev.vente.w(ArticleCaracsFieldsManager.class, "notifyOnCaracSelected", "Problème lors de la selection de la carac " + caracAndField.carac.getLib() + " avec pour valeures " + docLineCarac.getValuesStr() + " : " + e.getMessage());
                                caracAndField.fillFieldLine.setValue(docLineCarac.getValuesStr());
                            }
                        } else {
                            caracAndField.fillFieldLine.setValue(docLineCarac.getValuesStr());
                        }
                    }
                }
            }
        }

        // No flag guards global rows: they are restored from the line on every call.
        for (CaracAndField caracAndField : personnalisationGlobalesFields) {
            for (DocLineCarac docLineCarac : lineCaracs) {
                if (docLineCarac.getCarac().getKeyValue() == caracAndField.carac.getKeyValue()) {
                    if (caracAndField.carac.getTypeCarac().equals(LMBCaracteristique.Type.CHOIX_MULTIPLE)) {
                        try {
                            caracAndField.fillFieldLine.setValue(docLineCarac.getValues());
                        } catch (Exception e) {
                            Log_Dev.vente.w(ArticleCaracsFieldsManager.class, "notifyOnCaracSelected", "Problème lors de la selection de la carac " + caracAndField.carac.getLib() + " avec pour valeures " + docLineCarac.getValuesStr() + " : " + e.getMessage());
                            caracAndField.fillFieldLine.setValue(docLineCarac.getValuesStr());
                        }
                    } else {
                        caracAndField.fillFieldLine.setValue(docLineCarac.getValuesStr());
                    }
                }
            }
        }
    }

    /**
     * Applies the characteristics of a picked model article to the rows with the same rules as
     * initWithDocLineCarac, minus the flags. Variant rows are filled only when blank; per-article
     * and global rows are always overwritten.
     */
    public void notifyOnCaracSelected(List<ModelArticleCarac> modelArticleCaracs) {

        for (CaracAndField caracAndField : declinaisonFields) {
            if (caracAndField.fillFieldLine.getValue() == null || StringUtils.isBlank(caracAndField.fillFieldLine.getValue().toString())) {
                for (ModelArticleCarac articleCarac : modelArticleCaracs) {
                    if (articleCarac.getCarac().getKeyValue() == caracAndField.carac.getKeyValue()) {
                        caracAndField.fillFieldLine.setValue(articleCarac.getValue());
                    }
                }
            }
        }

        for (CaracAndField caracAndField : caracsFields) {
            for (ModelArticleCarac articleCarac : modelArticleCaracs) {
                if (articleCarac.getCarac().getKeyValue() == caracAndField.carac.getKeyValue()) {
                    if (caracAndField.carac.getTypeCarac().equals(LMBCaracteristique.Type.CHOIX_MULTIPLE)) {
                        try {
                            caracAndField.fillFieldLine.setValue(articleCarac.getValues());
                        } catch (Exception e) {
                            Log_Dev.vente.w(ArticleCaracsFieldsManager.class, "notifyOnCaracSelected", "Problème lors de la selection de la carac " + caracAndField.carac.getLib() + " avec pour valeures " + articleCarac.getValue() + " : " + e.getMessage());
                            caracAndField.fillFieldLine.setValue(articleCarac.getValue());
                        }
                    } else {
                        caracAndField.fillFieldLine.setValue(articleCarac.getValue());
                    }
                }
            }
        }

        for (CaracAndField caracAndField : personnalisationGlobalesFields) {
            for (ModelArticleCarac articleCarac : modelArticleCaracs) {
                if (articleCarac.getCarac().getKeyValue() == caracAndField.carac.getKeyValue()) {
                    if (caracAndField.carac.getTypeCarac().equals(LMBCaracteristique.Type.CHOIX_MULTIPLE)) {
                        try {
                            caracAndField.fillFieldLine.setValue(articleCarac.getValues());
                        } catch (Exception e) {
                            Log_Dev.vente.w(ArticleCaracsFieldsManager.class, "notifyOnCaracSelected", "Problème lors de la selection de la carac " + caracAndField.carac.getLib() + " avec pour valeures " + articleCarac.getValue() + " : " + e.getMessage());
                            caracAndField.fillFieldLine.setValue(articleCarac.getValue());
                        }
                    } else {
                        caracAndField.fillFieldLine.setValue(articleCarac.getValue());
                    }
                }
            }
        }
    }

    /**
     * Collects the current per-article and global values as strings keyed by carac; variant rows
     * are not included. A null per-article value becomes the text "null" through String.valueOf,
     * while a null global value becomes an empty string.
     */
    public Map<LMBCaracteristique, Object> getMapCaracs() {
        Map<LMBCaracteristique, Object> result = new HashMap<>();
        for (CaracAndField caracAndField : caracsFields) {
            result.put(caracAndField.carac, String.valueOf(caracAndField.fillFieldLine.getValue()));
        }
        for (CaracAndField caracAndField : personnalisationGlobalesFields) {
            Object val = caracAndField.fillFieldLine.getValue();
            result.put(caracAndField.carac, val != null ? String.valueOf(caracAndField.fillFieldLine.getValue()) : "");
        }
        return result;
    }


    public List<DocLineCarac> getLinesCaracs(LMBDocLineStandard lineStandard) throws FieldEmptyException, CaracCheckException {
        return getLinesCaracs(lineStandard, false);
    }

    /**
     * Runs the personalisation effects on the current values, flags invalid fields, then saves
     * each field. FieldEmptyException is thrown when the effect run fails. CaracCheckException is
     * thrown when a field check fails and forceEmpty is false. forceEmpty is unboxed, so it must
     * not be null.
     */
    public List<DocLineCarac> getLinesCaracs(LMBDocLineStandard lineStandard, Boolean forceEmpty) throws FieldEmptyException, CaracCheckException {
        linesCaracs = new ArrayList<>();


        Map<LMBCaracteristique, Object> mapCaracs = getMapCaracs();
        ArticleEffetProcessNew articleEffetProcess = ArticleEffetProcessNew.getInstance();


        // A separate list, because the required-carac callback removes entries from it while the
        // effects run, and only the fields left in it are checked below.
        List<CaracAndField> allFields = new ArrayList<>();
        allFields.addAll(caracsFields);
        allFields.addAll(personnalisationGlobalesFields);

        // For each carac that an effect reports as required, every HasWarning field gets its
        // warning switched on if its key matches and off otherwise, and matching fields are
        // removed from allFields. Example with required caracs A then B: the A pass flags A and
        // removes it. The B pass then flags B and turns off the others, but A keeps its warning
        // because it is no longer in the list.
        OnCaracRequired onAddReqForLine = (caracs) -> {
            for (LMBCaracteristique carac : caracs) {
                Iterator<CaracAndField> it = allFields.iterator();
                while (it.hasNext()) {
                    CaracAndField caracAndField = it.next();
                    boolean needReset = caracAndField.carac.getKeyValue() == carac.getKeyValue();
                    if (caracAndField.fillFieldLine instanceof HasWarning) {
                        if (needReset) {
                            it.remove();
                        }
                        ((HasWarning) caracAndField.fillFieldLine).activeWarning(needReset);
                    }
                }
            }

        };

        // Both effects receive the same map snapshot taken before the run, so they see values as
        // typed, not values saved later in this method.
        articleEffetProcess.pushArticleEffet(new SaisieNGP(mapCaracs, onAddReqForLine));
        articleEffetProcess.pushArticleEffet(new SaisieOption(mapCaracs, onAddReqForLine));

        PayloadInfo payloadInfo;
        // With a document line, the payload also carries the line and its quantity; without one,
        // the payload has a null line.
        if (lineStandard != null) {
            payloadInfo = new PayloadInfo(article, DocHolder.getInstance().getCurrentDoc(), lineStandard, lineStandard.getQuantity());
        } else {
            payloadInfo = new PayloadInfo(article, DocHolder.getInstance().getCurrentDoc(), null);
        }
        // Runs the effects queued just above for the personalisation trigger; the boolean result
        // decides whether FieldEmptyException is thrown.
        boolean ok = articleEffetProcess.startSync(LMBArticleEffetAssocie.Declenchement.personnalisation, payloadInfo, null);

        boolean allFieldsCheck = true;


        // Fields already removed by the required-carac callback are skipped here; every other
        // failing field is flagged, if it can show a warning, and makes allFieldsCheck false.
        for (CaracAndField field : allFields) {
            if (!field.fillFieldLine.check()) {
                if (field.fillFieldLine instanceof HasWarning) {
                    ((HasWarning) field.fillFieldLine).activeWarning(true);
                }
                allFieldsCheck = false;
            }
        }


        // Checked before the field-check result, so an effect failure wins over a check failure,
        // and forceEmpty does not bypass it.
        if (!ok) {
            throw new FieldEmptyException();
        }

        if (!allFieldsCheck && !forceEmpty) {
            throw new CaracCheckException();
        }

        // Variant rows are not saved; their save methods are empty anyway.
        for (CaracAndField field : caracsFields) {
            field.fillFieldLine.save();
        }

        for (CaracAndField field : personnalisationGlobalesFields) {
            field.fillFieldLine.save();
        }

        return linesCaracs;
    }

    /**
     * Same as getLinesCaracs(false): no document line is passed to the effects.
     */
    public List<DocLineCarac> getLinesCaracs() throws FieldEmptyException, CaracCheckException {
        return getLinesCaracs(false);
    }
    /**
     * Passes a null line, so the effect payload is built without a line or quantity.
     */
    public List<DocLineCarac> getLinesCaracs(Boolean forceEmpty) throws FieldEmptyException, CaracCheckException {
        return getLinesCaracs(null, forceEmpty);
    }


    /**
     * Shared callback passed to every generated personalisation field. The onValidate methods
     * append to linesCaracs, which is only non-null once getLinesCaracs has reset it.
     */
    private final InputGenerator.onFieldValidated fieldValidated = new InputGenerator.onFieldValidated() {

        @Override
        public void onValidate(LMBCaracteristique carac, final String value) {
            // A null text value is stored as an empty string, so each DocLineCarac built here
            // holds a non-null text.
            linesCaracs.add(new DocLineCarac(carac, ((value != null) ? value : "")));
        }

        @Override
        public boolean check(LMBCaracteristique carac, final String value) {
            // Passes when the carac is optional or the value has non-whitespace text; for example,
            // an obligatory carac with the text "  " fails and shows the required-option toast.
            boolean ok = !carac.isObligatoire() || StringUtils.isNotBlank(value);
            if (!ok) {
                RCToast.makeText(activity, activity.getString(R.string.saisie_option_requise), Toast.LENGTH_SHORT);
            }
            return ok;
        }



        @Override
        public void onValidate(LMBCaracteristique carac, final List<String> values) {
            linesCaracs.add(new DocLineCarac(carac, values));
        }

        @Override
        public boolean check(LMBCaracteristique carac, final List<String> value) {
            // List variant: an obligatory carac needs at least one value, and the list itself must
            // not be null.
            boolean ok = !carac.isObligatoire() || !value.isEmpty();
            if (!ok) {
                RCToast.makeText(activity, activity.getString(R.string.saisie_option_requise), Toast.LENGTH_SHORT);
            }
            return ok;
        }



    };

    /**
     * Rebuilds all three field lists from the current article, dropping any rows created by an
     * earlier call.
     */
    private void initFieldsList() {

        caracsFields = new ArrayList<>();
        declinaisonFields = new ArrayList<>();
        personnalisationGlobalesFields = new ArrayList<>();

        if (article.getDeclinaisonGroupe() != null) {
            // Wraps the caller's listener so that a variant search with a single result can first
            // rebuild the per-article rows for that variant.
            declinaisonFields.addAll(new DeclinaisonFieldsManager(article, lineStyle, article.getDeclinaisonGroupe(),
                    new ArticlesCaracsListener() {
                        @Override
                        public void onCaracSelected(ModelArticleCarac carac) {
                            declinFound.onCaracSelected(carac);
                        }

                        @Override
                        public void onFound(List<LMBArticle> declis) {
                            // Only an exact single match replaces the article; zero or several
                            // matches just go to the caller's listener.
                            if (declis.size() == 1) {
                                onFoundDecli(declis.get(0));
                            }
                            if (declinFound != null) {
                                declinFound.onFound(declis);
                            }
                        }
                    }).generateLines());
        }

        if (!article.getListOfOption().isEmpty()) {
            caracsFields.addAll(generateCaracsFields());
        }

        // The query only tells whether any global carac exists at all; the rows themselves come
        // from getOptionPersonnalisationGlobale for this article.
        List<HashMap<String, Object>> hasGlobal = QueryExecutor.rawSelect("SELECT 1 FROM caracs WHERE personnalisation_globale = '1' ORDER BY lib ASC");
        if (!hasGlobal.isEmpty()) {
            personnalisationGlobalesFields.addAll(generateCaracsGlobalesFields());
        }
    }

    /**
     * Switches to the found variant: it keeps the typed per-article values, removes their views,
     * regenerates the rows from the variant's options, adds the new views at the end of container
     * and copies back the values whose carac key still exists. Global rows are left untouched.
     */
    private void onFoundDecli(LMBArticle article) {
        this.article = article;
        // Sauvegarde les caractéristiques
        List<ArticleCarac> articleCaracs = new ArrayList<>();
        for (CaracAndField caracAndField : caracsFields) {
            // Each per-article field's value must be a String or null here, since it is cast
            // directly.
            articleCaracs.add(new ArticleCarac(caracAndField.carac, (String) caracAndField.fillFieldLine.getValue()));
            // Rows whose view was never generated have nothing to remove from container.
            if (caracAndField.fillFieldLine.getFieldView() != null) container.removeView(caracAndField.fillFieldLine.getFieldView());
        }
        // Régénère les champs
        caracsFields = generateCaracsFields();

        // Ajoute les champs au container et restaure les caractéristiques
        for (CaracAndField caracAndField : caracsFields) {
            container.addView(caracAndField.fillFieldLine.generateView(activity.getLayoutInflater(), container, linesParams));
            for (ArticleCarac articleCarac : articleCaracs) {
                // Values are matched by carac key; a carac the new variant does not offer is
                // simply dropped.
                if (articleCarac.getCarac().getKeyValue() == caracAndField.carac.getKeyValue()) {
                    caracAndField.fillFieldLine.setValue(articleCarac.getValue());
                }
            }
        }
    }

    /**
     * Creates one input row per personalisable option of the current article. Edit permissions and
     * value-setting permissions are attached by carac id when the article's maps contain that id.
     * Non-blank text typed into a row is forwarded to declinFound as a selected carac.
     */
    private List<CaracAndField> generateCaracsFields() {
        List<CaracAndField> caracsFields = new ArrayList<>();

        HashMap<Long, List<LMBPermission>> caracsPerms = article.getPermToEditCaracs();
        HashMap<Long, EffetArticleCheck.PermForCaracAndValue> caracsTryPerms = article.getPermToSetCaracValue();

        for (OptionPersonnalisationVente option : article.getArticleCaracsPersonnalisables()) {
            FillFieldLine field = InputGenerator.generateField(activity, lineStyle, style, option.getCarac(), article, fieldValidated, new TextFillFieldLine.TextListener() {
                @Override
                public void textChange(String textEntered) {
                    if (StringUtils.isNotBlank(textEntered))
                        declinFound.onCaracSelected(new ArticleCarac(option.getCarac(), textEntered));
                }
            });
            // Both permission maps are read without null checks, so the article must return
            // non-null maps.
            if (caracsPerms.containsKey(option.getIdCarac())) {
                field.setPermissions(caracsPerms.get(option.getIdCarac()));
            }
            if (caracsTryPerms.containsKey(option.getIdCarac())) {
                field.addPermToSetValue(caracsTryPerms.get(option.getIdCarac()));
            }
            caracsFields.add(new CaracAndField(option.getCarac(), field));
        }

        return caracsFields;
    }


    /**
     * Same construction as generateCaracsFields, but the options come from the global
     * personalisation list for this article's key instead of the article's own options.
     */
    private List<CaracAndField> generateCaracsGlobalesFields() {
        List<CaracAndField> caracsFields = new ArrayList<>();

        HashMap<Long, List<LMBPermission>> caracsPerms = article.getPermToEditCaracs();
        HashMap<Long, EffetArticleCheck.PermForCaracAndValue> caracsTryPerms = article.getPermToSetCaracValue();

        for (OptionPersonnalisationVente option : OptionPersonnalisationVente.getOptionPersonnalisationGlobale(article.getKeyValue())) {
            FillFieldLine field = InputGenerator.generateField(activity, lineStyle, style, option.getCarac(), article, fieldValidated, new TextFillFieldLine.TextListener() {
                @Override
                public void textChange(String textEntered) {
                    if (StringUtils.isNotBlank(textEntered))
                        declinFound.onCaracSelected(new ArticleCarac(option.getCarac(), textEntered));
                }
            });
            if (caracsPerms.containsKey(option.getIdCarac())) {
                field.setPermissions(caracsPerms.get(option.getIdCarac()));
            }
            if (caracsTryPerms.containsKey(option.getIdCarac())) {
                field.addPermToSetValue(caracsTryPerms.get(option.getIdCarac()));
            }
            caracsFields.add(new CaracAndField(option.getCarac(), field));
        }

        return caracsFields;
    }



    /**
     * Pairs a carac with the row that edits it, so that values from lines or models can be matched
     * to rows by carac key.
     */
    private static class CaracAndField {
        private LMBCaracteristique carac;
        private FillFieldLine fillFieldLine;

        public CaracAndField(LMBCaracteristique carac, FillFieldLine fillFieldLine) {
            this.carac = carac;
            this.fillFieldLine = fillFieldLine;
        }
    }

    /**
     * Holds the variant spinners for one declinaison group and the current pick for each carac, at
     * most one entry per carac key, and reruns the variant search on every change.
     */
    private static class DeclinaisonFieldsManager {
        private LMBArticle article;
        private List<ArticleCarac> selectedCaracs;
        private List<CaracAndField> spinnerLines;
        private LMBDeclinaisonGroupe groupe;
        private ArticlesCaracsListener onArticlesDeclinFound;
        private LINE_STYLE lineStyle;

        public DeclinaisonFieldsManager(LMBArticle article, LINE_STYLE lineStyle, LMBDeclinaisonGroupe groupe, ArticlesCaracsListener onArticlesDeclinFound) {
            this.article = article;
            this.groupe = groupe;
            this.lineStyle = lineStyle;
            this.onArticlesDeclinFound = onArticlesDeclinFound;

            selectedCaracs = new ArrayList<>();
            spinnerLines = new ArrayList<>();
        }

        /**
         * Builds one spinner per declinaison of the group, Big or Basic according to the line
         * style. checkValue always returns true and save does nothing, so these rows never block
         * getLinesCaracs and write no lines.
         */
        List<CaracAndField> generateLines() {
            // Generate declinaisonsCaracs
            for (ArticleDeclinaison declinaison : (List<ArticleDeclinaison>) groupe.getArticleDeclinaisons()) {

                // A child article pre-selects its own value for the carac; any other article
                // starts with an empty default.
                String defaultValue = article.isChild() ? article.getCaracValue(declinaison.getCarac()) : "";

                SpinnerFillFieldLine<String> spinnerLine;
                if (lineStyle == LINE_STYLE.BIG) {
                    spinnerLine = new SpinnerFillFieldLine.Big<String>(declinaison.getLib(), lineStyle, declinaison.getLib(), DeclinaisonUtils.getValuesDeclinaisonArticles(groupe, declinaison), defaultValue, Log_User.Element.FICHE_ARTICLE_DECLINAISON, defaultValue) {
                        @Override
                        public boolean checkValue(String value) {
                            return true;
                        }

                        @Override
                        public void save(String value) {
                        }
                    };

                } else {
                    spinnerLine = new SpinnerFillFieldLine.Basic<String>(declinaison.getLib(), lineStyle, declinaison.getLib(), DeclinaisonUtils.getValuesDeclinaisonArticles(groupe, declinaison), defaultValue, Log_User.Element.FICHE_ARTICLE_DECLINAISON, defaultValue) {
                        @Override
                        public boolean checkValue(String value) {
                            return true;
                        }

                        @Override
                        public void save(String value) {
                        }
                    };
                }
                // Each spinner gets its own listener bound to its declinaison, so a pick updates
                // only that carac's entry in selectedCaracs.
                spinnerLine.setOnItemSelectedListener(new OnArticleCaracSelected(declinaison));
                spinnerLines.add(new CaracAndField(declinaison.getCarac(), spinnerLine));
            }
            return spinnerLines;
        }

        /**
         * Replacing an existing pick moves it to the end of the list and reruns the search without
         * calling onCaracSelected. A first pick for a carac calls onCaracSelected before being
         * added. Example: picking a size, then another size, notifies only once but searches
         * twice.
         */
        private void manageSelectedArticleCarac(ArticleCarac carac) {
            for (int i = 0; i < selectedCaracs.size(); i++) {
                if (selectedCaracs.get(i).getCarac().getKeyValue() == carac.getCarac().getKeyValue()) {
                    selectedCaracs.remove(i);
                    selectedCaracs.add(carac);
                    executeNewResearch();
                    return;
                }
            }
            onArticlesDeclinFound.onCaracSelected(carac);
            selectedCaracs.add(carac);
            executeNewResearch();
        }

        /**
         * Removes the first pick with the same carac key and reruns the search; when the carac has
         * no pick, nothing is searched.
         */
        private void removeArticleCarac(LMBCaracteristique carac) {
            for (int i = 0; i < selectedCaracs.size(); i++) {
                ArticleCarac articleCarac = selectedCaracs.get(i);
                if (carac.getKeyValue() == articleCarac.getCarac().getKeyValue()) {
                    selectedCaracs.remove(articleCarac);
                    executeNewResearch();
                    return;
                }
            }
        }

        /**
         * Searches the group for articles matching every current pick and hands the result,
         * possibly empty, to the listener.
         */
        private void executeNewResearch() {
            List<LMBArticle> articles = DeclinaisonUtils.selectArticlesWithCaracs(groupe, selectedCaracs);
            onArticlesDeclinFound.onFound(articles);
        }

        /**
         * Spinner items that are not among the declinaison's own values clear the carac's pick
         * instead of setting it, as does an empty selection.
         */
        private class OnArticleCaracSelected implements AdapterView.OnItemSelectedListener {

            private List<String> values;
            private ArticleDeclinaison declinaison;

            OnArticleCaracSelected(ArticleDeclinaison declinaison) {
                this(declinaison, declinaison.getValues());
            }

            OnArticleCaracSelected(ArticleDeclinaison declinaison, List<String> values) {
                this.declinaison = declinaison;
                this.values = values;
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner items are Strings, so the selected item is cast directly.
                String value = (String) adapterView.getSelectedItem();
                if (values.contains(value)) {
                    // Nouvelle caracteristique picker
                    manageSelectedArticleCarac(new ArticleCarac(declinaison.getCarac(), value));
                } else {
                    // On vide la caracteristique
                    removeArticleCarac(declinaison.getCarac());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                removeArticleCarac(declinaison.getCarac());
            }
        }
    }


    /**
     * Thrown by getLinesCaracs when the personalisation effect run does not succeed.
     */
    public static class FieldEmptyException extends Exception {
        public FieldEmptyException() {
            super("Champs de saisie non rempli pour la carac");
        }
    }

    /**
     * Thrown by getLinesCaracs when at least one field fails its check and forceEmpty is false.
     */
    public static class CaracCheckException extends Exception {
        public CaracCheckException() {
            super("Quantité minimale char/nombre non atteinte");
        }
    }

    /**
     * onCaracSelected receives a picked variant value or non-blank typed text; onFound receives
     * the result of each variant search.
     */
    public interface ArticlesCaracsListener {
        void onCaracSelected(ModelArticleCarac carac);

        void onFound(List<LMBArticle> articles);
    }

}
