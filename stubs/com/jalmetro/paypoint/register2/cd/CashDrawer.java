// Stand-in for com.jalmetro.paypoint.register2.cd.CashDrawer of the renamed Elo PayPoint peripheral SDK (closed, not served by any registry).
// No drawer is driven: it records that it was opened and reports itself open from then on.
package com.jalmetro.paypoint.register2.cd;

import android.content.Context;

public class CashDrawer {
    private boolean open;

    public CashDrawer(Context context) {
    }

    public void openCashDrawer() {
        open = true;
    }

    public boolean isDrawerOpen() {
        return open;
    }
}
