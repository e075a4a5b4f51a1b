/*
 * Binds a list of DocLineCarac into rows showing "label : values". Characteristics whose visual
 * marker is COULEUR also get a white circle, tinted with the marker of the first selected value.
 * Any other characteristic hides the circle.
 */
package fr.zalritia.commons.activities.panier;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.document.DocLineCarac;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OptionCaracAdapter extends RecyclerView.Adapter<OptionCaracAdapter.OptionCaracVH> {
    /**
     * Kept as the given reference, not copied, so changes to the caller's list show up on the next
     * bind.
     */
    private List<DocLineCarac> listOptions;

    public OptionCaracAdapter(List<DocLineCarac> listOptions) {
        this.listOptions = listOptions;
    }

    @NonNull
    @Override
    public OptionCaracAdapter.OptionCaracVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_carac, parent, false);
        return new OptionCaracAdapter.OptionCaracVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionCaracAdapter.OptionCaracVH holder, int position) {
        // Guards against a null or empty list by hiding the marker and leaving the text untouched.
        if (listOptions != null && listOptions.size() > 0) {
            DocLineCarac optionCarac = listOptions.get(position);
            LMBCaracteristique.MarqueurVisuel marqueur = optionCarac.getCarac().getMarqueurVisuel();
            if (marqueur != null && marqueur.equals(LMBCaracteristique.MarqueurVisuel.COULEUR)) {
                holder.marqueur.setVisibility(View.VISIBLE);
                // The circle drawable is set again on every bind, so a recycled holder always
                // starts from the white circle.
                holder.marqueur.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.circle_white, null));
                List<LMBCaracteristique.Valeur> listValues = optionCarac.getCarac().getSelectedValeurs(optionCarac.getValues());
                // Only the first selected value's marker counts; with red and blue both selected,
                // the circle is tinted red. With no selected value, the tint left from an earlier
                // bind stays.
                if(listValues.size() > 0) {
                    String colorStr = listValues.get(0).getMarqueur();
                    if(StringUtils.isNotBlank(colorStr)) {
                        // A string Color.parseColor can't parse, such as a colour name it doesn't
                        // know or a malformed hex code, clears the filter. A blank marker keeps
                        // the previous filter, which a recycled holder may still carry.
                        try {
                            holder.marqueur.setColorFilter(Color.parseColor(colorStr));
                        } catch (IllegalArgumentException e) {
                            holder.marqueur.clearColorFilter();
                        }
                    }
                }
            } else {
                // Non-colour characteristics hide the circle, so a recycled holder does not show a
                // stale one.
                holder.marqueur.setVisibility(View.GONE);
            }
            // For example, the label "Taille" with formatted values "M" gives "Taille : M".
            String opt = optionCarac.getLib() + " : " + optionCarac.getFormattedLibValues();
            holder.optStr.setText(opt);
        } else {
            holder.marqueur.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listOptions.size();
    }

    public static class OptionCaracVH extends RecyclerView.ViewHolder {

        final ImageView marqueur;
        final TextView optStr;

        public OptionCaracVH(@NonNull View itemView) {
            super(itemView);
            // The two views are looked up once per inflated row and reused on every bind.
            marqueur = itemView.findViewById(R.id.marqueur_personnalisation);
            optStr = itemView.findViewById(R.id.line_personnalisations);
        }
    }
}
