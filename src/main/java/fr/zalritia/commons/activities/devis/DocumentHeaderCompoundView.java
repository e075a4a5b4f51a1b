package fr.zalritia.commons.activities.devis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.abovePopup.AbovePopup;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLine;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLink;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.DocumentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Compound view qui permet d'afficher un header pour afficher le statut du devis et permettre de
 * le manipuler
 */
public class DocumentHeaderCompoundView extends ConstraintLayout {
    private Context context;
    private TextView txtTitleDocument;
    private ImageView imgOptionsDocument;
    private Runnable onRefresh;

    private final AbovePopupLink annulerDocumentLink = () -> {
        DocHolder.getInstance().getCurrentDoc().setCancelled();
        onRefresh.run();
    };

    private final AbovePopupLink refuserDevisLink = () -> {
        ((LMBDevis) DocHolder.getInstance().getCurrentDoc()).setRejected();
        onRefresh.run();
    };

    private final AbovePopupLink accepterDevisLink = () -> {
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if(currentDoc != null && currentDoc.getIdClient() > 0L) {
            currentDoc.setValidated();
            DocumentUtils.acceptDevis((LMBDevis) currentDoc);
            onRefresh.run();
        } else {
            new MessagePopupNice(CommonsCore.getResourceString(context,R.string.warning_association_client_devis) , CommonsCore.getResourceString(context,R.string.warning)).show(context);
        }
    };

    public DocumentHeaderCompoundView(Context context) {
        super(context);
        initComponent(context, null);
        // No XML inflation runs for a view built in code, so the children are set up here.
        onFinishInflate();
    }

    public DocumentHeaderCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public DocumentHeaderCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, final AttributeSet attrs){
        this.context = context;

        initializeViews(context);
    }

    /**
     * Initializes a {@link DocumentHeaderCompoundView} by inflating a {@code layout_title_document }.
     *
     * @param context The {@link Context} to use
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.layout_title_document, this);
        }
    }

    public void setOptionsVisible(boolean visible){
        imgOptionsDocument.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        txtTitleDocument = findViewById(R.id.txt_title_document);
        imgOptionsDocument = findViewById(R.id.img_options_document);
    }


    public void refresh(Runnable onRefresh) {
        txtTitleDocument.setText("");
        if(DocHolder.getInstance().isDevis() || DocHolder.getInstance().isCommande()) {
            this.onRefresh = onRefresh;
            setVisibility(VISIBLE);
            LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
            if(currentDoc != null){
                if(DocHolder.getInstance().isDevis()) {
                    txtTitleDocument.setText(((LMBDevis.DevisStatut)currentDoc.getStatut()).getDisplayableLib(context));
                } else if(DocHolder.getInstance().isCommande()) {
                    txtTitleDocument.setText(((LMBCommande.CmdStatus)currentDoc.getStatut()).getDisplayableLib(context));
                }
            }
            if(DocHolder.getInstance().isDevis()){
                refreshClickOptions();
            }else{
                imgOptionsDocument.setVisibility(GONE);
            }
        } else {
            setVisibility(INVISIBLE);
        }

    }


    public void setText(String devis) {
        this.txtTitleDocument.setText(devis);
    }

    private void refreshClickOptions(){
        if(DocHolder.getInstance().isDevis()){
            LMBDevis.DevisStatut devisStatut = ((LMBDevis)(DocHolder.getInstance().getCurrentDoc())).getStatut();
            if(devisStatut.equals(LMBDevis.DevisStatut.ensaisie) || devisStatut.equals(LMBDevis.DevisStatut.encours)){
                imgOptionsDocument.setVisibility(VISIBLE);
                setOnClickListener(view -> {
                    List<AbovePopupLine> abovePopupLinesList = new ArrayList<>();
                    abovePopupLinesList.add(new AbovePopupLine(annulerDocumentLink) {
                        @Override
                        public View getView(ViewGroup parent) {
                            return generateDevisButtonView(parent, getResources().getString(R.string.cancel));
                        }
                    });
                    abovePopupLinesList.add(new AbovePopupLine(refuserDevisLink) {
                        @Override
                        public View getView(ViewGroup parent) {
                            return generateDevisButtonView(parent, getResources().getString(R.string.doc_action_refuse));
                        }
                    });
                    if(devisStatut.equals(LMBDevis.DevisStatut.ensaisie)){
                        abovePopupLinesList.add(new AbovePopupLine(accepterDevisLink) {
                            @Override
                            public View getView(ViewGroup parent) {
                                return generateDevisButtonView(parent, getResources().getString(R.string.doc_action_accept));
                            }
                        });
                    }
                    new AbovePopup(abovePopupLinesList).show(this);
                });
            }else{
                imgOptionsDocument.setVisibility(GONE);
                setOnClickListener(null);
            }
        }
    }

    private View generateDevisButtonView(ViewGroup container, String statut) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (inflater != null) {
            view = (ViewGroup) inflater.inflate(R.layout.above_popup_devis_view, container, false);
            TextView txtStatutDevis = view.findViewById(R.id.txt_devis_statut);
            txtStatutDevis.setText(statut);
        } else {
            view = new View(context);
        }
        return view;
    }
}
