/*
 * One row of a tracking popup: a label, an optional icon and an optional action that runs when the
 * row is tapped. All three can be changed after construction, and the adapter and click handler
 * read them each time they run.
 */
package fr.zalritia.commons.popup;

import android.graphics.drawable.Drawable;

public class TrackingPopupLine {

    private String libelle;
    private Drawable icon;
    /**
     * A null action makes a tap simply close the popup.
     */
    private TrackingPopupLink action;

    public TrackingPopupLine(String libelle, Drawable icon, TrackingPopupLink action){
        this.libelle = libelle;
        this.icon = icon;
        this.action = action;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public TrackingPopupLink getAction() {
        return action;
    }

    public void setAction(TrackingPopupLink action) {
        this.action = action;
    }
}
