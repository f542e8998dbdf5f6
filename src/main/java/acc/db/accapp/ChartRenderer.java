package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Collects up to five value series keyed by date and draws them as a line chart on a cached
 * bitmap.
 */
public final class ChartRenderer {

    // <editor-fold desc="قيم">
    public ChartPoint[] points;
    public Bitmap chartBitmap;
    public boolean hasSeries0;
    public boolean hasSeries1;
    public boolean hasSeries2;
    public boolean hasSeries3;
    public boolean hasSeries4;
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

        int i = 0;
        for (; i < this.points.length; i++) {
            this.points[i] = new ChartPoint();
        }
    }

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
        this.hasSeries0 = true;

        // The key drops the dashes by turning them into zeros. For example, "2023-05" becomes
        // 2023005, so keys sort in date order when all dates have the same format.
        int monthKey = ArbConvert.StrToInt(date.replace("-","0"));

        boolean isFound = false;
        for (int i = 0; i < this.pointCount; i++) {
            // A date that is already stored gets this series' value overwritten, and the other
            // series on that point are kept.
            if (this.points[i].monthKey == monthKey) {
                this.points[i].firstValue = amount;
                isFound = true;
            }
        }

        // A new date is added at the end of the array. Order is fixed later by drawChart.
        if (!isFound) {
            ensureCapacity();
            this.points[this.pointCount].firstValue = amount;
            this.points[this.pointCount].date = date;
            this.points[this.pointCount].monthKey = monthKey;
            this.pointCount++;
        }
    }

    public final void setSecondValue(String date, double amount) {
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

    /**
     * hasSeries0 is not reset here, so series 0 stays flagged after a clear. The array entries are
     * reused, not reallocated.
     */
    public final void clearData() {
        this.hasSeries1 = false;
        this.hasSeries2 = false;
        this.hasSeries3 = false;
        this.hasSeries4 = false;
        this.pointCount = 0;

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

    public final Bitmap drawChart(int chartW, int chartH) {

        // أكثر من 35 نقطة: دمج النقاط حسب الشهر
        int countPoints = this.pointCount;
        // With more than 35 points, dates are cut down to "yyyy-MM" and values with the same month
        // are summed. This keeps the x axis readable. The cut needs every date to be at least 7
        // characters long.
        if (countPoints > 35) {

            ChartPoint[] TrePoints = new ChartPoint[countPoints];

            for (int i = 0; i < countPoints; i++) {
                TrePoints[i] = new ChartPoint();
            }

            for (int i = 0; i < this.pointCount; i++) {
                this.points[i].date = this.points[i].date.substring(0, "0000-00".length());
                this.points[i].monthKey = ArbConvert.StrToInt(this.points[i].date.replace("-","0"));
            }

            int mergedCount = 0;
            for (int i = 0; i < this.pointCount; i++) {

                boolean isFound = false;

                for (int j = 0; j < mergedCount; j++) {

                    ChartPoint merged = TrePoints[j];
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
                    TrePoints[mergedCount].date = this.points[i].date;
                    TrePoints[mergedCount].monthKey = this.points[i].monthKey;
                    TrePoints[mergedCount].firstValue = this.points[i].firstValue;
                    TrePoints[mergedCount].secondValue = this.points[i].secondValue;
                    TrePoints[mergedCount].thirdValue = this.points[i].thirdValue;
                    TrePoints[mergedCount].fourthValue = this.points[i].fourthValue;
                    TrePoints[mergedCount].fifthValue = this.points[i].fifthValue;
                    mergedCount++;
                }
            }

            // The merged list replaces the first mergedCount entries. Later entries keep stale
            // data but sit beyond pointCount.
            this.pointCount = mergedCount;
            for (int i = 0; i < this.pointCount; i++) {

                this.points[i].date = TrePoints[i].date;
                this.points[i].monthKey = TrePoints[i].monthKey;
                this.points[i].firstValue = TrePoints[i].firstValue;
                this.points[i].secondValue = TrePoints[i].secondValue;
                this.points[i].thirdValue = TrePoints[i].thirdValue;
                this.points[i].fourthValue = TrePoints[i].fourthValue;
                this.points[i].fifthValue = TrePoints[i].fifthValue;
            }
        }

        boolean isSorted = true;
        // This is a bubble sort by monthKey that swaps field values, not object references. It
        // repeats until a full pass makes no swap.
        while (isSorted) {

            isSorted = false;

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

                    isSorted = true;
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

        // The height is split into 9 rows, with one row of margin above and below the plot. The
        // width gets pointCount+2 columns. For example, with 10 points on a 1200-pixel width, each
        // column is 100 pixels.
        int grid = 9;
        int rowHeight = canvas.getHeight() / grid;
        int colWidth = canvas.getWidth() / (this.pointCount + 2);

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

        float left = colWidth;
        float right = canvas.getWidth() - colWidth;
        float bottom = canvas.getHeight() - rowHeight;
        canvas.drawLine(left, bottom, right, bottom, p);
        float top = rowHeight;
        canvas.drawLine(left, top, left, canvas.getHeight() - rowHeight, p);
        // The plot height excludes the two margin rows. Values are scaled into this space.
        float chartHeight = canvas.getHeight() - rowHeight * 2;

        // maxValue starts at 0, so negative values never raise the scale. If every value is 0 or
        // less, max becomes 0 and the divisions below give infinite or NaN positions.
        double maxValue = 0;
        for (int i2 = 0; i2 < this.pointCount; i2++) {
            if (maxValue < this.points[i2].firstValue) {
                maxValue = this.points[i2].firstValue;
            }
            if (maxValue < this.points[i2].secondValue) {
                maxValue = this.points[i2].secondValue;
            }
            if (maxValue < this.points[i2].thirdValue) {
                maxValue = this.points[i2].thirdValue;
            }
            if (maxValue < this.points[i2].fourthValue) {
                maxValue = this.points[i2].fourthValue;
            }
            if (maxValue < this.points[i2].fifthValue) {
                maxValue = this.points[i2].fifthValue;
            }

            if (this.points[i2].firstValue == 15422)
            {
                String qZ = "amount0:" + Double.toString(maxValue);
                ArbGlobal.addMes(qZ);
            }
            if (this.points[i2].secondValue == 15422)
            {
                String qZ = "amount1:" + Double.toString(maxValue);
                ArbGlobal.addMes(qZ);
            }
            if (this.points[i2].thirdValue == 15422)
            {
                String qZ = "amount2:" + Double.toString(maxValue);
                ArbGlobal.addMes(qZ);
            }
            if (this.points[i2].fourthValue == 15422)
            {
                String qZ = "amount3:" + Double.toString(maxValue);
                ArbGlobal.addMes(qZ);
                qZ = "date:" + this.points[i2].date;
                ArbGlobal.addMes(qZ);
            }
            if (this.points[i2].fifthValue == 15422)
            {
                String qZ = "amount4:" + Double.toString(maxValue);
                ArbGlobal.addMes(qZ);
                qZ = "date:" + this.points[i2].date;
                ArbGlobal.addMes(qZ);
            }
        }

        // قيمة كل بكسل عمودي
        final double max = maxValue / chartHeight;
        String message = "----------count: " + Integer.toString(this.pointCount);
        ArbGlobal.addMes(message);
        message = "maxAmount: " + Double.toString(maxValue);
        ArbGlobal.addMes(message);
        message = "max: " + Double.toString(max);
        ArbGlobal.addMes(message);

        p.setColor(Color.RED);
        p.setStrokeWidth(5);

        // رسم نقاط ونصوص التواريخ
        float axisY = canvas.getHeight() - rowHeight;
        float x = left;
        for (int i2 = 0; i2 < this.pointCount; i2++) {
            // The x positions step by left, which equals colWidth. The first point is at
            // 2×colWidth.
            x += left;
            p.setStrokeWidth(5);
            canvas.drawPoint(x, axisY, p);
            p.setTextSize(25);
            p.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            float textY = rowHeight / 2 + axisY;
            canvas.rotate(-45, x, textY);
            canvas.drawText(this.points[i2].date, x, textY, p);
            canvas.restore();
        }

        p.setColor(Color.BLUE);
        p.setStrokeWidth(5);

        // Seven axis labels, one per grid row from the top. Each label is the value at that
        // height: (plot height minus distance from top) × value per pixel.
        for (int i2 = 0; i2 < 7; i2++) {
            float y = i2 * rowHeight + rowHeight;

            p.setStrokeWidth(5);
            canvas.drawPoint(left, y, p);
            p.setTextSize(25);
            p.setTextAlign(Paint.Align.RIGHT);
            canvas.save();
            float textX = left - colWidth / 10;
            float textY = rowHeight / 10 + y;
            canvas.rotate(-45, textX, textY);
            canvas.drawText(Integer.toString((int) ((chartHeight - (y - top)) * max)),
                    textX,
                    textY,
                    p);
            canvas.restore();
        }

        for (int i2 = 0; i2 < 5; i2++) {

            if (0 == i2 && this.hasSeries0 ||
                    1 == i2 && this.hasSeries1 ||
                    2 == i2 && this.hasSeries2 ||
                    3 == i2 && this.hasSeries3 ||
                    4 == i2 && this.hasSeries4) {

                if (0 == i2)
                    p.setColor(0xFF0000FF);     // أزرق
                else if (1 == i2)
                    p.setColor(0xFF006F9E);
                else if (2 == i2)
                    p.setColor(0xFF297825);     // أخضر
                else if (3 == i2)
                    p.setColor(Color.RED);      // أحمر
                else if (4 == i2)
                    p.setColor(0xFF95C11F);

                p.setStrokeWidth(5);

                float baseY = canvas.getHeight() - rowHeight;
                float xPoint = left;
                // -1 marks "no previous point", so no line is drawn before the first point of a
                // series.
                float xPrev = -1, yPrev = -1;

                for (int j = 0; j < this.pointCount; j++) {

                    ChartPoint q0 = this.points[j];
                    double amountToAdd = q0.firstValue;

                    if (i2 == 1)
                        amountToAdd = q0.secondValue;
                    else if (i2 == 2)
                        amountToAdd = q0.thirdValue;
                    else if (i2 == 3)
                        amountToAdd = q0.fourthValue;
                    else if (i2 == 4)
                        amountToAdd = q0.fifthValue;

                    p.setStrokeWidth(10);
                    // The y position is measured up from the axis. Dividing by the value per pixel
                    // turns the amount into a pixel height.
                    float yPoint = (float) (baseY - amountToAdd / max);
                    float xNext = xPoint + left;
                    canvas.drawPoint(xNext, yPoint, p);
                    p.setStrokeWidth(3);

                    if (xPrev != -1 && xPrev != -1) {
                        canvas.drawLine(xPrev, yPrev, xNext, yPoint, p);
                    }

                    p.setTextSize(25);
                    p.setTextAlign(Paint.Align.RIGHT);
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
        return this.chartBitmap;
    }

}
