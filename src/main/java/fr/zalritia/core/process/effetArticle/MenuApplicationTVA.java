package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Splits a menu line's TTC unit price across its components, grouped by VAT rate.
 */
public class MenuApplicationTVA extends ArticleEffet {

    private LMBDocLineStandard menuLine;
    private LMDocument doc;

    public MenuApplicationTVA(LMDocument doc, LMBDocLineStandard menuLine) {
        this.menuLine = menuLine;
        this.doc = doc;
    }

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.menu_application_tva;
    }

    @Override
    public void run() {
        new CalculMenuPrice(doc, menuLine).start();
    }

    /**
     * Calcul les proratas de l'amount du menu selon le montant d'article par TVA
     */
    private static class CalculMenuPrice {

        private LMDocument doc;
        private LMBDocLineStandard menuLine;
        private HashMap<LMBTaxe, TvaLine> tvaAndAmt;
        private BigDecimal totalLineAmt = BigDecimal.ZERO;

        public CalculMenuPrice(LMDocument doc, LMBDocLineStandard menuLine) {
            this.tvaAndAmt = new HashMap<>();
            this.doc = doc;
            this.menuLine = menuLine;
        }

        /**
         * The price split is skipped entirely when the components cannot be grouped (see
         * calculTvaAmts).
         */
        public void start() {
            if (calculTvaAmts()) {
                doRatio();
            }
        }

        // true si on peut continuer le calcul de prix sur le menu
        private boolean calculTvaAmts() {
            // On va selectionner les articles qui composent le menu.
            String query = "SELECT ct." + menuLine.getKeyName() + ", ";
            // The weighting uses each component's catalogue price in the menu line's tariff, not
            // the line's own amount.
            query += "(at.pu_ttc) AS montant, ";
            query += "ct.detail_taxes, ";
            query += "ct.montant_ttc AS montant_line"; // Montant de la ligne : s'il est != de zero avec une TVA différente, le calcul n'est pas fait
            query += " FROM " + menuLine.getSqlTableName() + " ct";
            query += " JOIN articles_tarifs at";
            query += " ON ct.id_article = at.id_article";
            query += " AND at.id_tarif = " + menuLine.getIdTarif();
            query += " WHERE ct." + menuLine.getIdParentColName() + " = " + menuLine.getKeyValue();

            List<HashMap<String, Object>> linesCompo = QueryExecutor.rawSelect(query);

            // On va grouper les lignes menu par tva
            LMBTaxe tvaMenu = menuLine.getTva();
            for (HashMap<String, Object> foo : linesCompo) {
                long menuLineId = GetterUtil.getLong(foo, menuLine.getKeyName());
                BigDecimal amount = GetterUtil.getBigDecimal(foo, "montant");
                LMBTaxe tva = LMBTaxe.getTva(GetterUtil.getString(foo, "detail_taxes"));

                // A component at the menu's VAT rate never blocks the calculation, whatever its
                // amount.
                if (!tva.isSameAs(tvaMenu)) {
                    // Une ligne avec une TVA différente du menu et un montant TTC déjà saisi bloque le calcul
                    BigDecimal amtLine = GetterUtil.getBigDecimal(foo, "montant_line");
                    if (amtLine.compareTo(BigDecimal.ZERO) != 0) {
                        return false;
                    }
                }

                // This total is the denominator of every ratio computed in doRatio.
                totalLineAmt = totalLineAmt.add(amount);

                if (tvaAndAmt.containsKey(tva)) {
                    TvaLine tvaLine = tvaAndAmt.get(tva);
                    tvaLine.add(amount, menuLineId);
                } else {
                    TvaLine tvaLine = new TvaLine(tva, amount, menuLineId);
                    tvaAndAmt.put(tva, tvaLine);
                }
            }

            return totalLineAmt.signum() != 0;
        }

        // La TVA du menu est triée en dernier : c'est elle qui reçoit le reste du montant du menu.
        private void doRatio() {
            // Sorting the menu's own VAT group last is what lets it absorb the rounding remainder.
            // With no group at the menu rate, the last group in arbitrary order takes the
            // remainder instead.
            List<TvaLine> tvas = new ArrayList<>(tvaAndAmt.values());

            Collections.sort(tvas, new Comparator<TvaLine>() {
                @Override
                public int compare(TvaLine o1, TvaLine o2) {
                    if (o1.tva.isSameAs(menuLine.getTva())) return 1;
                    if (o2.tva.isSameAs(menuLine.getTva())) return -1;
                    return 0;
                }
            });

            int nb = tvas.size();
            int cpt = 1;
            // The remainder starts from the menu price before any setPuTtc call. The ratios below
            // also multiply by getPuTtc, which stays unchanged until the final group.
            BigDecimal remainingAmount = menuLine.getPuTtc();
            for (TvaLine tva : tvas) {
                if (cpt == nb) {
                    // Dernier ratio, on consomme ce qui reste entièrement
                    if (!tva.tva.isSameAs(menuLine.getTva())) {
                        // No group at the menu's rate: the rest goes to this group's first line,
                        // and the menu line keeps nothing.
                        doc.getDocLineByID(tva.linesIds.get(0)).setPuTtc(remainingAmount);
                        menuLine.updateRegleCompo(ArticleComposition.Regle.TVA_DISTINCTE, tva.linesIds);
                        remainingAmount = BigDecimal.ZERO;
                    }
                    menuLine.setPuTtc(remainingAmount);
                } else {
                    // The share is rounded to cents. For example 3.00/9.00 of a menu price of
                    // 12.00 gives 4.00.
                    BigDecimal ratioAmt = tva.amt.multiply(menuLine.getPuTtc()).divide(totalLineAmt, 2, RoundingMode.HALF_UP);

                    // Only the first line of each VAT group receives the share.
                    doc.getDocLineByID(tva.linesIds.get(0)).setPuTtc(ratioAmt);
                    menuLine.updateRegleCompo(ArticleComposition.Regle.TVA_DISTINCTE, tva.linesIds);

                    remainingAmount = remainingAmount.subtract(ratioAmt);
                    // Rounding to 2 decimals here keeps the final amount given to the menu line in
                    // cents.
                    remainingAmount = remainingAmount.setScale(2, RoundingMode.HALF_UP);
                }

                cpt++;
            }
        }

        /**
         * Accumulates the catalogue amount and the line ids that share one VAT rate.
         */
        private static class TvaLine {
            BigDecimal amt;
            LMBTaxe tva;
            List<Long> linesIds = new ArrayList<>();

            public TvaLine(LMBTaxe tva, BigDecimal amt, long linesId) {
                this.tva = tva;
                this.amt = amt;
                this.linesIds.add(linesId);
            }

            void add(BigDecimal amt, long linesId) {
                this.amt = this.amt.add(amt);
                this.linesIds.add(linesId);
            }
        }
    }

}
