package fr.zalritia.core;

import android.content.Context;

/**
 * Item that exposes a raw label and a display label that depends on the Context.
 */
public interface MultipleLabelsItem {
    String getLabel();
    String getDisplayableLabel(Context context);//Le label à afficher
}
