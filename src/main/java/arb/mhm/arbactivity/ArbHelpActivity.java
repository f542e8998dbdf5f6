/*
 * Shows a help overlay. On creation it draws hand icons with captions onto a screen-sized bitmap,
 * uses that as the help layout's background, and finishes when the layout or the close image is
 * tapped. startHelp fills the hand array through setCountHand and addHand, which need rectMain.
 * That is why startHelpDraw measures the screen, then calls startHelp, then sizes and draws the
 * hands. Subclasses override startHelp to place their own hands, given as percentages of the
 * screen.
 */
package arb.mhm.arbactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.R;

@SuppressWarnings("CanBeFinal")
public class ArbHelpActivity extends ArbBaseActivity {
    /**
     * The array is sized by setCountHand and indexHand is the next free slot; adding more hands
     * than the count throws, which the handler in startHelpDraw catches.
     */
    private THand[] hand;
    private int indexHand = 0, sizeHand;
    private Rect rectMain;

    private void drawColor(Canvas canvas, Rect rect, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    private void drawHand(Canvas canvas, Bitmap bitmap, String text, int x, int y) {
        // The icon is a sizeHand square at (x, y), with a caption box below it spanning three hand
        // widths and half a hand tall. With sizeHand 108 at (108, 192), the icon fills
        // (108,192)-(216,300) and the caption (0,300)-(324,354).
        Rect rect = new Rect(x, y, x + sizeHand, y + sizeHand);
        canvas.drawBitmap(bitmap, null, rect, null);
        rectTextCenter(canvas, new Rect(x - sizeHand, y + sizeHand, x + (sizeHand * 2), y + (sizeHand / 2) + sizeHand), text);
    }

    private void startHelpDraw() {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arb_hand);
            rectMain = new Rect(0, 0, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

            startHelp();

            // A tenth of the shorter screen side: 1080x1920 gives 108.
            sizeHand = rectMain.width() > rectMain.height() ? rectMain.height() / 10 : rectMain.width() / 10;

            LinearLayout layoutHelp = findViewById(R.id.layoutHelp);
            Bitmap bitMain = Bitmap.createBitmap(rectMain.width(), rectMain.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitMain);
            // Color 0 is fully transparent, so the layout shows through except where hands and
            // captions are drawn.
            drawColor(canvas, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), 0);

            // Every slot must have been filled by addHand; a null slot throws and the catch below
            // abandons the drawing.
            for (int i = 0; i < hand.length; i++) {
                drawHand(canvas, bitmap, hand[i].text, hand[i].x, hand[i].y);
            }
            layoutHelp.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMain));
            layoutHelp.setOnClickListener(new ArbHelpActivity.close_clicker());
            ((ImageView) findViewById(R.id.imageClose)).setOnClickListener(new ArbHelpActivity.close_clicker());
        } catch (Exception ex) {
            addError("ArbActivity 002", ex);
        }
    }

    public void addHand(int x, int y, String text) {
        hand[indexHand] = new THand();
        // Percent to pixels, multiplying before dividing so integer division loses less: x 10 on a
        // 1080-wide screen gives 108.
        hand[indexHand].x = rectMain.width() * x / 100;
        hand[indexHand].y = rectMain.height() * y / 100;
        hand[indexHand].text = text;
        indexHand++;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_help_activity);
        startHelpDraw();
    }

    public void rectTextCenter(Canvas canvas, Rect rect, String text) {
        try {
            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(30);
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Centered text is anchored at the box's horizontal middle; the baseline is dropped
            // 40% of the text height below the center to sit it roughly mid-box.
            int x = rect.left + (rect.right - rect.left) / 2;
            float y = (rect.centerY()) + textBounds.height() * .40F;
            Rect rectFill = new Rect(rect);
            // The white fill shrinks to the text width plus 3 px each side: a 324 px box with 80
            // px of text gives offSet 119 and an 86 px fill.
            int offSet = ((rect.width() - textBounds.width()) / 2) - 3;
            rectFill.left += offSet;
            rectFill.right -= offSet;
            drawColor(canvas, rectFill, Color.WHITE);
            canvas.drawText(text, x, y, textPaint);
        } catch (Exception ex) {
            addError("ArbActivity 002", ex);
        }
    }

    public void setCountHand(int hands) {
        // Replaces the array but does not reset indexHand.
        hand = new THand[hands];
    }

    public void startHelp() {
        // Default layout of five hands along the screen diagonal.
        setCountHand(5);
        addHand(10, 10, "Menu1");
        addHand(20, 20, "Menu2");
        addHand(30, 30, "Menu3");
        addHand(40, 40, "Menu4");
        addHand(50, 50, "Menu5");
    }

    public class close_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * Its private members are still reachable from the enclosing activity; -1 coordinates mark a
     * hand not yet placed by addHand.
     */
    public class THand {
        private String text = "";
        private int x = -1;
        private int y = -1;

        private THand() {
        }
    }
}
