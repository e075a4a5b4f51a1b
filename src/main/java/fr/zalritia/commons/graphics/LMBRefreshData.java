/*
 * Carries a refresh code and an optional payload that tell a screen what changed.
 */
package fr.zalritia.commons.graphics;

public class LMBRefreshData{
    public static final int UNKNOWN_TYPE = -1;

    public int code;
    public Object obj;
    public LMBRefreshData(){
        this(UNKNOWN_TYPE);
    }
    public LMBRefreshData(int code){
        this(code, null);
    }
    public LMBRefreshData(int code, Object obj ){
        this.code = code;
        this.obj = obj;
    }

    /**
     * Builds one entry per code, each with a null payload; no codes gives an empty array.
     */
    public static LMBRefreshData[] multiCodes(final int... codes){
        LMBRefreshData[] ret = new LMBRefreshData[codes.length];
        for (int i = 0; i < codes.length; i++) {
            ret[i] = new LMBRefreshData(codes[i]);
        }
        return ret;
    }
}
