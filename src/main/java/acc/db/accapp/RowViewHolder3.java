package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one tree row (DbTreeAdapter, layout db_tree_row): the label and the ten indent frames
 * with their icons.
 */
public final class RowViewHolder3 {
    public TextView label;
    /**
     * layoutN and iconN belong together. There are ten of each, one per indent level.
     */
    public LinearLayout layout0, layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9;
    public ImageView icon0, icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9;
}
