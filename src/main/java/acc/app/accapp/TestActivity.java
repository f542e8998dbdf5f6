/*
 * An Android test screen that keeps a running text log in one TextView and offers buttons to start
 * a background TestThread, clear the log, or open the database processor screen. Every message and
 * error goes through addMes, which posts the append to the UI thread so it can be called from any
 * thread.
 */
package acc.app.accapp;

import common.SqlBuilder;
import common.TestThread;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDbProcessorActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldavik.admin.R;

public class TestActivity extends AccBaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
    }

    @Override
    public final void addError(String procedureName, Exception ex) {
        // Logs the procedure name as a prefix to the exception's message.
        String mes = SqlBuilder.joinToBuilder(procedureName, ": ").append(ex.getMessage()).toString();
        addMes(mes);
    }

    public void clickTest0(View view) {
        addMes("Test0");

        try {
            // The thread gets this activity; an error while creating or starting it is logged with
            // an Error00 prefix.
            TestThread testThread = new TestThread(this);

            testThread.start();
        } catch (Exception ex) {
            String mes = SqlBuilder.newBuilder("Error00: ").append(ex.getMessage()).toString();
            addMes(mes);
        }
    }

    @Override
    public final void addMes(final String txt) {
        try {
            TestActivity mActivity = this;
            // The view may only be touched on the main thread, so the append is posted there; the
            // current text is read and extended, so the log only grows.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView textView = findViewById(R.id.textView);
                    String mTxt1 = textView.getText().toString();
                    mTxt1 = SqlBuilder.joinToBuilder(mTxt1, "\n").append(txt).toString();
                    textView.setText(mTxt1);
                }
            });
        } catch (Exception ex) {
        }
    }

    public void clickTest1(View view) {
        addMes("Test1");
        try {
            TextView textView = findViewById(R.id.textView);
            // Click handlers run on the UI thread, so addMes has already appended Test1 and that
            // line is cleared too.
            textView.setText("");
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
    public final void showProcessorMes() {
        try {
            Intent intent = new Intent(this, ArbDbProcessorActivity.class);

            // Opens the processor screen with an explicit intent; a failure is logged, not thrown.
            startActivity(intent);
        } catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }
}
