/*
 * Lists the lines of a document (order, delivery slip or quote) with ordered, prepared and
 * delivered quantities and line totals. getView builds each row, then branches on the document's
 * runtime type to choose which columns show. For a delivery slip still to be prepared, a row
 * offers an editable delivered quantity that writes straight back into the line object and
 * notifies the listener set through setOnQteLivChangedListener. getAllDocLines returns the same
 * list, so callers see those edits. Each line must be the line subclass that matches the document
 * type, or the casts in getView fail.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLineBlc;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineDevis;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class DocArticlesAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Stored as given, so row edits change the caller's line objects.
     */
    private final List<LMBDocLineStandard> lstDocLines;
    private final LMDocument document;

    public DocArticlesAdapter(LayoutInflater inflater, List<LMBDocLineStandard> lstDocLines, LMDocument document) {
        this.inflater = inflater;
        this.lstDocLines = lstDocLines;
        this.document = document;
    }

    /**
     * Optional; while null, quantity edits notify nobody.
     */
    private Runnable onQteLivChanged;

    public void setOnQteLivChangedListener(Runnable onQteLivChanged){
        this.onQteLivChanged = onQteLivChanged;
    }

    @Override
    public int getCount() {
        return lstDocLines.size();
    }

    @Override
    public LMBDocLineStandard getItem(int position) {
        return lstDocLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return lstDocLines.get(position).getKeyValue();
    }

    public List<LMBDocLineStandard> getAllDocLines() {
        return lstDocLines;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LMBDocLineStandard docLine = lstDocLines.get(position);
        // A new row is inflated on each call and convertView is not used, so every row gets fresh
        // views and listeners.
        View v = inflater.inflate(R.layout.line_object_doc, parent, false);
        ArticlesDocHolder holder = new ArticlesDocHolder();

        holder.qteCom = v.findViewById(R.id.line_qte_com_doc);
        holder.qtePrep = v.findViewById(R.id.line_qte_prep_doc);
        holder.layoutEdit = v.findViewById(R.id.layout_edit);
        holder.imgTransfertQte = v.findViewById(R.id.img_transfert_qte);
        holder.qteLivree = v.findViewById(R.id.line_qte_livr_doc);
        holder.edtLivree = v.findViewById(R.id.line_edit_qte_livr);
        holder.reference = v.findViewById(R.id.line_reference_doc);
        holder.designation = v.findViewById(R.id.line_designation_doc);
        holder.prix = v.findViewById(R.id.line_prix_ttc);


        // The ordered quantity is truncated to an int, and zero or negative shows "0": 2.7 shows 2
        // and -1 shows 0.
        if(docLine.getQuantity().intValue() > 0){
            holder.qteCom.setText(String.format(Locale.FRANCE, "%s", docLine.getQuantity().intValue()));
        } else {
            holder.qteCom.setText("0");
        }


        // Any other document type leaves the per-type columns at their layout defaults.
        if(document instanceof LMBCommande){
            initForCmd((LMBDocLineCdc) docLine, holder);
        } else if(document instanceof LMBBlc){
            initForBlcs((LMBDocLineBlc) docLine, holder);
        } else if(document instanceof LMBDevis){
            initForDevis((LMBDocLineDevis) docLine, holder);
        }

        holder.designation.setText(docLine.getLibelle());
        // The line total is unit price including tax times quantity, so 4.50 × 3 gives 13.50
        // before formatting.
        holder.prix.setText(LMBPriceDisplay.getDisplayablePriceFrom(docLine.getPuTtc().multiply(docLine.getQuantity()).toPlainString()));

        return v;
    }

    /**
     * Order rows look up the prepared quantity on the order by article, and show the delivered
     * quantity in semibold when it is above zero and in the default font otherwise.
     */
    private void initForCmd(LMBDocLineCdc docLine, ArticlesDocHolder holder){

        holder.qteLivree.setVisibility(View.VISIBLE);
        holder.imgTransfertQte.setVisibility(View.GONE);

        holder.qtePrep.setText(String.valueOf(((LMBCommande) document).getQteArticlePrepare(docLine.getArticle())));

        if(docLine.getQteLivree().compareTo(BigDecimal.ZERO) > 0){
            UiUtils.setFont(holder.qteLivree, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
        } else {
            UiUtils.setDefaultFont(holder.qteLivree);
        }
        holder.qteLivree.setText(String.format(Locale.FRANCE, "%s", docLine.getQteLivree().intValue()));
        holder.prix.setVisibility(View.VISIBLE);
    }

    /**
     * Quote rows take the prepared quantity from the related order; with no related order, that
     * cell keeps its layout text.
     */
    private void initForDevis(LMBDocLineDevis docLine, ArticlesDocHolder holder){
        holder.qteLivree.setVisibility(View.VISIBLE);
        holder.imgTransfertQte.setVisibility(View.GONE);
        LMBCommande cmdRelated = ((LMBDevis) document).getRelatedCommand();
        if(cmdRelated != null){
            holder.qtePrep.setText(String.valueOf(cmdRelated.getQteArticlePrepare(docLine.getArticle())));
        }
        holder.prix.setVisibility(View.VISIBLE);
    }

    /**
     * Delivery-slip rows hide the prepared column and show the reference, and the status decides
     * the rest. To-prepare shows an editable quantity seeded from getQtyCommandee, plus a button
     * that copies the line quantity into it, with the price hidden. In-progress shows the quantity
     * read-only with no price. Any other status shows both quantity and price.
     */
    private void initForBlcs(LMBDocLineBlc docLine, ArticlesDocHolder holder) {

        holder.qtePrep.setVisibility(View.GONE);


        holder.reference.setVisibility(View.VISIBLE);

        if(document.getStatut().equals(LMBBlc.BlcStatut.apreparer)){
            holder.qteLivree.setVisibility(View.GONE);
            holder.layoutEdit.setVisibility(View.VISIBLE);
            holder.edtLivree.setText(docLine.getQtyCommandee().toPlainString());
            holder.imgTransfertQte.setVisibility(View.VISIBLE);
            holder.imgTransfertQte.setOnClickListener(view -> {
                holder.edtLivree.setText(String.format(Locale.FRANCE, "%s", docLine.getQuantity().intValue()));
            });
            holder.prix.setVisibility(View.GONE);
        } else if(document.getStatut().equals(LMBBlc.BlcStatut.encours)){
            holder.qteLivree.setVisibility(View.VISIBLE);
            holder.qteLivree.setText(docLine.getQtyCommandee().toPlainString());
            holder.layoutEdit.setVisibility(View.GONE);
            holder.imgTransfertQte.setVisibility(View.GONE);
            holder.prix.setVisibility(View.GONE);
        } else {
            holder.qteLivree.setVisibility(View.VISIBLE);
            holder.qteLivree.setText(docLine.getQtyCommandee().toPlainString());
            holder.layoutEdit.setVisibility(View.GONE);
            holder.imgTransfertQte.setVisibility(View.GONE);
            holder.prix.setVisibility(View.VISIBLE);
        }

        // Each text change parses the text, stores it as the line's quantity and then runs the
        // listener. The seeding setText above runs before this watcher is added and fires no
        // callback, whereas the copy button's setText does.
        holder.edtLivree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                BigDecimal bd = GetterUtil.getBigDecimal(charSequence.toString());
                docLine.setQtyCommandee(bd);
                if(onQteLivChanged != null) onQteLivChanged.run();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Done hides the keyboard; returning false leaves the default action handling in place.
        holder.edtLivree.setOnEditorActionListener((textView, i, keyEvent) -> {

            if (i == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(holder.edtLivree.getContext(), holder.edtLivree);
                return false;
            }
            return false;
        });

        // The reference is written only when it is set and not "-1"; otherwise the view keeps its
        // layout text.
        if(docLine.getArticle().getRefErp() != null && !docLine.getArticle().getRefErp().equals("-1")){
            holder.reference.setText(docLine.getArticle().getRefErp());
        }


    }

    /**
     * Holds one row's views, filled fresh for each row.
     */
    private class ArticlesDocHolder{
        TextView qteCom;
        TextView qtePrep;
        View layoutEdit;
        ImageView imgTransfertQte;
        TextView qteLivree;
        EditText edtLivree;
        TextView designation;
        TextView reference;
        TextView prix;
    }
}
