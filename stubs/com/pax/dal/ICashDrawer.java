// Stand-in for com.pax.dal.ICashDrawer of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
package com.pax.dal;

public interface ICashDrawer {
    int open();
}
