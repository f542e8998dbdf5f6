/*
 * Drives an Epson receipt printer through the ePOS2 Printer object: commands and page images are
 * queued into the SDK's command buffer and sent in one batch. isConnected creates the Printer if
 * needed and connects by port type. beforePrint clears the buffer, the queuing methods add to it,
 * and endPrint sends it and polls until onPtrReceive, the SDK's receive callback, sets receiveDone
 * and printError. closePort disconnects and nulls printer, so after any close the queuing methods
 * need isConnected to run again before they can dereference it. The volatile flags are shared
 * between the printing thread and that callback.
 */
package app.printer;

import acc.db.accapp.CallbackDispatcher;
import acc.db.accapp.R;

import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.IOException;

public final class EpsonPrinter extends BasePrinter implements ReceiveListener {

    /**
     * Null until created in the constructor or in isConnected, and set back to null by closePort;
     * prepareDevice, openDrawer, buzz, beforePrint and writeBitmap use it without a null check.
     */
    public Printer printer = null;
    /**
     * onPtrReceive writes printError before receiveDone, and both are volatile, so once endPrint
     * sees receiveDone true it also sees the matching printError. This class sets networkOpened
     * only in the network branch of isConnected.
     */
    public volatile boolean  printError = false, networkOpened = false;

    /**
     * receiveDone is cleared by endPrint before each send and set by onPtrReceive when the printer
     * answers.
     */
    public volatile boolean receiveDone = false, opened = false;
    public CallbackDispatcher delayedTask=null;

    /**
     * Stores the settings and builds the Printer but does not connect. billCount1 is passed to the
     * Printer constructor as its first argument and also selects the drawer command in openDrawer.
     */
    public EpsonPrinter(ArbCompatActivity context1 , String printerName1, int billCount1, int portType1, int pageIndex1) {
        // The callback id must match what CallbackDispatcher dispatches on. It is kept here and not
        // used elsewhere in this class.
        delayedTask=new CallbackDispatcher(this, 29);

        ArbGlobal.addMes("ArbPrinterEpson New: "+printerName1);

        context = context1;
        portType=portType1;
        printerName=printerName1.trim();
        billCount=billCount1;
        pageIndex=pageIndex1;
        deviceName=printerName1.trim();

        resetPages();

        printer = null; portOpen=false;

        // network port
        if ((portType==2) && (!deviceName.equals("")) && (deviceName.toUpperCase().indexOf("TCP:") < 0)){
            deviceName="TCP:" + deviceName;
        }

        // If creation throws, printer stays null and the error is only logged; isConnected creates
        // it again on first use.
        try {
            printer = new Printer(billCount1,Printer.MODEL_ANK,context);
            printer.setReceiveEventListener(this);
            log("ArbPrinterEpson2: Create");
        }catch(Exception e){
            log("_" + printerName1);
            ArbGlobal.addError("Printer037",e);
        }

    }

    @Override
    public final void prepareDevice()  {
        // Queues a feed-and-cut into the command buffer; nothing reaches the printer until
        // endPrint sends. Any failure, including a null printer, is logged and not rethrown.
        try {
            log("cutPaper:00");
            printer.addCut(Printer.CUT_FEED);
            log("cutPaper:01");
        } catch (Exception e) {
            ArbGlobal.addError("Printer016",e);
        }
    }

