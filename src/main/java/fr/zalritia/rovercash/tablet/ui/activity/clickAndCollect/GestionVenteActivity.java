/*
 * Shows a sale document in the shared document-management screen, reusing the parent activity's
 * views and changing what its single list shows. initContent fills the two tab buttons and caches
 * the related documents in lstDocs. onClickBtnAutresDocuments later reads that cache, so
 * initContent must run before that click. Each tab switch clears the list header and resets the
 * divider and adapter, because both tabs share lstViewContenu.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;

import fr.zalritia.commons.popup.abovePopup.AbovePopupLine;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.rovercash.R;

import java.util.ArrayList;
import java.util.List;

public class GestionVenteActivity extends GestionDocumentAbstractActivity {

    @Override
    public String getPageTitle() {
        // The title is the ticket label formatted with the document's display id.
        return getResources().getString(R.string.ticket_, document.getNiceId());
    }

    /**
     * A sale's address is read-only in this screen.
     */
    @Override
    protected boolean isAdresseEditable() {
        return false;
    }

    /**
     * An empty list means no extra option lines are offered.
     */
    @Override
    protected List<AbovePopupLine> getListOptions() {
        return new ArrayList<>();
    }

    @Override
    protected void initContent() {
        super.initContent();
        btnContenuDocument.setText(getResources().getString(R.string.contenu_de_la_vente));

        // Cached for the other-documents tab; the button label shows its count, so three related
        // documents give a label holding "3".
        lstDocs = document.getAllRelatedDocs();
        btnAutresDocuments.setText(getResources().getString(R.string.documents_associes_qte, GetterUtil.getString(lstDocs.size())));
    }

    @Override
    protected void initListContent() {
        viewEnteteList.removeAllViews();
        // The contents tab draws no separators while the other tab sets a one-pixel grey divider,
        // so each tab must reset it.
        lstViewContenu.setDivider(null);
        lstViewContenu.setDividerHeight(0);
        viewEnteteList.addView(getLayoutInflater().inflate(R.layout.entete_line_commande,null));
        lstViewContenu.setAdapter(new AdapterContentLivraisonPrepareeDocument(this, document.getContentList()));
    }

    @Override
    protected void onClickBtnAutresDocuments() {
        changeOngletSelected(false);
        if(lstDocs.size() > 0){
            separatorList.setVisibility(View.VISIBLE);
        } else {
            separatorList.setVisibility(View.GONE);
        }

        viewEnteteList.removeAllViews();
        viewEnteteList.addView(getLayoutInflater().inflate(R.layout.entete_line_document,null));
        lstViewContenu.setDivider(new ColorDrawable(getResources().getColor(R.color.gris_clair)));
        lstViewContenu.setDividerHeight(1);
        lstViewContenu.setAdapter(new AdapterAutresDocuments(this, lstDocs));
        initBottomLineList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
