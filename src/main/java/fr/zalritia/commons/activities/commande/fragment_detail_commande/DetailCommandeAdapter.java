/*
 * A RecyclerView adapter for the lines of an order. Each row shows the quantity followed by "x",
 * the label, and below them the line's characteristics, one per text line, or no option row at all
 * when there are none. The adapter keeps the given list by reference, and the item count follows
 * that list's current size.
 */
package fr.zalritia.commons.activities.commande.fragment_detail_commande;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBDocLineCdc;

import java.util.List;

public class DetailCommandeAdapter extends RecyclerView.Adapter<DetailCommandeAdapter.DetailCommandeHolder> {


    private List<LMBDocLineCdc> lmbDocLines;

    public DetailCommandeAdapter(List<LMBDocLineCdc> lmbDocLines) {
        this.lmbDocLines = lmbDocLines;
    }

    @Override
    public DetailCommandeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DetailCommandeHolder(inflater.inflate(R.layout.detail_commande_view, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailCommandeHolder holder, int position) {
        LMBDocLineCdc line = lmbDocLines.get(position);

        // toPlainString never uses exponent notation: a quantity of 1E+1 shows as "10x", and 1.50
        // keeps its scale as "1.50x".
        String out = line.getQuantity().toPlainString() + "x";
        holder.qty.setText(out);
        holder.lib.setText(line.getLibelle());

        // Requires getDocLineCaracs to return a list, possibly empty.
        if (!line.getDocLineCaracs().isEmpty()) {
            StringBuilder outOption = new StringBuilder();
            List<DocLineCarac> list = line.getDocLineCaracs();

            // Each characteristic becomes "lib : values", with newlines only between entries. For
            // example, two entries size L and colour red give "Size : L\nColour : red" with no
            // trailing newline.
            for (int i = 0; i < list.size(); i++) {
                DocLineCarac current = list.get(i);
                outOption.append(current.getLib()).append(" : ").append(current.getValuesStr());
                if (i != (list.size() - 1)) {
                    outOption.append("\n");
                }
            }
            // Visibility is set back to VISIBLE here, so a recycled holder once hidden by a
            // line with no characteristics shows the option row again after rebinding.
            holder.option.setText(outOption.toString());
            holder.option.setVisibility(View.VISIBLE);

        } else {
            // Hiding the row here is why the other branch must set it VISIBLE again.
            holder.option.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return lmbDocLines.size();
    }


    /**
     * Looks up the three text views once per inflated row so that binding does not search the view
     * tree again.
     */
    class DetailCommandeHolder extends RecyclerView.ViewHolder {

        TextView qty;
        TextView lib;
        TextView option;

        public DetailCommandeHolder(View itemView) {
            super(itemView);

            qty = (TextView) itemView.findViewById(R.id.detail_commande_view_qty);
            lib = (TextView) itemView.findViewById(R.id.detail_commande_view_lib);
            option = (TextView) itemView.findViewById(R.id.detail_commande_view_option);
        }
    }
}
