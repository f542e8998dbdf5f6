/*
 * Collects five dated number series into shared ChartPoint slots and paints them as a line chart
 * on a bitmap. Each setter turns its date into an integer key, updates the matching slot or
 * appends a new one, and marks its series present. drawChart then merges by month when there are
 * over 35 points, sorts the slots by key, scales to the largest value, and draws the grid, axes,
 * labels and one colored line per marked series. clearData empties the slots between data sets.
 * Drawing rewrites the points it reads, so drawing changes the stored data.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class ChartRenderer {

    // <editor-fold desc="قيم">
    public ChartPoint[] points;
    /**
     * Created on the first drawChart call at the size given then, and reused by every later call.
     * Once it exists, later width and height arguments have no effect.
     */
    public Bitmap chartBitmap;
    /**
     * Each flag turns on when its setter runs and decides whether drawChart draws that series. A
     * flagged series is drawn at every point, using whatever value the slot holds where that
     * series was never set.
     */
    public boolean hasSeries0;
    public boolean hasSeries1;
    public boolean hasSeries2;
    public boolean hasSeries3;
    public boolean hasSeries4;
    /**
     * Number of slots in use at the front of points. Slots past it are kept for reuse and ignored
     * when drawing.
     */
    public int pointCount;
    // </editor-fold>

    // <editor-fold desc="بناء">
    public ChartRenderer() {
        this.hasSeries0 = false;
        this.hasSeries1 = false;
        this.hasSeries2 = false;
        this.hasSeries3 = false;
        this.hasSeries4 = false;
        this.pointCount = 0;
        // The capacity starts at 400 points. The setters grow the array when a new distinct date
        // does not fit.
        this.points = new ChartPoint[400];

        // Every slot is filled up front, so setters and drawChart can write fields without null
        // checks.
        int i = 0;
        for (; i < this.points.length; i++) {
            this.points[i] = new ChartPoint();
        }
    }

    /**
     * Runs only before an append. When all slots are used, it doubles the array (400 to 800),
     * keeps the existing ChartPoint objects at their indexes and fills the new half with fresh
     * ones.
     */
    private void ensureCapacity() {
        if (this.pointCount < this.points.length) return;
        ChartPoint[] grown = new ChartPoint[this.points.length * 2];
        System.arraycopy(this.points, 0, grown, 0, this.points.length);
        for (int i = this.points.length; i < grown.length; i++) {
            grown[i] = new ChartPoint();
        }
        this.points = grown;
    }
    // </editor-fold>

    public final void setFirstValue(String date, double amount) {
        // The series is marked present even when the amount is 0, so it will be drawn.
        this.hasSeries0 = true;

        // Dashes become zeros so the date parses as one integer: 2024-03-15 gives 2024003015 and
        // 2024-03 gives 2024003. With a fixed date format, a later date gives a larger key, which
        // the sort in drawChart relies on.
        int monthKey = ArbConvert.StrToInt(date.replace("-","0"));

        boolean isFound = false;
        // The loop does not stop at the first match, so every slot with this key gets the amount.
        // A repeated date overwrites the value rather than adding to it.
        for (int i = 0; i < this.pointCount; i++) {
            if (this.points[i].monthKey == monthKey) {
                this.points[i].firstValue = amount;
                isFound = true;
            }
        }

        // A new key takes the next free slot. The other four values of that slot are left as they
        // were, which is 0 after clearData.
        if (!isFound) {
            ensureCapacity();
            this.points[this.pointCount].firstValue = amount;
            this.points[this.pointCount].date = date;
            this.points[this.pointCount].monthKey = monthKey;
            this.pointCount++;
        }
    }

    public final void setSecondValue(String date, double amount) {
        // Same update-or-append rule as the first series, here writing secondValue; the three
        // setters below follow it for their own value.
        this.hasSeries1 = true;

        int monthKey = ArbConvert.StrToInt(date.replace("-","0"));

        boolean isFound = false;
        for (int i = 0; i < this.pointCount; i++) {
            if (this.points[i].monthKey == monthKey) {
                this.points[i].secondValue = amount;
                isFound = true;
            }
        }

        if (!isFound) {
            ensureCapacity();
            this.points[this.pointCount].secondValue = amount;
            this.points[this.pointCount].date = date;
            this.points[this.pointCount].monthKey = monthKey;
            this.pointCount++;
        }
    }

    public final void setThirdValue(String date, double amount) {
        this.hasSeries2 = true;

        int monthKey = ArbConvert.StrToInt(date.replace("-","0"));

        boolean isFound = false;
        for (int i = 0; i < this.pointCount; i++) {
            if (this.points[i].monthKey == monthKey) {
                this.points[i].thirdValue = amount;
                isFound = true;
            }
        }

        if (!isFound) {
            ensureCapacity();
            this.points[this.pointCount].thirdValue = amount;
            this.points[this.pointCount].date = date;
            this.points[this.pointCount].monthKey = monthKey;
            this.pointCount++;
        }
    }

    public final void setFourthValue(String date, double amount) {
        this.hasSeries3 = true;

        int monthKey = ArbConvert.StrToInt(date.replace("-","0"));

        boolean isFound = false;
        for (int i = 0; i < this.pointCount; i++) {
            if (this.points[i].monthKey == monthKey) {
                this.points[i].fourthValue = amount;
                isFound = true;
            }
        }

        if (!isFound) {
            ensureCapacity();
            this.points[this.pointCount].fourthValue = amount;
            this.points[this.pointCount].date = date;
            this.points[this.pointCount].monthKey = monthKey;
            this.pointCount++;
        }
    }

    public final void setFifthValue(String date, double amount) {
        this.hasSeries4 = true;

        int monthKey = ArbConvert.StrToInt(date.replace("-","0"));

        boolean isFound = false;
        for (int i = 0; i < this.pointCount; i++) {
            if (this.points[i].monthKey == monthKey) {
                this.points[i].fifthValue = amount;
                isFound = true;
            }
        }

        if (!isFound) {
            ensureCapacity();
            this.points[this.pointCount].fifthValue = amount;
            this.points[this.pointCount].date = date;
            this.points[this.pointCount].monthKey = monthKey;
            this.pointCount++;
        }
    }

    public final void clearData() {
        this.hasSeries1 = false;
        this.hasSeries2 = false;
        this.hasSeries3 = false;
        this.hasSeries4 = false;
        this.pointCount = 0;

        // The reset covers the whole array, not just pointCount, so any slot reused later starts
        // from zero values and an empty date.
        for (int i = 0; i < this.points.length; ++i) {
            this.points[i].firstValue = 0;
            this.points[i].secondValue = 0;
            this.points[i].thirdValue = 0;
            this.points[i].fourthValue = 0;
            this.points[i].fifthValue = 0;
            this.points[i].date = "";
            this.points[i].monthKey = 0;
        }
    }

    /**
     * Rebuilds the chart from the current slots and returns the shared bitmap. Merging and sorting
     * work in place on points, so a second call sees the truncated dates, merged values and sorted
     * order left by the first.
     */
    public final Bitmap drawChart(int chartW, int chartH) {

        // أكثر من 35 نقطة: دمج النقاط حسب الشهر
        int countPoints = this.pointCount;
        // Past 35 points, each date is cut to its first seven characters (year and month) and
        // rekeyed, so every date needs at least seven characters or substring throws. For example,
        // 40 daily points in March and April collapse to two points holding each month's sums.
        if (countPoints > 35) {

            ChartPoint[] mergedPoints = new ChartPoint[countPoints];

            for (int i = 0; i < countPoints; i++) {
                mergedPoints[i] = new ChartPoint();
            }

            for (int i = 0; i < this.pointCount; i++) {
                this.points[i].date = this.points[i].date.substring(0, "0000-00".length());
                this.points[i].monthKey = ArbConvert.StrToInt(this.points[i].date.replace("-","0"));
            }

            // Merging searches the entries found so far. A match adds all five values into that
            // entry; otherwise the point is copied to the next free entry, so entries keep the
            // order in which each month first appears.
            int mergedCount = 0;
            for (int i = 0; i < this.pointCount; i++) {

                boolean isFound = false;

                for (int j = 0; j < mergedCount; j++) {

                    ChartPoint merged = mergedPoints[j];
                    ChartPoint source = this.points[i];
                    if (merged.monthKey == source.monthKey) {

                        merged.firstValue += source.firstValue;
                        merged.secondValue += source.secondValue;
                        merged.thirdValue += source.thirdValue;
                        merged.fourthValue += source.fourthValue;
                        merged.fifthValue += source.fifthValue;
                        isFound = true;
                    }
                }

                if (!isFound) {
                    mergedPoints[mergedCount].date = this.points[i].date;
                    mergedPoints[mergedCount].monthKey = this.points[i].monthKey;
                    mergedPoints[mergedCount].firstValue = this.points[i].firstValue;
                    mergedPoints[mergedCount].secondValue = this.points[i].secondValue;
                    mergedPoints[mergedCount].thirdValue = this.points[i].thirdValue;
                    mergedPoints[mergedCount].fourthValue = this.points[i].fourthValue;
                    mergedPoints[mergedCount].fifthValue = this.points[i].fifthValue;
                    mergedCount++;
                }
            }

            // Merged entries are copied back by value into the first slots and pointCount shrinks.
            // Slots past the new count keep stale data but are no longer read.
            this.pointCount = mergedCount;
            for (int i = 0; i < this.pointCount; i++) {

                this.points[i].date = mergedPoints[i].date;
                this.points[i].monthKey = mergedPoints[i].monthKey;
                this.points[i].firstValue = mergedPoints[i].firstValue;
                this.points[i].secondValue = mergedPoints[i].secondValue;
                this.points[i].thirdValue = mergedPoints[i].thirdValue;
                this.points[i].fourthValue = mergedPoints[i].fourthValue;
                this.points[i].fifthValue = mergedPoints[i].fifthValue;
            }
        }

        // Bubble sort by ascending key that swaps field contents rather than array references,
        // repeated until a full pass makes no swap. With fewer than two points the pass does
        // nothing.
        boolean hasSwapped = true;
        while (hasSwapped) {

            hasSwapped = false;

            for (int i = 0; i < this.pointCount - 1; i++) {

                ChartPoint current = this.points[i];
                ChartPoint next = this.points[i + 1];

                if ((current.monthKey > next.monthKey)) {

                    double firstValue = current.firstValue;
                    double secondValue = current.secondValue;
                    double thirdValue = current.thirdValue;
                    double fourthValue = current.fourthValue;
                    double fifthValue = current.fifthValue;
                    String tempDate = current.date;
                    int tempMonthKey = current.monthKey;

                    current.firstValue = next.firstValue;
                    current.secondValue = next.secondValue;
                    current.thirdValue = next.thirdValue;
                    current.fourthValue = next.fourthValue;
                    current.fifthValue = next.fifthValue;
                    current.date = next.date;
                    current.monthKey = next.monthKey;

                    next.firstValue = firstValue;
                    next.secondValue = secondValue;
                    next.thirdValue = thirdValue;
                    next.fourthValue = fourthValue;
                    next.fifthValue = fifthValue;
                    next.date = tempDate;
                    next.monthKey = tempMonthKey;

                    hasSwapped = true;
                }
            }
        }

        // إنشاء الـ Bitmap والكانفس
        if (this.chartBitmap == null)
            this.chartBitmap = Bitmap.createBitmap(chartW, chartH, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(this.chartBitmap);
        canvas.drawColor(Color.WHITE);

        // --- رسم الشبكة (Grid) ---
        Paint p = new Paint();
        p.setColor(0xFFEEEEEE);
        p.setStrokeWidth(1);

        // Height splits into nine rows and width into pointCount + 2 columns, leaving a blank
        // column on each side. For a 900 by 600 canvas with 4 points, rowHeight is 66 and colWidth
        // is 150; with no points, colWidth is half the width. Integer division drops the
        // remainders.
        int grid = 9;
        int rowHeight = canvas.getHeight() / grid;
        int colWidth = canvas.getWidth() / (this.pointCount + 2);

        // Eight horizontal lines are counted up from the bottom edge, and pointCount + 1 vertical
        // lines are counted in from the right edge.
        for (int i = 1; i <= 8; i++) {
            float y = canvas.getHeight() - i * rowHeight;
            canvas.drawLine(0, y, canvas.getWidth(), y, p);
        }

        for (int i = 1; i <= this.pointCount + 1; i++) {
            float x = canvas.getWidth() - i * colWidth;
            canvas.drawLine(x, 0, x, canvas.getHeight(), p);
        }

        p.setColor(Color.BLACK);
        p.setStrokeWidth(2);

        // The axes meet one column in from the left and one row up from the bottom. chartHeight is
        // the span between the top row and that bottom row, 468 pixels in the 600-high example.
        float left = colWidth;
        float right = canvas.getWidth() - colWidth;
        float bottom = canvas.getHeight() - rowHeight;
        canvas.drawLine(left, bottom, right, bottom, p);
        float top = rowHeight;
        canvas.drawLine(left, top, left, canvas.getHeight() - rowHeight, p);
        float chartHeight = canvas.getHeight() - rowHeight * 2;

        // maxValue starts at 0, so negative values never raise the scale. If every value is 0 or
        // less, valuePerPixel becomes 0 and the divisions below give infinite or NaN positions.
        double maxValue = 0;
        for (int i = 0; i < this.pointCount; i++) {
            if (maxValue < this.points[i].firstValue) {
                maxValue = this.points[i].firstValue;
            }
            if (maxValue < this.points[i].secondValue) {
                maxValue = this.points[i].secondValue;
            }
            if (maxValue < this.points[i].thirdValue) {
                maxValue = this.points[i].thirdValue;
            }
            if (maxValue < this.points[i].fourthValue) {
                maxValue = this.points[i].fourthValue;
            }
            if (maxValue < this.points[i].fifthValue) {
                maxValue = this.points[i].fifthValue;
            }

            // When a value equals exactly 15422, the running maximum at that moment is logged,
            // together with the date for the fourth and fifth series.
            if (this.points[i].firstValue == 15422)
            {
                String message = "amount0:" + Double.toString(maxValue);
                ArbGlobal.addMes(message);
            }
            if (this.points[i].secondValue == 15422)
            {
                String message = "amount1:" + Double.toString(maxValue);
                ArbGlobal.addMes(message);
            }
            if (this.points[i].thirdValue == 15422)
            {
                String message = "amount2:" + Double.toString(maxValue);
                ArbGlobal.addMes(message);
            }
            if (this.points[i].fourthValue == 15422)
            {
                String message = "amount3:" + Double.toString(maxValue);
                ArbGlobal.addMes(message);
                message = "date:" + this.points[i].date;
                ArbGlobal.addMes(message);
            }
            if (this.points[i].fifthValue == 15422)
            {
                String message = "amount4:" + Double.toString(maxValue);
                ArbGlobal.addMes(message);
                message = "date:" + this.points[i].date;
                ArbGlobal.addMes(message);
            }
        }

        // قيمة كل بكسل عمودي
        final double valuePerPixel = maxValue / chartHeight;
        // The point count, maximum and per-pixel value are logged on every draw. A maximum of 5000
        // over 468 pixels makes each pixel worth about 10.68.
        String message = "----------count: " + Integer.toString(this.pointCount);
        ArbGlobal.addMes(message);
        message = "maxAmount: " + Double.toString(maxValue);
        ArbGlobal.addMes(message);
        message = "max: " + Double.toString(valuePerPixel);
        ArbGlobal.addMes(message);

        p.setColor(Color.RED);
        p.setStrokeWidth(5);

        // رسم نقاط ونصوص التواريخ
        float axisY = canvas.getHeight() - rowHeight;
        // x starts one column in and grows by one column before each point, so point i sits at i +
        // 2 columns: 300, 450, 600 and 750 in the example. The last point lands on the right end
        // of the axis.
        float x = left;
        for (int i = 0; i < this.pointCount; i++) {
            x += left;
            p.setStrokeWidth(5);
            canvas.drawPoint(x, axisY, p);
            p.setTextSize(25);
            p.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            // rowHeight / 2 is integer division. Each date is drawn half a row below the axis and
            // turned 45 degrees about its own anchor, and save and restore keep that rotation from
            // reaching later drawing.
            float textY = rowHeight / 2 + axisY;
            canvas.rotate(-45, x, textY);
            canvas.drawText(this.points[i].date, x, textY, p);
            canvas.restore();
        }

        p.setColor(Color.BLUE);
        p.setStrokeWidth(5);

        // Seven value ticks run down the y axis one row apart, starting at the top row. Each label
        // is the value at that height truncated to int, so the first reads maxValue and the
        // seventh reads (chartHeight minus six rows) times valuePerPixel.
        for (int i = 0; i < 7; i++) {
            float y = i * rowHeight + rowHeight;

            p.setStrokeWidth(5);
            canvas.drawPoint(left, y, p);
            p.setTextSize(25);
            p.setTextAlign(Paint.Align.RIGHT);
            canvas.save();
            float textX = left - colWidth / 10;
            float textY = rowHeight / 10 + y;
            canvas.rotate(-45, textX, textY);
            canvas.drawText(Integer.toString((int) ((chartHeight - (y - top)) * valuePerPixel)),
                    textX,
                    textY,
                    p);
            canvas.restore();
        }

        // Each present series gets a fixed color and uses the same x positions as the date labels.
        for (int series = 0; series < 5; series++) {

            if (0 == series && this.hasSeries0 ||
                    1 == series && this.hasSeries1 ||
                    2 == series && this.hasSeries2 ||
                    3 == series && this.hasSeries3 ||
                    4 == series && this.hasSeries4) {

                if (0 == series)
                    p.setColor(0xFF0000FF);     // أزرق
                else if (1 == series)
                    p.setColor(0xFF006F9E);
                else if (2 == series)
                    p.setColor(0xFF297825);     // أخضر
                else if (3 == series)
                    p.setColor(Color.RED);      // أحمر
                else if (4 == series)
                    p.setColor(0xFF95C11F);

                p.setStrokeWidth(5);

                float baseY = canvas.getHeight() - rowHeight;
                float xPoint = left;
                // -1 means there is no previous point yet, so the first point gets a dot but no
                // connecting line.
                float xPrev = -1, yPrev = -1;

                for (int j = 0; j < this.pointCount; j++) {

                    ChartPoint point = this.points[j];
                    double amountToAdd = point.firstValue;

                    if (series == 1)
                        amountToAdd = point.secondValue;
                    else if (series == 2)
                        amountToAdd = point.thirdValue;
                    else if (series == 3)
                        amountToAdd = point.fourthValue;
                    else if (series == 4)
                        amountToAdd = point.fifthValue;

                    p.setStrokeWidth(10);
                    // A value is raised above the axis by value / valuePerPixel pixels. The
                    // maximum therefore reaches the top row, and negative values fall below the
                    // axis.
                    float yPoint = (float) (baseY - amountToAdd / valuePerPixel);
                    float xNext = xPoint + left;
                    canvas.drawPoint(xNext, yPoint, p);
                    p.setStrokeWidth(3);

                    if (xPrev != -1 && xPrev != -1) {
                        canvas.drawLine(xPrev, yPrev, xNext, yPoint, p);
                    }

                    p.setTextSize(25);
                    p.setTextAlign(Paint.Align.RIGHT);
                    // The formatted amount is right-aligned a tenth of a column to the left of its
                    // dot.
                    canvas.drawText(
                            AccountUtils.formatAmountDigits(amountToAdd, false),
                            xNext - colWidth / 10,
                            yPoint,
                            p);

                    yPrev = yPoint;
                    xPrev = xNext;
                    xPoint = xPrev;
                }
            }
        }
        // The same bitmap object is returned every time, so a caller holding it sees the next
        // drawing once drawChart runs again.
        return this.chartBitmap;
    }

}
