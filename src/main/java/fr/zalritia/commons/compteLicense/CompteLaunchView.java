/*
 * Builds the start screen in the host container, offering account creation, sign-in, continuing
 * without an account and demo mode, and passes each choice to an OnClickLaunchView callback.
 * createView clears the container, inflates the layout from getLayoutID and checks one private
 * predicate per optional element to decide whether to wire it or hide it. Sign-in has no predicate
 * and is always wired. The continue path is the only one that does work itself: it prepares an
 * anonymous profile through CompteUtils while a progress HUD is shown, and notifies the host only
 * once the profile is ready.
 */
package fr.zalritia.commons.compteLicense;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.CommonsCore;

public class CompteLaunchView {

    public interface OnClickLaunchView {
        void onCreerCompte();

        void onConnection();

        void onPoursuivre();

        void onModeDemo();
    }

    /**
     * When true, the continue-without-account button is hidden, leaving creation, sign-in and
     * demo.
     */
    protected final boolean forceEntrepriseCreation;

    protected final OnClickLaunchView onClickLaunchView;

    protected final Context context;
    protected final ViewGroup container;
    protected final LayoutInflater inflater;

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public CompteLaunchView(Context context, ViewGroup container, LayoutInflater inflater, OnClickLaunchView onClickLaunchView, Boolean forceEntrepriseCreation) {
        this.context = context;
        this.container = container;
        this.inflater = inflater;
        this.onClickLaunchView = onClickLaunchView;
        this.forceEntrepriseCreation = forceEntrepriseCreation;
    }

    public View createView() {
        container.removeAllViews();

        // The layout comes from a protected method, so a subclass can supply another layout,
        // provided it keeps the same view ids.
        View root = inflater.inflate(getLayoutID(), container, false);
        // The launch text is filled by formatting the app name into the string resource.
        if(afficheBoutonTexteCreerCompte()){
            ((TextView)root.findViewById(R.id.txt_launch_view)).setText(context.getResources().getString(R.string.txt_launch_view, context.getResources().getString(R.string.appname)));
        }else {
            root.findViewById(R.id.txt_launch_view).setVisibility(View.GONE);
        }

        if (afficheBoutonCreerCompte()) {
            Appium.findView(root, R.id.btn_creer_compte,  Appium.AppiumId.DEMARRAGE_BTN_CREER_COMPTE).setOnClickListener(v -> {
                onClickLaunchView.onCreerCompte();
            });
        } else {
            root.findViewById(R.id.btn_creer_compte).setVisibility(View.GONE);
        }

        Appium.findView(root, R.id.btn_se_connecter, Appium.AppiumId.DEMARRAGE_BTN_SE_CONNNECTER).setOnClickListener(v -> {
            onClickLaunchView.onConnection();
        });

        if (afficheBoutonDecouverte()) {
            // The button is dimmed and made unclickable before the anonymous profile work starts.
            // Nothing here re-enables it, so it stays disabled after the host callback.
            Appium.findView(root, R.id.btn_poursuivre, Appium.AppiumId.DEMARRAGE_BTN_POURSUIVRE_SANS_CREER_COMPTE).setOnClickListener(v -> {
                // Disable the button while the anonymous profile is being prepared
                v.setAlpha(0.5f);
                v.setClickable(false);
                LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(
                        context,
                        context.getResources().getString(R.string.loading),
                        true
                );

                // The HUD is shown only when CompteUtils calls onStart. profileReady then
                // dismisses it and passes control to onPoursuivre.
                CompteUtils.continueAnonymous(context, new CompteUtils.onProfileReady() {
                    @Override
                    public void onStart() {
                        progressHUD.showInView();
                    }

                    @Override
                    public void profileReady() {
                        progressHUD.dismiss();
                        onClickLaunchView.onPoursuivre();
                    }
                });
            });
        } else {
            Appium.findView(root, R.id.btn_poursuivre, Appium.AppiumId.DEMARRAGE_BTN_POURSUIVRE_SANS_CREER_COMPTE).setVisibility(View.GONE);
        }

        if (afficheBoutonDemo()) {
            Appium.findView(root, R.id.txt_acceder_demo, Appium.AppiumId.DEMARRAGE_BTN_ACCEDER_MODE_DEMO).setOnClickListener(v -> {
                onClickLaunchView.onModeDemo();
            });
        } else {
            Appium.findView(root, R.id.txt_acceder_demo, Appium.AppiumId.DEMARRAGE_BTN_ACCEDER_MODE_DEMO).setVisibility(View.GONE);
        }

        container.addView(root);
        return root;
    }

    /**
     * Uses the tablet layout when CommonsCore reports tab mode, and the phone layout otherwise.
     */
    protected int getLayoutID() {
        return CommonsCore.isTabMode() ? R.layout.launch_view : R.layout.p_launch_view;
    }

    /**
     * The button is shown unless the constructor forced company creation.
     */
    private boolean afficheBoutonDecouverte(){
        return !forceEntrepriseCreation;
    }

    /**
     * Returns true, so createView always wires the create button.
     */
    private boolean afficheBoutonCreerCompte(){
        return true;
    }

    /**
     * Returns true, so the demo link is always wired.
     */
    private boolean afficheBoutonDemo(){
        return true;
    }

    /**
     * Returns true, so the launch text is always filled rather than hidden.
     */
    private boolean afficheBoutonTexteCreerCompte(){
        return true;
    }


}
