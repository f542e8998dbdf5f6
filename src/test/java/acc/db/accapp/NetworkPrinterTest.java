package acc.db.accapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.printer.GoldenPrinter;
import arb.mhm.arbactivity.ArbCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import printer.RasterImageEncoder;

/**
 * A network ESC/POS printer (GoldenPrinter on PrinterConnection, raw TCP port 9100) whose address
 * setting points at a listener on this machine: the listener keeps what the program sends.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPrinterTest {

    private ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final CountDownLatch closed = new CountDownLatch(1);

    @Before
    public void listen() throws Exception {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9100));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; )
                    received.write(buffer, 0, n);
            } catch (Exception ignored) {
            }
            closed.countDown();
        });
        t.start();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private static GoldenPrinter networkPrinter() {
        ArbCompatActivity activity = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        // model 0: a plain ESC/POS printer; port type 2: network
        return new GoldenPrinter(activity, "127.0.0.1", 0, 2, 1);
    }

    @Test
    public void receiptArrivesAsRasterThenCut() throws Exception {
        Bitmap receipt = Bitmap.createBitmap(16, 30, Bitmap.Config.ARGB_8888);
        receipt.eraseColor(Color.WHITE);
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 8; x++)
                receipt.setPixel(x, y, Color.BLACK);
        RasterImageEncoder encoder = new RasterImageEncoder();
        byte[] raster = encoder.encodeRaster(encoder.toDitheredBits(receipt));

        networkPrinter().printBill(receipt, 1, false);

        assertTrue(closed.await(20, TimeUnit.SECONDS));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(raster);
        expected.write(new byte[]{0x1b, 0x69});
        assertArrayEquals(expected.toByteArray(), received.toByteArray());
    }

    @Test
    public void cashDrawerGetsTheDrawerPulse() throws Exception {
        GoldenPrinter printer = networkPrinter();
        printer.printBills();

        assertTrue(closed.await(20, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{0x1b, 0x70, 0x00, 0x19, (byte) 0xFA}, received.toByteArray());
    }
}
