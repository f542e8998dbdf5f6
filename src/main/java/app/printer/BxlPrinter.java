/*
 * Wraps a JavaPOS POSPrinter whose device entries live in a BXL configuration file, and relays the
 * printer's events back to a BixolonPrinter. The constructor registers this object as the
 * printer's listener and opens or creates the config file; registerAndOpen then writes an entry
 * for the given model and opens, claims and enables the device under that name. Output-complete
 * and status-update events set flags on the owner, while the data, direct-IO and error events are
 * only logged.
 */
package app.printer;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import com.fenvilia.config.editor.BXLConfigLoader;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.MSR;
import jpos.POSPrinter;
import jpos.SmartCardRW;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

// JavaPOS printer connection and its event listener
public final class BxlPrinter implements ErrorListener, OutputCompleteListener, StatusUpdateListener, DirectIOListener, DataListener {
    /**
     * Receives the deviceReady, portOpen and waitFlag flags that the event handlers set.
     */
    public final BixolonPrinter owner;
    public BXLConfigLoader configLoader = null;
    public POSPrinter printer = null;
    public CashDrawer cashDrawer = null;

    public BxlPrinter(Context context, BixolonPrinter owner) {
        this.owner = owner;
        POSPrinter posPrinter = new POSPrinter(context);
        this.printer = posPrinter;
        posPrinter.addStatusUpdateListener(this);
        this.printer.addErrorListener(this);
        this.printer.addOutputCompleteListener(this);
        this.printer.addDirectIOListener(this);
        MSR msr = new MSR();
        msr.addDataListener(this);
        new SmartCardRW();
        this.cashDrawer = new CashDrawer();
        BXLConfigLoader loader = new BXLConfigLoader(context);
        this.configLoader = loader;
        // If the config file cannot be opened for any reason, a new one is started instead, so
        // later registerAndOpen calls have a file to add entries to.
        try {
            loader.openFile();
        } catch (Exception e) {
            this.configLoader.newFile();
        }
    }

    /**
     * Derives the device-name argument that registerAndOpen stores in the config entry by trying a
     * chain of substring tests in order; the first branch that matches decides, and the initial
     * value is returned when none do. A null model throws NullPointerException.
     */
    public static String filterName(String model) {
        String result = "";
        if (model.indexOf("") >= 0) {
            // The length check keeps substring(10, 11) from throwing on models of ten characters
            // or fewer.
            if (model.length() > 10 && model.substring(10, 11).equals("")) {
                result = "";
            }
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        } else if (model.indexOf("") >= 0) {
            result = "";
        }
        return result;
    }

    public final void registerAndOpen(int billCount, String model, String address) {
        POSPrinter posPrinter = this.printer;
        ArbGlobal.addMes("" + model);
        BXLConfigLoader loader = this.configLoader;
        try {
            // Every existing entry with the same logical name is removed first, so registering a
            // model again replaces its entry instead of adding a second one.
            for (JposEntry entry : loader.getEntries()) {
                if (entry.getLogicalName().equals(model)) {
                    loader.removeEntry(entry.getLogicalName());
                }
            }
            // The model string is the logical name that open() looks up below, so the entry and
            // the open call must use the same value.
            this.configLoader.addEntry(model, 2, filterName(model), billCount, address);
            loader.saveFile();
        } catch (Exception e) {
            e.printStackTrace();
            ArbGlobal.addMes("" + model + "" + address);
            return;
        }
        try {
            // JavaPOS needs the device open before it can be claimed and claimed before it can be
            // enabled; claim waits up to 5000 ms for exclusive access.
            posPrinter.open(model);
            posPrinter.claim(5000);
            posPrinter.setDeviceEnabled(true);
            posPrinter.setAsyncMode(true);
        } catch (JposException e) {
            e.printStackTrace();
            // Any failure in that sequence closes the device so a later call can open it again;
            // the error is only printed, so the caller gets nothing to check.
            try {
                posPrinter.close();
            } catch (JposException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void dataOccurred(DataEvent dataEvent) {
        ArbGlobal.addMes("");
    }

    @Override
    public final void directIOOccurred(DirectIOEvent directIOEvent) {
        ArbGlobal.addMes("");
    }

    @Override
    public final void errorOccurred(ErrorEvent errorEvent) {
        // Errors raised while logging are caught here, so nothing is thrown back into the JavaPOS
        // event delivery.
        try {
            ArbGlobal.addMes("");
            ArbGlobal.addMes("" + errorEvent);
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }

    @Override
    public final void outputCompleteOccurred(OutputCompleteEvent outputCompleteEvent) {
        try {
            ArbGlobal.addMes("");
            ArbGlobal.addMes("");
            // Marks the owner ready once an asynchronous print job has finished.
            this.owner.deviceReady = true;
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }

    @Override
    public final void statusUpdateOccurred(StatusUpdateEvent statusUpdateEvent) {
        try {
            ArbGlobal.addMes("");
            ArbGlobal.addMes("");
            // Any status update, whatever its value, is treated as the port being open; the
            // event's status is not inspected.
            this.owner.portOpen = true;
            this.owner.waitFlag = true;
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }
}
