/*
 * An entry of the client sheet menu holding a label, an icon resource id, an active flag that
 * starts false, and the fragment it opens. show() sets the flag and shows the fragment.
 */
package fr.zalritia.commons.activities.clients.fiche.util;

import fr.zalritia.commons.graphics.LMBRefreshFragments;

public class ObjectMenuFicheClient {

    private String intitule;
    private int iconID;
    private boolean isActif;
    private LMBRefreshFragments menuFragment;

    public ObjectMenuFicheClient(final String intitule, final int iconID, final LMBRefreshFragments menuFragment) {
        this.intitule = intitule;
        this.iconID = iconID;
        this.menuFragment = menuFragment;
    }

    public String getIntitule() {
        return intitule;
    }

    public int getIconID() {
        return iconID;
    }

    public boolean isActif() {
        return isActif;
    }

    public void setActif(final boolean actif) {
        isActif = actif;
    }

    public LMBRefreshFragments getFragment() {
        return menuFragment;
    }

    /**
     * Other entries are not cleared here, so a caller wanting a single active entry must reset
     * them first, as MenuFicheClientAdapter does.
     */
    public void show() {
        isActif = true;
        menuFragment.show();
    }
}
