// Stand-in for com.pax.dal.IDAL of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
package com.pax.dal;

public interface IDAL {
    IPrinter getPrinter();

    IIcc getIcc();

    ICashDrawer getCashDrawer();
}
