/*
 * Prints queued page bitmaps on an Epson printer, using a new ePOS2 Printer for each run.
 * printAllPages creates the Printer and queues each selected page through printPage as an image,
 * an optional drawer or buzzer command and a cut. openConnection then connects, begins a
 * transaction, checks status and sends the buffer. The run then polls the receiving flag in
 * waitForReceive, releases the Printer and recycles the pages it queued. SDK answers are passed to
 * a DiscoveryHandler on the UI thread and are not handled here.
 */
package app.printer;

import acc.db.accapp.AsyncTaskRunner;
import acc.db.accapp.R;
import acc.db.accapp.TextBuilder;

import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

public final class LegacyEpsonPrinter  extends BasePrinter implements ReceiveListener {

    public Printer printer = null;
    /**
     * receiving is set true at the start of printAllPages and keeps waitForReceive waiting;
     * releasePrinter clears it.
     */
    public boolean receiving =false, warningShown =false;
    /**
     * Created with this object as owner; its onDiscovery casts the owner back to this class.
     */
    public final PrinterDiscovery discoveryListener = new PrinterDiscovery(this);

    /**
     * Builds a message from two conditions, paper near its end and battery at BATTERY_LEVEL_1, and
     * only logs it; a null status, or neither condition, logs nothing.
     */
    public final void showPrinterWarnings(PrinterStatusInfo status){
        if (status == null) {
            return;
        }

        String dispWarningsMsg = "";

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            dispWarningsMsg = dispWarningsMsg + context.getString(R.string.PaperNearEnd);
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            dispWarningsMsg = TextBuilder.newBuilder1(dispWarningsMsg).append(context.getString(R.string.BatteryLow)).toString();
        }

