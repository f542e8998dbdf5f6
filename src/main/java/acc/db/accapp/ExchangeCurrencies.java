/*
 * Shows exchange rates for a chosen date, loading them in a background task behind a progress
 * dialog when the screen opens and when the date text changes. Clicks on the run button, the apply
 * button and the rates list go to listener classes that are told apart by a code. After setup, it
 * resets the shared AppContext exchange currency to empty and the rate to 1.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CurrencySpinner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class ExchangeCurrencies extends BaseActivity2 {

    public CalendarEdit dateEdit;
    public CurrencySpinner currencySpinner;
    public ArbDBEditTotal totalEdit;
    public ListView listView;


    public CurrencyAdapter rateAdapter;
    // the date of the latest load; a load of an earlier choice is dropped
    public volatile String ratesDate = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_currencies);

        try {

            setLayoutColorAndLang();

            ImageView closeImage = (ImageView) findViewById(R.id.imageCancel);
            closeImage.setOnClickListener(new BackOrRunClickListener(this, 0));

            ImageView runImage = (ImageView) findViewById(R.id.imageAdd);
            runImage.setOnClickListener(new ExchangeClickListener(this, 0));

            this.dateEdit = (CalendarEdit) findViewById(R.id.dateEdit);
            this.dateEdit.setDataAndRefresh(this);

            this.currencySpinner = (CurrencySpinner) findViewById(R.id.currencySpinner);

            // Fills the spinner with currencies before the rates are loaded below.
            this.currencySpinner.loadCurrencies(this, true, false);

            this.totalEdit = (ArbDBEditTotal) findViewById(R.id.totalEdit);
            this.listView = (ListView) findViewById(R.id.ratesList);

            TextView pageNameTextView = (TextView) findViewById(R.id.labelDisplayName);
            pageNameTextView.setText(AppContext.getLang(R.string._CURRENCY_EXCHANGE_MSG));

            // Date edits reach TextChangeHandler with code 8.
            this.dateEdit.addTextChangedListener(new TextChangeHandler(this, 8));

            loadRates();

            this.listView.setOnItemClickListener(new ItemClickDispatcher(this, 8));

            ArbDbButton applyButton = (ArbDbButton) findViewById(R.id.applyButton);
            applyButton.loadIcon(R.drawable.ary_down);
            applyButton.setOnClickListener(new ExchangeClickListener(this, 1));

            // Reset after the rest of the setup, so each opening starts with no chosen currency
            // and a rate of 1.
            AppContext.exchangeCurrencyGuid = "";
            AppContext.exchangeRate = 1;

        } catch (Exception ex) {
            ArbGlobal.addError("Acc798", ex);
        }
    }

    public final void loadRates() {
        String date = this.dateEdit.getDate();
        // Set before the task (code 5) starts, so ratesDate already holds the newest request when
        // any earlier task finishes.
        ratesDate = date;

        ProgressDialog exchangeWait = ProgressDialog.show(this, "", AppContext.getLang(R.string._EXCHANGE_RATES_MSG), true);
        new BackgroundTask4(this, date, exchangeWait, 5).start();
    }


}
