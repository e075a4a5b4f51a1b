/*
 * Action attached to a tracking popup line; it runs when the row is tapped, before the popup is
 * cancelled.
 */
package fr.zalritia.commons.popup;

public interface TrackingPopupLink {

    public void onClick();

}
