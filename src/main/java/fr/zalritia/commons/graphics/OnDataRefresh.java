/*
 * Lets callers report a change with no code, a code, or a code and payload; each default wraps
 * these into LMBRefreshData for the one method implementers write.
 */
package fr.zalritia.commons.graphics;

public interface OnDataRefresh {
    default void onDataRefresh(){
        onDataRefresh(LMBRefreshData.UNKNOWN_TYPE);
    }
    default void onDataRefresh(int code){
        onDataRefresh(new LMBRefreshData(code));
    }
    default void onDataRefresh(int code, Object obj){
        onDataRefresh(new LMBRefreshData(code, obj));
    }
    void onDataRefresh(LMBRefreshData dataType);
}
