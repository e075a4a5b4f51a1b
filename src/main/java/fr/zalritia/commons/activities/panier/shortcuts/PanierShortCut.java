/*
 * Builds the basket's configurable shortcut actions from a JSON array held in a mapping variable,
 * and lets each action do its work through a ShortCutsDisplayer. get() takes each entry's
 * "function" value as the simple name of a nested subclass and creates it by reflection through
 * that subclass's JSONObject constructor. The base constructor reads the label and icon, then
 * hands the "params" object to the overridable initParams hook. The print shortcuts chain
 * displayer callbacks: pick a sale, possibly ask a supervisor for permission, pick a printer,
 * optionally pick a quantity or lines, then print.
 */
package fr.zalritia.commons.activities.panier.shortcuts;

import android.content.Context;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.printer.wrappers.modele_lmb.TicketCadeauLMBWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listes d'actions personnalisables par le client.
 */
public abstract class PanierShortCut {
    /**
     * JSON keys read from each shortcut entry: the label, the drawable resource name, the nested
     * class name and the subclass-specific parameter object.
     */
    private static final String LIB = "lib";
    private static final String ICON = "icon";
    private static final String FUNCTION = "function";
    private static final String PARAMS = "params";


    /**
     * Returns the shortcuts in configuration order. An entry that fails to parse or to instantiate
     * is logged and left out, so a bad entry never stops the others from loading.
     */
    public static List<PanierShortCut> get() {
        JSONArray shortCuts = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_RACOURCIS);
        List<PanierShortCut> list = new ArrayList<>();
        Class<?> inClass = PanierShortCut.class;
        String className = inClass.getName();
        for (int i = 0; i < shortCuts.length(); i++) {
            try {
                JSONObject json = shortCuts.getJSONObject(i);
                // A nested class's binary name uses '$', so the "function" value must match the
                // class name exactly, case included. For example, "GoToAccueil" resolves to
                // PanierShortCut$GoToAccueil. Naming the abstract PrintShortCut raises
                // InstantiationException, which is caught below.
                PanierShortCut shortCut = (PanierShortCut) Class.forName(className + "$" + GetterUtil.getString(json, FUNCTION)).getDeclaredConstructor(JSONObject.class).newInstance(json);
                list.add(shortCut);
            } catch (JSONException | ClassNotFoundException | NoSuchMethodException |
                     IllegalAccessException | InstantiationException | InvocationTargetException |
                     NullPointerException e) {
                // Only the message is logged and the loop moves on to the next entry.
                Log_Dev.general.d(PanierShortCut.class, "get", "ERREUR : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return list;
    }

    private String lib;
    private String icon;

    /**
     * Being private, this constructor can be extended only by the nested classes. initParams runs
     * here, before the subclass constructor body. A subclass field given an initializer would
     * overwrite what initParams set. Flags such as isCheckPermissionDuplicata are assigned after
     * super returns, so initParams must not depend on them.
     */
    private PanierShortCut(JSONObject json) {
        this.icon = GetterUtil.getString(json, ICON);
        this.lib = GetterUtil.getString(json, LIB);
        this.initParams(GetterUtil.getJson(json, PARAMS));
    }

    /**
     * Default hook for shortcuts that take no parameters.
     */
    protected void initParams(JSONObject params) {
    }

    public abstract void onClick(ShortCutsDisplayer shortCutsDisplayer);

    public String getLib() {
        return lib;
    }

    /**
     * Resolves the icon name to a drawable in the app's own package. getIdentifier returns 0 for
     * an unknown name, and getDrawable(0) throws Resources.NotFoundException. That exception is
     * caught and logged, so a missing icon yields null just like a blank one.
     */
    public Drawable getDrawable(Context context) {
        if (StringUtils.isBlank(icon)) return null;
        try {
            Resources activityRessources = context.getResources();
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier(icon, "drawable", context.getPackageName());
            return activityRessources.getDrawable(resourceId);
        } catch (Exception e) {
            Log_Dev.general.e(PanierShortCut.class, "getDrawable", "Resource non trouvée: " + icon + " pour \"" + lib + "\"");

        }
        return null;
    }

    /**
     * Maps a JSON string to the enum constant with exactly that name. Any other text, such as
     * "Last" for last, yields defaultValue.
     */
    private static <T extends Enum<T>> T getValue(Class<T> clazz, JSONObject json, String key, T defaultValue) {
        try {
            return Enum.valueOf(clazz, GetterUtil.getString(json, key));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static class GoToAccueil extends PanierShortCut {

        GoToAccueil(JSONObject json) {
            super(json);
        }


        /**
         * Implement => return to Accueil view
         */
        @Override
        public void onClick(ShortCutsDisplayer shortCutsDisplayer) {
            shortCutsDisplayer.onClickAccueil();
        }
    }

    /**
     * Adds one configured article to the basket. The article is looked up at click time, so a
     * deleted article produces an error popup rather than a failure when the shortcut loads.
     */
    public static class AddArticle extends PanierShortCut {
        private Long idArticle;

        AddArticle(JSONObject json) {
            super(json);
        }

        @Override
        protected void initParams(JSONObject params) {
            idArticle = GetterUtil.getLong(params, "id_article");
        }

        @Override
        public void onClick(ShortCutsDisplayer shortCutsDisplayer) {
            // getById receives the article model class from ModelBridge and the configured id. A
            // null result means no such row.
            LMBArticle article = (LMBArticle) UIFront.getById(ModelBridge.getInstance().getArticle(), idArticle.longValue());
            if(article == null) {
                shortCutsDisplayer.onError(shortCutsDisplayer.getActivity().getString(R.string.article_introuvable));
            } else {
                shortCutsDisplayer.onClickAddArticle(article);
            }
        }
    }

    /**
     * Runs a search for a configured list of article codes against the column chosen by
     * "input_type".
     */
    public static class AddListArticles extends PanierShortCut {
        private enum InputType {
            /**
             * The constant names are the accepted "input_type" values, and colName is the database
             * column each one searches.
             */
            code_barre("code_barre1"),
            ref_interne("reference1"),
            ref_lmb("ref_lmb");

            String colName;

            InputType(String colName){ this.colName = colName;}
        }
        static final String INPUT_TYPE = "input_type";
        static final String LIST_ARTICLES = "list_articles";
        private JSONArray listArticles;
        private InputType inputType;

        AddListArticles(JSONObject json) {
            super(json);
        }

        @Override
        protected void initParams(JSONObject params) {
            listArticles = GetterUtil.getJsonArray(params, LIST_ARTICLES);
            try {
                // Any missing or unknown input type falls back to barcode search.
                inputType = InputType.valueOf(GetterUtil.getString(params, INPUT_TYPE));
            } catch (IllegalArgumentException e) {
                inputType = InputType.code_barre;
            }
        }

        /**
         * Implement => search for list articles
         */
        @Override
        public void onClick(ShortCutsDisplayer shortCutsDisplayer) {
            // Turns the JSON array text into a parenthesised list. For example, ["123","456"]
            // becomes ("123","456"). Every bracket character is replaced, including any inside a
            // code.
            shortCutsDisplayer.executeSearch(inputType.colName, listArticles.toString().replace("[", "(").replace("]",")"));
        }
    }

    /**
     * Shared reprint flow. It picks a sale (the last validated one or a user choice), then a
     * printer (the favourite or a user choice), then calls the subclass's processPrinting.
     */
    private abstract static class PrintShortCut extends PanierShortCut {
        /**
         * Set by each subclass constructor. When true, reprinting the last sale asks for duplicate
         * permission if supervisor intervention is enabled.
         */
        protected boolean isCheckPermissionDuplicata;
        private static final String VENTE = "vente";
        private static final String PRINTER = "printer";
        private VenteValue venteValue;
        private PrinterValue printerValue;

        PrintShortCut(JSONObject json) {
            super(json);
        }

        @Override
        protected void initParams(JSONObject params) {
            // Defaults are the last validated sale and the active printer when a key is absent or
            // unrecognised.
            venteValue = getValue(VenteValue.class, params, VENTE, VenteValue.last);
            printerValue = getValue(PrinterValue.class, params, PRINTER, PrinterValue.active);
        }

        @Override
        public void onClick(ShortCutsDisplayer shortCutsDisplayer) {
            if (venteValue == VenteValue.last) {
                // The status value is quoted through sqlEscapeString. Newest date_validation first
                // with limit 1 yields the single most recent validated sale.
                String where = "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + " ORDER BY date_validation DESC limit 1";
                LMBVente vente = (LMBVente) UIFront.get(new LMBSimpleSelect(LMBVente.class, where), true);
                if (vente != null) {
                    // Permission is requested only when both conditions hold. If the permission is
                    // refused, nothing is printed and no error is shown.
                    if (ActionAccess.getInstance().interventionSuperviseur() && isCheckPermissionDuplicata) {
                        PermissionsManager.getInstance().askPermDuplicata(shortCutsDisplayer.getActivity(), new PermissionsManager.OnPermissionAccepted() {
                            @Override
                            public void accepted(boolean isPerm, LMBVendeur vendeur) {
                                if (isPerm) {
                                    selectPrinter(vente, shortCutsDisplayer);
                                }
                            }
                        });
                    } else {
                        selectPrinter(vente, shortCutsDisplayer);
                    }
                } else {
                    shortCutsDisplayer.onError(shortCutsDisplayer.getActivity().getString(R.string.error_select_vente));
                }
            } else {
                // A sale chosen by the user goes straight to printer selection, without the
                // duplicate-permission step.
                shortCutsDisplayer.askSelectVente(vente -> selectPrinter(vente, shortCutsDisplayer));
            }
        }

        private void selectPrinter(LMBVente vente, ShortCutsDisplayer shortCutsDisplayer) {
            if (printerValue == PrinterValue.active) {
                // The favourite printer is used without asking the user.
                LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
                processPrinting(vente, printer, shortCutsDisplayer);
            } else {
                shortCutsDisplayer.askSelectPrinter(printer -> processPrinting(vente, printer, shortCutsDisplayer));
            }
        }

        protected abstract void processPrinting(LMBVente vente, LMBAbstractPrinter printer, ShortCutsDisplayer shortCutsDisplayer);

        /**
         * Constant names are the accepted "vente" values. last queries the newest validated sale,
         * and select opens the sale picker.
         */
        private enum VenteValue {
            last,
            select;
        }

        /**
         * Constant names are the accepted "printer" values. active uses the favourite printer, and
         * select asks the user.
         */
        private enum PrinterValue {
            active,
            select;
        }
    }

    /**
     * Reprints a sale's receipt, either a fixed number of times or a number chosen by the user.
     */
    public static class PrintTicket extends PrintShortCut {
        private static final String FIXED_QUANTITY = "fixed_quantity";
        private static final String QUANTITY = "quantity";
        private boolean fixedQuantity;
        private int quantity;

        PrintTicket(JSONObject json) {
            super(json);
            isCheckPermissionDuplicata = true;
        }

        @Override
        protected void initParams(JSONObject params) {
            // The parent call must stay, since it sets the sale and printer choices.
            super.initParams(params);
            fixedQuantity = GetterUtil.getBoolean(params, FIXED_QUANTITY);
            // quantity is read even when fixed_quantity is false, but it is used only when that
            // flag is true.
            quantity = GetterUtil.getInt(params, QUANTITY);
        }

        @Override
        protected void processPrinting(LMBVente vente, LMBAbstractPrinter printer, ShortCutsDisplayer shortCutsDisplayer) {
            if (fixedQuantity) {
                processPrinting(vente, quantity, printer, shortCutsDisplayer);
            } else {
                shortCutsDisplayer.askSelectQteForPrinting(qte -> processPrinting(vente, qte, printer, shortCutsDisplayer));
            }
        }

        /**
         * Prepares the sale's client document, then prints from a new thread. Each copy builds its
         * own document wrapper. A quantity of 0 prints nothing, and 3 sends three separate print
         * jobs.
         */
        private void processPrinting(LMBVente vente, int quantity, LMBAbstractPrinter printer, ShortCutsDisplayer shortCutsDisplayer) {
            LMDocument.initClientDoc(vente, new Runnable() {
                @Override
                public void run() {
                    // Printing runs on a separate thread started after initClientDoc calls back.
                    // Every failed copy reports its own error.
                    Utils.ThreadUtils.createAndStart(getClass(), "processPrinting", () -> {
                        for (int i = 0; i < quantity; i++) {
                            RCSinglePrinterManager.Print(
                                    printer,
                                    DocumentWrapper.createDocumentWrapper(vente, LMBImpression.TypeImpressions.impression, true),
                                    new LMBPrintingCallback() {
                                        @Override
                                        public void onFailed(String err_msg) {
                                            shortCutsDisplayer.onError(err_msg);
                                        }

                                        @Override
                                        public void onDone() {
                                        }
                                    }
                            );
                        }
                    });

                }
            });
        }
    }

    /**
     * Prints a gift receipt, either for all positive-quantity lines of a sale or for lines the
     * user selects.
     */
    public static class PrintTicketCadeau extends PrintShortCut {
        private static final String ALL_ARTICLES = "all_articles";
        private boolean allArticles;

        PrintTicketCadeau(JSONObject json) {
            super(json);
            // Gift receipts never trigger the duplicate-permission request.
            isCheckPermissionDuplicata = false;
        }

        @Override
        protected void initParams(JSONObject params) {
            super.initParams(params);
            allArticles = GetterUtil.getBoolean(params, ALL_ARTICLES);
        }

        @Override
        protected void processPrinting(LMBVente vente, LMBAbstractPrinter printer, ShortCutsDisplayer shortCutsDisplayer) {
            // Only lines with a positive quantity are offered, so returned or zero lines are
            // excluded.
            List<LineAndQtes> lines = LineAndQtes.getLinesByQtePositive(vente);
            if (allArticles) {
                for (LineAndQtes line : lines) {
                    // Selecting maxQte on every line prints the full quantity of each article.
                    line.selectedQte = line.maxQte;
                }
                processPrinting(vente, lines, printer, shortCutsDisplayer);
            } else {
                shortCutsDisplayer.askSelectLinesForPrinting(lines, selectedLines -> processPrinting(vente, selectedLines, printer, shortCutsDisplayer));
            }
        }

        private void processPrinting(LMBVente vente, List<LineAndQtes> lines, LMBAbstractPrinter printer, ShortCutsDisplayer shortCutsDisplayer) {
            LMDocument.initClientDoc(vente, new Runnable() {
                @Override
                public void run() {
                    // The wrapper is built inside the callback so that it sees the initialised
                    // client document and the chosen lines and quantities.
                    TicketCadeauLMBWrapper wrapper = (TicketCadeauLMBWrapper) TicketCadeauLMBWrapper.getWrapper(vente, lines);
                    RCSinglePrinterManager.Print(
                            printer,
                            wrapper,
                            new LMBPrintingCallback() {
                                @Override
                                public void onFailed(String err_msg) {
                                    shortCutsDisplayer.onError(err_msg);
                                }

                                @Override
                                public void onDone() {
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * This and the following shortcuts take no parameters and forward the click directly to the
     * displayer.
     */
    private static class SoldeCarte extends PanierShortCut {
        SoldeCarte(JSONObject json) {
            super(json);
        }

        @Override
        public void onClick(ShortCutsDisplayer shortCutsDisplayer) {
            shortCutsDisplayer.consulterSoldeCarte();
        }
    }

    private static class RetourArticle extends PanierShortCut {
        RetourArticle(JSONObject json) {
            super(json);
        }

        @Override
        public void onClick(ShortCutsDisplayer shortCutsDisplayer) {
            shortCutsDisplayer.startRetourArticle();
        }
    }

    private static class Coupon extends PanierShortCut {
        Coupon(JSONObject json) {
            super(json);
        }

        @Override
        public void onClick(ShortCutsDisplayer shortCutsDisplayer) {
            shortCutsDisplayer.onClickScanCoupon();
        }
    }

    public static class CommandCCM extends PanierShortCut {
        CommandCCM(JSONObject json) {
            super(json);
        }

        @Override
        public void onClick(ShortCutsDisplayer shortCutsDisplayer) {
            shortCutsDisplayer.saisieNumCommandeCCM();
        }
    }

}
