/*
 * Sets the report screen's five summary labels and redraws its chart from values captured when the
 * object is built, so a query thread can hand finished results over as a single Runnable. Each
 * label is a caption, a colon and the value passed through formatAmountDigits with true. The total
 * is captioned with the sales string and goes to balanceText, while the four labelled values go in
 * order to the debit, credit, total and note texts. The chart image is then drawn at the share
 * button's size.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;
import android.graphics.Color;

/**
 * Updates labels in the report chart with given values.
 */
public final class GraphLabelUpdater implements Runnable {

    /**
     * The report is reached through this thread's report field, so run must be called after that
     * field is set.
     */
    public final ReportQueryThread graphReport;
    public final String firstLabel, secondLabel, thirdLabel, fourthLabel;
    public final double totalAmount, firstValue, secondValue, thirdValue, fourthValue;

    public GraphLabelUpdater(
            ReportQueryThread owner,
            double totalAmount,
            String firstLabel, double firstValue,
            String secondLabel, double secondValue,
            String thirdLabel, double thirdValue,
            String fourthLabel, double fourthValue) {

        this.graphReport = owner;
        this.totalAmount = totalAmount;
        this.firstLabel = firstLabel;
        this.firstValue = firstValue;
        this.secondLabel = secondLabel;
        this.secondValue = secondValue;
        this.thirdLabel = thirdLabel;
        this.thirdValue = thirdValue;
        this.fourthLabel = fourthLabel;
        this.fourthValue = fourthValue;
    }

    @Override
    public void run() {

        int width, height;

        try {
            // The colors are reapplied on each run, before any text is set. Three of them are
            // given as raw ARGB ints.
            graphReport.report.debitText.setTextColor(Color.BLUE);

            graphReport.report.balanceText.setTextColor(-16748642);

            graphReport.report.creditText.setTextColor(-14059483);

            graphReport.report.totalText.setTextColor(Color.RED);

            graphReport.report.noteText.setTextColor(-6962913);

            graphReport.report.balanceText.setText(
                    AppContext.getLang(R.string.sales) +
                            ": " +

                            AccountUtils.formatAmountDigits(
                                    totalAmount,
                                    true
                            )
            );

            graphReport.report.debitText.setText(
                    firstLabel +
                            ": " +

                            AccountUtils.formatAmountDigits(
                                    firstValue,
                                    true
                            )
            );

            graphReport.report.creditText.setText(
                    secondLabel +
                            ": " +

                            AccountUtils.formatAmountDigits(
                                    secondValue,
                                    true
                            )
            );

            graphReport.report.totalText.setText(
                    thirdLabel +
                            ": " +

                            AccountUtils.formatAmountDigits(
                                    thirdValue,
                                    true
                            )
            );

            graphReport.report.noteText.setText(
                    fourthLabel +
                            ": " +

                            AccountUtils.formatAmountDigits(
                                    fourthValue,
                                    true
                            )
            );

            // The bitmap is sized to the share button's current dimensions, which Android reports
            // as zero before layout, so drawChart would then get zero sizes.
            width = graphReport.report.shareButton.getWidth();
            height = graphReport.report.shareButton.getHeight();

            graphReport.report.shareButton.setImageBitmap(
                    graphReport.report.graphData.drawChart(
                            width,
                            height
                    )
            );

        }
        catch (Exception e) {
            // A failure stops the remaining updates, so the labels or chart after the failing step
            // keep their old content.
            ArbGlobal.addError("Acc526", e);
        }

    }
}
