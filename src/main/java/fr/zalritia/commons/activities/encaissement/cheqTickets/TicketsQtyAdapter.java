/*
 * Shows a row of quantity buttons built from a list of integers, where the last entry is an
 * editable free-quantity field instead of a fixed button. Tapping a fixed button, or confirming
 * the free field, reports the chosen integer to the listener and records that row in
 * selectedPosition. The adapter then rebinds every row so that only the selected one is drawn
 * highlighted. A row's position decides both its layout and how a choice on it is made.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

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
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

public class TicketsQtyAdapter extends RecyclerView.Adapter<TicketsQtyAdapter.Holder> {

    /**
     * The final element occupies the free-entry slot, so the list needs at least one element for
     * that row to exist; that element's value still feeds the free row's content description.
     */
    private final List<Integer> listValues;
    private final OnItemSelectedListener onItemSelectedListener;
    private final static int NORMAL = 1;
    private final static int LIBRE = 2;


    /**
     * -1 matches no row, so nothing is highlighted until the first choice is made.
     */
    private int selectedPosition = -1;

    public TicketsQtyAdapter(List<Integer> listValues, OnItemSelectedListener onItemSelectedListener) {
        this.listValues = listValues;
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == LIBRE ? R.layout.popup_tickets_restau_qty_libre_view : R.layout.popup_tickets_restau_qty_normal_view, parent, false);
        Holder holder = new Holder(view);
        holder.itemBtn = holder.itemView.findViewById(R.id.qty_button);

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 values, positions 0 to 3 are NORMAL and position 4 is LIBRE.
        return position == getItemCount() - 1 ? LIBRE : NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull TicketsQtyAdapter.Holder holder, int position) {
        Context context = holder.itemView.getContext();

        // Each branch sets background and text color explicitly because holders are recycled and
        // would otherwise keep the previous row's highlight.
        if (position == selectedPosition) {
            holder.itemBtn.setBackground(RCCommons.getColoredDrawable(context, R.drawable.dr_red_solid_rounded_cn_7));
            holder.itemBtn.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } else {
            holder.itemBtn.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            holder.itemBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_contour_grey_thin));
            holder.itemBtn.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        }

        if(position == getItemCount() - 1){
            // The free row keeps whatever the user typed rather than taking its text from the
            // list.
            setQtyLibre(holder);
        }else {
            holder.itemBtn.setText(String.valueOf(listValues.get(position)));
        }
        holder.itemBtn.setContentDescription(("button_" + listValues.get(position)).toLowerCase());
    }

    @Override
    public int getItemCount() {
        return listValues.size();
    }

    /**
     * The free layout's root view must be an EditText, since itemView is cast to it directly.
     */
    private void setQtyLibre(Holder holder) {

        ((EditText) holder.itemView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key or the keyboard's Done action both confirm the entry; any
                // other action returns false so the default handling continues.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        actionId == EditorInfo.IME_ACTION_DONE) {

                    // El libre est à l'index longeur -1,
                    // On ajoute le texte entrée par l'utilisateur et on place la position
                    v.setBackgroundColor(ContextCompat.getColor(v.getContext(), RCCommons.getColor()));
                    onItemSelectedListener.onItemSelectedListener((GetterUtil.getInt(v.getText())));

                    // A full rebind is needed because the previous highlight could be on any row.
                    selectedPosition = holder.getAdapterPosition();
                    TicketsQtyAdapter.this.notifyDataSetChanged();

                    // Cache le clavier.
                    KeyboardUtils.hideKeyboard(v.getContext(), v);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView itemBtn;

        public Holder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int index = getAdapterPosition();
            // The free row is skipped here because its choice is made through the editor action in
            // setQtyLibre; NO_POSITION covers a holder that is being removed or is not yet laid
            // out.
            if (index == RecyclerView.NO_POSITION || index == getItemCount() - 1) {
                return;
            }
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), RCCommons.getColor()));
            onItemSelectedListener.onItemSelectedListener(listValues.get(index));

            selectedPosition = index;
            TicketsQtyAdapter.this.notifyDataSetChanged();
        }
    }


}
