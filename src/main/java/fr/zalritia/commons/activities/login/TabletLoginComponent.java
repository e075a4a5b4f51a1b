/*
 * Builds the tablet login screen on top of LoginScreen, showing vendeurs as a row of avatar tiles
 * instead of a spinner. displayVendeurs clears and refills layoutUsers with one inflated tile per
 * vendeur, in list order. Clicking a tile selects that vendeur and highlights it, and the first
 * tile is selected by default. highlightSelectedVendeur relies on the tiles and the vendeurs field
 * sharing the same indexes, so only displayVendeurs should rebuild them.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.ui.utils.ObjectGestionAvatar;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;

import java.util.List;

public class TabletLoginComponent extends LoginScreen {

    private LinearLayout layoutUsers;
    /**
     * Holds the list last shown; highlightSelectedVendeur uses its size to walk the tiles.
     */
    private List<LMBVendeur> vendeurs;

    /**
     * Package-private, so only classes in this package can create the tablet screen.
     */
    TabletLoginComponent(Activity activity, ViewGroup inflateScreen, boolean isVendeursChanged){
        super(activity, inflateScreen, isVendeursChanged);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup inflateScreen) {
        return inflater.inflate(R.layout.tablet_login_component, null);
    }

    @Override
    protected void bindView() {
        layoutUsers = itemView.findViewById(R.id.layout_icones_users);
    }

    @Override
    protected int getIdentifiantSearchEditTextResId() {
        return R.id.tablet_login_identifiant;
    }

    @Override
    protected int getPasswordResId() {
        return R.id.tablet_login_password;
    }

    @Override
    protected int getConnectionResId() {
        return R.id.tablet_login_connect;
    }

    @Override
    protected int getMessageNoVendeurResId() {
        return R.id.tablet_login_message_no_vendeur;
    }

    @Override
    protected int getNfcResId() {
        return R.id.tablet_login_nfc;
    }

    @Override
    protected void displaySearchMode() {
        layoutUsers.setVisibility(View.GONE);
        // Search and badge modes set a white background, and displayVendeurs does not change it
        // back.
        itemView.setBackgroundColor(ContextCompat.getColor(activity,android.R.color.white));
        super.displaySearchMode();
    }

    @Override
    protected void displayBadgeMode() {
        layoutUsers.setVisibility(View.GONE);
        itemView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
        displayLayoutBadge(true);
    }

    @Override
    protected void displayVendeurs(List<LMBVendeur> result) {

        layoutUsers.setVisibility(View.VISIBLE);
        // Removing old tiles first keeps child index i equal to list index i, which
        // highlightSelectedVendeur depends on.
        layoutUsers.removeAllViews();

        ObjectGestionAvatar gestionAvatar = new ObjectGestionAvatar();
        vendeurs = result;
        for(int i=0; i<result.size(); i++){
            LMBVendeur vendeur = result.get(i);
            // Inflated without a parent, so the tile is attached only by the addView call below.
            LinearLayout userLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.user_layout,null, false);

            TextView txtName = userLayout.findViewById(R.id.txt_name_user);
            ImageView imgUser = userLayout.findViewById(R.id.img_user);
            RCPicasso.get().load(gestionAvatar.getAvatarVendeur(activity, vendeur)).fit().into(imgUser);
            txtName.setText(vendeur.getPseudo());

            // The click handler needs an effectively final copy of the loop index.
            int finalI = i;
            // The click is logged with the vendeur's full name; the tile shows only the pseudo.
            userLayout.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_VENDEUR, vendeur.getNomComplet()) {
                @Override
                public void performClick(View v) {
                    setSelectedVendeur(vendeur);
                    highlightSelectedVendeur(finalI);
                }
            });
            // Gives each tile an automation id keyed by the pseudo, so UI tests can find a
            // vendeur's tile.
            Appium.setId(userLayout, Appium.AppiumId.LOGIN_ITEM_VENDEUR, vendeur.getPseudo());
            layoutUsers.addView(userLayout);
        }

        // With an empty list the highlight loop does nothing and no vendeur is selected; otherwise
        // the first tile is marked and selected, for example tile 0 of three.
        highlightSelectedVendeur(0);
        if(result.size() > 0){
            setSelectedVendeur(result.get(0));
        }

    }

    /**
     * Expects layoutUsers to hold at least vendeurs.size() LinearLayout children, which
     * displayVendeurs guarantees.
     */
    private void highlightSelectedVendeur(int index){

        for(int i=0; i<vendeurs.size(); i++){
            LinearLayout userLayout = (LinearLayout) layoutUsers.getChildAt(i);
            ImageView userImg = userLayout.findViewById(R.id.img_user);
            FrameLayout layoutCheck =  userLayout.findViewById(R.id.layout_check);
            // The matching tile gets a green contour and a visible green check; all the others get
            // a light grey contour and a hidden check.
            if(i == index){
                userImg.setBackground(RCCommons.getColoredDrawable(activity, R.drawable.big_contour_green));
                ImageView imgCheck = userLayout.findViewById(R.id.img_check_circle);
                imgCheck.setImageDrawable(RCCommons.getColoredDrawable(activity, R.drawable.circle_green));
                layoutCheck.setVisibility(View.VISIBLE);
            }else{
                userImg.setBackground(ContextCompat.getDrawable(activity, R.drawable.big_contour_light_grey));
                layoutCheck.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLimit() {
        // The tablet screen returns 5, the same as the phone screen.
        return 5;
    }

}
