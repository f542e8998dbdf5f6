/*
 * Hosts a full-screen barcode scanner built on ZXing's CaptureManager and DecoratedBarcodeView.
 * onCreate sets the layout, attaches a torch listener, optionally switches the torch on from an
 * intent extra, and then creates the CaptureManager and starts decoding. After that, each
 * lifecycle callback forwards to the capture manager. The flash state lives in cameraFlashOn,
 * which only the torch listener writes, and updateView swaps the two flashlight buttons to match
 * it. Every step catches its exceptions and reports them to ArbGlobal.addError with one of the Mes
 * codes.
 */
package arb.mhm.arbbarcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import arb.mhm.arbstandard.ArbGlobal;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ArbBarcodeActivity extends AppCompatActivity {

    /**
     * Error codes passed to ArbGlobal.addError, one per failing method, so a logged error shows
     * which method raised it.
     */
    public final String Mes001            = "Barcode001";
    public final String Mes002            = "Barcode002";
    public final String Mes003            = "Barcode003";
    public final String Mes004            = "Barcode004";
    public final String Mes005            = "Barcode005";
    public final String Mes006            = "Barcode006";
    public final String Mes007            = "Barcode007";
    public final String Mes008            = "Barcode008";
    public final String Mes009            = "Barcode009";

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private View turnflashOn, turnflashOff;

    /**
     * Only TorchEventListener writes this, so it follows the torch state the scanner view reports
     * rather than what toggleFlash asked for.
     */
    private boolean cameraFlashOn = false;

    /**
     * Intent extra key: a true boolean under this key starts the scan with the torch already on.
     */
    public  final String CAMERA_FLASH_ON  = "CAMERA_FLASH_ON";

    /**
     * Must run before any findViewById call, because the flashlight buttons and the scanner view
     * exist only once this layout is set.
     */
    public DecoratedBarcodeView initializeContent()
    {
        setContentView(R.layout.arb_barcode);

        return (DecoratedBarcodeView) findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            barcodeScannerView = initializeContent();

            // The listener is attached before the torch may be switched on below, so cameraFlashOn
            // and the buttons can follow that change.
            TorchEventListener torchOnListener = new TorchEventListener(this);
            barcodeScannerView.setTorchListener(torchOnListener);

            turnflashOn = findViewById(R.id.switch_flashlight_on);
            turnflashOff = findViewById(R.id.switch_flashlight_off);

            Intent intent = getIntent();
            //Flash
            if(intent.hasExtra(CAMERA_FLASH_ON) && intent.getBooleanExtra(CAMERA_FLASH_ON, false)) {
                barcodeScannerView.setTorchOn();
                updateView();
            }

            capture = new CaptureManager(this, barcodeScannerView);
            // initializeFromIntent reads the scan options from the launching intent and any saved
            // state, and decode then starts scanning.
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            capture.decode();
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes001,error);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try {
            capture.onDestroy();
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes004,error);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            // The scanner view gets the key first, and the activity's default handling runs only
            // if the view does not consume it.
            return (barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes007,error);

            return false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try {
            capture.onPause();
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes003,error);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        try {
            // Forwarded so the capture manager can act on the result of its camera permission
            // request.
            capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes006,error);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try {
            capture.onResume();
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes002,error);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        try {
            capture.onSaveInstanceState(outState);
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes005,error);
        }
    }

    /**
     * Only asks the view to switch the torch; cameraFlashOn and the buttons change when the view
     * calls the torch listener back.
     */
    public void toggleFlash(View v)
    {
        try {
            if(cameraFlashOn)
            {
                barcodeScannerView.setTorchOff();
            }
            else
            {
                barcodeScannerView.setTorchOn();
            }
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes008,error);
        }
    }

    /**
     * Bridges the scanner view's torch callbacks into the activity's state and then refreshes the
     * buttons.
     */
    public class TorchEventListener implements DecoratedBarcodeView.TorchListener
    {
        private ArbBarcodeActivity activity;

        public TorchEventListener(ArbBarcodeActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onTorchOn()
        {
            activity.cameraFlashOn = true;
            activity.updateView();
        }

        @Override
        public void onTorchOff()
        {
            activity.cameraFlashOn = false;
            activity.updateView();
        }
    }

    /**
     * Shows exactly one of the two buttons: the off switch while the torch is on, and the on
     * switch while it is off.
     */
    public void updateView()
    {
        try {
            if(cameraFlashOn)
            {
                turnflashOn.setVisibility(View.GONE);
                turnflashOff.setVisibility(View.VISIBLE);
            }
            else
            {
                turnflashOn.setVisibility(View.VISIBLE);
                turnflashOff.setVisibility(View.GONE);
            }
        }
        catch (Exception error) {
            ArbGlobal.addError(Mes009,error);
        }
    }
}
