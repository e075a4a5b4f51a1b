/*
 * Feeds the lines of the current basket document to a phone list. The row count and content are
 * read from the shared DocHolder singleton on each call, not from a list held by the adapter. Each
 * row is a DocLineHolder that renders position i of the current document and calls back through
 * IDocLineAdapter. Actions from a line's expand menu (return, quantity change, removal, discount)
 * redraw this adapter and tell the IAskRefresh owner. Subclasses can change the menu options and
 * the edit screen through the protected getters.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.doclineHolder.DocLineHolder;
import fr.zalritia.commons.activities.panier.doclineHolder.ExpandMenuHolder;
import fr.zalritia.commons.activities.phone.PhoneAddRemiseActivity;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PTicketListAdapter extends BaseAdapter implements DocLineHolder.IDocLineAdapter {

    /**
     * Each constructor overwrites this with the newest adapter. The weak reference does not keep
     * the adapter or its activity alive.
     */
    public static WeakReference<PTicketListAdapter> WEAK_INSTANCE;

    /**
     * Starts true. Each holder gets it when created and again on every update, so a change shows
     * at the next redraw.
     */
    protected Boolean isPriceDisplayed;
    private Activity activity;
    /**
     * Shared with the caller, which sees every change because the list is only ever cleared in
     * place.
     */
    private List<Integer> selectedLines;
    private IAskRefresh iAskRefresh;

    public PTicketListAdapter(Activity activity, List<Integer> selectedLines, IAskRefresh iAskRefreshAll) {
        this.activity = activity;
        this.selectedLines = selectedLines;
        this.iAskRefresh = iAskRefreshAll;
        this.isPriceDisplayed = true;

        WEAK_INSTANCE = new WeakReference<>(PTicketListAdapter.this);

        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    // Récupère le nombre de lignes dans la liste
    @Override
    public int getCount() {
        // With no current document the list has no rows. Otherwise, for example, 3 doc lines plus
        // 1 remise give 4 rows.
        if (DocHolder.getInstance().isNull()) {
            return 0;
        } else {
            return DocHolder.getInstance().getCurrentDoc().getDocLines().size() + DocHolder.getInstance().getCurrentDoc().getRemises().size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Rows do not come from getItem; each holder reads the current document directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View line;
        DocLineHolder holder;

        // A recycled view is reused only if it carries a holder in its tag; otherwise the basket
        // line layout is inflated and a holder is built with this adapter as its callback.
        if(view != null && view.getTag() != null){
            holder = (DocLineHolder) view.getTag();
            line = view;
        } else {
            line = activity.getLayoutInflater().inflate(R.layout.object_panier_line, viewGroup, false);
            holder = new DocLineHolder(activity, line, isPriceDisplayed, this);
            line.setTag(holder);
        }
        // Runs for new and recycled rows alike, so each row always reflects the current document
        // at position i.
        holder.update(i, DocHolder.getInstance().getCurrentDoc(), isPriceDisplayed);

        return line;
    }

    @Override
    public List<LMBDocLine> getDocLines() {
        // An empty list instead of null when there is no document, so callers can iterate without
        // checking.
        if (DocHolder.getInstance().isNull()) {
            return new ArrayList<>();
        } else {
            return DocHolder.getInstance().getCurrentDoc().getDocLines();
        }
    }

    @Override
    public List<Integer> getSelectedLines() {
        return selectedLines;
    }

    @Override
    public void resetSelectedLines() {
        this.selectedLines.clear();
    }

    @Override
    public void scrollToPosition(int position) {
    }

    @Override
    public void onItemChanged(int position) {
        // The position is not used: the whole list is redrawn and the owner is asked to refresh
        // everything.
        notifyDataSetChanged();
        iAskRefresh.askRefreshAll();
    }

    @Override
    public ExpandMenuHolder getExpandMenuHolder(LMDocument currentDoc, LMBDocLineStandard docLineStandard) {
        // Each menu action is bound to this adapter, so menu changes redraw the list and reach the
        // owner.
        return new ExpandMenuHolder(activity, currentDoc, docLineStandard) {
            @Override
            protected void onEndRetour() {
                PTicketListAdapter.this.notifyDataSetChanged();
                iAskRefresh.askRefreshAll();
            }
            @Override
            protected boolean isDisplayRetour() {
                return PTicketListAdapter.this.getIsDisplayRetour();
            }

            @Override
            protected boolean isDisplayOffert() {
                return PTicketListAdapter.this.getIsDisplayOffert();
            }

            @Override
            protected Class getClassPhoneEdit() {
                return PTicketListAdapter.this.getClassPhoneEditActivity();
            }

            @Override
            protected void onUpdateQuantity() {
                // A quantity change only asks the owner to recompute amounts, not to refresh
                // everything.
                PTicketListAdapter.this.notifyDataSetChanged();
                iAskRefresh.onAmountChanged();
            }

            @Override
            protected void addRemiseLine(LMBVendeur superviseur) {
                // The discount screen gets a one-element list holding this line's key as an int,
                // plus the supervisor.
                Intent intent = new Intent(activity, PhoneAddRemiseActivity.class);
                ArrayList<Integer> lines = new ArrayList<>();
                lines.add(GetterUtil.getInt(docLineStandard.getKeyValue()));
                intent.putIntegerArrayListExtra("line_ids", lines);
                intent.putExtra("superviseur", superviseur);
                activity.startActivity(intent);
            }

            @Override
            protected void onEndRemoveLine() {
                // This clears the list in place instead of swapping in a new one. The caller's list
                // given in the constructor stays the one read by getSelectedLines.
                PTicketListAdapter.this.selectedLines.clear();
                notifyDataSetChanged();
                iAskRefresh.askRefreshAll();
            }

            @Override
            protected void buildEditQte(TextView qte, boolean canEditQuantity) {
                // The quantity field never takes focus. The touch listener consumes every event,
                // and the popup opens on ACTION_DOWN only when canEditQuantity is true.
                qte.setFocusable(false);
                qte.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (canEditQuantity) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                InputPopupNice popup = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.popup_choisir_quantty));
                                popup.setInputType(InputType.TYPE_CLASS_NUMBER);
                                popup.setOnValidateListener(txt -> {
                                    // The validated text is parsed to a BigDecimal and passed on
                                    // as the line's new quantity.
                                    BigDecimal newQty = GetterUtil.getBigDecimal(txt);
                                    updateQuantity(newQty);
                                });
                                popup.setCancelable(true);
                                popup.setBackable(true);
                                popup.show(activity);
                            }
                        }
                        return true;
                    }
                });
            }
        };
    }

    /**
     * By default the return option is shown; subclasses override this to hide it.
     */
    protected boolean getIsDisplayRetour() {
        return true;
    }

    /**
     * By default the free-item option is hidden.
     */
    protected boolean getIsDisplayOffert() {
        return false;
    }

    /**
     * By default the line edit screen is the one registered in ActivityBridge.
     */
    protected Class getClassPhoneEditActivity() {
        return ActivityBridge.getInstance().getModifLineActivityClass();
    }

    /**
     * Redraws at once, so every visible holder receives the new flag through update.
     */
    public void changeIsPriceDisplayed(boolean b) {
        isPriceDisplayed = b;
        notifyDataSetChanged();
    }
}