    @Override
    public final void openDrawer() {
        // Picks one of two five-byte commands by billCount and queues it. billCount 6, 8 and 18
        // get the form ending in 0x79; every other value, listed or not, gets the form ending in
        // 0xFA.
        try {
            log("openCashDrawer");
            byte[] cmd = new byte[5];

            if (billCount == 8) {
                cmd[0] = 0x1b; cmd[1] = 0x70; cmd[2] = 0x30; cmd[3] = 0x37; cmd[4] = 0x79;     //TM70
            } else if (billCount == 12) {
                // 0xFA - 0x100 is -6, the signed byte with the same bits as 0xFA; a Java byte
                // cannot hold 0xFA as a constant without a cast.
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

            // Only queued; it is sent with the rest of the buffer by endPrint.
            printer.addCommand(cmd);

        } catch (Exception e) {
            ArbGlobal.addError("Drawer",e);
        }
    }

    @Override
    public final boolean isConnected(){
        try {

            // Rebuilds the Printer that closePort dropped and attaches this listener again; the
            // short sleep comes between creating it and connecting.
            if (printer == null) {
                log("***********mPrinter: Create Printer New");

                printer = new Printer(billCount, Printer.MODEL_ANK, context);
                printer.setReceiveEventListener(this);

                ArbGlobal.sleepThread(100);
            }

            // Connects when autoClose is set, networkOpened is clear or portOpen is clear. Because
            // networkOpened is set only in the network branch, bluetooth and USB meet this test on
            // every call and connect each time.
            if ((autoClose) || (!networkOpened) || (!portOpen)){

                if (portType== 1){    // bluetooth
                    printer.connect(deviceName,Printer.PARAM_DEFAULT);
                    registerSlot(R.string.Printer,printerName,true);

                }else if (portType== 2){    // network
                    // Unlike the constructor, this adds the prefix even to an empty name, which
                    // then becomes "TCP:".
                    if (!deviceName.toUpperCase().contains("TCP:")){
                        deviceName="TCP:" + deviceName;
                    }

                    log("OpenNetwork: "+ deviceName);

                    // Cleared so later calls skip reconnecting while networkOpened and portOpen
                    // stay true.
                    autoClose = false;

                    printer.connect(deviceName,Printer.PARAM_DEFAULT);

                    registerSlot(R.string.Printer,printerName, true);

                    networkOpened = true;

                }else if (portType== 3){    // usb
                    log("connectPrinter: USB");
                    printer.connect(deviceName,Printer.PARAM_DEFAULT);
                    registerSlot(R.string.Printer,printerName, true);
                }

                // Set for every port type, including values other than 1 to 3 for which no connect
                // call is made, so those still return true.
                portOpen = true;
            }


            return true;

        } catch (Exception e) {
            ArbGlobal.addError("Printer038",e);
            showMessage(R.string.PrinterOpenError);
            log("namePrinter: "+ printerName);

            // closePort nulls printer, so the next call starts from a new Printer.
            closePort();
        }

        return false;

    }

    @Override
    public final void beforePrint(){
        // Empty the command buffer
        printer.clearCommandBuffer();
    }

    /**
     * Polls receiveDone with ArbGlobal.sleepThread(1) between checks and returns as soon as
     * onPtrReceive sets it; after more than 250000 passes without an answer it throws.
     */
    private void waitForReceive() throws Exception {
        int loops=0;
        while (!receiveDone) {
            ArbGlobal.sleepThread(1);

            loops++;
            if (loops>250000){
                throw new Exception("Printer communication error");
            }
        }
    }

    @Override
    public final void endPrint()  throws Exception {
        try {
            // Both flags are reset before sending so that only the answer to this send ends the
            // wait and sets the result.
            receiveDone = false;
            printError=false;

            printer.sendData(Printer.PARAM_DEFAULT);

            // wait until the printer has answered
            waitForReceive();

            if (printError){
                log("****isErrorPrintEpson:OK");
                // An answer arrived, but it reported a lost connection or a code other than
                // success.
                throw new Exception("Printer communication error");
            }

            return;

        } catch (Exception e) {
            ArbGlobal.addError("Printer035",e);
            closePort();

            throw new Exception(e);
        }

    }

    @Override
    public final void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        //status 	- Printer status will be received as this parameter.

        log("/////////onPtrReceive: 00");

        try {

            //is connected?
            boolean isConnected=status!=null && status.getConnection()!=Printer.FALSE && status.getOnline()!=Printer.FALSE;
            if (!isConnected) {
                closePort();

                printError=true;

            }else{
                printError=code!=Epos2CallbackCode.CODE_SUCCESS;
            }

            // Written last so the waiting thread already sees the updated printError. If an
            // exception occurs before this line, receiveDone stays false and endPrint ends only by
            // its timeout.
            receiveDone=true;

        } catch (Exception e) {
            ArbGlobal.addError("Printer037",e);
        }
    }

