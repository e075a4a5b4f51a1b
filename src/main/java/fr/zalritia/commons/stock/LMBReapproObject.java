/*
 * Holds one restock entry: a stock id, an optional delivery date, and a quantity narrowed from
 * `double` to `float`. Entries order by delivery date, with undated entries last.
 */
package fr.zalritia.commons.stock;

import java.util.Date;

public class LMBReapproObject implements Comparable<LMBReapproObject>{

    private Date date;
    private float quantite;
    private long idStock;

    public LMBReapproObject(long idStock, Date simpleDateRequestFormat, double quantite) {
        this.idStock = idStock;
        this.date = simpleDateRequestFormat;
        // The `double` from JSON is cast to `float`, so `getQuantite` returns only float
        // precision.
        this.quantite = (float) quantite;
    }

    public long getIdStock() {
        return idStock;
    }

    public Date getDate() {
        return date;
    }

    public float getQuantite() {
        return quantite;
    }

    @Override
    public int compareTo(LMBReapproObject other) {
        // Entries with a null date sort after all dated entries, and dated entries sort in date order.
        if(getDate() == null) return other.getDate() == null ? 0 : 1;
        // A dated entry sorts before an undated one, mirroring the case just above.
        if(other.getDate() == null) return -1;
        return this.getDate().compareTo(other.getDate());
    }
}
