/*
 * Builds the blocs of the encaissement preferences window: toggle lines bound to configuration
 * variables and, unless the active profile is an LMB profile, one bloc each for incoming and
 * outgoing payment modes. Each of those two blocs refuses to turn off its last active mode. When
 * MODES_GROUP_FROM_RC is on, each mode line shows a menu button that opens a spinner popup to set
 * that mode's RC group. The grouping line's button instead lays a GroupesRC panel over mainView
 * that lists active modes by group. The open panel lives in the groupesRC field, and goBack closes
 * it before the window itself can be left.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConstraintBooleanConfigBloc;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class PreferencesEncaissement extends ConfigurationVariableBlocWindow {

    /**
     * Hands the encaissement title and the Appium id of the preferences button to the parent,
     * along with the caller's manager and id.
     */
    public PreferencesEncaissement(Activity activity, ConfigurationWindowManager confManager, int id) {
        super(activity, R.string.encaissement, confManager, id, Appium.AppiumId.CONFIG_PREFERENCES_BTN_ENCAISSEMENT);
    }

    /**
     * One bloc holding a single toggle bound to CAISSE_ENCAISSEMENT_LIBRE_ACTIVE.
     */
    protected ConfigBloc getEncaissementLibre() {
        ConfigToggleLine activerEncaissLibre = new ConfigToggleLine(activity, R.string.active_encaissement_libre, RoverCashVariableInstance.CAISSE_ENCAISSEMENT_LIBRE_ACTIVE);
        return new ConfigBloc<>(activity.getResources().getString(R.string.encaissement_libre), activerEncaissLibre);
    }

    /**
     * One bloc with two toggles, for generating credit notes in general and for counter clients.
     * The untyped list is accepted by the generic ConfigBloc constructor.
     */
    protected ConfigBloc getGestionAvoirs() {
        List bloc1 = new ArrayList<>();
        bloc1.add(new ConfigToggleLine(activity, R.string.config_pref_activer_generer_avoir, RoverCashVariableInstance.ENCAISSEMENT_GENERER_AVOIR));
        bloc1.add(new ConfigToggleLine(activity, R.string.config_pref_activer_generer_avoir_client_comptoir, RoverCashVariableInstance.ENCAISSEMENT_GENERER_AVOIR_CLIENT_COMPTOIR));
        return new ConfigBloc<>(activity.getResources().getString(R.string.config_gestion_avoirs), bloc1);
    }

    /**
     * Returns an empty list for LMB profiles. Otherwise it returns three blocs in this order: the
     * grouping toggle, the incoming modes and the outgoing modes. The mode lines are built in both
     * cases, one per ReglementMode returned for each direction.
     */
    protected List<ConfigBloc> getActivePayments() {
        List<ConfigBloc> configBlocs = new ArrayList<>();
        List reglementsEntrants = new ArrayList<>();
        for (ReglementMode reglementMode : ReglementMode.get(ReglementType.Direction.entrant)) {
            reglementsEntrants.add(new ModeReglementConfigLine(reglementMode));
        }
        List reglementsSortants = new ArrayList<>();
        for (ReglementMode reglementMode : ReglementMode.get(ReglementType.Direction.sortant)) {
            reglementsSortants.add(new ModeReglementConfigLine(reglementMode));
        }

        if(!ProfileHolder.getActive().isLMBProfile()) {
            // ConstraintBooleanConfigBloc decides when this callback runs. The callback shows a
            // toast asking to keep at least one payment means and sets the offending line back to
            // true.
            ConstraintBooleanConfigBloc moyensEncaissement = new ConstraintBooleanConfigBloc(activity.getResources().getString(R.string.config_pref_reglement_entrants), reglementsEntrants, configurationLine -> {
                RCToast.makeText(getActivity(), activity.getResources().getString(R.string.config_pref_activer_au_moins_un_moyen_de_paiement), Toast.LENGTH_SHORT);
                configurationLine.setToggle(true);
            });
            ConstraintBooleanConfigBloc moyensRemboursement = new ConstraintBooleanConfigBloc(activity.getResources().getString(R.string.config_pref_reglement_sortants), reglementsSortants, configurationLine -> {
                RCToast.makeText(getActivity(), activity.getResources().getString(R.string.config_pref_activer_au_moins_un_moyen_de_paiement), Toast.LENGTH_SHORT);
                configurationLine.setToggle(true);
            });
            // Bound to MODES_GROUP_FROM_RC. Its menu button opens the group panel through
            // afficherGroupesRC.
            configBlocs.add(new ConfigBloc<>(activity.getResources().getString(R.string.config_pref_groupes_modes),
                    new GroupeConfigLine(activity.getResources().getString(R.string.config_pref_grouper_modes), RoverCashVariableInstance.MODES_GROUP_FROM_RC)));
            configBlocs.add(moyensEncaissement);
            configBlocs.add(moyensRemboursement);
        }
        return configBlocs;
    }

    protected ConfigBloc getAutoValidation() {
        ConfigToggleLine clotureAuto = new ConfigToggleLine(activity, R.string.config_cloture_vente_complete, RoverCashVariableInstance.ENCAISSEMENT_AUTO_VALIDATE_PAYMENT);
        return new ConfigBloc<>(activity.getResources().getString(R.string.config_cloture_vente), clotureAuto);
    }

    protected ConfigBloc getGestionCaisse() {
        ConfigToggleLine verifControlEspeces = new ConfigToggleLine(activity, R.string.config_controle_espece_destaille, RoverCashVariableInstance.ENCAISSEMENT_CONTROLE_ESPECES_DETAILLE);
        return new ConfigBloc<>(activity.getResources().getString(R.string.config_gestion_caisse), verifControlEspeces);
    }

    /**
     * Returns false after closing an open group panel and true when none is open. A first back
     * press therefore only closes the panel.
     */
    @Override
    public boolean goBack() {
        if (groupesRC != null) {
            groupesRC.close();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null while no panel is shown. It is set by afficherGroupesRC and cleared by GroupesRC.close.
     */
    private GroupesRC groupesRC;

    private void afficherGroupesRC(){
        groupesRC = new GroupesRC();
    }

    /**
     * Toggle line for one payment mode, bound to the mode's own getConfigReglementActivated
     * variable, with a group menu button added.
     */
    private class ModeReglementConfigLine extends ConfigToggleLine {

        private ReglementMode mode;

        public ModeReglementConfigLine(ReglementMode modePayment) {
            super(modePayment.getLibelle(), modePayment.getConfigReglementActivated());
            this.mode = modePayment;
        }

        @Override
        public View createView(Activity activity) {
            View view = super.createView(activity);
            View btnGroupRC = view.findViewById(R.id.imgMenu);
            // INVISIBLE rather than GONE keeps the button's space in the row, so rows stay aligned
            // whether or not grouping is on.
            btnGroupRC.setVisibility(isGroupFromRC() ? View.VISIBLE : View.INVISIBLE);
            btnGroupRC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onModif is null here, because no panel needs refreshing from the settings
                    // list.
                    openPopupGroupRC(activity, mode, null);
                }
            });
            // With grouping on, the click listener that the base view may have put on the whole
            // row is cleared. The menu button keeps its own listener.
            if(isGroupFromRC()) {
                view.setOnClickListener(null);
            }
            return view;
        }

        /**
         * Adds nothing; it only delegates to the base toggle handling.
         */
        @Override
        protected void onToggled(boolean toggle) {
            super.onToggled(toggle);
        }
    }

    /**
     * Index 0 of the choices is always the "none" label, followed by each distinct non-blank group
     * found across all modes, in the order first met. For example, modes grouped "A", "", "B", "A"
     * give [none, A, B]. onModif runs after any change the popup makes.
     */
    private void openPopupGroupRC(Activity activity, ReglementMode mode, Runnable onModif){
        List<String> groups = new ArrayList<>();
        groups.add(CommonsCore.getResourceString(activity, R.string.no_one_masculin));
        for(ReglementMode reglementMode : ReglementMode.get()){
            String group = reglementMode.getGroupRC();
            if(StringUtils.isNotBlank(group) && !groups.contains(group)){
                groups.add(group);
            }
        }

        // The title says "change" when the mode already has a group and "assign" when it has none.
        int titleGroup = StringUtils.isNotBlank(mode.getGroupRC()) ? R.string.reglement_mode_change_groupe : R.string.reglement_mode_affect_groupe;
        String title = CommonsCore.getResourceString(activity, titleGroup);

        SpinnerPopupNice popupNice = new SpinnerPopupNice(activity, title, groups) {
            @Override
            protected void addAdditionalContent() {
                View rowLayout = activity.getLayoutInflater().inflate(R.layout.simple_button, null);
                TextView btnText = rowLayout.findViewById(R.id.text);
                btnText.setText(activity.getResources().getString(R.string.config_ajouter_groupe));
                // Adds a button under the spinner that lets the user type a group name not yet in
                // the list.
                btnText.setOnClickListener((v) -> onClickAddGroup());
                additionalContent.addView(rowLayout);
            }

            // The spinner popup closes right after the input popup is shown. A validated name is
            // written straight onto the mode without being checked against existing groups.
            private void onClickAddGroup(){
                InputPopupNice inputPopup = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.reglement_mode_new_groupe));
                inputPopup.setOnValidateListener((newGroup) -> {
                    mode.setGroupeRC(newGroup);
                    if(onModif != null) onModif.run();
                });
                inputPopup.show(activity);
                close();
            }
        };
        // A blank group is not among the choices, so indexOf gives -1 for a mode without a group.
        popupNice.setSelection(groups.indexOf(mode.getGroupRC()));
        popupNice.setOnValidateListener(() -> {
            // Position 0 is the "none" entry. It is stored as an empty string, which the panel
            // lists as the ungrouped bucket.
            if(popupNice.getSelectedItemPosition() == 0){
                mode.setGroupeRC("");
            } else {
                mode.setGroupeRC((String) popupNice.getSelectedItem());
            }
            if(onModif != null) onModif.run();
        });
        popupNice.show();
    }

    /**
     * Reads the current value of MODES_GROUP_FROM_RC on each call. Views therefore take the
     * setting as it stands when they are created.
     */
    private static boolean isGroupFromRC(){
        return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MODES_GROUP_FROM_RC);
    }

    /**
     * Panel added on top of mainView that lists active modes per RC group. It allows regrouping,
     * ungrouping and deleting groups.
     */
    private class GroupesRC {
        private View view;
        private GroupeAdapter groupeAdapter;

        private GroupesRC() {
            view = activity.getLayoutInflater().inflate(R.layout.configuration_groupes_rc, null);
            mainView.addView(view);
            updateGroupesRC();
        }

        /**
         * Rebuilds everything from the modes themselves, since a group exists only as a value on
         * its modes. Only modes passing isActifLMB are bucketed by getGroupRC. For example,
         * X("A"), Y("") and Z("A") give [A:{X,Z}, "":{Y}].
         */
        private void updateGroupesRC() {
            Map<String, List<ReglementMode>> modesParGroup = new HashMap<>();
            List<ReglementMode> modes = ReglementMode.get();
            for (ReglementMode mode : modes) {
                if(mode.isActifLMB()) {
                    String group = mode.getGroupRC();
                    if (!modesParGroup.containsKey(group)) {
                        modesParGroup.put(group, new ArrayList<>());
                    }
                    modesParGroup.get(group).add(mode);
                }
            }
            List<GroupeRC> groupes = new ArrayList<>();
            // Named groups come out in HashMap iteration order, not sorted. A bucket keyed null or
            // only whitespace is skipped here, and it is not the "" bucket added below.
            for (Map.Entry<String, List<ReglementMode>> entry : modesParGroup.entrySet()) {
                String group = entry.getKey();
                if(StringUtils.isNotBlank(group)) {
                    GroupeRC groupeRC = new GroupeRC(group, entry.getValue());
                    groupes.add(groupeRC);
                }
            }
            //Tout en bas, on ajoute les modes sans groupe (seulement s'il y en a).
            if(modesParGroup.containsKey("")) {
                GroupeRC modeWithoutGroup = new GroupeRC("", modesParGroup.get(""));
                groupes.add(modeWithoutGroup);
            }

            // The adapter is created once per panel and reused on every refresh. Only its item
            // list is replaced.
            if(groupeAdapter == null) {
                LinearLayout layoutGroups = view.findViewById(R.id.container);
                groupeAdapter = new GroupeAdapter(layoutGroups);
            }
            groupeAdapter.setItems(groupes);
            groupeAdapter.notifyDataSetChanged();
        }

        /**
         * Clearing the outer field makes the next goBack return true.
         */
        private void close() {
            mainView.removeView(view);
            groupesRC = null;
        }

        /**
         * Inflates one item layout per group and hands each view to that GroupeRC to fill.
         */
        private class GroupeAdapter extends LinearLayoutAdapter {
            GroupeAdapter(LinearLayout container) {
                super(container);
            }

            @Override
            public View createView(Object item, int position) {
                return activity.getLayoutInflater().inflate(R.layout.configuration_groupes_rc_item, null);
            }

            @Override
            public void populateView(Object item, View view, int position) {
                GroupeRC grp = (GroupeRC) item;
                grp.populateView(view);
            }
        }

        private class GroupeRC {
            private String groupe;
            private List<ReglementMode> modes;
            private View layoutContainer;
            /**
             * Tracks whether the modes container is shown, so the arrow knows which way to rotate.
             */
            private boolean expanded = false;

            private GroupeRC(String groupe, List<ReglementMode> modes) {
                this.groupe = groupe;
                this.modes = modes;
            }

            private void populateView(View view) {
                layoutContainer = view.findViewById(R.id.layoutContainer);
                // Re-read from the container's visibility on every populate, so the flag matches
                // the view being filled.
                expanded = layoutContainer.getVisibility() == View.VISIBLE;

                TextView groupName = view.findViewById(R.id.groupName);
                // The ungrouped bucket has no name header and no separator. It also has no delete
                // button and no remove crosses.
                groupName.setVisibility(StringUtils.isNotBlank(groupe) ? View.VISIBLE : View.GONE);
                groupName.setText(groupe);
                view.findViewById(R.id.separator).setVisibility(StringUtils.isNotBlank(groupe) ? View.VISIBLE : View.GONE);

                View imgFleche = view.findViewById(R.id.imgFleche);
                view.findViewById(R.id.btnExpandGroup).setOnClickListener((v) -> {
                    onClickExpand(imgFleche);
                });

                ViewGroup containerModes = view.findViewById(R.id.containerModes);
                // Cleared first, because populateView can run again on the same view after a
                // refresh.
                containerModes.removeAllViews();
                for (ReglementMode mode : modes) {
                    View rowMode = activity.getLayoutInflater().inflate(R.layout.text_and_cross, null);
                    TextView textMode = rowMode.findViewById(R.id.carac_lib);
                    textMode.setText(mode.getLibelle());
                    // Passing updateGroupesRC as onModif rebuilds the panel after any choice in
                    // the popup. The add-group path triggers this rebuild as well.
                    textMode.setOnClickListener((v) -> openPopupGroupRC(activity, mode, GroupesRC.this::updateGroupesRC));
                    View removeMode = rowMode.findViewById(R.id.remove);
                    removeMode.setVisibility(StringUtils.isNotBlank(groupe) ? View.VISIBLE : View.GONE);
                    removeMode.setOnClickListener((v) -> {
                        // Emptying the group sends the mode to the ungrouped bucket on the
                        // rebuild.
                        mode.setGroupeRC("");
                        GroupesRC.this.updateGroupesRC();
                    });
                    containerModes.addView(rowMode);
                }

                View imgDelete = view.findViewById(R.id.imgDelete);
                imgDelete.setVisibility(StringUtils.isNotBlank(groupe) ? View.VISIBLE : View.GONE);
                imgDelete.setOnClickListener((v) -> {
                    // Deleting a group clears it on each of its modes. Because groups exist only
                    // as mode values, the group disappears on the rebuild.
                    for(ReglementMode mode : modes){
                        mode.setGroupeRC("");
                    }
                    GroupesRC.this.updateGroupesRC();
                });
            }

            private void onClickExpand(View imgFleche){
                // The arrow rotates to 180 when expanding and back to 0 when collapsing. The flag
                // is flipped only after exOrCol toggles the container.
                imgFleche.animate().rotation(expanded ? 0f : 180f);
                AnimationUtils.exOrCol(layoutContainer);
                expanded = !expanded;
            }
        }
    }

    /**
     * Toggle line for MODES_GROUP_FROM_RC whose menu button shows a settings icon and opens the
     * group panel.
     */
    private class GroupeConfigLine extends ConfigToggleLine {

        public GroupeConfigLine(String libelle, RoverCashVariable<Boolean> configVar) {
            super(libelle, configVar);
        }

        @Override
        public View createView(Activity activity) {
            View view = super.createView(activity);
            ImageView btnGroupRC = view.findViewById(R.id.imgMenu);
            btnGroupRC.setVisibility(isGroupFromRC() ? View.VISIBLE : View.INVISIBLE);
            btnGroupRC.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.p_menu_settings));
            btnGroupRC.setOnClickListener(v -> afficherGroupesRC());
            DisplayUtils.alphaEffect(btnGroupRC, view);
            // As on the mode lines, the whole-row click listener is cleared when grouping is on,
            // leaving only the menu button active.
            if(isGroupFromRC()) {
                view.setOnClickListener(null);
            }
            return view;
        }
    }
}
