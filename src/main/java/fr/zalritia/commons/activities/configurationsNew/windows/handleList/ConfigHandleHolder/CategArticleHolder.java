/*
 * Row holder that adds three views to the shared label-and-edit lookup: an option label, a colour
 * swatch view and an icon image. All are resolved once in the constructor, so binding code reuses
 * them.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.R;

public class CategArticleHolder extends ElementListHolder {
    public TextView tvOpt;
    public View viewColor;
    public ImageView imgIcone;

    public CategArticleHolder(View itemView) {
        super(itemView);

        tvOpt = (TextView) itemView.findViewById(R.id.element_line_option);
        viewColor = itemView.findViewById(R.id.categ_color);
        imgIcone = (ImageView) itemView.findViewById(R.id.img_icone);

    }
}
