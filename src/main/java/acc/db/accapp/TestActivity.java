/*
 * Test screen whose buttons start an AsyncTaskRunner, clear the message view or open
 * ArbDbProcessorActivity. Every message and error is routed through addMes, which posts a
 * UiUpdateTask3 to the UI thread.
 */
package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TestActivity extends BaseActivity2 {

    public void clickTest0(View view) {
        addMes("Test0");

        try {

            // The runner is given this activity and the value 15, and errors thrown while starting
            // it are shown as messages.
            AsyncTaskRunner taskRunner = new AsyncTaskRunner(this, 15);
            taskRunner.start();

        } catch (Exception ex) {
            addMes("Error00: " + ex.getMessage());
        }
    }

    @Override
    public final void addMes(String mes) {

        try {
            // Posting through runOnUiThread lets addMes be called from background threads. Any
            // exception thrown here is dropped silently.
            runOnUiThread(new UiUpdateTask3(this, mes, 11));
        } catch (Exception ex) {

        }
    }

    public void clickTest1(View view) {
        addMes("Test1");
        try {

            TextView messagesEdit = findViewById(R.id.messagesEdit);
            messagesEdit.setText("");

        } catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }

    public void clickTest2(View view) {
        addMes("Test2");

        try {
            showProcessorMes();
        } catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }

    @Override
    public final void addError(String message, Exception ex) {
        // Reports the error through addMes, so errors appear in the same message stream instead of
        // going to a log.
        addMes(message + ": " + ex.getMessage());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    public final void showProcessorMes() {
        try {
            // Opening the processor screen is the only work done here. A failure to launch it is
            // shown as a message.
            Intent intent = new Intent(this, ArbDbProcessorActivity.class);
            startActivity(intent);
        }
        catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }
}
