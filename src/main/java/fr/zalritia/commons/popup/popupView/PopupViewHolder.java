/*
 * Gives the layout resource id that a popup view holder uses.
 */
package fr.zalritia.commons.popup.popupView;

public interface PopupViewHolder {

    int getResLayoutId();

}
