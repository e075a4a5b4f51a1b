/*
 * Shows a dialog with a grid of drawable resource ids, lets the user highlight one, and sends the
 * chosen id to a listener on confirm. drawableSelected starts at the given id and follows each
 * tap. The adapter highlights the cell whose id matches it and stores that cell in
 * viewIconeSelected. The tap handler shares that field to clear the previous highlight. The cross
 * closes without calling the listener, while the confirm button passes the current id even if it
 * was never changed.
 */
package fr.zalritia.commons.graphics.componants;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;

import java.util.List;

public class IconePickerDialog extends AlertDialog {

    public interface OnIconeSelectedListener {
        void onIconeSelected(int iconeId);
    }

    /**
     * Resource id currently picked; it starts as the id given to the constructor and is read by
     * the adapter to decide which cell to highlight.
     */
    private int drawableSelected;
    /**
     * Cell that carries the highlight, set both by the adapter while binding and by the tap
     * handler.
     */
    private View viewIconeSelected;

    public IconePickerDialog(Context context, int idSelected, OnIconeSelectedListener listener, List<Integer> idsIconsList) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.icon_picker_popup, null, false);

        View cross = view.findViewById(R.id.cross);

        cross.setOnClickListener(v -> { dismiss(); });

        drawableSelected = idSelected;

        TextView title = view.findViewById(R.id.popup_title);
        title.setText(CommonsCore.getResourceString(context, R.string.config_select_icone, new Object[0]));

        GridView gridViewCouleurs = view.findViewById(R.id.grid_view_icones);
        gridViewCouleurs.setAdapter(new IconePickerDialog.IconeAdapter(context, idsIconsList));

        gridViewCouleurs.setOnItemClickListener((parent, v, position, id) -> {
            // A tap on the cell that is already highlighted changes nothing.
            if(viewIconeSelected != v) {
                drawableSelected = (idsIconsList.get(position));

                //On met en évidence la nouvelle icône et on retire la sélection de la précédente
                v.setBackground(ContextCompat.getDrawable(context, R.drawable.contour_grey_light_rounded));

                // The previous cell is reset to a white background.
                if(viewIconeSelected != null) viewIconeSelected.setBackgroundColor(ContextCompat.getColor(context, R.color.blanc));

                viewIconeSelected = v;
            }
        });

        Button button = view.findViewById(R.id.yes_button);
        button.setOnClickListener(_v -> {
            // The listener must be non-null, since it is called without a check.
            listener.onIconeSelected(drawableSelected);
            dismiss();
        });

        setView(view);
    }

    private class IconeAdapter extends BaseAdapter {
        private Context context;
        private List<Integer> idsIconsList;

        private IconeAdapter(Context context, List<Integer> idsIconsList){
            this.context = context;
            this.idsIconsList = idsIconsList;
        }

        @Override
        public int getCount() {
            return idsIconsList.size();
        }

        @Override
        public Object getItem(int position) {
            return idsIconsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item id is 0; the tap handler looks up the icon by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; every call inflates a new image_view, whose root must be
            // an ImageView for the cast below.
            convertView = LayoutInflater.from(context).inflate(R.layout.image_view, parent, false);
            ImageView iv = (ImageView) convertView;

            RCPicasso.get().load(idsIconsList.get(position)).into(iv);

            // The list's Integer is unboxed for the compare, and each rebinding of the matching
            // cell sets viewIconeSelected to the new view.
            if(drawableSelected == idsIconsList.get(position)) {
                viewIconeSelected = iv;
                iv.setBackground(ContextCompat.getDrawable(context, R.drawable.contour_grey_light_rounded));
            }
            return iv;
        }
    }
}
