/*
 * Shows one quote, lets the user accept it by signing, and offers to refuse or edit it while it is
 * still open. The base activity supplies `document`, the buttons and the layout, and this subclass
 * narrows them to what a quote needs. Accepting turns the quote into an order, saves it and hands
 * over to the order screen. Refusing marks the quote rejected, saves it and leaves. Accepting,
 * refusing and editing all depend on one condition: the document is neither validated, cancelled
 * nor rejected.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import fr.zalritia.commons.popup.abovePopup.AbovePopupLine;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.rovercash.R;

import java.util.ArrayList;
import java.util.List;

public class GestionDevisActivity extends GestionDocumentAbstractActivity {

    @Override
    public String getPageTitle() {
        return CommonsCore.getResourceString(this, R.string.devis_, document.getNiceId());
    }

    @Override
    protected void initContent() {
        super.initContent();
        btnPreparerLivrerDoc.setText(R.string.doc_action_accept);
        btnPreparerLivrerDoc.setVisibility(View.VISIBLE);
        // The accept button is dimmed to 0.45 alpha and made unclickable as soon as the quote is
        // validated, cancelled or rejected.
        boolean clickable = isNotValidatedOrCancelled() && !((LMBDevis) document).isRejected();
        btnPreparerLivrerDoc.setAlpha(clickable ? 1 : 0.45f);
        btnPreparerLivrerDoc.setClickable(clickable);
        // Contents, related documents, delivery address, delivery mode and payment completion do
        // not apply to a quote, so they are hidden.
        btnContenuDocument.setVisibility(View.GONE);
        btnAutresDocuments.setVisibility(View.GONE);
        mainLayout.findViewById(R.id.layout_adresse_livraison_doc).setVisibility(View.GONE);
        mainLayout.findViewById(R.id.layout_mode_livraison_doc).setVisibility(View.GONE);
        mainLayout.findViewById(R.id.btn_completer_reglement).setVisibility(View.GONE);
    }

    /**
     * Left empty because the related-documents button is hidden in initContent.
     */
    @Override
    protected void onClickBtnAutresDocuments() {

    }

    @Override
    public void onClick(View view) {
        // The base class handles the shared buttons first, and then only the accept button is
        // handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_preparer_livrer_doc:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_PREPARER_LIVRER, document);
                // The state is checked again here, so a click that reaches this handler on a
                // rejected, validated or cancelled quote does nothing.
                if(isNotValidatedOrCancelled() && !((LMBDevis)document).isRejected()) {
                    acceptDevis((LMBDevis)document);
                }
                break;
        }
    }

    /**
     * The signature is attached to the quote before conversion. `document` is then replaced by the
     * order that acceptDevisAndDoCDC returns, so the cast, status change, save and intent extras
     * all act on the order. The order is set to in-progress and saved before its key is placed in
     * the extras.
     */
    private void acceptDevis(LMBDevis devis){
        new SignaturePopup(this, bitmap -> {
            document.attachSignature(bitmap);
            document = DocumentUtils.acceptDevisAndDoCDC(devis);
            ((LMBCommande)document).setCommandeStatus(LMBCommande.CmdStatus.encoursdetraitement);
            document.doSaveOrUpdate();
            Intent intent = new Intent(GestionDevisActivity.this, GestionCommandeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("selected_doc_id", document.getKeyValue());
            bundle.putString("selected_doc_type", document.getDocTypeString());
            intent.putExtras(bundle);
            startActivityForResult(intent, ClickAndCollectActivity.DOC_REQUEST_CODE);
            // The quote screen finishes right after starting the order screen, so going back does
            // not return to the accepted quote.
            finish();
        }).show();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    protected void initListContent() {
        // The header container is cleared before inflating, so repeated calls do not stack
        // headers; the lines are shown read-only with no dividers.
        viewEnteteList.removeAllViews();
        lstViewContenu.setDivider(null);
        lstViewContenu.setDividerHeight(0);
        viewEnteteList.addView(getLayoutInflater().inflate(R.layout.entete_line_commande, null));
        lstViewContenu.setAdapter(new AdapterContentLivraisonPrepareeDocument(this, document.getContentList()));
    }

    @Override
    protected List<AbovePopupLine> getListOptions() {
        List<AbovePopupLine> lst = new ArrayList<>();
        // When the quote is closed or rejected, the returned list is empty and no option is
        // offered.
        if(isNotValidatedOrCancelled() && !((LMBDevis)document).isRejected()){
            lst.add(new AbovePopupLine(this::annulerDocument) {
                @Override
                public View getView(ViewGroup parent) {
                    return generateView(CommonsCore.getResourceString(getBaseContext(), R.string.doc_action_refuse));
                }
            });
            lst.add(new AbovePopupLine(this::modifierDocument) {
                @Override
                public View getView(ViewGroup parent) {
                    return generateView(CommonsCore.getResourceString(getBaseContext(), R.string.edit));
                }
            });
        }
        return lst;
    }

    /**
     * Asks for confirmation. On yes it logs, marks the quote rejected, saves it and goes back; on
     * no nothing changes.
     */
    protected void annulerDocument() {
        YesNoPopupNice popupNice = new YesNoPopupNice(CommonsCore.getResourceString(this, R.string.confirmation_annulation_doc)
                , CommonsCore.getResourceString(this, R.string.warning)
        );
        popupNice.setOnValidateListener(validate -> {
            if(validate) {
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_ANNULER,document, validate);
                ((LMBDevis)document).setRejected();
                document.doSaveOrUpdate();
                onBackPressed();
            }
        });
        popupNice.show(this);
    }

    @Override
    protected boolean isAdresseEditable() {
        // The address of a quote is never editable here.
        return false;
    }
}
