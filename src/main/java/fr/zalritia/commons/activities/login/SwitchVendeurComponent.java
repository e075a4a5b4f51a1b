/*
 * Builds the vendeur-switch panel used by SwitchVendeurPopup, based on LoginComponent and always
 * created with isVendeursChanged set to false. It offers the same sorted spinner as the phone
 * screen and adds an avatar image that follows the current selection through onVendeurSelected. A
 * successful login clears the MappingManager map, and onVendeurLogged then notifies the popup's
 * listener.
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

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.SwitchVendeurPopup;
import fr.zalritia.commons.ui.utils.ObjectGestionAvatar;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.model.LMBVendeur;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SwitchVendeurComponent extends LoginComponent {

    private Spinner spinnerVendeur;
    private ImageView userImg;
    private TextView txtOptionLogin;
    /**
     * Protected rather than private so subclasses can reach the back button.
     */
    protected View btnRetour;

    /**
     * Created lazily on the first avatar refresh and kept for later ones.
     */
    private ObjectGestionAvatar gestionAvatar;

    /**
     * Called on every onVendeurLogged without a null check, so the constructor must be given a
     * non-null listener.
     */
    private SwitchVendeurPopup.OnVendeurSelectedListener onVendeurSelected;

    public SwitchVendeurComponent(Activity activity, ViewGroup inflateScreen, SwitchVendeurPopup.OnVendeurSelectedListener onVendeurSelectedInterface){
        super(activity, inflateScreen, false);
        onVendeurSelected = onVendeurSelectedInterface;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup inflateScreen) {
        return inflater.inflate(R.layout.switch_vendeur_component, null);
    }

    @Override
    protected void bindView() {
        spinnerVendeur = itemView.findViewById(R.id.switch_vendeur_login);
        userImg = itemView.findViewById(R.id.switch_vendeur_popup_img_user);
        txtOptionLogin = itemView.findViewById(R.id.option_login);
        btnRetour = itemView.findViewById(R.id.btn_retour);
        // Loads the avatar with a null vendeur so the image is filled before anything is selected.
        refreshUserImg(null);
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
        return R.id.switch_message_no_vendeur;
    }

    @Override
    protected int getNfcResId() {
        return R.id.switch_vendeur_nfc;
    }


    @Override
    protected void displayVendeurs(List<LMBVendeur> result) {
        userImg.setVisibility(View.VISIBLE);
        txtOptionLogin.setVisibility(View.GONE);
        // Sorts the given list in place, case-insensitively by toString, just like the phone
        // screen.
        Collections.sort(result, (o1, o2) -> StringUtils.lowerCase(o1.toString()).compareTo(StringUtils.lowerCase(o2.toString())));
        spinnerVendeur.setVisibility(View.VISIBLE);
        spinnerVendeur.setAdapter(new LMBAdvancedSpinnerAdapter("", result));
        spinnerVendeur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSelectedVendeur((LMBVendeur) spinnerVendeur.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // After setAdapter, position 0 is selected when the list has items, so the first vendeur
        // (or null when the list is empty) is reported at once.
        setSelectedVendeur((LMBVendeur) spinnerVendeur.getSelectedItem());
    }

    /**
     * Does not call super; it only shows the avatar and hides the spinner and the option text.
     */
    @Override
    protected void displaySearchMode() {
        userImg.setVisibility(View.VISIBLE);
        spinnerVendeur.setVisibility(View.GONE);
        txtOptionLogin.setVisibility(View.GONE);
    }

    @Override
    protected void displayBadgeMode() {
        // Hands the inherited overload the four views it switches for badge mode.
        displayBadgeMode(spinnerVendeur, txtOptionLogin, userImg, btnRetour);
    }

    @Override
    protected void onVendeurSelected(LMBVendeur vendeur) {
        refreshUserImg(vendeur);
    }

    private void refreshUserImg(LMBVendeur vendeur) {
        if(gestionAvatar == null){
            gestionAvatar = new ObjectGestionAvatar();
        }
        // fit() scales the image to the ImageView's measured size, so loading waits until userImg
        // has been laid out.
        RCPicasso.get().load(gestionAvatar.getAvatarVendeur(activity, vendeur)).fit().into(userImg);
    }

    @Override
    protected void onLoginOK() {
        // Clears the MappingManager map once the vendeur login succeeds.
        MappingManager.getInstance().clearMap();
    }

    @Override
    public int getLimit() {
        // The switch component returns 10, where the phone and tablet screens return 5.
        return 10;
    }

    @Override
    protected void onVendeurLogged() {
        onVendeurSelected.onVendeurSelected();
    }
}
