/*
 * Forwards tag and message to android.util.Log at the matching level and splits messages longer
 * than MAX_LENGTH into consecutive chunks, each written as its own entry. Every level method calls
 * saveLog first, except println. A short message returns whatever Log returns. A chunked message
 * returns a character index: where writing stopped, or msg.length() if every chunk was written. A
 * null msg throws NullPointerException at msg.length().
 */
package com.fenvilia.util;

import android.util.Log;

public final class LogService {
    // Messages longer than this are written in chunks of this many characters.
    private static final int MAX_LENGTH = 4048;

    /**
     * The body is empty, so calling it has no effect; the level methods still call it before
     * logging.
     */
    public static void saveLog(String tag, String msg) {
    }

    public static int v(String tag, String msg) {
        saveLog(tag, msg);
        // Only messages strictly longer than MAX_LENGTH are chunked, so one of exactly 4048
        // characters goes to Log in a single call.
        if (msg.length() > MAX_LENGTH) {
            int start;
            int end;
            for (start = 0; start < msg.length(); start = end) {
                // Each chunk is MAX_LENGTH characters, or whatever is left. For a 10000-character
                // message the chunks are 0..4048, 4048..8096 and 8096..10000, since 10000 - 8096 =
                // 1904 < 4048.
                end = (msg.length() - start < MAX_LENGTH ? msg.length() - start : MAX_LENGTH) + start;
                // A result of zero or less counts as a failed write, so the remaining chunks are
                // dropped and the caller gets the offset of the first unwritten character.
                if (Log.v(tag, msg.substring(start, end)) <= 0) {
                    return start;
                }
            }
            // The loop only ends once start reaches msg.length(), so a fully written message
            // returns its length.
            return start;
        }
        return Log.v(tag, msg);
    }

    public static int i(String tag, String msg) {
        saveLog(tag, msg);
        if (msg.length() > MAX_LENGTH) {
            int start;
            int end;
            for (start = 0; start < msg.length(); start = end) {
                end = (msg.length() - start < MAX_LENGTH ? msg.length() - start : MAX_LENGTH) + start;
                if (Log.i(tag, msg.substring(start, end)) <= 0) {
                    return start;
                }
            }
            return start;
        }
        return Log.i(tag, msg);
    }

    public static int d(String tag, String msg) {
        saveLog(tag, msg);
        if (msg.length() > MAX_LENGTH) {
            int start;
            int end;
            for (start = 0; start < msg.length(); start = end) {
                end = (msg.length() - start < MAX_LENGTH ? msg.length() - start : MAX_LENGTH) + start;
                if (Log.d(tag, msg.substring(start, end)) <= 0) {
                    return start;
                }
            }
            return start;
        }
        return Log.d(tag, msg);
    }

    public static int w(String tag, String msg) {
        saveLog(tag, msg);
        if (msg.length() > MAX_LENGTH) {
            int start;
            int end;
            for (start = 0; start < msg.length(); start = end) {
                end = (msg.length() - start < MAX_LENGTH ? msg.length() - start : MAX_LENGTH) + start;
                if (Log.w(tag, msg.substring(start, end)) <= 0) {
                    return start;
                }
            }
            return start;
        }
        return Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        saveLog(tag, msg);
        if (msg.length() > MAX_LENGTH) {
            int start;
            int end;
            for (start = 0; start < msg.length(); start = end) {
                end = (msg.length() - start < MAX_LENGTH ? msg.length() - start : MAX_LENGTH) + start;
                if (Log.e(tag, msg.substring(start, end)) <= 0) {
                    return start;
                }
            }
            return start;
        }
        return Log.e(tag, msg);
    }

    /**
     * Unlike the level methods, this does not call saveLog.
     */
    public static int println(int priority, String tag, String msg) {
        if (msg.length() > MAX_LENGTH) {
            int start;
            int end;
            for (start = 0; start < msg.length(); start = end) {
                end = (msg.length() - start < MAX_LENGTH ? msg.length() - start : MAX_LENGTH) + start;
                if (Log.println(priority, tag, msg.substring(start, end)) <= 0) {
                    return start;
                }
            }
            return start;
        }
        return Log.println(priority, tag, msg);
    }

    /**
     * The same Throwable is passed with every chunk, so its stack trace is logged once per chunk.
     */
    public static int d(String tag, String msg, Throwable tr) {
        saveLog(tag, msg);
        if (msg.length() > MAX_LENGTH) {
            int start;
            int end;
            for (start = 0; start < msg.length(); start = end) {
                end = (msg.length() - start < MAX_LENGTH ? msg.length() - start : MAX_LENGTH) + start;
                if (Log.d(tag, msg.substring(start, end), tr) <= 0) {
                    return start;
                }
            }
            return start;
        }
        return Log.d(tag, msg, tr);
    }

    public static int e(String tag, String msg, Throwable tr) {
        saveLog(tag, msg);
        if (msg.length() > MAX_LENGTH) {
            int start;
            int end;
            for (start = 0; start < msg.length(); start = end) {
                end = (msg.length() - start < MAX_LENGTH ? msg.length() - start : MAX_LENGTH) + start;
                if (Log.e(tag, msg.substring(start, end), tr) <= 0) {
                    return start;
                }
            }
            return start;
        }
        return Log.e(tag, msg, tr);
    }
}
