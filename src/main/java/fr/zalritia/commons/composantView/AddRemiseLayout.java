/*
 * Builds a panel where a seller picks discounts: a search field, a RecyclerView of rows and an
 * apply button, with rows made from discount codes and, in some subclasses, from discounts already
 * on a document line. Subclasses supply the data and the effect: where the current discounts come
 * from, which codes a given seller may use, and how a discount is applied to or removed from the
 * held document. generateView loads the current selection, builds the rows, then wires search and
 * apply; refresh must come after it, because it reuses the RecyclerView that generateView stores.
 * Toggling a row moves its component between the selection and a pending-removal list. Applying
 * calls applyRemise for each selected component and removeRemise for each pending one, then runs
 * onDone if nothing failed.
 */
package fr.zalritia.commons.composantView;

import android.app.Activity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.InputDeviseLockable;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.VenteCodeRemiseComposant;
import fr.zalritia.commons.utils.VenteCodeRemiseComposant.RemiseComposant;
import fr.zalritia.commons.utils.VenteCodeRemiseComposant.VenteCodeRemiseFixe;
import fr.zalritia.commons.utils.VenteCodeRemiseComposant.VenteCodeRemiseListe;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.Remise.RemiseManuelle;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Base of the three panels in this file; the constructor only stores its arguments, and the view,
 * lists and adapter are built later by generateView.
 */
public abstract class AddRemiseLayout {

    /**
     * All rows in display order: one component per code from allCodes, then one per Remise from
     * remises. Each is swapped for the matching selected instance when one exists.
     */
    private List<VenteCodeRemiseComposant> codeRemiseComposants;
    /**
     * Rows shown while a search query is active; it starts as the same list object as
     * codeRemiseComposants and is replaced by each published filter result.
     */
    private List<VenteCodeRemiseComposant> filteredCodeRemiseComposants;
    /**
     * Every code the subclass lists; each becomes a row whether or not the current seller may use
     * it.
     */
    private List<VenteCodeRemise> allCodes;
    /**
     * Codes the current seller may use without a supervisor; a code row whose code is not in this
     * list is bound locked.
     */
    private List<VenteCodeRemise> availableCodes;
    /**
     * The current selection, seeded from getCurrentRemiseComposants. Row toggle state is read from
     * membership here, and addRemise applies each entry. It must not be null once generateView
     * runs, because building the rows iterates it.
     */
    private List<VenteCodeRemiseComposant> lstSelectedRemiseComposant;
    /**
     * Recreated by refreshRemises and by refresh, so it holds no state that outlives either call.
     */
    private CodeRemiseAdapter codeRemiseAdapter;
    /**
     * Existing discounts shown as extra rows after the code rows, taken from getRemises with the
     * available codes as argument.
     */
    private List<Remise> remises;
    /**
     * Set in generateView; the adapter constructor may hide it, so it must be assigned before any
     * adapter is created.
     */
    protected SearchView searchView;

    //Table de correspondance entre code de remise et AM. Les remises liées à un AM sont bloquées.
    protected HashMap<Long, Long> codeAndAm = new HashMap<>();

    /**
     * Used for inflating layouts and creating components, and passed to the input widgets and the
     * supervisor prompt.
     */
    protected Activity activity;
    /**
     * In the code shown, this seller is read only for its login in the apply-button log;
     * availability is checked against VendeurHolder.getCurrentVendeur() instead.
     */
    protected LMBVendeur vendeur;

    /**
     * Run at the end of addRemise, only when no selected component failed its check or its apply.
     */
    private final Runnable onDone;
    /**
     * Rows a supervisor unlocked. manageViewClickListener checks this list so a rebound or
     * recycled row stays unlocked. refreshRemises resets it, but refresh keeps it.
     */
    private ArrayList<VenteCodeRemiseComposant> unlockedCodeRemiseComposants;

    /**
     * Package-private, so only the nested subclasses in this file can call it.
     */
    AddRemiseLayout(Activity activity, LMBVendeur vendeur, Runnable onDone) {
        this.activity = activity;
        this.vendeur = vendeur;
        this.onDone = onDone;
    }

