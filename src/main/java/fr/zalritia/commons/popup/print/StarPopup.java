/*
 * Shows a star-rating dialog with a message, a row of nbStars tappable stars and a validate
 * button. Tapping a star fills it and every star before it, and records the count in
 * starsSelected. Validate passes nbStars and that count to the validate listener, the cross calls
 * the close listener, and each then dismisses the dialog. Both listeners default to no-ops, so
 * setting them is optional. validate and text are created in show(), so the methods that use them
 * need show() to run first.
 */
package fr.zalritia.commons.popup.print;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StarPopup {
    public static final int DEFAULT_NB_STARS = 5;

    private Context context;
    private int nbStars;
    private String message = "", buttonText = "";
    private AlertDialog alertDialog = null;
    private Button validate;
    private TextView text;

    private List<ImageView> starImages = new ArrayList<>(0);
    /**
     * Stays 0 until a star is tapped, so validating without a tap reports 0.
     */
    private int starsSelected = 0;

    public interface OnMessagePopupValidatedListener{
        void onValidated(int nbStars, int starsSelected);
    }

    public interface OnMessagePopupCloseListener{
        void onClose();
    }

    private OnMessagePopupValidatedListener onValidateListener = (nbStars, starsSelected) -> {};
    private OnMessagePopupCloseListener onCloseListener = () -> {};

    public void setOnCloseListener(OnMessagePopupCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnValidateListener(OnMessagePopupValidatedListener onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    /**
     * Shows DEFAULT_NB_STARS stars.
     */
    public StarPopup(Context context, String message) {
        this(context, message, DEFAULT_NB_STARS);
    }

    /**
     * Popup affichant un message.
     * @param context L'activité sur laquelle on veut lancer la popup.
     * @param message Le message à afficher.
     * @param nbStars Le nb d'étoiles maximal visible (et par défaut sélectionable)
     */
    public StarPopup(Context context, String message, int nbStars) {
        this.context = context;
        this.message = message;
        this.nbStars = nbStars;
    }

    /**
     * Cache le bouton de validation
     */
    public void hideValidationButton() {
        // validate is assigned in show(); calling this before show() throws a
        // NullPointerException. The same holds for showValidationButton.
        validate.setVisibility(View.INVISIBLE);
    }

    /**
     * Affiche le bouton de validation
     */
    public void showValidationButton() {
        validate.setVisibility(View.VISIBLE);
    }

    public void updateDisplayedMessage(String message) {
        // A null message is stored as an empty string. text is assigned in show(), so this must
        // also come after it.
        if (message == null) {
            message = "";
        }
        this.message = message;
        text.setText(message);
    }

    public void dismiss() {
        if (alertDialog != null) alertDialog.dismiss();
    }

    /**
     * Affiche la popup
     */
    public void show() {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layProduit = (LinearLayout) inf.inflate(R.layout.popup_star, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialog = builder.create();
        alertDialog.setView(layProduit, 0, 0, 0, 0);

        View cross = layProduit.findViewById(R.id.cross);
        text = (TextView) layProduit.findViewById(R.id.popup_title);
        validate = (Button) layProduit.findViewById(R.id.button);

        // A blank message or button text leaves the layout's own text in place.
        if (!StringUtils.isBlank(message)) {
            text.setText(message);
        }
        if (!StringUtils.isBlank(buttonText)) {
            validate.setText(buttonText);
        }

        LinearLayout starsContainer = (LinearLayout) layProduit.findViewById(R.id.stars_container);

        generateEmptyStars(starsContainer, nbStars);

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseListener.onClose();
                alertDialog.dismiss();
            }
        });

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onValidateListener.onValidated(nbStars, starsSelected);
                alertDialog.dismiss();
            }
        });

        // Not cancelable, so the dialog closes only through the cross or validate, and each of
        // those runs its listener first.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void generateEmptyStars(LinearLayout starsContainer, int maxNbStars){
        // Each star is a 30 dp square with 2 dp margins, converted to pixels; every image shares
        // the same LayoutParams.
        int dimImg = (int)DisplayUtils.convertDpToPixel(30, context);
        int margin = (int)DisplayUtils.convertDpToPixel(2, context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dimImg, dimImg);
        lp.setMargins(margin,margin,margin,margin);

        for(int i=0; i < maxNbStars ; i++){
            ImageViewColored img = new ImageViewColored(context);
            img.setLayoutParams(lp);
            img.setAdjustViewBounds(true);
            img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_empty));
            starsContainer.addView(img);
            starImages.add(img);
            final int starIndex = i;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the star at index i selects i + 1 stars and redraws them all. With 5
                    // stars, tapping index 2 sets starsSelected to 3, so stars 0 to 2 show full
                    // and stars 3 and 4 show empty. Once any star is tapped, at least one stays
                    // selected.
                    starsSelected = starIndex + 1;
                    for (int j = 0; j < maxNbStars ; j++) {
                        starImages.get(j).setImageDrawable(ContextCompat.getDrawable(context, j < starsSelected ? R.drawable.star_full : R.drawable.star_empty));
                    }
                }
            });
        }
    }
}
