/*
 * Lists ticket face values as selectable chips, followed by one extra free-value chip that opens a
 * numeric input dialog. Rows come from a list of Price objects, where a PricePlaceholder fills a
 * slot that has no value and stays inert. Selecting a fixed price, or confirming the dialog,
 * passes the BigDecimal to the listener and stores the row in selectedPosition. Only the old and
 * new rows are then rebound, so the highlight moves. The typed free value is kept in valueLibre so
 * the free chip still shows it after rebinding, and setNewDatas swaps the list while leaving these
 * two fields as they are.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.encaissement.OnItemSelectedListener;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

public class TicketsValueAdapter extends RecyclerView.Adapter<TicketsValueAdapter.Holder> {

    private List<Price> listValues;
    private OnItemSelectedListener onItemSelectedListener;
    private final static int NORMAL = 1;
    private final static int LIBRE = 2;

    private int selectedPosition = -1;
    /**
     * Stays null until the dialog is confirmed once; binding then shows it as a price with
     * currency instead of the free-value label.
     */
    private BigDecimal valueLibre = null;

    TicketsValueAdapter(List<Price> listValues, OnItemSelectedListener onItemSelectedListener) {
        this.listValues = listValues;
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root view of both layouts is used directly as a TextView, so each layout must have a
        // TextView as its root.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == LIBRE ? R.layout.popup_tickets_restau_qty_libre_view : R.layout.popup_ticket_value_view, parent, false);
        return new Holder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The free row sits one past the end of the list: with 3 prices, rows 0 to 2 show prices
        // and row 3 is free.
        return position == getItemCount() - 1 ? LIBRE : NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull TicketsValueAdapter.Holder holder, int position) {
        Context context = holder.itemView.getContext();


        // Both branches reset background and text color because recycled holders carry the
        // previous row's styling.
        if (position == selectedPosition) {
            holder.itemView.setBackground(RCCommons.getColoredDrawable(context, R.drawable.dr_red_solid_rounded_cn_7));
            ((TextView)holder.itemView).setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_arrondi_gris_clair_fin));
            ((TextView)holder.itemView).setTextColor(ContextCompat.getColor(context, android.R.color.black));
        }

        if(position == getItemCount() - 1){
            createTicketLibreDialog(holder);
        }else {
            if(listValues.get(position) instanceof PricePlaceholder){
                // Un emplacement vide n'est pas cliquable
                holder.itemView.setOnClickListener(null);
            }else{
                ((TextView)holder.itemView).setText(listValues.get(position).getTextPrice());
                holder.itemView.setOnClickListener(v -> {
                    // The position is read at click time rather than captured at bind time, so
                    // rows inserted or moved since binding do not lead to the wrong row being
                    // selected.
                    final int index = holder.getAdapterPosition();
                    int oldSelected = selectedPosition;
                    onItemSelectedListener.onItemSelectedListener(listValues.get(index).price);
                    selectedPosition = index;
                    // Notifying both the new and the previous row redraws the highlight without
                    // rebinding the whole list.
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(oldSelected);
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        int i = listValues.size();
        // One row is added on top of the list for the free value, so an empty list still yields
        // the free chip.
        i++;
        return i;
    }

    private void createTicketLibreDialog(Holder holder) {
        TextView textView = (TextView) holder.itemView;
        if(valueLibre == null) {
            textView.setText("  " + textView.getContext().getString(R.string.valeur_libre) + "  ");
        }else{
            textView.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(valueLibre));
        }

        holder.itemView.setOnClickListener(v -> {
            Dialog dialog = new Dialog(holder.itemView.getContext(), R.style.CustomDialog);
            LayoutInflater inflater = (LayoutInflater) holder.itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is passed because the view becomes the dialog's content through
            // setContentView.
            @SuppressLint("InflateParams") View content = inflater.inflate(R.layout.layout_number_input, null, false);
            EditText editText = content.findViewById(R.id.number_input);
            editText.requestFocus();
            editText.setOnEditorActionListener((view, actionId, event) -> {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    // The dialog is closed before the value is parsed and reported; this listener
                    // uses the dialog, holder and editText captured for this click.
                    dialog.dismiss();
                    final int index = holder.getAdapterPosition();
                    int oldSelected = selectedPosition;
                    valueLibre = GetterUtil.getBigDecimal(editText.getText());
                    onItemSelectedListener.onItemSelectedListener(valueLibre);
                    selectedPosition = index;
                    // Rebinding the free row runs createTicketLibreDialog again, which now shows
                    // valueLibre instead of the label.
                    notifyItemChanged(oldSelected);
                    notifyItemChanged(selectedPosition);
                    return true;
                }
                return false;
            });
            dialog.setContentView(content);
            dialog.show();
        });
    }

    /**
     * Every row is rebound, the free row and the selected one included, since the new list may
     * have a different size.
     */
    void setNewDatas(List<Price> listValues) {
        this.listValues = listValues;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class Price{
        BigDecimal price;

        Price(BigDecimal price) {
            this.price = price;
        }

        String getTextPrice(){
            // Placeholder prices never reach this formatting, because binding checks for
            // PricePlaceholder before calling it.
            return LMBPriceDisplay.getDisplayablePrice(price, true);
        }
    }

    /**
     * Keeps its price null; binding detects it by type and leaves the slot unclickable.
     */
    static class PricePlaceholder extends Price{

        PricePlaceholder() {
            super(null);
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        Holder(@NonNull View itemView) {
            super(itemView);
        }

    }

}
