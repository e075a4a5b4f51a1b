// Stand-in for jpos.POSPrinterConst of HP's closed JavaPOS for Android (standard UnifiedPOS values).
package jpos;

public interface POSPrinterConst {
    int PTR_S_JOURNAL = 1;
    int PTR_S_RECEIPT = 2;
    int PTR_S_SLIP = 4;

    int PTR_BM_ASIS = -11;
    int PTR_BM_LEFT = -1;
    int PTR_BM_CENTER = -2;
    int PTR_BM_RIGHT = -3;

    int PTR_BC_LEFT = -1;
    int PTR_BC_CENTER = -2;
    int PTR_BC_RIGHT = -3;
    int PTR_BC_TEXT_NONE = -11;
    int PTR_BC_TEXT_ABOVE = -12;
    int PTR_BC_TEXT_BELOW = -13;

    int PTR_CS_UNICODE = 997;
    int PTR_CS_ASCII = 998;
    int PTR_CS_WINDOWS = 999;

    int PTR_CP_FULLCUT = 100;
}