    @Override
    public final void afterPrint() {
        closePort();
    }


    @Override
    public final void closePort(){
        portOpen=false;

        try {if (printer != null)printer.endTransaction();} catch (Exception e) {}

        // The listener is detached before disconnecting, so callbacks from the old Printer do not
        // reach this object.
        try {if (printer != null)printer.setReceiveEventListener(null);} catch (Exception e) {}
        try {if (printer != null)printer.disconnect();} catch (Exception e) {ArbGlobal.addError("Printer015",e);}

        printer = null; //force re-create

        log("*****----*****disconnectEpson: set Null");

    }

    @Override
    public final void writeBitmap(Bitmap bitmap) throws IOException {
        log("printBmp:00");

        // Prints the whole bitmap at full size in monochrome with dithering. This throws if
        // printer or bitmap is null; an error of the SDK fails the write like any other, so the
        // page stays queued.
        try {
            printer.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);
        } catch (Epos2Exception e) {
            // Converts the SDK's exception to the IOException the method declares.
            throw new IOException(e);
        }

        log("printBmp:01");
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
     * Maps a model name to a code by prefix: "TM-" is removed, the text is upper-cased, and it
     * must start with the key. Longer keys that share a prefix are tested first, so "TM-T83III"
     * becomes "T83III" and gives 19, not 11. No match returns 8. The replace is case-sensitive and
     * runs before upper-casing, so "tm-t88" becomes "TM-T88", matches nothing and gives 8.
     */
    public final int modelCodeOf(String printerName){

        String printerCode = printerName.replace("TM-", "").toUpperCase();
        ArbGlobal.addMes(printerCode);

        // TM-m10
        if (printerCode.indexOf("M10") == 0) {
            return 0;
        }
        // TM-m30..
        if (printerCode.indexOf("M30") == 0) {
            return 1;
        }
        // TM-P20
        if (printerCode.indexOf("P20") == 0) {
            return 2;
        }
        if (printerCode.indexOf("P60II") == 0) {
            return 4;
        }
        if (printerCode.indexOf("P60") == 0) {
            return 3;
        }
        if (printerCode.indexOf("P80") == 0) {
            return 5;
        }
        // TM-t20
        if (printerCode.indexOf("T20") == 0) {
            return 6;
        }
        // TM-T60
        if (printerCode.indexOf("T60") == 0) {
            return 7;
        }
        // TM-T70 & TM-T70II
        if (printerCode.indexOf("T70") == 0) {
            return 8;
        }
        // TM-T81
        if (printerCode.indexOf("T81") == 0) {
            return 9;
        }
        // TM-T82 & TM-T82II
        if (printerCode.indexOf("T82") == 0) {
            return 10;
        }
        if (printerCode.indexOf("T83III") == 0) {
            return 19;
        }
        if (printerCode.indexOf("T83") == 0) {
            return 11;
        }
        // TM-t88
        if (printerCode.indexOf("T88") == 0) {
            return 12;
        }
        // TM-T90KP
        if (printerCode.indexOf("T90KP") == 0) {
            return 14;
        }
        // TM-T90
        if (printerCode.indexOf("T90") == 0) {
            return 13;
        }
        // TM-u220
        if (printerCode.indexOf("U220") == 0) {
            return 15;
        }
        // TM-u330
        if (printerCode.indexOf("U330") == 0) {
            return 16;
        }
        // TM-L90
        if (printerCode.indexOf("L90") == 0) {
            return 17;
        }
        // TM-H6000
        if (printerCode.indexOf("H6000") == 0) {
            return 18;
        }
        if (printerCode.indexOf("T100") == 0) {
            return 20;
        }
        //default
        return 8;       //t70 & t70II
    }

    /**
     * Builds an empty instance. The BasePrinter constructor gets 0 and printer stays null until
     * isConnected creates one.
     */
    public EpsonPrinter() {
        super(0);
    }

}
