/*
 * Shows a review dialog with a title, review text, a client lookup and a row of tappable stars,
 * and passes the result to a validate listener. show builds a new dialog on each call. Tapping a
 * star writes starsSelected, the magnifier search writes clientSelected, and the validate button
 * reads both. The client lookup queries clients whose name or organisation columns resemble the
 * typed text and, when there are hits, lets the user pick one from a radio popup. Validation needs
 * at least one star, and when no client was picked an empty LMBClient is passed instead.
 */
package fr.zalritia.commons.activities.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.article.AvisArticleUtil;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupAvisArticle {
    private final Context context;
    private EditText edtTitle, edtAvis;
    private EditText edtClient;

    /**
     * Null until show runs, so dismiss does nothing before that.
     */
    private AlertDialog alertDialog = null;
    /**
     * Fixed to 5 by the constructor; it sets how many star views are generated.
     */
    private final int nbStars;
    /**
     * Filled by generateEmptyStars in display order, so entry k is the star worth k + 1.
     */
    private final List<ImageViewColored> starImages = new ArrayList<>(0);
    /**
     * Zero means no rating yet; the validate button refuses that value.
     */
    private int starsSelected = 0;
    private OnAvisPopupValidatedListener onValidateListener = (nbStars, title, avis, client) -> {
    };

    /**
     * Null until a client is picked in the radio popup, and set back to null when a pick maps to
     * no client.
     */
    private LMBClient clientSelected;

    public PopupAvisArticle(Context context) {
        this.context = context;
        this.nbStars = 5;
    }

    public void setOnValidateListener(OnAvisPopupValidatedListener onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    public interface OnAvisPopupValidatedListener {
        void onValidated(int nbStars, String title, String avis, LMBClient clientSelected);
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void show() {
        LinearLayout phoneView;
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        phoneView = (LinearLayout) layoutInflaterAndroid.inflate(R.layout.popup_avis_complet, null, false);
        alertDialog = (new AlertDialog.Builder(context)).create();
        alertDialog.setView(phoneView, 0, 0, 0, 0);

        edtTitle = phoneView.findViewById(R.id.input_title);
        edtClient = phoneView.findViewById(R.id.input_client);
        ImageView loupe = phoneView.findViewById(R.id.img_search_client_avis);
        loupe.setImageDrawable(RCCommons.getColoredDrawable(context, "glass_green"));
        edtAvis = phoneView.findViewById(R.id.input_avis);
        LinearLayout llStarContainer = phoneView.findViewById(R.id.stars_container);
        generateEmptyStars(llStarContainer, nbStars);
        Button btnValider = phoneView.findViewById(R.id.btn_valider_avis);
        View imgCross = phoneView.findViewById(R.id.cross);
        // Closing with the cross dismisses without calling the validate listener.
        imgCross.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(context, edtTitle);
            alertDialog.dismiss();
        });
        loupe.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(context, edtTitle);
            // Searches with whatever text is in the client field at the time of the tap.
            checkForRelatedClients(context, edtClient.getText().toString());
        });
        btnValider.setOnClickListener(view -> {
            if (starsSelected > 0) {
                if (clientSelected == null) {
                    // Ensures the listener always gets a client object, an empty one when none was
                    // chosen.
                    clientSelected = new LMBClient();
                }
                onValidateListener.onValidated(
                        starsSelected,
                        edtTitle.getText().toString(),
                        edtAvis.getText().toString(),
                        clientSelected);
                alertDialog.dismiss();
            } else {
                // Without a rating the dialog stays open and only a short toast is shown.
                Toast.makeText(context, context.getResources().getString(R.string.erreur_stars_empty), Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    private void generateEmptyStars(LinearLayout parent, final int nb) {
        // Every star is 30dp square with 2dp margins on each side, and all stars share one
        // LayoutParams instance.
        int starSizePx = (int) DisplayUtils.convertDpToPixel(30, context);
        int margins = (int) DisplayUtils.convertDpToPixel(2, context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(starSizePx, starSizePx);

        layoutParams.setMargins(margins, margins, margins, margins);

        for (int i = 0; i < nb; i++) {
            ImageViewColored emptyStart = new ImageViewColored(context);
            emptyStart.setLayoutParams(layoutParams);
            emptyStart.setAdjustViewBounds(true);
            emptyStart.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_empty));

            parent.addView(emptyStart);

            starImages.add(emptyStart);

            // Copies the loop index into a final local so each click lambda keeps its own star
            // position.
            final int index = i;
            emptyStart.setOnClickListener(v -> {
                // Tapping the star at index i sets the rating to i + 1 and fills stars 0 to i:
                // tapping the third star gives 3, with stars 0 to 2 full and 3 to 4 empty; a
                // rating can be changed but not set back to 0.
                starsSelected = index + 1;
                for (int k = 0; k < nb; k++) {
                    starImages.get(k).setImageDrawable(
                            ContextCompat.getDrawable(context,
                            k < starsSelected ? R.drawable.star_full : R.drawable.star_empty));
                }
            });
        }
    }

    private void checkForRelatedClients(Context context, String inputText) {
        SearchEngine searchEngine = new SearchEngine();
        // With OR, a client matches when any one of the five columns resembles the input.
        searchEngine.setSqliteSeparator(SearchEngine.SqliteSeparator.OR);
        searchEngine.addFilter(new ColumnFilter("clients", "nom_complet", new AlikeValuable(inputText)));
        searchEngine.addFilter(new ColumnFilter("clients", "nom", new AlikeValuable(inputText)));
        searchEngine.addFilter(new ColumnFilter("clients", "prenom", new AlikeValuable(inputText)));
        searchEngine.addFilter(new ColumnFilter("clients", "organisation_complet", new AlikeValuable(inputText)));
        searchEngine.addFilter(new ColumnFilter("clients", "nom_organisation", new AlikeValuable(inputText)));
        // The query runs inside the click handler, on the calling thread, and returns the matching
        // clients as a list.
        List<LMBClient> relatedClients = UIFront.getListOf(new LMBSimpleSelect(LMBClient.class, searchEngine.generateWhereClause()));

        // With no match, a warning is shown and clientSelected keeps its previous value.
        if (relatedClients.size() == 0) {
            MessagePopupNice.show(context,
                    context.getResources().getString(R.string.avis_article_no_related_clients),
                    context.getResources().getString(R.string.warning));
        } else {
            suggestAttachRelatedClientToAvis(context, relatedClients);
        }
    }

    /**
     * Each client becomes a selectable radio item; the chosen item is later mapped back through
     * the same list.
     */
    private void suggestAttachRelatedClientToAvis(Context context, List<LMBClient> relatedClients) {
        RadioPopupNice radioPopup = new RadioPopupNice(context.getResources().getString(R.string.add_avis_article_client_select));
        for (LMBClient client : relatedClients) {
            radioPopup.addSelectableItem(AvisArticleUtil.clientToSelectableItem(client));
        }

        RadioPopupNice.OnPopupValidatedListener listener = new RadioPopupNice.OnPopupValidatedListener() {
            @Override
            public void onChoiceDone(Selectable selected) {
                // When the choice maps back to no client, the field is cleared and clientSelected
                // becomes null, so validation falls back to an empty client.
                clientSelected = AvisArticleUtil.selectableItemToLMBClient(relatedClients, selected);
                if (clientSelected != null) {
                    edtClient.setText(clientSelected.getNameToDisplayRC(context, false));
                } else {
                    edtClient.setText("");
                }
            }
        };
        radioPopup.setOnValidateListener(listener);
        radioPopup.show(context);
    }
}
