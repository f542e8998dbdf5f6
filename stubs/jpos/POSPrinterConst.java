package jpos;

/** Stand-in for the JavaPOS POSPrinter constants the project uses (standard JavaPOS values). */
public interface POSPrinterConst {

    int PTR_BM_LEFT = -1;
    int PTR_BM_CENTER = -2;
    int PTR_BM_RIGHT = -3;
}