    /**
     * The row list inside the inflated layout; refreshRemises and refresh both attach a new
     * adapter to it.
     */
    private RecyclerView remiseListView;
    /**
     * Components deselected since the rows were built. addRemise calls removeRemise for each one,
     * and selecting a component again takes it off this list. addRemise does not clear it.
     */
    private List<VenteCodeRemiseComposant> codeRemisesToRemove;
    /**
     * Returns the inflated panel without attaching it to root. The selection must be loaded before
     * refreshRemises, because building rows calls updateComposantIfSelected, which iterates
     * lstSelectedRemiseComposant. searchView must also be set first, because the adapter
     * constructor may hide it.
     */
    public View generateView(ViewGroup root) {
        View lay = activity.getLayoutInflater().inflate(R.layout.add_remise_layout, root, false);

        searchView = lay.findViewById(R.id.searchView);
        searchView.setGravity(Gravity.CENTER_VERTICAL);

        // Phone layouts get larger search margins and a smaller query text.
        if(!CommonsCore.isTabMode()){
            formatViewForPhone();
        }

        // Must come before refreshRemises; see the method comment.
        lstSelectedRemiseComposant = getCurrentRemiseComposants();

        remiseListView = lay.findViewById(R.id.phone_remise_list);
        refreshRemises();

        // Looks up the platform resource id of the SearchView's inner text field by name, so its
        // text and hint colors can be changed.
        int id = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextColor(searchView.getContext().getResources().getColor(R.color.noir));
        textView.setHintTextColor(searchView.getContext().getResources().getColor(R.color.grey_searchbar));

        // Submit and every keystroke both run the same filter. Returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                codeRemiseAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                codeRemiseAdapter.getFilter().filter(s);
                return false;
            }
        });

        View apply = lay.findViewById(R.id.phone_remise_apply);
        // Before applying, copies the value currently typed in each row's input into its
        // component. This catches a field still being edited, whose focus-loss listener has not
        // fired yet. The loop covers the full row list, not just the filtered rows; a row never
        // bound has no input and keeps its earlier value.
        apply.setOnClickListener(new PerformedClickListener(Log_User.Element.REMISES_CLICK_AJOUTER_REMISE, vendeur.getLogin()) {
            @Override
            public void performClick(View v) {
                List<VenteCodeRemiseComposant> composants = codeRemiseAdapter.getCodeRemiseComposants();
                for (int i = 0; i < composants.size(); i++) {
                    VenteCodeRemiseComposant composant = composants.get(i);
                    if(composant.getInputDevise() != null){
                        String value = composant.getInputDevise().getValue();
                        composant.setValue(value);
                    }
                }
                addRemise();
            }
        });
        return lay;
    }

    /**
     * Gives the search view a 20 dp margin on each side and sets the query text to 16 sp.
     */
    private void formatViewForPhone() {
        //Changement du layout param du searchView
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
        int padding = 20;
        // The cast binds to density before the multiplication, so a density of 2.625 yields (int)
        // 2.625 = 2, and 2 * 20 = 40 px.
        int paddingPixel = (int) this.activity.getResources().getDisplayMetrics().density * padding;
        params.setMargins(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

        //Changement du textSize de la recherche
        LinearLayout row1 = (LinearLayout) searchView.getChildAt(0);
        LinearLayout row2 = (LinearLayout) row1.getChildAt(2);
        LinearLayout row3 = (LinearLayout) row2.getChildAt(1);
        AutoCompleteTextView search = (AutoCompleteTextView) row3.getChildAt(0);
        search.setTextSize(16);
    }

    /**
     * Order matters here. availableCodes must exist before getRemises, which receives it. remises
     * must exist before getVenteCodeRemiseComposants, which reads it. The adapter comes last
     * because its constructor reads the sizes of allCodes and remises.
     */
    private void refreshRemises() {
        allCodes = selectAllCodes();
        availableCodes = selectAvailablesCodesFor(VendeurHolder.getCurrentVendeur());
        remises = getRemises(availableCodes);
        codeRemiseComposants = getVenteCodeRemiseComposants();
        // Shares the list object, so an unfiltered adapter and a cleared filter show the same
        // rows.
        filteredCodeRemiseComposants = codeRemiseComposants;
        unlockedCodeRemiseComposants = new ArrayList<>();
        codeRemisesToRemove = new ArrayList<>();
        codeRemiseAdapter = new CodeRemiseAdapter();
        remiseListView.setAdapter(codeRemiseAdapter);
        remiseListView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Code rows come first, then Remise rows, each replaced by its selected counterpart. The row
     * and the selection then hold one object, so a toggle or typed value on the row is the same
     * object addRemise later applies. The cast assumes getComposant returns a RemiseComposant for
     * a Remise.
     */
    public ArrayList<VenteCodeRemiseComposant> getVenteCodeRemiseComposants() {
        ArrayList<VenteCodeRemiseComposant> codesRemise = new ArrayList<>();
        for (VenteCodeRemise code : allCodes) {
            VenteCodeRemiseComposant composant = VenteCodeRemiseComposant.getComposant(activity, code);
            codesRemise.add(updateComposantIfSelected(composant));
        }
        for (Remise remise : remises) {
            RemiseComposant composant = (RemiseComposant) VenteCodeRemiseComposant.getComposant(activity, remise);
            composant.setRemise(remise);
            codesRemise.add(updateComposantIfSelected(composant));
        }
        return codesRemise;

    }

    /**
     * Scans the selection in order and returns the first entry for which isSameAs matches, or the
     * new component itself when none does. For example, a code row whose code is already applied
     * to the document is replaced by the selected component, which carries the applied value.
     */
    public VenteCodeRemiseComposant updateComposantIfSelected(VenteCodeRemiseComposant composant) {
        VenteCodeRemiseComposant toCompare = composant;
        for (VenteCodeRemiseComposant select : lstSelectedRemiseComposant) {
            if (toCompare.isSameAs(select)) {
                return select;
            }
        }
        return toCompare;
    }


    /**
     * Reloads the selection and rebinds through a new adapter, which also clears any active
     * filter. It does not rebuild the rows, the available codes, the unlocked rows or the pending
     * removals. Rows made earlier hold the old instances while the selection holds new ones from
     * getCurrentRemiseComposants, so whether a row shows as selected depends on how the component
     * type defines equals.
     */
    public void refresh() {
        lstSelectedRemiseComposant = getCurrentRemiseComposants();
        codeRemiseAdapter = new CodeRemiseAdapter();
        remiseListView.setAdapter(codeRemiseAdapter);
        remiseListView.setLayoutManager(new LinearLayoutManager(activity));
    }


    /**
     * Keeps the two lists complementary for one component. Deselecting code X removes it from the
     * selection and queues it for removal; selecting it again puts it back and dequeues it. The
     * row click only calls this with true when X is absent from the selection, so X is not added
     * twice.
     */
    private void onVenteCodeSelected(VenteCodeRemiseComposant composant, boolean isSelected) {
        if (!isSelected) {
            lstSelectedRemiseComposant.remove(composant);
            codeRemisesToRemove.add(composant);
        } else {
            lstSelectedRemiseComposant.add(composant);
            codeRemisesToRemove.remove(composant);
        }
    }

    /**
     * Applies the whole panel state. Each selected component is checked and applied, and any
     * failure sets anomalie. Every pending removal then runs, whether or not something failed.
     * Finally, the user sees an error toast, or onDone runs.
     */
    private void addRemise() {
        boolean anomalie = false;
        // With a null selection, every discount this subclass manages is removed instead of
        // applying entries.
        if (lstSelectedRemiseComposant == null) {
            removeAllRemises();
        } else {
            for (VenteCodeRemiseComposant composant : lstSelectedRemiseComposant) {
                // Short-circuits, so a component whose checkValue fails is never passed to
                // applyRemise. Later components are still applied.
                if (!composant.checkValue() || !applyRemise(composant)) {
                    anomalie = true;
                }
            }
            if(!anomalie){
                // The keyboard stays open when an entry failed, so the user can correct the value.
                KeyboardUtils.hideKeyboard(activity);
            }
        }
        // Removals run after the applies, so a component applied in this pass is removed
        // afterwards if it is also still queued for removal.
        for (VenteCodeRemiseComposant composant : codeRemisesToRemove) {
            removeRemise(composant);
        }
        if (anomalie) {
            Toast.makeText(activity, CommonsCore.getResourceString(activity, R.string.selection_incorrecte), Toast.LENGTH_LONG).show();
        } else {
            onDone.run();
        }
    }

    /**
     * Binds either the full row list or the filtered list, depending on isFilter, and implements
     * the search filter.
     */
    private class CodeRemiseAdapter extends RecyclerView.Adapter<ViewHolder> implements Filterable {

        /**
         * With fewer than this many rows, the search view is hidden; for example, 3 codes and 2
         * discounts give 5, so it is hidden, while 6 keeps it. No code here makes it visible
         * again.
         */
        private static final int MIN_REMISES_FOR_SEARCH = 6 ;
        /**
         * Written only in publishResults, on the UI thread; a new adapter starts unfiltered.
         */
        private boolean isFilter = false;
        /**
         * The permissions requested from a supervisor when a locked row is clicked.
         */
        private final ArrayList<LMBPermission> permissions = new ArrayList<>();


        /**
         * Looks the two permissions up by name once per adapter.
         */
        CodeRemiseAdapter() {
            permissions.add(LMBPermission.getPermissionByName("perm_intervenir_superviseur"));
            permissions.add(LMBPermission.getPermissionByName("perm_remiser_ligne"));


            if(allCodes.size() + remises.size() < MIN_REMISES_FOR_SEARCH){
                searchView.setVisibility(View.GONE);
            }

        }

        /**
         * Returns the full row list even while a filter is active; the apply button relies on this
         * to copy values from every row.
         */
        List<VenteCodeRemiseComposant> getCodeRemiseComposants() {
            return codeRemiseComposants;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Tablet and phone use different row layouts, both holding the ids ViewHolder expects.
            int resId = CommonsCore.isTabMode() ? R.layout.add_remise_layout_line : R.layout.p_add_remise_layout_line ;
            View v = activity.getLayoutInflater().inflate(resId, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Each bind creates a new input widget, puts it in the row's container in place of the
         * previous one, and hands it to the component, so the apply button reads the widget now on
         * screen. The toggle is changed without animation, and only when it disagrees with the
         * selection, so recycled rows do not animate.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final VenteCodeRemiseComposant remiseComposant = getItem(position);
            final InputDeviseLockable inputDeviseLockable = bindInputDevise(remiseComposant);
            remiseComposant.setInputDevise(inputDeviseLockable);
            remiseComposant.setSpecificDetails();
            holder.container.removeAllViews();
            holder.container.addView(inputDeviseLockable);

            boolean isSelected = lstSelectedRemiseComposant.contains(remiseComposant);
            if (holder.toggleButton.isToggle() != isSelected) {
                holder.toggleButton.setToggleWithoutAnimation(isSelected);
            }
            String codeRemise = remiseComposant.getCodeRemise();
            // Shows "CODE - label" when the component has a non-empty code, or the label alone
            // otherwise.
            if (codeRemise != null && !codeRemise.equals("")) {
                holder.libTv.setText(String.valueOf(remiseComposant.getCodeRemise() + " - " + remiseComposant.getLib()));
            } else {
                holder.libTv.setText(remiseComposant.getLib());
            }
            holder.infoTv.setText(remiseComposant.getInfos());
            manageViewClickListener(remiseComposant, inputDeviseLockable, holder);
        }


        /**
         * List-type codes get a spinner filled with the code's values; every other component gets
         * a number field. The current value is shown as the hint, input passes through a
         * decimal-digits filter built with 10, and three listeners tie editing back to the
         * component.
         */
        private InputDeviseLockable bindInputDevise(final VenteCodeRemiseComposant remiseComposant) {
            final InputDeviseLockable inputDevise;

            if (remiseComposant instanceof VenteCodeRemiseListe) {
                inputDevise = new InputDeviseLockable.SpinnerInputDeviseLockable(activity, null);
                ((InputDeviseLockable.SpinnerInputDeviseLockable) inputDevise).init(remiseComposant.getVenteCodeRemise().getValues());
            } else {
                inputDevise = new InputDeviseLockable.NumberInputDeviseLockable(activity, null);
            }
            inputDevise.setHint(String.valueOf(remiseComposant.getValue()));
            inputDevise.setDevise(remiseComposant.getDevise());


            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputDeviseLockable.DecimalDigitsInputFilter(10);
            inputDevise.setFilters(filterArray);
            // IME "done", or an Enter key from either keyboard part, validates and applies at once
            // through venteCodeEditionListener. event is null for plain IME actions, so it is
            // checked before reading the key code.
            inputDevise.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
                    venteCodeEditionListener.onValidated(remiseComposant, inputDevise.getValue(), true);
                    return true;
                }
                return false;
            });
            // Losing focus stores the typed value in the component without applying it; the apply
            // button or a later validation applies it.
            inputDevise.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    Log_User.logSaisie(Log_User.Element.REMISES_SAISIE_VALEUR_CODE_REMISE, inputDevise.getValue());
                    remiseComposant.setValue(inputDevise.getValue());
                } else {
                    Log_User.logClick(Log_User.Element.REMISES_SAISIE_VALEUR_CODE_REMISE, remiseComposant.getCodeRemise() + ' ' + remiseComposant.getLib());
                }
            });

            // The first selection callback on a new input only clears its first-time flag; later
            // ones validate and apply the chosen value. Because each bind creates a new input,
            // each bind swallows one callback.
            inputDevise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!inputDevise.isFirstTimeItemSelected()) {
                        venteCodeEditionListener.onValidated(remiseComposant, inputDevise.getValue(), true);
                    }else{
                        inputDevise.setFirstTimeItemSelected(false);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            return inputDevise;
        }

        /**
         * Picks one of three states for a row. A code tied to a marketing animation is locked in
         * red and shows a popup. A code the current seller cannot use, and that was not unlocked,
         * is locked behind a supervisor prompt. Anything else gets the normal toggle listener.
         */
        private void manageViewClickListener(final VenteCodeRemiseComposant remiseComposant, final InputDeviseLockable inputDevise, final ViewHolder holder) {
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the toggle state the click is about to set, hence the negation.
                    Log_User.logClick(Log_User.Element.REMISES_CLICK_CODE_REMISE, remiseComposant.getLib(), !holder.toggleButton.isToggle(), inputDevise.getValue());
                    // The new state is worked out from the selection, not from the toggle widget,
                    // so the two cannot drift apart.
                    boolean isSelected = !lstSelectedRemiseComposant.contains(remiseComposant);
                    holder.toggleButton.setToggle(isSelected);
                    onVenteCodeSelected(remiseComposant, isSelected);
                }
            };
            // Only code rows can be animation-locked, since the map is keyed by the code's key
            // value; the map holds entries only in the line layout, whose constructor fills it.
            if (remiseComposant.getVenteCodeRemise() != null && codeAndAm.containsKey(remiseComposant.getVenteCodeRemise().getKeyValue())) {
                lock(holder.itemView, holder.toggleButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the label of the marketing animation mapped to this code, to name
                        // it in the popup.
                        String lib = QueryExecutor.rawSelectValue("SELECT lib FROM animations_marketing WHERE id_am = " + String.valueOf(codeAndAm.get(remiseComposant.getVenteCodeRemise().getKeyValue())));
                        IPopup pop = IPopup.create(activity.getString(R.string.remise_bloque_par_am, lib), activity.getString(R.string.remise_indispo));
                        pop.show(activity);
                    }
                });
                inputDevise.setLockColorId(ContextCompat.getColor(activity, R.color.red));
                inputDevise.lock();
            } else if (!availableCodes.contains(remiseComposant.getVenteCodeRemise()) && !unlockedCodeRemiseComposants.contains(remiseComposant)) {
                lock(holder.itemView, holder.toggleButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) v.getContext();
                        String superviseurMessage = v.getResources().getString(R.string.autorisation_utilisation_code_remise);
                        String title = remiseComposant.getCodeRemise() + " - " + remiseComposant.getLib();

                        // Asks for a supervisor login with the two permissions, showing the code
                        // and this panel's doc line. A null supervisor means nothing happens.
                        // Otherwise the supervisor's own available codes decide: if they include
                        // this code, the row is unlocked and remembered; if not, a toast is
                        // requested.
                        PermissionsManager.getInstance().askSuperviseurPermissionsWithDetails(
                                activity, permissions, superviseurMessage, title, getDocLine(), new PermissionsManager.OnSuperviseurLogged() {
                                    @Override
                                    public void onSuperviseurLogged(LMBVendeur superviseur) {
                                        if (superviseur == null) {
                                            return;
                                        }
                                        List<VenteCodeRemise> filteredCodeRemises = selectAvailablesCodesFor(superviseur);
                                        if (filteredCodeRemises.contains(remiseComposant.getVenteCodeRemise())) {
                                            unlock(holder, listener);
                                            // The argument is false for VenteCodeRemiseFixe
                                            // components and true for the rest.
                                            inputDevise.unlock(!(remiseComposant instanceof VenteCodeRemiseFixe));
                                            unlockedCodeRemiseComposants.add(remiseComposant);
                                        } else {
                                            RCToast.makeText(v.getContext(), v.getContext().getString(R.string.superviseur_unauthorized_given_remise), Toast.LENGTH_LONG);
                                        }

                                    }
                                });
                    }
                });
                inputDevise.lock();
            } else {
                // Clears any lock listener a recycled holder may still carry, re-enables the
                // toggle, and sends clicks on the toggle and both texts to the selection listener.
                holder.itemView.setOnClickListener(null);
                holder.toggleButton.setEnabled(true);
                holder.toggleButton.getToggle().setOnClick(listener);
                holder.libTv.setOnClickListener(listener);
                holder.infoTv.setOnClickListener(listener);
            }
        }

        @Override
        public int getItemCount() {
            // Counts whichever list getItem reads, so the position bounds match.
            if(isFilter){
                return filteredCodeRemiseComposants.size();
            }
            return codeRemiseComposants.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Must agree with getItemCount on which list is used.
         */
        public VenteCodeRemiseComposant getItem(int position) {
            if(isFilter){
                return filteredCodeRemiseComposants.get(position);
            }
            return codeRemiseComposants.get(position);
        }


        /**
         * Reverses lock: the container loses its click handler, and the toggle and texts route to
         * the selection listener.
         */
        public void unlock(ViewHolder holder, View.OnClickListener listener){
            holder.itemView.setOnClickListener(null);
            holder.libTv.setOnClickListener(listener);
            holder.infoTv.setOnClickListener(listener);
            holder.toggleButton.getToggle().setOnClick(listener);
            holder.toggleButton.getToggle().setOnClickListener(null);
            holder.toggleButton.setEnabled(true);
        }

        /**
         * Routes clicks on the whole row and on the toggle to the lock handler, clears the
         * toggle's plain click listener, and disables the toggle, so the row cannot be selected
         * from this state.
         */
        public void lock(View container, ToggleButonRC toggleButton, View.OnClickListener listener){
            container.setOnClickListener(listener);
            toggleButton.getToggle().setOnClick(listener);
            toggleButton.getToggle().setOnClickListener(null);
            toggleButton.setEnabled(false);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Matches the lowercased query as a substring of each row's code or label, using the
         * default locale. For example, "pro" keeps a row whose code is "PROMO10" or whose label
         * contains "Pro". An empty query returns the full list object itself.
         */
        private final Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased with the same locale, so matching ignores case.
                constraint = constraint.toString().toLowerCase(Locale.getDefault());
                FilterResults results = new FilterResults();

                if (constraint.length() > 0) {
                    List<VenteCodeRemiseComposant> filtered = new ArrayList<>();
                    // Always searches the full list, not the previous result, so deleting
                    // characters widens the match again.
                    for (VenteCodeRemiseComposant composant : codeRemiseComposants) {
                        if(composant.getCodeRemise().toLowerCase(Locale.getDefault()).contains(constraint)||
                           composant.getLib().toLowerCase(Locale.getDefault()).contains(constraint)){
                            filtered.add(composant);
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                } else {
                    results.count = codeRemiseComposants.size();
                    results.values = codeRemiseComposants;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // notifyDataSetChanged rebinds every visible row, which creates new input widgets
                // for them.
                if (results.values != null) {
                    // isFilter is set on the UI thread together with the published results.
                    isFilter = charSequence != null && charSequence.length() > 0;
                    filteredCodeRemiseComposants = (List<VenteCodeRemiseComposant>) results.values;
                    CodeRemiseAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }


    /**
     * Holds the row's views; container receives the input widget created at each bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView libTv;
        private TextView infoTv;
        private ToggleButonRC toggleButton;
        private ViewGroup container;

        public ViewHolder(View v) {
            super(v);
            libTv = v.findViewById(R.id.remise_line_lib);
            infoTv = v.findViewById(R.id.remise_line_text_info);
            toggleButton = v.findViewById(R.id.toggle_selector);
            container = v.findViewById(R.id.input_devise_lockable);
        }
    }



    /**
     * Validation from the keyboard or spinner. It marks the component selected and, when assigned,
     * applies the whole selection at once. A component already in the selection is not added
     * again.
     */
    VenteCodeRemiseComposant.VenteCodeEditionListener venteCodeEditionListener = new VenteCodeRemiseComposant.VenteCodeEditionListener() {

        // Also takes the component off the pending removals, so a row deselected and then
        // validated from its input is applied rather than removed. Since addRemise runs the whole
        // panel, validating one row also applies every other selected row and runs every queued
        // removal.
        @Override
        public void onValidated(VenteCodeRemiseComposant remiseComposant, String value, boolean assigned) {
            remiseComposant.setValue(value);
            if (!lstSelectedRemiseComposant.contains(remiseComposant)) {
                lstSelectedRemiseComposant.add(remiseComposant);
            }
            codeRemisesToRemove.remove(remiseComposant);

            if (assigned) {
                addRemise();
            }
        }
    };

    /**
     * Must return a mutable list, since the selection is added to and removed from in place.
     */
    protected abstract List<VenteCodeRemiseComposant> getCurrentRemiseComposants();

    /**
     * Called by addRemise only when the selection is null.
     */
    protected abstract void removeAllRemises();

    /**
     * Called once per queued component each time addRemise runs.
     */
    protected abstract void removeRemise(VenteCodeRemiseComposant composant);

    /**
     * Returning false flags the entry as failed, which shows the error toast and withholds onDone.
     */
    protected abstract boolean applyRemise(VenteCodeRemiseComposant composant);

    /**
     * Called with the current seller for availability and with a supervisor after a successful
     * login.
     */
    protected abstract List<VenteCodeRemise> selectAvailablesCodesFor(LMBVendeur vendeur);

    /**
     * Every code returned becomes a row, available or not.
     */
    protected abstract List<VenteCodeRemise> selectAllCodes();

    /**
     * Receives the current seller's available codes; its result becomes the extra Remise rows.
     */
    protected abstract List<Remise> getRemises(List<VenteCodeRemise> ignoredCodes);

    /**
     * The line shown in the supervisor prompt; null here, and only the single-line panel overrides
     * it.
     */
    public LMBDocLineStandard getDocLine(){
        return  null;
    }

    /**
     * Document-wide codes; it adds no Remise rows and never locks codes for marketing animations.
     */
    public static class AddRemiseGlobaleLayout extends AddRemiseLayout {

        public AddRemiseGlobaleLayout(Activity activity, LMBVendeur vendeur, Runnable onDone) {
            super(activity, vendeur, onDone);
        }

        @Override
        protected List<VenteCodeRemiseComposant> getCurrentRemiseComposants() {
            List<VenteCodeRemiseComposant> lstSelectedRemiseComposant = new ArrayList<>();
            List<Remise> currentDocRemises = (DocHolder.getInstance().isNull() ? new ArrayList<Remise>() : DocHolder.getInstance().getCurrentDoc().getRemises(Remise.Origine.CODE_REMISE));
            for (Remise remise : currentDocRemises) {
                if (remise instanceof RemiseManuelle) {
                    VenteCodeRemise venteCodeRemise = ((RemiseManuelle) remise).getVenteCodeRemise();
                    if(venteCodeRemise != null) {
                        VenteCodeRemiseComposant composant = VenteCodeRemiseComposant.getComposant(activity, venteCodeRemise);
                        composant.setValue(GetterUtil.getString(remise.getValue()));
                        lstSelectedRemiseComposant.add(composant);
                    }
                }
            }
            return lstSelectedRemiseComposant;
        }

        @Override
        protected List<VenteCodeRemise> selectAvailablesCodesFor(LMBVendeur vendeur) {
            return vendeur.getRemisesGlobalesAvailable();
        }


        @Override
        protected List<VenteCodeRemise> selectAllCodes() {
            // The line panels pass false here; this one passes true.
            return VenteCodeRemise.getAll(true);
        }

        @Override
        protected List<Remise> getRemises(List<VenteCodeRemise> ignoredCodes) {
            // An empty list, so this panel's rows are codes only.
            return new ArrayList<>();
        }

        @Override
        protected void removeAllRemises() {
            if (!DocHolder.getInstance().isNull() && DocHolder.getInstance().getCurrentDoc() != null) {
                DocHolder.getInstance().getCurrentDoc().removeRemise(Remise.Origine.CODE_REMISE);
                DocHolder.getInstance().getCurrentDoc().updatePrices();
            }
        }

        @Override
        protected void removeRemise(VenteCodeRemiseComposant composant) {
            if (!DocHolder.getInstance().isNull()) {
                BigDecimal value = null;
                try{
                    value = new BigDecimal(composant.getValue());
                }catch (NumberFormatException nfe){
                    //Valeur non numérique : la remise est retirée sans valeur.
                }

                if(DocHolder.getInstance().getCurrentDoc() != null) {
                    DocHolder.getInstance().getCurrentDoc().removeRemise(new RemiseManuelle(composant.getVenteCodeRemise(), value));
                    DocHolder.getInstance().getCurrentDoc().updatePrices();
                }
            }
        }

        @Override
        protected boolean applyRemise(VenteCodeRemiseComposant composant) {
            LMDocument doc = DocHolder.getInstance().getNonNullCurrentDoc();
            doc.addRemiseGlobale(composant.getVenteCodeRemise(), GetterUtil.getFloat(composant.getValue()));
            doc.doSaveOrUpdate();
            return true;
        }
    }

    /**
     * Discounts for one document line; codes tied to a marketing animation on that line are
     * locked.
     */
    public static class AddRemiseLineLayout extends AddRemiseLayout {

        private final LMBDocLineStandard docLine;

        /**
         * Requires a non-null docLine. Before anything is bound, it replaces the empty animation
         * map with the codes locked for this line in the held document.
         */
        public AddRemiseLineLayout(Activity activity, LMBVendeur vendeur, Runnable onDone, LMBDocLineStandard docLine) {
            super(activity, vendeur, onDone);
            this.docLine = docLine;
            codeAndAm = VenteCodeRemise.getCodesLockByAm(DocHolder.getInstance().getCurrentDoc(), docLine.getKeyValue());
        }

        @Override
        public LMBDocLineStandard getDocLine() {
            return docLine;
        }

        @Override
        protected List<VenteCodeRemiseComposant> getCurrentRemiseComposants() {
            List<VenteCodeRemiseComposant> lstSelectedRemiseComposant = new ArrayList<>();
            List<Remise> remises = docLine.getRemises(RemiseInstanceType.unitaire, Remise.Origine.CODE_REMISE);
            remises.addAll(docLine.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_COTATION));
            remises.addAll(docLine.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_AM));
            remises.addAll(docLine.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_TARIF));
            remises.addAll(docLine.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_PROMO));
            remises.addAll(docLine.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_FIDELITE));

            for (Remise remise : remises) {
                if (remise instanceof RemiseManuelle) {
                    VenteCodeRemise venteCodeRemise = ((RemiseManuelle) remise).getVenteCodeRemise();
                    if(venteCodeRemise != null){
                        VenteCodeRemiseComposant composant = VenteCodeRemiseComposant.getComposant(activity, venteCodeRemise);
                        composant.setValue(GetterUtil.getString(remise.getValue()));
                        lstSelectedRemiseComposant.add(composant);
                    }
                } else {
                    RemiseComposant composant = (RemiseComposant) VenteCodeRemiseComposant.getComposant(activity, remise);
                    composant.setRemise(remise);
                    composant.setValue(GetterUtil.getString(remise.getValue()));
                    lstSelectedRemiseComposant.add(composant);
                }
            }
            return lstSelectedRemiseComposant;
        }

        @Override
        protected List<VenteCodeRemise> selectAllCodes() {
            return VenteCodeRemise.getAll(false);
        }

        @Override
        protected List<VenteCodeRemise> selectAvailablesCodesFor(LMBVendeur vendeur) {
            // Availability depends on the line as well as the seller.
            return vendeur.getRemiseAvailable(docLine);
        }

        @Override
        protected List<Remise> getRemises(List<VenteCodeRemise> ignoredCodes) {
            List<Remise> docLineTarif = docLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne);
            Iterator<Remise> remiseIterator = docLineTarif.iterator();
            while (remiseIterator.hasNext()) {
                Remise remise = remiseIterator.next();
                for (VenteCodeRemise codeRemise : ignoredCodes) {
                    if (remise.getCodeRemise().equals(codeRemise.getCodeRemise())) {
                        // Removing through the iterator avoids a ConcurrentModificationException;
                        // break stops at the first match.
                        remiseIterator.remove();
                        break;
                    }
                }
            }
            return docLineTarif;
        }

        @Override
        protected void removeAllRemises() {
            if (!DocHolder.getInstance().isNull()) {
                docLine.removeRemise(RemiseInstanceType.unitaire, Remise.Origine.CODE_REMISE);
                DocHolder.getInstance().getCurrentDoc().updatePrices();
            }
        }

        @Override
        protected void removeRemise(VenteCodeRemiseComposant composant) {
            if (!DocHolder.getInstance().isNull() && (composant instanceof RemiseComposant)) {
                docLine.removeRemise(RemiseInstanceType.unitaire, ((RemiseComposant) composant).getRemise());
                DocHolder.getInstance().getCurrentDoc().updatePrices();
            } else if (!DocHolder.getInstance().isNull()) {
                // A non-numeric value leaves value null, as in the global layout.
                BigDecimal value = null;
                try{
                    value = new BigDecimal(composant.getValue());
                }catch (NumberFormatException nfe){
                    //Valeur non numérique : la remise est retirée sans valeur.
                }
                docLine.removeRemise(RemiseInstanceType.unitaire, new RemiseManuelle(composant.getVenteCodeRemise(), value));
                DocHolder.getInstance().getCurrentDoc().updatePrices();
            }
        }

        @Override
        protected boolean applyRemise(VenteCodeRemiseComposant composant) {
            BigDecimal value = GetterUtil.getBigDecimal(composant.getValue());
            RemiseInstanceType type;
            switch (RoverCashVariableInstance.CODE_REMISE_TYPE_DEFAUT.get()) {
                case ligne:
                    type = RemiseInstanceType.ligne;
                    break;
                case unitaires:
                default:
                    type = RemiseInstanceType.unitaire;
                    break;
            }

            if (!DocHolder.getInstance().isNull() && !(composant instanceof RemiseComposant)) {
                VenteCodeRemise venteCodeRemise = composant.getVenteCodeRemise();
                DocHolder.getInstance().getCurrentDoc().updatePromOf(docLine, type, new RemiseManuelle(venteCodeRemise, value));
                DocHolder.getInstance().doSaveOrUpdate();
            } else if (!DocHolder.getInstance().isNull()) {
                DocHolder.getInstance().getCurrentDoc().updatePromOf(docLine, type, ((RemiseComposant) composant).getRemise());
                DocHolder.getInstance().doSaveOrUpdate();
            }
            return true;
        }
    }

    /**
     * Applies the same discount to several lines at once; current discounts and removals are
     * handled only when exactly one line is given.
     */
    public static class AddRemiseOnLines extends AddRemiseLayout {


        private List<Long> lineIds;

        /**
         * Uses the seller currently held as the panel's seller.
         */
        public AddRemiseOnLines(Activity activity, List<Long> lineIds, Runnable onDone){
            this(activity, lineIds, VendeurHolder.getCurrentVendeur() ,onDone);
        }

        public AddRemiseOnLines(Activity activity, List<Long> lineIds, LMBVendeur vendeur, Runnable onDone) {
            super(activity, vendeur, onDone);
            this.lineIds = lineIds;
        }

        @Override
        protected List<VenteCodeRemiseComposant> getCurrentRemiseComposants() {
            // With several lines no discount is preselected, so the panel opens with nothing
            // toggled; with one line it mirrors the single-line panel.
            if(lineIds.size() == 1){
                LMBDocLineStandard line = DocHolder.getInstance().getCurrentDoc().getDocLineByID(lineIds.get(0));
                List<VenteCodeRemiseComposant> lstSelectedRemiseComposant = new ArrayList<>();

                List<Remise> remises = line.getRemises(RemiseInstanceType.unitaire, Remise.Origine.CODE_REMISE);
                remises.addAll(line.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_COTATION));
                remises.addAll(line.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_AM));
                remises.addAll(line.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_TARIF));
                remises.addAll(line.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_PROMO));
                remises.addAll(line.getRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_FIDELITE));

                for (Remise remise : remises) {
                    if (remise instanceof RemiseManuelle) {
                        VenteCodeRemise venteCodeRemise = ((RemiseManuelle) remise).getVenteCodeRemise();
                        if(venteCodeRemise != null){
                            VenteCodeRemiseComposant composant = VenteCodeRemiseComposant.getComposant(activity, venteCodeRemise);
                            composant.setValue(GetterUtil.getString(remise.getValue()));
                            lstSelectedRemiseComposant.add(composant);
                        }
                    } else {
                        RemiseComposant composant = (RemiseComposant) VenteCodeRemiseComposant.getComposant(activity, remise);
                        composant.setRemise(remise);
                        composant.setValue(GetterUtil.getString(remise.getValue()));
                        lstSelectedRemiseComposant.add(composant);
                    }
                }
                return lstSelectedRemiseComposant;
            }
            return new ArrayList<>();
        }

        @Override
        protected List<VenteCodeRemise> selectAvailablesCodesFor(LMBVendeur vendeur) {
            // Availability is decided for the whole set of line ids.
            return vendeur.getRemiseAvailable(lineIds);
        }

        @Override
        protected List<VenteCodeRemise> selectAllCodes() {
            return VenteCodeRemise.getAll(false);
        }

        @Override
        protected List<Remise> getRemises(List<VenteCodeRemise> ignoredCodes) {
            // An empty list, so this panel shows code rows only.
            return new ArrayList<>();
        }

        @Override
        protected void removeAllRemises() {

        }

        @Override
        protected void removeRemise(VenteCodeRemiseComposant composant) {
            // With more than one line, deselecting a row changes no line.
            if(lineIds.size() == 1){
                LMBDocLineStandard line = DocHolder.getInstance().getCurrentDoc().getDocLineByID(lineIds.get(0));
                if (!DocHolder.getInstance().isNull() && (composant instanceof RemiseComposant)) {
                    line.removeRemise(RemiseInstanceType.unitaire, ((RemiseComposant) composant).getRemise());
                    DocHolder.getInstance().getCurrentDoc().updatePrices();
                } else if (!DocHolder.getInstance().isNull()) {
                    // A non-numeric value leaves value null, as in the global layout.
                    BigDecimal value = null;
                    try{
                        value = new BigDecimal(composant.getValue());
                    }catch (NumberFormatException nfe){
                        //Valeur non numérique : la remise est retirée sans valeur.
                    }
                    line.removeRemise(RemiseInstanceType.unitaire, new RemiseManuelle(composant.getVenteCodeRemise(), value));
                    DocHolder.getInstance().getCurrentDoc().updatePrices();
                }
            }
        }

        @Override
        protected boolean applyRemise(VenteCodeRemiseComposant composant) {
            for (long documentLineId : lineIds) {
                LMBDocLineStandard docLineById = DocHolder.getInstance().getCurrentDoc().getDocLineByID(documentLineId);

                // Parsed inside the loop, so each line gets its own BigDecimal from the same
                // string.
                BigDecimal value = GetterUtil.getBigDecimal(composant.getValue());

                if (!DocHolder.getInstance().isNull() && !(composant instanceof RemiseComposant)) {
                    VenteCodeRemise venteCodeRemise = composant.getVenteCodeRemise();
                    DocHolder.getInstance().getCurrentDoc().updatePromOf(docLineById, new RemiseManuelle(venteCodeRemise, value));
                } else if (!DocHolder.getInstance().isNull()) {
                    DocHolder.getInstance().getCurrentDoc().updatePromOf(docLineById, ((RemiseComposant) composant).getRemise());
                }
            }
            DocHolder.getInstance().doSaveOrUpdate();
            return true;
        }
    }


}