        if (!dispWarningsMsg.equals("")) {
            log("------dispPrinterWarnings: " + dispWarningsMsg);
        }
    }

    /**
     * Returns true once the queued buffer has been handed to sendData. That does not mean printing
     * finished, which is why printAllPages waits afterwards. A null printer, a connect failure, a
     * missing or offline status, or a send failure returns false. Only the connect failure shows
     * an error message, and it returns without closing the port.
     */
    public final boolean openConnection(){

        if (printer==null) return false;

        try {
            // network port
            if ((portType==2) && (deviceName.toUpperCase().indexOf("TCP:") < 0)){
                deviceName= "TCP:" + deviceName;
            }

            // The slot is registered before connecting, so it is registered even when connect then
            // fails.
            registerSlot(R.string.Printer, printerName, true);

            printer.connect(deviceName, Printer.PARAM_DEFAULT);

        }catch (Exception e) {
                ArbGlobal.addError("Printer031",e);
                showMessage(R.string.PrinterOpenError);
                log("Connect printer error: " + deviceName);
                return false;
        }

        try {
            printer.beginTransaction();
        } catch (Exception e) {
            ArbGlobal.addError("Printer005",e);
            closePort();
        }

        //Check Printer Status
        PrinterStatusInfo status = printer.getStatus();


        showPrinterWarnings(status);

        // Offline means a null status, or connection or online equal to Printer.FALSE; the port is
        // closed and nothing is sent.
        if (status == null || status.getConnection() == Printer.FALSE || status.getOnline() == Printer.FALSE) {
            closePort();
            return false;
        }

        //send data to printer after activate connection
        try {
            printer.sendData(Printer.PARAM_DEFAULT);

            return true;

        } catch (Exception e) {
            ArbGlobal.addError("Printer003",e);
            closePort();
            return false;
        }

    }

    /**
     * Waits while receiving is true, for at most 100000 sleepThread(1) passes. Unlike
     * EpsonPrinter, it returns without error on timeout, so the caller cannot tell an answer from
     * a timeout.
     */
    public final void waitForReceive(){

        int loops=0;

        try {
            while (receiving) {

                ArbGlobal.sleepThread(1);

                loops++;
                if (loops > 100000) {
                    break;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer024",e);
        }
    }

    /**
     * Clears the buffer and detaches the listener so a late answer does not reach this object,
     * then drops printer and clears receiving. If printer is already null it returns inside the
     * try and leaves receiving unchanged.
     */
    public final void releasePrinter(){

        try {
            if (printer== null) return;
            printer.clearCommandBuffer();
            printer.setReceiveEventListener(null);
        } catch (Exception e) {
            ArbGlobal.addError("Printer007",e);
        }
        printer = null;
        receiving = false;
    }

    /**
     * Only stores the settings; the Printer is created for each run by createPrinter.
     */
    public LegacyEpsonPrinter(ArbCompatActivity context, String printerName, int billCount, int portType, int pageIndex) {
        ArbGlobal.addMes("ArbPrinterEpson OLD: "+printerName);

        this.context = context;
        this.portType = portType;
        this.printerName = printerName.trim();
        this.deviceName=printerName.trim();
        this.billCount = billCount;
        this.pageIndex=pageIndex;

        // network port
        if ((portType==2) && (!deviceName.equals("")) && (deviceName.toUpperCase().indexOf("TCP:") < 0)){
            deviceName="TCP:" + deviceName;
        }

        resetPages();

        receiving =false;
    }

    /**
     * billCount is passed as the Printer's first argument. The listener is attached only when
     * creation succeeds; otherwise the error is logged and false is returned.
     */
    public final boolean createPrinter(){
        try {
            printer = new Printer(billCount, Printer.MODEL_ANK, context);
        }catch(Exception e){
            ArbGlobal.addError("Printer001",e);
            return false;
        }
        printer.setReceiveEventListener(this);
        return true;
    }

    @Override
    public final void prepareDevice()  {
        cutPaperAndSignal(true);
    }

    /**
     * Queues a feed-and-cut. With open true it also queues the drawer command when connected is
     * set, or else the buzzer when pendingBills is set. printPage passes false, so from there only
     * the cut is added.
     */
    public final void  cutPaperAndSignal(boolean open){

        try {
            log("cutPaper");
            printer.addCut(Printer.CUT_FEED);

            if (open) {
                if (connected) {
                    openDrawer();
                }else if(pendingBills) {
                    buzz();
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("Printer016",e);
        }
    }

    @Override
    public final void closePort(){
        try {printer.disconnect();portOpen=false;} catch (Exception e) {}
    }

    @Override
    public final void openDrawer(){
        try {
            log("openCashDrawer");
            byte[] cmd = new byte[5];

            if (billCount == 8) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x30; cmd[3] = 0x37; cmd[4] = 0x79;     //TM70
            } else if (billCount == 12) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;     //TM88
            } else if (billCount == 6) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x30; cmd[3] = 0x37; cmd[4] = 0x79;     //TM20
            } else if (billCount == 2) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;     //TM-P20, P60ll, P80
            } else if (billCount == 3) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;     //TM-P20, P60ll, P80
            } else if (billCount == 4) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;     //TM-P20, P60ll, P80
            } else if (billCount == 5) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;     //TM-P20, P60ll, P80
            } else if (billCount == 11) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;     //TM-T81, T82, T83
            } else if (billCount == 19) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;     //TM-T81, T82, T83
            } else if (billCount == 9) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;
            } else if (billCount == 10) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;
            } else if (billCount == 13) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;
            } else if (billCount == 14) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;
            } else if (billCount == 15) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;
            } else if (billCount == 16) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;
            } else if (billCount == 17) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;
            } else if (billCount == 18) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x30; cmd[3] = 0x37; cmd[4] = 0x79;     //H6000
            } else {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x00; cmd[3] = 0x19; cmd[4] = 0xFA - 0x100;
            }

            printer.addCommand(cmd);

        } catch (Exception e) {
            ArbGlobal.addError("Printer019",e);
        }
    }

    @Override
    public final void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        //status 	- Printer status will be received as this parameter.
        //need to execute in UI thread!
        context.runOnUiThread(new DiscoveryHandler(this, status, 1));
    }

    @Override
    public final void printBills() {
        new AsyncTaskRunner(this, 17).start();
    }

    @Override
    public final boolean printPage(Bitmap printBits, boolean printAlso){

        if (printer==null) return false;

        if (printBits==null) return true;
        if (printBits.isRecycled()) return true;

        try {

            if (printAlso) {
                if (connected) {
                    openDrawer();
                } else if (pendingBills) {
                    buzz();
                }
            }

            printer.addImage(printBits, 0, 0, printBits.getWidth(), printBits.getHeight(), Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);

            cutPaperAndSignal(false);

            return true;

        } catch (Exception e) {
            ArbGlobal.addError("Printer011",e);
            return false;
        }
    }

    @Override
    public final boolean printAllPages(){
        super.printAllPages();

        try {
            // Set before anything is sent, so an answer that arrives quickly clears it after this
            // point and is not overwritten.
            receiving =true;   //cleared when the printer answers

            //create the printer
            if (!createPrinter()) return false;

            boolean ret = true;
            //indexes of the pages added to the printer, recycled after printing
            int[] printPages = new int[1000];
            int printPagesCount = -1;
            int i;

            //add every page to print to the printer buffer
            for (i = 0; i <= lastPage; i++) {
                // Only pages whose printed flag is set are queued.
                if (pages[i].printed) {
                    boolean printRet = printPage(pages[i].bitmap, pages[i].printable);

                    // A failure drops the Printer through releasePrinter, so every later page also
                    // fails in printPage, and openConnection then returns false.
                    if (!printRet) {
                        pages[i].printed = true;
                        ret = false;

                        releasePrinter();   //cleanup

                    } else {
                        printPagesCount++;
                        printPages[printPagesCount] = i;
                    }
                }
            }

            // On failure the queued pages are not recycled and keep their printed flag, so a later
            // printAllPages queues them again.
            if (!openConnection()) {
                //message already displayed

                log("---------------Error: printData---------------");

                for (i = 0; i <= printPagesCount; i++)
                    pages[printPages[i]].printed = true;

                releasePrinter();   //clean up connection
                return false;
            }

            // Blocks until receiving clears or the poll limit passes. The Printer is released only
            // after this, because releasePrinter detaches the listener that receives the answer.
            waitForReceive();
            releasePrinter();
            //finally delete printed pages
            //recycle data
            for (i = 0; i <= printPagesCount; i++) {
                recyclePage(printPages[i]);
            }

            return ret;

        } catch (Exception e) {
            // Any other exception is logged and the method returns false, leaving receiving and
            // printer as they were.
            ArbGlobal.addError("Printer015",e);
        }

        return false;
    }

    @Override
    public final void buzz(){
        try {
            log("sendBuzzer");
            byte[] cmd = new byte[1];
            cmd[0] = 0x07;

            printer.addCommand(cmd);

        } catch (Exception e) {
            ArbGlobal.addError("Printer016",e);
        }
    }

    /**
     * Unlike EpsonPrinter.modelCodeOf, the key may appear anywhere in the name. The leading space
     * makes every real match index at least 1, so > 0 means found: "RECEIPT TM-T88V" becomes "
     * RECEIPT T88V" and gives 12. Because any position counts, a key tested earlier that occurs
     * inside the name wins over a later one. With no match the result is 8.
     */
    public final int parseModel(String printerName){

        String printerCode = " " + printerName.replace("TM-", "").toUpperCase();

        // TM-m10
        if (printerCode.indexOf("M10") > 0) {
            return 0;
        }
        // TM-m30..
        if (printerCode.indexOf("M30") > 0) {
            return 1;
        }
        // TM-P20
        if (printerCode.indexOf("P20") > 0) {
            return 2;
        }
        if (printerCode.indexOf("P60II") > 0) {
            return 4;
        }
        if (printerCode.indexOf("P60") > 0) {
            return 3;
        }
        if (printerCode.indexOf("P80") > 0) {
            return 5;
        }
        // TM-t20
        if (printerCode.indexOf("T20") > 0) {
            return 6;
        }
        // TM-T60
        if (printerCode.indexOf("T60") > 0) {
            return 7;
        }
        // TM-T70 & TM-T70II
        if (printerCode.indexOf("T70") > 0) {
            return 8;
        }
        // TM-T81
        if (printerCode.indexOf("T81") > 0) {
            return 9;
        }
        // TM-T82 & TM-T82II
        if (printerCode.indexOf("T82") > 0) {
            return 10;
        }
        if (printerCode.indexOf("T83III") > 0) {
            return 19;
        }
        if (printerCode.indexOf("T83") > 0) {
            return 11;
        }
        // TM-t88
        if (printerCode.indexOf("T88") > 0) {
            return 12;
        }
        // TM-T90KP
        if (printerCode.indexOf("T90KP") > 0) {
            return 14;
        }
        // TM-T90
        if (printerCode.indexOf("T90") > 0) {
            return 13;
        }
        // TM-u220
        if (printerCode.indexOf("U220") > 0) {
            return 15;
        }
        // TM-u330
        if (printerCode.indexOf("U330") > 0) {
            return 16;
        }
        // TM-L90
        if (printerCode.indexOf("L90") > 0) {
            return 17;
        }
        // TM-H6000
        if (printerCode.indexOf("H6000") > 0) {
            return 18;
        }
        if (printerCode.indexOf("T100") > 0) {
            return 20;
        }
        //default
        return 8;       //t70 & t70II
    }

}
