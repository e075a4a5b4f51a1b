/*
 * Base type for the right-hand side of an SQL condition, rendered by subclasses through
 * generateSqlitePart; toString prefixes that text with the simple class name.
 */
package fr.zalritia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Valuable implements Parcelable {


    public abstract String generateSqlitePart();

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    public Valuable() {
    }

    protected Valuable(Parcel in) { }

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+" : "+generateSqlitePart();
    }
}
