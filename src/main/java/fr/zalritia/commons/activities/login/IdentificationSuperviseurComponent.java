/*
 * Shows a supervisor login panel that lists active vendors other than the current one who hold the
 * perm_intervenir_superviseur permission, and lets one of them sign in. It works by overriding
 * hooks of VendeurIdentificationComponent: it supplies view ids, fills the spinner and updates the
 * avatar when a vendor is chosen. On a successful login, onLoginResult checks that the supervisor
 * holds more of the requested permissions than the current vendor. When that check passes, it
 * records the intervention on the current document and in both histories, then reports acceptance
 * through onPermissionAccepted. Failed logins and rejected supervisors are shown as messages
 * instead.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.IdentificationSuperviseurPopup;
import fr.zalritia.commons.ui.utils.ObjectGestionAvatar;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.SSO.ServiceSSO;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoVendeur;
import fr.zalritia.core.model.LMBHistoVente;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class IdentificationSuperviseurComponent extends VendeurIdentificationComponent {

    private Spinner spinnerVendeur;
    private ImageView userImg;
    private TextView txtOptionLogin;
    private List<LMBPermission> lstPermissions;
    private LMBDocLineStandard docLine;
    private IdentificationSuperviseurPopup.OnPermissionAccepted onPermissionAccepted;
    private ObjectGestionAvatar gestionAvatar;
    private View btnRetour;

    public IdentificationSuperviseurComponent(Activity activity, ViewGroup itemParent, List<LMBPermission> lstPermissions, LMBDocLineStandard docLine, IdentificationSuperviseurPopup.OnPermissionAccepted onPermissionAccepted){
        // The last argument tells the base class whether the SSO service is active.
        super(activity, itemParent, ACTION.superviseur, ServiceSSO.getService().isActif());
        this.lstPermissions = lstPermissions;
        this.docLine = docLine;
        this.onPermissionAccepted = onPermissionAccepted;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup itemParent) {
        // Inflating with a null parent means the root's XML layout parameters are not applied
        // here.
        return inflater.inflate(R.layout.identification_vendeur_component, null);
    }

    @Override
    protected void bindView() {
        spinnerVendeur = itemView.findViewById(R.id.switch_vendeur_login);
        userImg = itemView.findViewById(R.id.switch_vendeur_popup_img_user);
        txtOptionLogin = itemView.findViewById(R.id.option_login);
        btnRetour = itemView.findViewById(R.id.btn_retour);
        // A null vendor is passed because no vendor is selected yet; this call also creates
        // gestionAvatar.
        refreshUserImg(null);
    }

    @Override
    protected void displayVendeurs() {
        super.displayVendeurs();
        // Both ids are written straight into the SQL text as numbers.
        long idPermission = LMBPermission.getPermissionByName(LMBPermission.Permission.perm_intervenir_superviseur.name()).getKeyValue();
        long idCurrentVendeur = VendeurHolder.getCurrentVendeur().getKeyValue();
        // The join keeps only vendors whose permission row for this permission has value 1. The
        // WHERE clause keeps active vendors and drops the current one, so nobody can supervise
        // themselves. For example, with the permission id 12 and the current vendor 5, vendor 5 is
        // excluded even if they hold permission 12.
        List<LMBVendeur> vendeurs = UIFront.getListOf(LMBVendeur.class,
                new StringBuilder("SELECT * FROM vendeurs AS vd")
                        .append(" JOIN users_permissions AS up ON up.id_vendeur = vd.id_vendeur AND up.id_permission = ").append(idPermission).append(" AND up.value = 1")
                        .append(" WHERE vd.actif = 1 AND vd.id_vendeur != ").append(idCurrentVendeur).toString());
        // Calls the private List overload, not this method again.
        displayVendeurs(vendeurs);
    }

    @Override
    protected int getIdentifiantSearchEditTextResId() {
        return R.id.switch_vendeur_identifiant;
    }

    @Override
    protected int getPasswordResId() {
        return R.id.switch_vendeur_password;
    }

    @Override
    protected int getConnectionResId() {
        return R.id.switch_vendeur_connect;
    }

    @Override
    protected int getMessageNoVendeurResId() {
        return R.id.switch_vendeur_message_no_vendeur;
    }

    @Override
    protected int getNfcResId() {
        return R.id.switch_vendeur_nfc;
    }

    private void displayVendeurs(List<LMBVendeur> vendeurs){
        userImg.setVisibility(View.VISIBLE);
        if(vendeurs.size() > 0) {
            txtOptionLogin.setVisibility(View.GONE);
            // Sorts by the lower-cased toString of each vendor, so "alice" comes before "Bob".
            Collections.sort(vendeurs, (lmbInterlocuteur, t1) -> StringUtils.lowerCase(lmbInterlocuteur.toString()).compareTo(StringUtils.lowerCase(t1.toString())));
            spinnerVendeur.setVisibility(View.VISIBLE);
            spinnerVendeur.setAdapter(new LMBAdvancedSpinnerAdapter("", vendeurs));
            spinnerVendeur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    setSelectedVendeur((LMBVendeur) spinnerVendeur.getSelectedItem());
                }
                @Override public void onNothingSelected(AdapterView<?> adapterView) {}
            });
            // Sets the first vendor right away instead of waiting for the spinner's listener,
            // which may fire later.
            setSelectedVendeur((LMBVendeur) spinnerVendeur.getSelectedItem());
        }else{
            // With no eligible supervisor, the spinner, password field and connect button are
            // hidden, and the text shows the aucun_superviseur message in red.
            spinnerVendeur.setVisibility(View.GONE);
            itemView.findViewById(R.id.switch_vendeur_password).setVisibility(View.GONE);
            itemView.findViewById(R.id.switch_vendeur_connect).setVisibility(View.GONE);
            txtOptionLogin.setText(CommonsCore.getResourceString(activity, R.string.aucun_superviseur));
            txtOptionLogin.setTextColor(ContextCompat.getColor(activity, R.color.red_error_dark));
        }
    }

    @Override
    protected void displaySearchMode() {
        userImg.setVisibility(View.VISIBLE);
        spinnerVendeur.setVisibility(View.GONE);
        txtOptionLogin.setVisibility(View.GONE);

    }

    @Override
    protected void displayBadgeMode() {
        displayBadgeMode(spinnerVendeur, txtOptionLogin, userImg, btnRetour);
    }

    @Override
    protected void onVendeurSelected(LMBVendeur selectedVendeur) {
        refreshUserImg(selectedVendeur);
    }
    @Override
    public void onLoginResult(LMBVendeur vendeur, RoverCashLogin.LoginResult loginResult) {
        if(loginResult == RoverCashLogin.LoginResult.OK) {
            // A correct password is not enough: the supervisor must also pass the permission
            // comparison against the current vendor.
            if (checkAllowedPermission(vendeur)) {
                LMDocument doc = DocHolder.getInstance().getCurrentDoc();
                // With no current document, only the vendor history is written before acceptance.
                if (doc != null) {
                    LMBHistoVente.trace(new LMBHistoAbstract.VENTE_INTERVENTION_SUPERVISEUR(doc, docLine, vendeur, lstPermissions));
                    // Adds one intervention per requested permission, each pairing the current
                    // vendor with the supervisor.
                    for (LMBPermission permission : lstPermissions) {
                        doc.addInterventionSuperviseur(VendeurHolder.getCurrentVendeur(), vendeur, permission);
                    }
                    doc.doSaveOrUpdate(false);
                }
                LMBHistoVendeur.trace(new LMBHistoAbstract.VENDEUR_INTERVENTION_SUPERVISEUR(vendeur, VendeurHolder.getCurrentVendeur(), lstPermissions));
                onPermissionAccepted.accepted(true, vendeur);
            } else {
                // In this branch the login itself succeeded; only the permission check failed, so
                // a warning is shown and the callback is not called.
                hideProgress();
                String title = CommonsCore.getResourceString(activity, R.string.warning);
                String message = CommonsCore.getResourceString(activity, R.string.superviseur_not_best_permissions);
                showMessage(title, message, true);
            }
        }else{
            hideProgress();
            String error = CommonsCore.getResourceString(activity, R.string.invalid_pwd);
            // Only VENDOR_NOT_FOUND gets its own message; every other non-OK result shows
            // invalid_pwd.
            if(loginResult == RoverCashLogin.LoginResult.VENDOR_NOT_FOUND){
                error = CommonsCore.getResourceString(activity, R.string.vendeur_not_found);
            }
            displayErreurLogin(error);
        }
    }

    @Override
    public int getLimit() {
        return 10;
    }

    /**
     * Left empty; acceptance is reported through onPermissionAccepted in onLoginResult.
     */
    @Override
    protected void onVendeurLogged() {
    }

    protected final boolean checkAllowedPermission(LMBVendeur vendeur){
        // Compares the supervisor with the current vendor over exactly the permissions that were
        // requested.
        return vendeur.hasAtLeastOneMoreAllowedThan(VendeurHolder.getCurrentVendeur(), lstPermissions);
    }

    private void refreshUserImg(LMBVendeur vendeurConnected) {
        // Created on the first call, which bindView makes, and reused after that.
        if (gestionAvatar == null) {
            gestionAvatar = new ObjectGestionAvatar();
        }
        RCPicasso.get().load(gestionAvatar.getAvatarVendeur(activity, vendeurConnected)).fit().into(userImg);
    }
}
