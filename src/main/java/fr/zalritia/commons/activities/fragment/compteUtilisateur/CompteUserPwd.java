/*
 * Lets the current seller set a new password by typing it twice. Leaving either field logs a
 * masked entry. The validate button compares the two values, and on a match saveNewPwd reloads the
 * seller record, stores and sends the MD5 digest of the password, clears both fields and shows a
 * confirmation popup.
 */
package fr.zalritia.commons.activities.fragment.compteUtilisateur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.security.LMBDigest;

import org.apache.commons.lang3.StringUtils;

public class CompteUserPwd extends Fragment {

    private EditText newMpTv, confirmMpTv;

    public CompteUserPwd() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.config_user_fragment_pwd, null);

        newMpTv = (EditText) layout.findViewById(R.id.new_mp);
        confirmMpTv = (EditText) layout.findViewById(R.id.confirm_mp);
        newMpTv.setContentDescription("compte_util_mdp_champ_nouveau_mdp");
        confirmMpTv.setContentDescription("compte_util_mdp_champ_confirm_nouveau_mdp");

        // Only a fixed mask is passed to the log when a field loses focus, so the typed text never
        // reaches it.
        newMpTv.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                Log_User.logSaisie(Log_User.Element.COMPTE_VENDEUR_SAISIE_NEW_PASSWORD, "******");
            }
        });

        confirmMpTv.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                Log_User.logSaisie(Log_User.Element.COMPTE_VENDEUR_SAISIE_CONFIRM_PASSWORD, "******");
            }
        });

        layout.findViewById(R.id.validate).setOnClickListener(confirNewPwd);


        return layout;
    }

    /**
     * A blank field and two differing values both lead to the same error popup; only two equal
     * non-blank strings are saved. Example: "abc" and "abc " differ by the trailing space, so
     * equals fails and the error popup is shown.
     */
    private LMOnClickListener confirNewPwd = new LMOnClickListener(Log_User.Element.COMPTE_VENDEUR_CLICK_SAVE_PASSWORD){

        @Override
        public void onClickDone(View v) {
            String newMp = newMpTv.getText().toString();
            String confirmMp = confirmMpTv.getText().toString();

            // The keyboard is closed before either popup opens.
            KeyboardUtils.hideKeyboard(getActivity(), getView());

            if(StringUtils.isBlank(newMp) || StringUtils.isBlank(confirmMp)){
                showError();
            }else if(newMp.equals(confirmMp)){
                saveNewPwd(newMp);
            }else{
                showError();
            }

        }
    };

    private void showError(){
        MessagePopupNice.show(
                getActivity(),
                CommonsCore.getResourceString(getActivity(), R.string.two_passwords_not_matching),
                CommonsCore.getResourceString(getActivity(), R.string.header_popup_erreur));
    }

    private void saveNewPwd(String pwd){
        // Only the digest is stored under "password", never the typed text.
        String pwdMD5 = LMBDigest.MD5(pwd);

        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        // The seller is reloaded from the database by its key, so the change is made on a fresh
        // record; that record then replaces the held current seller.
        vendeur = (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, vendeur.getKeyValue()));
        vendeur.setData("password", pwdMD5);
        vendeur.saveAndSend();
        VendeurHolder.getInstance().setCurrentVendeur(vendeur);
        // Both fields are emptied so the accepted password does not stay on screen.
        newMpTv.setText("");
        confirmMpTv.setText("");

        MessagePopupNice.show(
                getActivity(),
                CommonsCore.getResourceString(getActivity(), R.string.pwd_has_been_change),
                CommonsCore.getResourceString(getActivity(), R.string.validation));
    }
}
