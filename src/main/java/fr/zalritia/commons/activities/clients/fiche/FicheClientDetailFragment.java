/*
 * Builds the detail view of one client and handles the actions offered from it: choosing the
 * client for the current sale, editing, emailing, archiving or unarchiving, and taking or picking
 * a photo. initView binds the layout, labels the select button from the current document, shows
 * the photo or an avatar, fills the fields and sets test ids. refresh only redoes the loyalty
 * section. Most actions end the host activity with a result code after storing the client through
 * ClientUtils. Photo requests start on the host activity with this class's request codes, so their
 * results reach that activity and not this fragment.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.fiche.adapter.FicheClientCaracsAdapter;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.ObjectGestionAvatar;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.images.ImageClientUtils;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public final class FicheClientDetailFragment extends LMBRefreshFragments {

    /**
     * Request code for the gallery pick, passed to the host activity's startActivityForResult.
     */
    public final static int REQUEST_LOAD_IMAGE = 245;
    /**
     * Request code for the camera capture, also started on the host activity.
     */
    public final static int REQUEST_IMAGE_CAPTURE = 765;
    /**
     * Code given to onDataRefresh when editing is handed back to the listener instead of finishing
     * the activity.
     */
    public final static int UPDATE_CLIENT = 333;
    /**
     * Result code set on the host activity after an archive or unarchive, in both directions.
     */
    public final static int RESULT_CLIENT_ARCHIVED = 817;
    /**
     * Result code set when the host was opened with a nonzero "requestCode" extra and the edit
     * button is pressed.
     */
    public final static int RESULT_CLIENT_UPDATED = 156;

    /**
     * Activity started once the client has been attached to the current sale.
     */
    private final Class activityClassForSelectClient;
    private final Client client;
    /**
     * When true, the edit and archive buttons stay hidden whatever the current seller's rights.
     */
    private final boolean isExterne;

    private View mainLayout;
    private TextView txtTitle;
    private ImageView imgPhoto, imgNoPhoto;
    private Button btnSelect;
    private Button btnModifier;
    private TextView txtTelephone;
    private TextView txtMail;
    private ImageView imgSendMail;
    private TextView txtAdresse;
    private TextView txtCp;
    private TextView txtVille;
    private TextView txtPays;
    private TextView txtCreation, txtModification;
    private TextView txtCategorie;
    private TextView txtFacturation;
    private TextView txtFidelite;
    private TextView txtUtiliser;
    private PriceTextView txtSoldeAvoirs;
    private Button btnArchiverClient;
    private ListView listViewCaracs;

    /**
     * Bitmap passed to the constructor; initPhoto either saves it or loads one from the device,
     * then clears it.
     */
    private Bitmap photo;

    /**
     * Passes a null photo, so initPhoto reads the client's image from device storage.
     */
    public FicheClientDetailFragment(Activity activity, Class activityClassForSelectClient, ViewGroup container, OnDataRefresh onDataRefresh, Client client, boolean isExterne) {
        this(activity, activityClassForSelectClient, container, onDataRefresh, client, null, isExterne);
    }

    public FicheClientDetailFragment(Activity activity, Class activityClassForSelectClient, ViewGroup container, OnDataRefresh onDataRefresh, Client client, Bitmap photo, boolean isExterne) {
        super(activity, container, onDataRefresh);
        this.activityClassForSelectClient = activityClassForSelectClient;
        this.client = client;
        this.photo = photo;
        this.isExterne = isExterne;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        initFidelite();
    }

    @Override
    public View initView() {
        // initContent must run before the other steps because they all use the bound fields;
        // initAppiumIds runs last since it needs those views and the client's active state.
        mainLayout = getLayoutInflater().inflate(R.layout.fragment_fiche_client_detail, container, false);
        initContent();
        initBtnSelect();
        initPhoto();
        loadContent();
        initAppiumIds();
        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_DETAIL_FRAGMENT_ID;
    }

    /**
     * Binds every view field once; a missing id leaves a field null and the later setters throw.
     */
    private void initContent() {
        txtTitle = mainLayout.findViewById(R.id.txt_fiche_client_nom);
        imgPhoto = mainLayout.findViewById(R.id.img_fiche_client_photo);
        imgNoPhoto = mainLayout.findViewById(R.id.img_fiche_client_no_photo);
        btnSelect = mainLayout.findViewById(R.id.btn_fiche_client_select);
        btnModifier = mainLayout.findViewById(R.id.btn_fiche_client_modifier);
        txtTelephone = mainLayout.findViewById(R.id.txt_fiche_client_telephone);
        txtMail = mainLayout.findViewById(R.id.txt_fiche_client_email);
        imgSendMail = mainLayout.findViewById(R.id.img_fiche_client_send_mail);
        txtAdresse = mainLayout.findViewById(R.id.txt_fiche_client_adresse);
        txtCp = mainLayout.findViewById(R.id.txt_fiche_client_code_postal);
        txtVille = mainLayout.findViewById(R.id.txt_fiche_client_ville);
        txtPays = mainLayout.findViewById(R.id.txt_fiche_client_pays);
        txtCreation = mainLayout.findViewById(R.id.txt_fiche_client_creation);
        txtModification = mainLayout.findViewById(R.id.txt_fiche_client_modification);
        txtCategorie = mainLayout.findViewById(R.id.txt_fiche_client_categorie);
        txtFacturation = mainLayout.findViewById(R.id.txt_fiche_client_facturation);
        txtFidelite = mainLayout.findViewById(R.id.txt_fiche_client_fidelite);
        txtUtiliser = mainLayout.findViewById(R.id.txt_fiche_client_fidelite_utiliser);
        txtSoldeAvoirs = mainLayout.findViewById(R.id.txt_fiche_client_solde_avoirs);
        btnArchiverClient = mainLayout.findViewById(R.id.btn_archiver_contact);
        listViewCaracs = mainLayout.findViewById(R.id.list_view_Caracs);
    }

    private void initBtnSelect() {
        // Command wins over quote; for any other document type the button keeps the layout's
        // default label.
        if (DocHolder.getInstance().isCommande()) {
            btnSelect.setText(activity.getResources().getString(R.string.selected_him_for_commande));
        } else if (DocHolder.getInstance().isDevis()) {
            btnSelect.setText(activity.getResources().getString(R.string.selected_him_for_devis));
        }
    }

    /**
     * Both image views open the same take-or-load chooser, so tapping the avatar or the real photo
     * behaves the same.
     */
    private void initPhoto() {
        imgNoPhoto.setOnClickListener(onTakePictureListener);
        imgPhoto.setOnClickListener(onTakePictureListener);
        imgPhoto.setPadding(0, 0, 0, 0);
        // A passed bitmap is written to storage under the client's file name; otherwise the stored
        // copy is loaded, which may be null.
        if (photo == null) photo = ImageClientUtils.getImageFromDevice(client);
        else ImageClientUtils.saveImageToExternalStorage(photo, ImageClientUtils.getImageFileName(client));
        // Exactly one of the two image views stays visible: the real photo, or the no-photo view
        // filled with the avatar through RCPicasso.
        if (photo != null) {
            imgPhoto.setVisibility(View.VISIBLE);
            imgNoPhoto.setVisibility(View.GONE);
            imgPhoto.setImageBitmap(photo);
        } else {
            RCPicasso.get()
                    .load(ObjectGestionAvatar.getAvatarDrawableForClient(getActivity(), client))
                    .into(imgNoPhoto);
            imgNoPhoto.setVisibility(View.VISIBLE);
            imgPhoto.setVisibility(View.GONE);
        }
        // Clearing the field means a second initView takes the load branch instead of saving the
        // same bitmap again.
        photo = null;
    }

    /**
     * Text fields are set only when the value is not blank, so empty data leaves the layout's
     * default text in place.
     */
    private void loadContent() {
        txtTitle.setText(client.getNameToDisplayRC(activity, true));
        btnSelect.setOnClickListener(onClickSelect);
        btnModifier.setOnClickListener(onClickModifier);
        // The edit button needs both the current seller's client-admin right and a non-external
        // view; the archive button below uses the same test.
        btnModifier.setVisibility((VendeurHolder.getInstance().getCurrent().canAdminClients() && !isExterne) ? View.VISIBLE : View.GONE);
        imgSendMail.setOnClickListener(onClickSendMail);
        if (StringUtils.isNotBlank(client.getTel1())) {
            txtTelephone.setText(client.getTel1());
        }
        if (StringUtils.isNotBlank(client.getMail())) {
            txtMail.setText(client.getMail());
        }
        if (StringUtils.isNotBlank(client.getAdresse())) {
            txtAdresse.setText(client.getAdresse().trim());
        }
        if (StringUtils.isNotBlank(client.getCp())) {
            txtCp.setText(client.getCp());
        }
        if (StringUtils.isNotBlank(client.getVille())) {
            txtVille.setText(client.getVille());
        }
        // The country is looked up only for an id above zero; 0 or a negative id leaves the field
        // unset.
        if (client.getId_pays() > 0) {
            LMBPays pays = UIFront.getById(new LMBSimpleSelectById(LMBPays.class, client.getId_pays()));
            txtPays.setText(pays.getLib(activity));
        }
        // Both dates come from the generic data map by key and are set only when the key yields a
        // non-null string.
        if (client.getDataAsString("date_creation") != null) {
            txtCreation.setText(LMBDateDisplay.getDisplayableDate(client.getDataAsString("date_creation")));
        }
        if (client.getDataAsString("date_modification") != null) {
            txtModification.setText(LMBDateDisplay.getDisplayableDate(client.getDataAsString("date_modification")));
        }
        // With the category feature off, the label and value are both hidden; with it on, only an
        // LMBClient with a category fills the value.
        if (Fonctionnalites.clients.clientCategories.get()) {
            if (client instanceof LMBClient && ((LMBClient) client).getCategClient() != null) {
                txtCategorie.setText(((LMBClient) client).getCategClient().getLib());
            }
        } else {
            mainLayout.findViewById(R.id.txt_fiche_client_categorie_label).setVisibility(View.GONE);
            txtCategorie.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(client.getTypeFacturation())) {
            txtFacturation.setText(client.getTypeFacturationLibelle(activity));
        }
        initFidelite();
        // The "use" control is always hidden here, whatever initFidelite did.
        txtUtiliser.setVisibility(View.GONE);
        // The wallet block depends only on the PORTE_MONNAIE_ACTIF variable, not on the client.
        mainLayout.findViewById(R.id.layoutPorteMonnaie).setVisibility((RoverCashVariableInstance.PORTE_MONNAIE_ACTIF.get() ? View.VISIBLE : View.GONE));
        if (VendeurHolder.getInstance().getCurrent().canAdminClients() && !isExterne) {
            // Only the label changes for an inactive client; the listener reads the active state
            // again at click time to choose the direction.
            if (!client.isActif()) {
                btnArchiverClient.setText(R.string.fiche_client_desarchiver_contact);
            }
            btnArchiverClient.setOnClickListener(onClickBtnArchiverClient);
        } else btnArchiverClient.setVisibility(View.GONE);
        // A dash stays visible until the asynchronous balance arrives.
        txtSoldeAvoirs.setText("-");
        client.getSoldeAvoirs(null, new LMBClientAvoir.SoldeResult() {
            @Override
            public void onResult(BigDecimal solde) {
                // The balance callback may come from another thread, so the text is set through
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtSoldeAvoirs.setText(LMBPriceDisplay.getDisplayablePrice(solde, true));
                    }
                });

            }
        });

        // GESTION DES CARACTERISTIQUES
        initListCaracs();
    }

    /**
     * Lists the client's characteristics, then fixes the list height so every row is laid out at
     * once.
     */
    private void initListCaracs(){
        FicheClientCaracsAdapter adapter = new FicheClientCaracsAdapter(getActivity(), client.getListOfCaracs());
        listViewCaracs.setAdapter(adapter);
        setListViewHeightBasedOnChildren(listViewCaracs);
    }

    /**
     * Shared by loadContent and refresh, so it must tolerate being run more than once on the same
     * layout.
     */
    private void initFidelite() {
        if (client.hasActiveFidelityAccount()) {
            // Points are written only for an LMBClient; intValue drops any fraction, so 12.7
            // points shows as "12" through the x_pts format.
            if (client instanceof LMBClient)
                txtFidelite.setText(activity.getResources().getString(R.string.x_pts, String.valueOf(client.getNbFidelityPoints().intValue())));
        } else {
            // Without an active account the whole loyalty container is hidden; any exception from
            // the lookup is ignored and the section is left as is.
            try {
                mainLayout.findViewById(R.id.containerFidelite).setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }
    }

    private final View.OnClickListener onClickSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the fragment's own client; selectForCurrentVente is public so the same flow can
            // also run for another client.
            selectForCurrentVente(client);
        }
    };

    private final View.OnClickListener onClickModifier = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A nonzero "requestCode" extra on the host's intent means a caller expects a result,
            // so the activity finishes instead of switching view.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null && extras.getInt("requestCode") != 0) {
                KeyboardUtils.hideKeyboard(getActivity());
                // The host's incoming intent is returned as result data; the client itself is
                // passed through ClientUtils.storeClient, not through intent extras.
                Intent returnIntent = getActivity().getIntent();
                ClientUtils.storeClient(client);
                getActivity().setResult(RESULT_CLIENT_UPDATED, returnIntent);
                getActivity().finish();
            } else onDataRefresh.onDataRefresh(UPDATE_CLIENT, client);
        }
    };

    private final View.OnClickListener onClickSendMail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_SEND with the client's address as the only recipient, shown through a chooser
            // so the user picks the mail app.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { client.getMail() });
            getActivity().startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.popup_send_mail_title)));
        }
    };

    private final View.OnClickListener onClickUtiliser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //TODO Implementer la fonction
        }
    };

    private final View.OnClickListener onClickBtnArchiverClient = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YesNoPopupNice clientArchive;
            // The confirmation text follows the client's current state: archive for an active
            // client, unarchive otherwise.
            if (client.isActif()) {
                clientArchive = new YesNoPopupNice(activity.getResources().getString(R.string.confirm_archive_client),
                        activity.getResources().getString(R.string.warning));
            } else {
                clientArchive = new YesNoPopupNice(activity.getResources().getString(R.string.confirm_desarchive_client),
                        activity.getResources().getString(R.string.warning));
            }
            clientArchive.setYesButtonText(activity.getResources().getString(R.string.yes));
            clientArchive.setNoButtonText(activity.getResources().getString(R.string.no));
            clientArchive.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validated) {
                    // A refusal does nothing; only a confirmation changes the client.
                    if (validated) {
                        if (client.isActif()) {
                            LMDocument doc = DocHolder.getInstance().getCurrentDoc();
                            // When the current document has any client attached, that client is
                            // removed from the sale first; the client is deactivated and the
                            // document saved only on success.
                            if (doc != null && doc.getClient() != null) {
                                ListenerUtils.removeClientForCurrentVente(getActivity(), new ListenerUtils.SelectClientListener() {
                                    @Override
                                    public void onSuccess() {
                                        if(client != null) {
                                            client.setActif(Boolean.FALSE);
                                        }
                                        doc.doSaveOrUpdate();
                                        onFinished();
                                    }

                                    @Override
                                    public void onError(LMDocument.ResultSetClient errorCode) {

                                    }
                                });
                            } else {
                                // No document or no attached client: the client is deactivated
                                // directly.
                                client.setActif(Boolean.FALSE);
                                onFinished();
                            }
                        } else {
                            client.setActif(Boolean.TRUE);
                            onFinished();
                        }
                    }
                }

                // Shared end of every confirmed branch: saves and sends the client, posts a
                // message, stores the client for the caller, sets RESULT_CLIENT_ARCHIVED and
                // closes the activity.
                private void onFinished() {
                    client.saveAndSend();
                    RoverCashMessageService.getInstance().postInfo(activity.getResources().getString(R.string.client_archived));
                    Intent resultData = getActivity().getIntent();
                    ClientUtils.storeClient(client);
                    getActivity().setResult(RESULT_CLIENT_ARCHIVED, resultData);
                    getActivity().finish();
                }
            });
            clientArchive.show(getActivity());
        }
    };

    /**
     * Attaches the client to the current sale; only on success does it open
     * activityClassForSelectClient and finish this activity, and on error the screen stays as it
     * is.
     */
    public final void selectForCurrentVente(Client client) {
        ListenerUtils.setClientForCurrentVente(getActivity(), client, new ListenerUtils.SelectClientListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(getActivity(), activityClassForSelectClient);
                RCFragmentActivity.startRCFragmentActivity(getActivity(), intent);
                getActivity().finish();
            }

            @Override
            public void onError(LMDocument.ResultSetClient errorCode) {

            }
        });
    }

    /**
     * Offers two choices with ids 0 (camera) and 1 (gallery), with the camera preselected; the
     * chosen id alone decides the branch.
     */
    private final View.OnClickListener onTakePictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioPopupNice popupNice = new RadioPopupNice(activity.getResources().getString(R.string.take_or_load_photo));
            popupNice.addSelectableItem(new Selectable() {
                @Override
                public String getLabel(Context context) {
                    return activity.getResources().getString(R.string.photo);
                }

                @Override
                public long getId() {
                    return 0;
                }
            });
            popupNice.addSelectableItem(new Selectable() {
                @Override
                public String getLabel(Context context) {
                    return activity.getResources().getString(R.string.add_from_gallery);
                }

                @Override
                public long getId() {
                    return 1;
                }
            });
            popupNice.setItemSelected(0);
            popupNice.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
                @Override
                public void onChoiceDone(Selectable selectable) {
                    // The camera path runs only if some app can handle the capture intent;
                    // otherwise the choice silently does nothing.
                    if (selectable.getId() == 0) {
                        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // The capture starts only after the CAMERA permission is granted; a
                            // refusal shows a short toast and starts nothing.
                            AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                                @Override
                                public void onPermissionsGranted() {
                                    getActivity().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

                                }

                                @Override
                                public void onPermissionsRefused() {
                                    Toast.makeText(getActivity(), activity.getResources().getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                                }
                            }, Manifest.permission.CAMERA);
                        }
                    } else {
                        // The gallery path needs no permission request here and picks from
                        // external image content.
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getActivity().startActivityForResult(intent, REQUEST_LOAD_IMAGE);
                    }
                }
            });
            popupNice.show(getActivity());
        }
    };

    /**
     * Test-automation ids; the archive button's id follows the active state at build time and is
     * not updated after a toggle.
     */
    private void initAppiumIds() {
        Appium.setId(txtTitle, Appium.AppiumId.CLIENT_FICHE_CHAMP_TITLE);
        Appium.setId(imgPhoto, Appium.AppiumId.CLIENT_FICHE_IMAGE_PHOTO);
        Appium.setId(imgNoPhoto, Appium.AppiumId.CLIENT_FICHE_IMAGE_NO_PHOTO);
        Appium.setId(btnSelect, Appium.AppiumId.CLIENT_FICHE_BUTTON_SELECT);
        Appium.setId(btnModifier, Appium.AppiumId.CLIENT_FICHE_BUTTON_MODIFIER);
        Appium.setId(txtTelephone, Appium.AppiumId.CLIENT_FICHE_CHAMP_TELEPHONE);
        Appium.setId(txtMail, Appium.AppiumId.CLIENT_FICHE_CHAMP_MAIL);
        Appium.setId(imgSendMail, Appium.AppiumId.CLIENT_FICHE_BUTTON_SEND_MAIL);
        Appium.setId(txtAdresse, Appium.AppiumId.CLIENT_FICHE_CHAMP_ADRESSE);
        Appium.setId(txtCp, Appium.AppiumId.CLIENT_FICHE_CHAMP_CODE_POSTAL);
        Appium.setId(txtVille, Appium.AppiumId.CLIENT_FICHE_CHAMP_VILLE);
        Appium.setId(txtPays, Appium.AppiumId.CLIENT_FICHE_CHAMP_PAYS);
        Appium.setId(txtFidelite, Appium.AppiumId.CLIENT_FICHE_CHAMP_FIDELITE);
        Appium.setId(txtUtiliser, Appium.AppiumId.CLIENT_FICHE_CHAMP_UTILISER);
        Appium.setId(btnArchiverClient, client.isActif() ? Appium.AppiumId.CLIENT_FICHE_BUTTON_ARCHIVER : Appium.AppiumId.CLIENT_FICHE_BUTTON_DESARCHIVER);
    }

    /**** Utils ****/
    private static void setListViewHeightBasedOnChildren(ListView listView) {

        // Sets the list height to the sum of all row heights plus the dividers between them, so a
        // list of 3 rows of 40 px with a 2 px divider gets 120 + 2 × 2 = 124 px.
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the list keeps its current height.
        if (listAdapter == null) {
            return;
        }

        // The width spec is built from the list's current width but in UNSPECIFIED mode, so rows
        // are measured without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);;
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the reuse view, so the adapter may measure
            // each row in one recycled view.
            view = listAdapter.getView(i, view, listView);

            if (i == 0) {
                // Only the first row view is given wrap-content layout params; later rows reuse it
                // when the adapter recycles it.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, hence count minus one of them is added to the summed heights.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
