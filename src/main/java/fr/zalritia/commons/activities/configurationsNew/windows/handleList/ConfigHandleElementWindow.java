/*
 * Builds a configuration window that shows the elements of one type in a RecyclerView. It can add
 * an add button and a per-row edit control, and it forwards drag and swipe events to a handler
 * that can be replaced. Subclasses supply the data through selectAll and the add and edit
 * listeners. They may also replace the row layout, the holder type, the per-row setup and the
 * utilisations area. getView inflates the layout, loads the elements, wires the adapter and touch
 * helper, then calls refreshList. The inner adapter reads the shared elements field on every count
 * and bind, so that field must be reassigned before the adapter is notified.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.ElementListHolder;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.SimpleItemTouchHelperCallback;

import java.util.List;

public abstract class ConfigHandleElementWindow<ELEMENT,HOLDER extends ElementListHolder> extends ConfigurationWindow {

    /**
     * Replaced on each selectAll call in getView and refreshList. The adapter indexes it directly,
     * so it has no value until getView runs.
     */
    protected List<ELEMENT> elements;
    protected RecyclerView elementListView;
    private ElementRecyclerAdapter elementAdapter;
    private String title;
    private String buttonTxt;
    /**
     * Wraps the list. It is hidden while there are no elements, and hideContourAndDividers removes
     * its background.
     */
    private View container;
    /**
     * Receives the move, drag, drop and dismiss events the adapter forwards. It starts as a
     * handler that ignores them and returns false, until setOnItemTouchHelper replaces it.
     */
    private ItemTouchHelperAdapter touchHelper = new DummyItemTouchHelper();

    /**
     * Assigned in getView before manageUtilisations runs, so overrides of that hook can fill it.
     */
    protected LinearLayout layoutUtilisations;
    protected TextView txtComplementaire;


    /**
     * Resolves both string resource ids with the activity's resources and delegates to the String
     * constructor, which also passes the title to the parent window.
     */
    public ConfigHandleElementWindow(Activity activity, ConfigurationWindowManager windowManager, int profondeur, int pTitle, int pButtonTxt) {
        this(activity, windowManager, profondeur, activity.getResources().getString(pTitle), activity.getResources().getString(pButtonTxt));
    }

    private ConfigHandleElementWindow(Activity activity, ConfigurationWindowManager windowManager, int profondeur, String pTitle, String pButtonTxt) {
        super(activity, pTitle, windowManager, profondeur);
        title = pTitle;
        buttonTxt = pButtonTxt;
    }

    /**
     * Only reaches the add button if called before getView, because the button is built there with
     * the text read at that moment.
     */
    protected void setButtonTxt(String pStr){
        buttonTxt = pStr;
    }

    /**
     * When true, getView adds a button labelled buttonTxt that runs the listener from
     * getOnClickAddListener.
     */
    protected abstract boolean isAddElement();
    protected abstract View.OnClickListener getOnClickAddListener();
    /**
     * Asked for on every bind of a row; returning null hides that row's edit view.
     */
    protected abstract View.OnClickListener getOnClickEditListener(ELEMENT element);

    @Override
    public View getView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.config_handle_element_window, null, false);

        layoutUtilisations = view.findViewById(R.id.layout_utilisation);
        container = view.findViewById(R.id.linear_container);
        txtComplementaire = view.findViewById(R.id.txt_info_complementaire);

        if(isAddElement()) {
            addButton(new WindowManagerButton(buttonTxt, getOnClickAddListener()));
        }


        // Loaded before manageUtilisations and the adapter setup, because the adapter's item count
        // reads this list.
        elements = selectAll();

        manageUtilisations();

        elementListView = view.findViewById(R.id.element_liste);
        elementAdapter = new ElementRecyclerAdapter();
        elementListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        elementListView.setAdapter(elementAdapter);
        RecyclerView.ItemAnimator animator = elementListView.getItemAnimator();
        // With change animations off, rows updated in place are rebound without a cross-fade; the
        // change duration is also set to zero below.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        animator.setAddDuration(200);
        animator.setRemoveDuration(200);
        animator.setChangeDuration(0);

        // The callback is given the adapter, which forwards events to the touchHelper field; the
        // local ItemTouchHelper here is a separate object from that field.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(elementAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(elementListView);

        // refreshList below reloads the list and sets this visibility again from the reloaded
        // data.
        if (elements.size() == 0) {
            container.setVisibility(View.GONE);
        }

        refreshList();

        return view;
    }

    protected abstract List<ELEMENT> selectAll();

    /**
     * Rebinds the rows without calling selectAll, for when only display settings changed and the
     * data did not.
     */
    protected void refreshListElements() {
        elementAdapter.notifyDataSetChanged();
    }

    /**
     * Requires getView to have run. It reloads before notifying so the adapter counts and binds
     * the new list: with 0 elements the container becomes GONE, and with 3 it becomes VISIBLE.
     */
    protected void refreshList() {
        elements = selectAll();
        elementListView.getAdapter().notifyDataSetChanged();
        container.setVisibility(elements.size() > 0 ? View.VISIBLE : View.GONE);
    }

    void hideContourAndDividers() {
        container.setBackground(null);
    }

    protected int getResLayoutLineId() {
        return R.layout.config_handle_element_line;
    }

    /**
     * Called last in each bind, after the label, edit view and test ids are set, so overrides can
     * change any of them.
     */
    protected void manageLine(int position, HOLDER holder, ELEMENT element) {
    }

    /**
     * By default it only shows the area; subclasses may fill layoutUtilisations.
     */
    protected void manageUtilisations() {
        layoutUtilisations.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a plain ElementListHolder cast to HOLDER. A subclass whose HOLDER is a subtype must
     * override this: the unchecked cast passes here, and a ClassCastException appears later,
     * wherever the subtype is used.
     */
    @SuppressWarnings("unchecked")
    protected HOLDER instanciateHolder(View view) {
        return (HOLDER) new ElementListHolder(view);
    }

    /**
     * Reads the outer elements list for count and binding. Touch calls read the touchHelper field
     * on each event, so a handler set later takes effect at once.
     */
    private class ElementRecyclerAdapter extends RecyclerView.Adapter<HOLDER>
            implements ItemTouchHelperAdapter {

        @Override
        public HOLDER onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(getResLayoutLineId(), parent, false);
            return instanciateHolder(view);
        }

        @Override
        public void onBindViewHolder(HOLDER holder, final int position) {
            final ELEMENT element = elements.get(position);
            holder.tvLib.setText(element.toString());
            // The edit listener is fetched twice per bind, so getOnClickEditListener should return
            // the same result for the same element.
            if (getOnClickEditListener(elements.get(position)) == null) {
                holder.tvEdt.setVisibility(View.GONE);
            } else {
                holder.tvEdt.setVisibility(View.VISIBLE);
                holder.tvEdt.setOnClickListener(getOnClickEditListener(elements.get(position)));
            }

            // Test ids are set before manageLine, so the row hook runs last.
            setAppiumIds(holder, position);

            manageLine(position, holder, element);
        }

        @Override
        public int getItemCount() {
            return elements.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            return touchHelper.onItemMove(fromPosition, toPosition);
        }

        @Override
        public void onDragStart(int position) {
            touchHelper.onDragStart(position);
        }

        @Override
        public void onItemDropped(int position) {
            touchHelper.onItemDropped(position);
        }

        @Override
        public void onItemDismiss(int position) {
            touchHelper.onItemDismiss(position);
        }

        @Override
        public boolean isAnimated(int pPosition, int pDirection) {
            return touchHelper.isAnimated(pPosition, pDirection);
        }

        /**
         * Tags the label and edit views with Appium ids indexed by row position, so UI tests can
         * find each row.
         */
        private void setAppiumIds(HOLDER holder, int position) {
            Appium.setId(holder.tvLib, Appium.AppiumId.CONFIG_HANDLE_ELEMENT_LIBELLE, position);
            Appium.setId(holder.tvEdt, Appium.AppiumId.CONFIG_HANDLE_ELEMENT_MODIFIER, position);
        }
    }

    protected void setOnItemTouchHelper(ItemTouchHelperAdapter pHelper) {
        touchHelper = pHelper;
    }
}
