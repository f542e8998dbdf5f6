/*
 * Looks for a server on the local network by trying TCP connections to a port. findServerIp first
 * tries the configured server address, then scans the device's own subnet in three rounds of
 * growing width and timeout. isHostReachable reports each probed host to the listener on the UI
 * thread before connecting, and the cancelled flag is checked between probes to stop the scan. The
 * sleeps and connects block the calling thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class IpScanner {
    public int port;
    public Object listener;
    public boolean cancelled;

    // last octet of the local address minus the given amount, never below zero
    public static int getHostOffset(int amount) {
        try {
            String localIp = AccountUtils.getLocalIpAddress(AppContext.mainActivity);
            if (localIp.indexOf(".") > 0) {
                for (; localIp.indexOf(".") >= 0; localIp = localIp.substring(localIp.indexOf(".") + 1, localIp.length())) {
                }

                int offset = ArbConvert.StrToInt(localIp) - amount;
                if (offset > 0) {
                    return offset;
                }
            }

            return 0;
        } catch (Exception e) {
            ArbGlobal.addError("DB047", e);
            return 1;
        }
    }

    public boolean isHostReachable(String host, int timeout) {
        try {
            CallbackDispatcher dispatcher = (CallbackDispatcher) this.listener;
            if (dispatcher != null) {
                // When a listener is set it must be a CallbackDispatcher; a failed notification is
                // logged and the probe still runs.
                AppContext.mainActivity.runOnUiThread(new CursorUiTask(dispatcher, host, 16));
            }
        } catch (Exception e) {
            try {
                ArbGlobal.addError("DB195", e);
            } catch (Exception e1) {
                return false;
            }
        }

        try {
            Socket socket = new Socket();
            // Reachable means a TCP connection to the port opened within the timeout in
            // milliseconds; any error counts as unreachable.
            socket.connect(new InetSocketAddress(host, this.port), timeout);
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String findServerIp() {
        try {
            if (!SettingsStore.serverDB.equals("") && this.isHostReachable(SettingsStore.serverDB, 1000)) {
                ArbGlobal.addMes("SettingIP: " + SettingsStore.serverDB);
                return SettingsStore.serverDB;
            }

            Thread.sleep(1L);
            // Fallback prefix, used when the local address has no dot after its first character or
            // cannot be read.
            String prefix = "192.168.2.";

            try {
                String localIp = AccountUtils.getLocalIpAddress(AppContext.mainActivity);
                if (localIp.indexOf(".") > 0) {
                    String lastPart;
                    for (lastPart = localIp; lastPart.indexOf(".") >= 0; lastPart = lastPart.substring(lastPart.indexOf(".") + 1, lastPart.length())) {
                    }

                    prefix = localIp.substring(0, localIp.length() - lastPart.length());
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB077", e);
            }

            // scan the subnet in three widening rounds
            int offset = getHostOffset(25);
            Thread.sleep(1000L);

            // With a local octet of 40, this round tries .16 to .65; the next round's 40-50 clamps
            // to 0 and tries .1 to .100, and the last round tries .1 to .255.
            for (int host = 1; host <= 50; ++host) {
                String address = prefix + Integer.toString(offset + host);
                if (this.isHostReachable(address, 100)) {
                    return address;
                }

                // Cancellation is seen only after a probe fails, and the scan then returns an
                // empty string.
                if (this.cancelled) {
                    return "";
                }

                Thread.sleep(100L);
            }

            Thread.sleep(1000L);
            offset = getHostOffset(50);

            for (int host = 1; host <= 100; ++host) {
                String address = prefix + Integer.toString(offset + host);
                if (this.isHostReachable(address, 150)) {
                    return address;
                }

                if (this.cancelled) {
                    return "";
                }

                Thread.sleep(50L);
            }

            Thread.sleep(1000L);
            offset = getHostOffset(255);

            for (int host = 1; host <= 255; ++host) {
                String address = prefix + Integer.toString(offset + host);
                if (this.isHostReachable(address, 200)) {
                    return address;
                }

                if (this.cancelled) {
                    return "";
                }

                Thread.sleep(10L);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB505", e);
        }

        // An empty result means nothing answered or an error occurred.
        return "";
    }
}
