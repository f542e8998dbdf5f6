/*
 * Builds a six-column grid of square swatches, each a clickable view filled with one colour. Every
 * swatch's click handler passes its own colour to the single listener held in a field, then closes
 * the dialog.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * A dialog of colour swatches: the current colour first, then a range of hues and greys.
 * Touching a swatch passes its colour to the listener and closes the dialog.
 */
public class ArbColorPickerDialog extends Dialog {
    private final OnColorSelectedListener mListener;

    public ArbColorPickerDialog(Context context, int color, OnColorSelectedListener listener) {
        super(context);
        mListener = listener;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(6);
        // The swatch side is 48 density-independent pixels turned into pixels: at density 2 it is
        // 96 px.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addSwatch(grid, color, size);
        for (int i = 0; i < 24; i++) {
            // Hues step by 15 degrees at full saturation and value, so the 24 swatches run from 0
            // to 345 degrees.
            addSwatch(grid, Color.HSVToColor(new float[]{i * 15f, 1f, 1f}), size);
        }
        for (int i = 0; i < 5; i++) {
            // Integer division gives grey levels 0, 63, 127, 191 and 255. With the current colour
            // and the 24 hues, that makes 30 swatches, filling five rows of six.
            addSwatch(grid, Color.rgb(i * 255 / 4, i * 255 / 4, i * 255 / 4), size);
        }
        setContentView(grid);
    }

    private void addSwatch(GridLayout grid, final int color, int size) {
        TextView swatch = new TextView(getContext());
        swatch.setBackgroundColor(color);
        swatch.setWidth(size);
        swatch.setHeight(size);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.colorSelected(color);
                dismiss();
            }
        });
        grid.addView(swatch);
    }

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }
}
