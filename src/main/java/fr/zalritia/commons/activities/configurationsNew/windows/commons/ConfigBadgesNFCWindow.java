/*
 * Manages NFC badges on LMBVendeur entries. getView inflates the screen and hands it to
 * ConfigBadgesNFC, which loads every LMBVendeur from UIFront and lists them through
 * VendeurAdapter. The list can be filtered by typed text, with a debounce, or by reading a badge.
 * Each line's button is an OnClickBadge: it asks for confirmation before deleting an existing
 * badge, or opens a PopupBadgeNFC to read and save a new one through RoverCashLogin. After a
 * change, onChanged makes the adapter redraw, so the line's label and icons follow the entry's
 * badge state.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.activity.ActivityListenable;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nfc.NFC;

import org.apache.commons.lang3.StringUtils;

public class ConfigBadgesNFCWindow extends ConfigurationWindow {

    /**
     * One helper per window holds the list, adapter and search state for the inflated layout.
     */
    private ConfigBadgesNFC configBadgesNFC = new ConfigBadgesNFC();
    public ConfigBadgesNFCWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.header_config_badges_titre, windowManager);
    }

    @Override
    public View getView() {
        View layout = inflater.inflate(R.layout.config_badges_nfc, null);
        configBadgesNFC.initContent(activity, layout);
        return layout;
    }

    /**
     * Dialog that listens for a badge while it is open. Call show before showSuccess or close,
     * because the view, dialog and NFC reader are only created there.
     */
    public static class PopupBadgeNFC {
        private NFC nfc;
        private Dialog dialog;
        private ActivityListenable activity;
        private NFC.OnReceivedID listener;
        private View view;

        public static PopupBadgeNFC create(ActivityListenable activityListenable) {
            return new PopupBadgeNFC(activityListenable);
        }

        public PopupBadgeNFC(ActivityListenable activityListenable) {
            this.activity = activityListenable;
        }

        public PopupBadgeNFC setListener(NFC.OnReceivedID listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Picks the tablet or phone layout from the tab mode. The dialog is shown before the NFC
         * reader starts. The dismiss listener stops the reader, so closing through the close
         * button or by dismissing also ends reading.
         */
        public PopupBadgeNFC show() {
            view = View.inflate(activity.getActivity(), CommonsCore.isTabMode() ? R.layout.tablet_popup_badge_nfc : R.layout.phone_popup_badge_nfc, null);
            view.findViewById(R.id.popup_badge_close).setOnClickListener(view -> {
                dialog.dismiss();
            });

            dialog = DialogUtils.create(activity.getActivity(), view, true, true, 0);
            dialog.setOnDismissListener(dialog -> {
                nfc.stop();
            });
            dialog.show();
            // The listenable passed at creation must also implement NFC.ActivityListenable for
            // this cast to succeed. The listener set beforehand receives each badge id read.
            nfc = NFC.start((NFC.ActivityListenable) activity, new ActivityListener(), listener);
            return this;
        }

        /**
         * Swaps the popup's icon and text to the green success state, so the message stays visible
         * until the popup is closed.
         */
        private void showSuccess(String txt) {
            ImageView img = view.findViewById(R.id.popup_badge_img);
            img.setImageResource(R.drawable.checked_rounded_full_128_white);
            img.setColorFilter(CommonsCore.getResourceColor(activity.getActivity(), R.color.green), PorterDuff.Mode.MULTIPLY);
            TextView textView = view.findViewById(R.id.popup_badge_txt);
            textView.setText(txt);
            textView.setTextColor(CommonsCore.getResourceColor(activity.getActivity(), R.color.green));
        }

        /**
         * Stops reading explicitly, then dismisses the dialog, which triggers the dismiss listener
         * as well.
         */
        public void close() {
            nfc.stop();
            dialog.dismiss();
        }
    }

    /**
     * Renders one line per LMBVendeur into a LinearLayout. The constructor notifies at once so the
     * lines exist as soon as the adapter is built.
     */
    public static class VendeurAdapter extends LinearLayoutAdapter {

        private Activity activity;
        public VendeurAdapter(Activity activity, LinearLayout list, List<?> items) {
            super(list, items);
            this.activity = activity;
            notifyDataSetChanged();
        }

        @Override
        public View createView(Object objectItem, int i) {
            return getLayoutInflater().inflate(R.layout.config_badges_nfc_line, null, false);
        }

        /**
         * Sets the login, the activated or not-activated label, and its green or red colour from
         * hasLoginNFC. It shows either the add icon or the delete icon. Each line's click is bound
         * to that entry.
         */
        @Override
        public void populateView(Object objectItem, View view, int i) {
            LMBVendeur item = (LMBVendeur) objectItem;
            boolean hasNFC = item.hasLoginNFC();
            ((TextView)view.findViewById(R.id.badge_line_user)).setText(item.getLogin());
            TextView adminTxt = view.findViewById(R.id.badge_line_activated);
            adminTxt.setText(CommonsCore.getResourceString(activity, hasNFC ? R.string.badge_activated : R.string.badge_not_activated));
            adminTxt.setTextColor(CommonsCore.getResourceColor(activity, hasNFC ? R.color.green : R.color.ak_red));

            View buttonAdd = view.findViewById(R.id.badge_line_container_buttons);
            buttonAdd.setOnClickListener(new OnClickBadge(activity, item) {
                @Override
                protected void onChanged() {
                    // Redraws every line after a badge is added or removed, so the label and icons
                    // match the new state.
                    VendeurAdapter.this.notifyDataSetChanged();
                }
            });
            view.findViewById(R.id.badge_line_img_add).setVisibility(hasNFC ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.badge_line_img_delete).setVisibility(hasNFC ? View.VISIBLE : View.GONE);
            // Hides the separator only under the last line. With 3 items, index 2 has none and
            // indexes 0 and 1 keep theirs.
            view.findViewById(R.id.badge_line_separator).setVisibility(i == items.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    public static class ConfigBadgesNFC {

        private Activity activity;
        private VendeurAdapter vendeurAdapter;
        private List<LMBVendeur> vendeurs;
        private TextView txtSearch;

        /**
         * Wires the NFC search button, the text filter and the clear button, then loads all
         * entries. The full list is kept in vendeurs, so filters replace only the adapter's items
         * and clearing can restore everything.
         */
        public void initContent(Activity activity, View view) {
            this.activity = activity;
            view.findViewById(R.id.config_badge_btn_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log_User.logClick(Log_User.Element.CONFIG_BADGE_SEARCH);
                    onClickSearchBadge();
                }
            });

            txtSearch = view.findViewById(R.id.config_badges_search_user);
            txtSearch.addTextChangedListener(new SimpleTextWatcher() {
                // Remembers the last handled text so an unchanged value is skipped. This also ends
                // the re-entry caused by clearSearch setting the field to "".
                String last = "";
                @Override
                public void afterTextChanged(Editable s) {
                    String search = txtSearch.getText().toString();
                    // Every change is logged, even one that is then skipped.
                    Log_User.logSaisie(Log_User.Element.CONFIG_BADGE_USER_SEARCH, search);
                    if(last.equals(search)){
                        return;
                    }
                    last = search;
                    // Blank text restores the full list without hiding the keyboard. Other text is
                    // lower-cased before matching.
                    if (StringUtils.isBlank(search)){
                        clearSearch(false);
                    }else {
                        onTextSearchChanged(search.toLowerCase());
                    }
                }
            });

            view.findViewById(R.id.badge_line_unfilter).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   Log_User.logClick(Log_User.Element.CONFIG_BADGE_CLEAR_SEARCH);
                   clearSearch(true);
               }
           });

            vendeurs = UIFront.getListOf(LMBVendeur.class);
            vendeurAdapter = new VendeurAdapter(activity, (LinearLayout) view.findViewById(R.id.list_bagdes), vendeurs);
        }

        /**
         * Reads one badge and narrows the list to the entry owning it. An unknown badge shows an
         * error popup. The popup is closed after either outcome.
         */
        private void onClickSearchBadge() {
            PopupBadgeNFC popupBadgeNFC = PopupBadgeNFC.create((ActivityListenable) activity);
            popupBadgeNFC.setListener(new NFC.OnReceivedID() {
                @Override
                public void run(String nfcID) {
                    LMBVendeur vendeur = getByNFC(nfcID);
                    if(vendeur != null){
                        vendeurAdapter.setItems(Arrays.asList(vendeur));
                        vendeurAdapter.notifyDataSetChanged();
                    }else {
                        MessagePopupNice.show(activity, activity.getString(R.string.aucun_vendeur_associe_badge), activity.getString(R.string.error));
                    }
                    popupBadgeNFC.close();
                }
            }).show();
        }

        /**
         * Deadline of the latest keystroke, shared by every pending search runnable.
         */
        private long searchNow;

        /**
         * Debounces typing: each call moves the deadline to now + 300 ms and posts a check for 400
         * ms later. Only a runnable that runs after the deadline filters. Example: typing at t=0
         * sets the deadline to 300, and the check at 400 runs. A second keystroke at t=200 moves
         * it to 500, so the first check at 400 is skipped and the second at 600 filters with the
         * newer text.
         */
        private void onTextSearchChanged(String search) {
            searchNow = System.currentTimeMillis() + 300;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(searchNow < System.currentTimeMillis()){
                        List<LMBVendeur> findedVendeur = new ArrayList<>();
                        // Case-insensitive substring match against seven fields. The else-if chain
                        // adds each entry at most once, even when several fields match.
                        for(LMBVendeur lmbVendeur : vendeurs){
                            if(lmbVendeur.getNomComplet().toLowerCase().contains(search)){
                                findedVendeur.add(lmbVendeur);
                            }else if(lmbVendeur.getNom().toLowerCase().contains(search)){
                                findedVendeur.add(lmbVendeur);
                            }else if(lmbVendeur.getPrenom().toLowerCase().contains(search)){
                                findedVendeur.add(lmbVendeur);
                            }else if(lmbVendeur.getPseudo().toLowerCase().contains(search)){
                                findedVendeur.add(lmbVendeur);
                            }else if(lmbVendeur.getLogin().toLowerCase().contains(search)){
                                findedVendeur.add(lmbVendeur);
                            }else if(lmbVendeur.getRefInterne().toLowerCase().contains(search)){
                                findedVendeur.add(lmbVendeur);
                            }else if(lmbVendeur.getRefContactExterne().toLowerCase().contains(search)){
                                findedVendeur.add(lmbVendeur);
                            }
                        }
                        vendeurAdapter.setItems(findedVendeur);
                        vendeurAdapter.notifyDataSetChanged();
                    }
                }
            }, 400);

        }

        /**
         * Resets the text and shows every loaded entry again. The keyboard is hidden only for the
         * explicit clear button.
         */
        private void clearSearch(boolean hideKeyboard) {
            if(hideKeyboard) {
                KeyboardUtils.hideKeyboard(activity, txtSearch);
            }
            txtSearch.setText("");
            vendeurAdapter.setItems(vendeurs);
            vendeurAdapter.notifyDataSetChanged();
        }

        /**
         * Linear scan that returns the first entry whose loginNFC equals the id, or null when none
         * does. nfcID must be non-null.
         */
        public LMBVendeur getByNFC(String nfcID) {
            for(LMBVendeur vendeur : vendeurs){
                if(nfcID.equals(vendeur.getLoginNFC())){
                    return vendeur;
                }
            }
            return null;
        }
    }

    /**
     * Click handler for one line that toggles its badge. Subclasses supply onChanged to refresh
     * the display after a successful add or remove.
     */
    public static abstract class OnClickBadge implements View.OnClickListener {

        private Activity activity;
        private LMBVendeur vendeur;

        public OnClickBadge(Activity activity, LMBVendeur vendeur) {
            this.activity = activity;
            this.vendeur = vendeur;
        }

        @Override
        public void onClick(View view) {
            if(vendeur.hasLoginNFC()){
                Log_User.logClick(Log_User.Element.CONFIG_BADGE_CLICK_REMOVE, vendeur.getNomComplet());
                removeNFC();
            }else{
                Log_User.logClick(Log_User.Element.CONFIG_BADGE_CLICK_ADD, vendeur.getNomComplet());
                saveNFC();
            }
        }

        /**
         * Asks for confirmation. Only on yes is the badge deleted for the active profile, the
         * local loginNFC set to "" and onChanged called. On no, nothing changes.
         */
        private void removeNFC() {
            YesNoPopupNice popup = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.confirm_clear_badge), CommonsCore.getResourceString(activity, R.string.warning));
            popup.setElementForValidate(Log_User.Element.CONFIG_BADGE_CONFIRM_REMOVE);
            popup.setNoButtonText(CommonsCore.getResourceString(activity, R.string.no).toUpperCase());
            popup.setYesButtonText(CommonsCore.getResourceString(activity, R.string.yes).toUpperCase());
            popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validated) {
                    if(validated){
                        RoverCashLogin.deleteNFC(ProfileHolder.getInstance().getActiveProfile(), vendeur.getKeyValue());
                        vendeur.setLoginNFC("");
                        onChanged();
                    }
                }
            });
            popup.show(activity);
        }

        /**
         * Reads a badge and tries to save it for this entry in the active profile. OK stores the
         * id locally, shows success and calls onChanged. ID_ALREADY_EXISTS names the login of the
         * entry that already owns the id, looked up by result.idVendeur.
         * VENDEUR_ALREADY_WITH_BADGE shows its own error. Any other result shows nothing.
         */
        private void saveNFC() {
            PopupBadgeNFC popupBadgeNFC = PopupBadgeNFC.create((ActivityListenable) activity);
            popupBadgeNFC.setListener(new NFC.OnReceivedID() {
                @Override
                public void run(String nfcID) {
                    RoverCashLogin.NFCResult result = RoverCashLogin.saveNFC(ProfileHolder.getInstance().getActiveProfile(), vendeur.getKeyValue(), nfcID);
                    if(result == RoverCashLogin.NFCResult.OK){
                        vendeur.setLoginNFC(nfcID);
                        popupBadgeNFC.showSuccess(CommonsCore.getResourceString(activity, R.string.badge_activated));
                        onChanged();
                    }else if(result == RoverCashLogin.NFCResult.ID_ALREADY_EXISTS){
                        LMBVendeur vendeurAlreadyWithID = UIFront.getById(LMBVendeur.class, result.idVendeur);
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.badge_already_allocated) + " (" + vendeurAlreadyWithID.getLogin() + ")", CommonsCore.getResourceString(activity, R.string.error));
                    }else if(result == RoverCashLogin.NFCResult.VENDEUR_ALREADY_WITH_BADGE){
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.user_has_badge_already), CommonsCore.getResourceString(activity, R.string.error));
                    }
                    // Closes the popup 2 seconds after every read, whatever the result, so a
                    // success message stays visible briefly.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupBadgeNFC.close();
                        }
                    }, 2000);
                }
            });
            popupBadgeNFC.show();
        }

        protected abstract void onChanged();
    }
}
