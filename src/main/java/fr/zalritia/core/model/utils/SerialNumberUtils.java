/*
 * Prepares and displays serial-number quantities for editing.
 * getQtySerialsBeforeChangeByStockSNForVente reads the serial stock of an article on the current
 * depot, subtracts what other lines of the same sale already use, and pairs each serial with the
 * quantity the edited line already holds. It returns the results as EditSerialHolder entries
 * sorted by serial. EditSerialHolder tracks the before and after quantities of one serial and
 * hands out negative ids for entries with no stored id. TxtFiller writes a compact serial summary
 * into a TextView, trims it during pre-draw passes until it fits three lines, and appends a
 * clickable suffix; it takes its view and data through AdapterHolder.
 */
package fr.zalritia.core.model.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBDocLineVente.VentesContenuSN;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SerialNumberUtils {

    /** Retourne la liste des {@link EditSerialHolder} pour le {@link LMBDocLineVente} (docLine) passé en paramètre */
    public static List<EditSerialHolder> getQtySerialsBeforeChangeByStockSNForVente(LMBVente vente, LMBDocLineVente docLine) {
        List<EditSerialHolder> qteSerialsBeforeChange = new ArrayList<>();
        LMBArticle article = docLine.getArticle();
        List<StocksHolder.LMBStockArticleSN> listStockArticleSN = StocksHolder.getStocksArticleSNForCurrentStock(article); // doit toujours etre propre a StockHolder car ce n est que la qte en stock Sn sur le depot actuel

        // Only serials with positive stock produce a holder; a serial at zero or below is skipped
        // even if this line already holds it.
        for(StocksHolder.LMBStockArticleSN snQte : listStockArticleSN){
            BigDecimal qteEnBase = snQte.qte;

            if (qteEnBase.compareTo(BigDecimal.ZERO) > 0) {
                /* on parcourt les SN deja utilisés dans le document */
                if (vente !=  null) {
                    // Quantities taken by other lines of the same sale are subtracted, while the
                    // edited line is excluded by key so its own quantity stays available: stock 5
                    // with another line using 2 leaves qteEnBase at 3.
                    for (Pair<LMBDocLineVente.VentesContenuSN, LMBDocLineVente> pair : vente.getSerialsUsedFromDocLines()) {
                        LMBDocLineVente documentLineUsedThisSerial = pair.second;
                        VentesContenuSN usedVenteContenuSN = pair.first;
                        if (documentLineUsedThisSerial.getKeyValue() != docLine.getKeyValue()) {
                            if (snQte.sameAs(usedVenteContenuSN, article.getKeyValue())) {
                                qteEnBase = qteEnBase.subtract(usedVenteContenuSN.qte);
                            }
                        }
                    }
                }
                /* on parcourt les VenteContenuSN deja présents dans le docLine*/
                BigDecimal qteBefore = BigDecimal.ZERO;
                // The quantity this line already holds for the serial, or zero when it holds none,
                // seeds both the before and the after value, so an untouched holder has equal
                // quantities.
                VentesContenuSN ventesContenuSN = getVentesContenuSNBySerial(docLine, snQte.serial);
                if(ventesContenuSN != null){
                    qteBefore = ventesContenuSN.qte;
                }

                // The traceability code is the serial's gestionSN value as text, and the
                // date-stamping constructor records the current time.
                qteSerialsBeforeChange.add(new EditSerialHolder(snQte.idStockArticle, qteBefore, qteBefore, qteEnBase, snQte.serial, String.valueOf(snQte.gestionSN), article.getIdStock()));
            }

        }
        // Sorted by serial string through EditSerialHolder.compareTo.
        Collections.sort(qteSerialsBeforeChange);
        return qteSerialsBeforeChange;

    }

    /**
     * Returns the first entry of the line whose serial equals the given one, or null when there is
     * none; equals is called on the entry's serial, so entries need a non-null serial.
     */
    private static VentesContenuSN getVentesContenuSNBySerial(LMBDocLineVente docLine, String serial) {
        for (VentesContenuSN ventesContenuSN : docLine.getSerials()) {
            if (ventesContenuSN.serial.equals(serial)) {
                return ventesContenuSN;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the line has no inventory attached.
     */
    public static int getIdStock(LMBInventaireLine invLine) {
        LMBInventaire invHolder = invLine.getInventaire();
        return invHolder == null? -1: invHolder.getIdStock();
    }

    /**
     * Classe regroupant les champs d'un numero de serie necessaires a son édition (ajout de quantité )
     */
    public static class EditSerialHolder implements Comparable<EditSerialHolder> {

        /**
         * Délaration des champs d'un numéro de série
         */
        public long idRef;
        /**
         * qteBefore is the quantity when editing began and qteAfter the edited quantity;
         * qteEnStock is the quantity still available for this serial.
         */
        public BigDecimal qteBefore;
        public BigDecimal qteAfter;
        public String sn;
        public BigDecimal qteEnStock;
        public String codecTracabilite;
        public String dateMajQte;
        public long idStock;

        /**
         * One counter is shared by all holders and is decremented on each use, so generated ids
         * run -1, -2, -3 and never match a positive stored id.
         */
        private static long fakeID = -1;

        /**
         *  Récupérère une clef fake
         */
        private static long newFakeID() {
            return fakeID--;
        }

        /**
         * Any idRef of zero or below is replaced with the next fake id.
         */
        public EditSerialHolder(long idRef, BigDecimal qteBefore, BigDecimal qteAfter, BigDecimal qteEnStock, String sn, String codecTracabilite, String dateMajQte, long idStock) {
            this.idRef = idRef;
            this.qteBefore = qteBefore;
            this.qteAfter = qteAfter;
            this.qteEnStock = qteEnStock;
            this.sn = sn;
            this.codecTracabilite = codecTracabilite;
            this.dateMajQte = dateMajQte;
            this.idStock = idStock;

            if (idRef <= 0) {
                this.idRef = newFakeID();
            }
        }

        /**
         * A blank date is passed on and then overwritten with the current time in request format;
         * idStock defaults to -1.
         */
        public EditSerialHolder(long idRef, BigDecimal qteBefore, BigDecimal qteAfter, BigDecimal qteEnStock, String sn, String codecTracabilite) {
            this(idRef, qteBefore, qteAfter, qteEnStock, sn, codecTracabilite, "", -1);
            this.dateMajQte = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
        }

        public EditSerialHolder(long idRef, BigDecimal qteBefore, BigDecimal qteAfter, BigDecimal qteEnStock, String sn, String codecTracabilite, long idStock) {
            this(idRef, qteBefore, qteAfter, qteEnStock, sn, codecTracabilite, "", idStock);
            this.dateMajQte = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
        }

        /**
         * The copy goes through the id check again, so copying a holder with fake id -3 gives the
         * copy a fresh fake id such as -4, while a positive id is kept.
         */
        public EditSerialHolder(EditSerialHolder serialToCopy) {
            this(serialToCopy.idRef, serialToCopy.qteBefore, serialToCopy.qteAfter, serialToCopy.qteEnStock, serialToCopy.sn, serialToCopy.codecTracabilite, serialToCopy.dateMajQte, serialToCopy.idStock);
        }

        public long getRefID() {
            return idRef;
        }
        public void setRefID(long idRef) {
            this.idRef = idRef;
        }
        public BigDecimal getQteBefore() {
            return qteBefore;
        }
        public void setQteBefore(BigDecimal qteBefore) {
            this.qteBefore = qteBefore;
        }
        public BigDecimal getQteAfter() {
            return qteAfter;
        }
        /**
         * Setting the after quantity also stamps the modification date; the other setters leave
         * the date unchanged.
         */
        public void setQteAfter(BigDecimal qteAfter) {
            this.qteAfter = qteAfter;

            this.dateMajQte = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
        }
        public long getIdStock() {
            return idStock;
        }
        public BigDecimal getQteEnStock() {
            return qteEnStock;
        }
        public void setQteEnStock(BigDecimal qteEnStock) {
            this.qteEnStock = qteEnStock;
        }
        public String getSN() {
            return sn;
        }
        public void setSN(String sn) {
            this.sn = sn;
        }
        public String getCodecTracabilite() {
            return codecTracabilite;
        }
        public String getDateMajQte() {
            return dateMajQte;
        }

        @Override
        public int compareTo(EditSerialHolder another) {
            return this.sn.compareTo(another.sn);
        }

        /**
         * Stops at the first holder counted as changed; an empty list gives false.
         */
        public static boolean hasChanged(List<EditSerialHolder> newSerial) {
            for (EditSerialHolder serial: newSerial) {
                if(serial.qteBefore != serial.qteAfter){
                    return true;
                }
            }
            return false;
        }

        /**
         * Constant strings equal to field names of EditSerialHolder.
         */
        public static class ComparableFields {
            public static String ID_REF = "idRef";
            public static String NUMERO_SERIE = "sn";
            public static String QTE_AFTER = "qteAfter";
            public static String QTE_STOCK = "qteEnStock";

        }

    }



    /**
     * The constructor fills the text and registers the listener; the first pre-draw pass then
     * measures and adjusts it.
     */
    public static class TxtFiller implements ViewTreeObserver.OnPreDrawListener{
        private List<String> strings;
        private boolean useNewVersion = false;
        private Context context;
        private AdapterHolder holder;
        private boolean isClipped= false;

        public TxtFiller(Context context, AdapterHolder holder) {
            this.context = context;
            this.holder = holder;
            holder.getTxtSerials().getViewTreeObserver().addOnPreDrawListener(this);

            strings = new ArrayList<>();
            // The title uses the lot abbreviation when the holder manages lots, otherwise the
            // serial abbreviation.
            String titre = holder.haveGestionSNLot() ?
                    CommonsCore.getResourceString(context, R.string.popup_gestion_serials_abrev_LN) :
                    CommonsCore.getResourceString(context, R.string.popup_gestion_serials_abrev_SN);
            String box = null;

            titre += " : ";
            strings.add(titre);
            for (EditSerialHolder serialHolder : holder.getSerials()) {
                box = serialHolder.getSN();
                // A count is shown only above one, so a serial with quantity 3 reads "ABC x3 - "
                // and one with quantity 1 reads "ABC - ".
                if(serialHolder.getQteAfter().compareTo(BigDecimal.ONE)>0) {
                    box += " x"+serialHolder.getQteAfter().toPlainString();
                }
                box += " - ";
                strings.add(box);
            }
            addSerialsToTxt(holder.getTxtSerials(), strings);
        }

        @Override
        public boolean onPreDraw() {
            // While the text spans more than three lines, the last entry is dropped and the text
            // rebuilt. The drawing pass is cancelled and the listener stays registered, so it runs
            // again on the next pass until the text fits.
            if(holder.getTxtSerials().getLayout().getLineCount() > 3){
                strings.remove(strings.size()-1);
                addSerialsToTxt(holder.getTxtSerials(), strings);
                isClipped = true;
                return false;
            }
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) { }
            };
            String suffix = CommonsCore.getResourceString(context, R.string.popup_gestion_serials_list_voir);
            // When the counted quantity differs from the quantity before and the serials do not
            // match it, the suffix becomes the red completion link. The default
            // checkSerialsConsistency returns false, so a holder that does not override it gets
            // that link whenever the quantities differ.
            if(holder.getQteInventaire() != null
                    && holder.getQteInventaire().compareTo(holder.getQteBefore()) != 0
                    && ! holder.checkSerialsConsistency(holder.getQteInventaire())){
                suffix = CommonsCore.getResourceString(context, R.string.popup_gestion_serials_list_completer);
                holder.getTxtSerials().setLinkTextColor(CommonsCore.getResourceColor(context, R.color.red));
            }else {
                // After clipping, one more entry is removed to leave room for the suffix.
                if(isClipped){
                    strings.remove(strings.size()-1);
                    addSerialsToTxt(holder.getTxtSerials(), strings);
                    suffix = CommonsCore.getResourceString(context, R.string.popup_gestion_serials_list_voir_plus);
                }
                holder.getTxtSerials().setLinkTextColor(CommonsCore.getResourceColor(context, R.color.blue));
            }
            // The clickable suffix is appended only when isClipped or useNewVersion is set.
            if(useNewVersion || isClipped) {
                String html = "<b>" + suffix + "</b>";
                Spanned spanned = Html.fromHtml(html);
                SpannableString spannableString = new SpannableString(spanned);
                spannableString.setSpan(clickableSpan, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.getTxtSerials().append(spannableString);
                holder.getTxtSerials().setMovementMethod(LinkMovementMethod.getInstance());
                holder.getTxtSerials().setHighlightColor(Color.TRANSPARENT);
            }
            // The listener is removed once the text fits, so later redraws do not rebuild it;
            // returning false skips the current frame because the text has just changed.
            holder.getTxtSerials().getViewTreeObserver().removeOnPreDrawListener(this);
            return false;
        }

        /**
         * Clears the view, then appends each piece in list order.
         */
        private void addSerialsToTxt(TextView txtSerials, List<String> strings) {
            txtSerials.setText("");
            for (String string : strings) {
                txtSerials.append(string);
            }
        }



        /**
         * Supplies the target view and the data that TxtFiller reads; implementers can override
         * checkSerialsConsistency, whose default answers false.
         */
        public interface AdapterHolder {
            TextView getTxtSerials();
            boolean haveGestionSNLot();
            List<EditSerialHolder> getSerials();
            BigDecimal getQteBefore();
            default boolean checkSerialsConsistency(BigDecimal qteRequiered){
                return false;
            }
            BigDecimal getQteInventaire();
        }


    }


    public interface SerialsHandler{
        boolean changeSerialQuantity(EditSerialHolder serialModified);
        float getSerialsConsistency();
        boolean checkSerialsConsistency();
    }

}
