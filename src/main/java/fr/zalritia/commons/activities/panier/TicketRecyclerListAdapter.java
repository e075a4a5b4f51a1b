/*
 * Adapts the current document's lines for the basket list with drag and swipe support. refresh
 * reads from the database the keys of the document's lines whose parent key is zero or below,
 * appends the info lines and notifies the list, while getItemCount adds the document's discounts
 * on top. Each row draws through a DocLineHolder, and the inner holder gives it the lines, the
 * selected positions, scrolling and item-change notification. Drag moves shift the positions in
 * selectedLines, swipes remove a line through ExpandMenuHolder, and line actions report to
 * OnDataRefresh with a Panier code.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.doclineHolder.DocLineHolder;
import fr.zalritia.commons.activities.panier.doclineHolder.ExpandMenuHolder;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperViewHolder;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketRecyclerListAdapter extends RecyclerView.Adapter<TicketRecyclerListAdapter.TicketLineHolder> implements ItemTouchHelperAdapter {
    private final Activity activity;
    private LMDocument document;
    private List<LMBDocLine> docLines;
    /**
     * Adapter positions of the selected rows, shared by reference with the caller and the holders;
     * a removal replaces it with a new empty list, so the list the caller passed in keeps its old
     * contents.
     */
    private List<Integer> selectedLines;
    /**
     * Index of the line matching the id passed to refresh, or -1; a later refresh with no match
     * leaves the previous value.
     */
    private int selectedItem = -1;
    private final RecyclerView recyclerView;

    private final OnDataRefresh onDataRefresh;

    /**
     * Points at the adapter built most recently, because each constructor call overwrites it;
     * being weak, it does not keep the adapter alive.
     */
    public static WeakReference<TicketRecyclerListAdapter> WEAK_INSTANCE;

    public TicketRecyclerListAdapter(Activity activity, List<Integer> selectedLines, RecyclerView recyclerView, OnDataRefresh onDataRefresh) {
        this.activity = activity;
        this.selectedLines = selectedLines;
        this.recyclerView = recyclerView;
        this.onDataRefresh = onDataRefresh;
        WEAK_INSTANCE = new WeakReference<>(this);
        this.docLines = new ArrayList<>();
    }

    public void refresh() {
        refresh(-1);
    }

    /**
     * The id is compared with each parent line's key to set selectedItem, and the no-argument
     * refresh passes -1.
     */
    public void refresh(long idArticle) {
        refreshLines(idArticle);
        notifyDataSetChanged();
    }

    private void refreshLines(long idToSelect) {
        docLines = new ArrayList<>();
        document = DocHolder.getInstance().getCurrentDoc();
        // Without a current document, docLines stays empty and document becomes null.
        if (document == null) {
            return;
        }

        // The query keeps this document's lines whose parent key is zero or negative, in the order
        // the database returns them.
        String selectParent = "SELECT " + document.getContentKeyName() +
                " FROM " + document.getContentTableName() +
                " WHERE " + document.getKeyName() + " = " + document.getKeyValue() +
                " AND " + document.getContentParentKeyName() + " <= 0";
        List<HashMap<String, Object>> parents = QueryExecutor.rawSelect(selectParent);
        for (int i = 0; i < parents.size(); i++) {
            HashMap<String, Object> currentParent = parents.get(i);
            long idParent = GetterUtil.getLong(currentParent.get(document.getContentKeyName()));
            LMBDocLine docLineById = (LMBDocLine) document.getDocLineByID(idParent);
            docLines.add(docLineById);
            // The index among parent lines is also the adapter position, because info lines are
            // only appended after them.
            if (idParent == idToSelect)
                selectedItem = i;
        }

        // Info lines always sit at the end of docLines, after every parent line.
        List<LMBDocLine> infoLines = document.getInfoLines();
        docLines.addAll(infoLines);
    }

    @Override
    public int getItemCount() {
        // Re-reads the current document on each call and adds its discounts to docLines, e.g. 3
        // lines, 1 info line and 2 discounts give 6 rows; the discount positions have no entry in
        // docLines.
        if (DocHolder.getInstance().isNull())
            return 0;
        else {
            document = DocHolder.getInstance().getCurrentDoc();
            int remises = document.getRemises().size();
            return docLines.size() + remises;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log_User.logClick(Log_User.Element.PANIER_LINES_DRAG_MOVED, fromPosition, toPosition);

        // Moves are accepted only when the target lies before the trailing info lines and
        // discounts: with 4 entries in docLines, 1 of them an info line, and 2 discounts, there
        // are 6 rows, targets 0 to 2 move and targets from 3 are ignored. It returns true even
        // when the move is refused, and an IndexOutOfBoundsException from the move is dropped.
        int remises = document.getInfoLines().size() + document.getRemises().size();
        try {
            if (toPosition < getItemCount() - remises) {
                notifyMove(fromPosition, toPosition);
            }
        } catch (IndexOutOfBoundsException e) {
            e.getMessage();
        }

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        Log_User.logClick(Log_User.Element.PANIER_LINE_DISMISS, position);

        ExpandMenuHolder.remove(activity, document, docLines, position, new Runnable() {
            @Override
            public void run() {
                onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.REFRESH_PANIER));
                selectedLines = new ArrayList<>();
            }
        });
    }

    /**
     * Keeps selected positions in step with a move of one step. When only the source is selected
     * it takes the target position; when only the target is selected it takes the source, e.g.
     * moving 2 to 3 with 3 selected leaves 2 selected. docLines itself is not reordered here.
     */
    private void notifyMove(int fromPosition, int toPosition) {
        if (selectedLines.contains(fromPosition) && selectedLines.contains(toPosition)) {
            selectedLines.set(selectedLines.indexOf(fromPosition), toPosition);
            selectedLines.set(selectedLines.indexOf(toPosition), toPosition > fromPosition ? toPosition - 1 : toPosition + 1);
        } else if (selectedLines.contains(fromPosition)) {
            selectedLines.set(selectedLines.indexOf(fromPosition), toPosition);
        } else if (selectedLines.contains(toPosition)) {
            selectedLines.set(selectedLines.indexOf(toPosition), fromPosition);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public TicketLineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TicketLineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.object_panier_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TicketLineHolder holder, int position) {
        // Binds with the document field last set by refreshLines or getItemCount.
        holder.onBindViewHolder(position, document);
    }

    @Override
    public boolean isAnimated(int from, int to) {
        return true;
    }

    @Override
    public void onDragStart(int position) {

    }

    /**
     * Row holder that lets its DocLineHolder reach this adapter's lines, selection, scrolling and
     * change notifications through IDocLineAdapter.
     */
    public class TicketLineHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, DocLineHolder.IDocLineAdapter {
        private final DocLineHolder docLineHolder;

        private TicketLineHolder(@NonNull View itemView) {
            super(itemView);
            docLineHolder = new DocLineHolder(activity, itemView, this);
        }

        private void onBindViewHolder(int position, LMDocument document) {
            docLineHolder.update(position, document);
        }

        // Dragging changes nothing on the line itself: the move is handled by onItemMove and
        // onItemDropped, as in the other drag holders.
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }

        @Override
        public List<LMBDocLine> getDocLines() {
            return docLines;
        }

        @Override
        public List<Integer> getSelectedLines() {
            return selectedLines;
        }

        @Override
        public void resetSelectedLines() {
            // Clears the shared list in place, so anyone still holding the same list sees it
            // emptied too.
            selectedLines.clear();
        }

        @Override
        public void scrollToPosition(int position) {
            recyclerView.scrollToPosition(position);
        }

        @Override
        public void onItemChanged(int position) {
            notifyItemChanged(position);
        }

        @Override
        public ExpandMenuHolder getExpandMenuHolder(final LMDocument document, final LMBDocLineStandard docLineStandard) {
            // Builds the menu for one line with hooks tied to this adapter: a return or a quantity
            // change reports ARTICLE_ADDED_OR_UPDATED with the line's article, adding a discount
            // line reports ADD_REMISE_LINE with the line and the seller, and removal reports
            // REFRESH_PANIER and starts a new selection list. The return action is shown and the
            // offered one is not.
            return new ExpandMenuHolder(activity, document, docLineStandard) {
                @Override
                protected void onEndRetour() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.ARTICLE_ADDED_OR_UPDATED, docLineStandard.getArticle()));
                    notifyDataSetChanged();
                }

                @Override
                protected Class getClassPhoneEdit() {
                    return ActivityBridge.getInstance().getModifLineActivityClass();
                }

                @Override
                protected void onUpdateQuantity() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.ARTICLE_ADDED_OR_UPDATED, docLineStandard.getArticle()));
                    // Unlike onEndRetour, which only re-notifies the rows already built, a
                    // quantity change rebuilds docLines from the database before notifying.
                    TicketRecyclerListAdapter.this.refresh();
                }

                @Override
                protected void addRemiseLine(LMBVendeur vendeur) {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.ADD_REMISE_LINE,
                            new Object[]{docLineStandard, vendeur}));
                }

                @Override
                protected boolean isDisplayOffert() {
                    return false;
                }

                @Override
                protected boolean isDisplayRetour() {
                    return true;
                }

                @Override
                protected void onEndRemoveLine() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.REFRESH_PANIER));
                    selectedLines = new ArrayList<>();
                }
            };
        }
    }

    /**
     * Stays -1 until a refresh has matched an id.
     */
    public int getSelectedItem() {
        return selectedItem;
    }

    public List<Integer> getSelectedLines() {
        return selectedLines;
    }

    /**
     * Replaces the selection list; holders read the new one on their next call to
     * getSelectedLines.
     */
    public void setSelectedLines(List<Integer> selectedLines) {
        this.selectedLines = selectedLines;
    }
}
