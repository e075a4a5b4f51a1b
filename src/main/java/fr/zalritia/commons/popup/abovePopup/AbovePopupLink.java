/*
 * Callback that AbovePopup runs when its row is tapped, just before it cancels the popup.
 */
package fr.zalritia.commons.popup.abovePopup;

public interface AbovePopupLink {

    void onClick();
}
