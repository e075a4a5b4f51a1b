/*
 * Icon form of ElementSelector: it draws the current resource id as an image and, on click, opens
 * IconePickerDialog with that id, the icon list and the stored listener. setRessourceId redraws
 * the image right after storing the new id.
 */
package fr.zalritia.commons.graphics.componants;

import android.graphics.Color;
import android.widget.ImageView;

import fr.zalritia.commons.utils.RCPicasso;

import java.util.List;

public class IconeSelector extends ElementSelector {

    private IconePickerDialog.OnIconeSelectedListener onIconeSelectedListener;
    private List<Integer> idsIconsList;

    public IconeSelector(int ressourceId, List<Integer> idsIconsList) {
        super(ressourceId);
        this.idsIconsList = idsIconsList;
    }

    @Override
    protected void initSpecific() {
        ImageView iv = ((ImageView) view);
        iv.setBackgroundColor(Color.WHITE);

        // A resource id of -1 means no icon: the view keeps its white background and no image is
        // loaded.
        if(getRessourceId() != -1) {
            RCPicasso.get().load(getRessourceId()).into(iv);
            iv.setPadding(8, 2, 8, 2);
        }
    }

    public void setOnIconeSelectedListener(IconePickerDialog.OnIconeSelectedListener onIconeSelectedListener) {
        this.onIconeSelectedListener = onIconeSelectedListener;
    }

    @Override
    public void setRessourceId(int ressourceId) {
        super.setRessourceId(ressourceId);
        // Redraws so the image follows the new id at once.
        initSpecific();
    }

    @Override
    protected void onClickSelector() {
        // The listener should be set before the first click, because the dialog's confirm button
        // calls it without a null check.
        IconePickerDialog iconePickerDialog = new IconePickerDialog(context, getRessourceId(), onIconeSelectedListener, idsIconsList);
        iconePickerDialog.show();
    }
}
