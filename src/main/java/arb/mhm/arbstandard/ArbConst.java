package arb.mhm.arbstandard;

/**
 * The fields are static and not final, so code can change these limits at run time.
 */
public class ArbConst {
    // Longest text each message log keeps before it starts again.
    public static int maxMessage = 20000;
    // Longest text ArbDbSQL keeps in its own SQL log.
    public static int maxMesSQL = 20000;
    // Loop turns per millisecond when ArbGlobal.sleepThread waits on the main thread.
    public static int sleepThread = 100;
    // Logs each wait made on the main thread.
    public static boolean isMesSleepThread = false;
}
