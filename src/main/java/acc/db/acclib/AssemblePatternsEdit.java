package acc.db.acclib;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AppContext;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.SettingsStore;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search field over AssemblePatterns, which are read from the patterns database rather than the
 * main one.
 */
public class AssemblePatternsEdit extends DbSearchEditText {

	//	<editor-fold defaultstate="collapsed" desc="Constructor">
    public AssemblePatternsEdit(Context context, AttributeSet attr) {
        super(context, attr);
    }
	//	</editor-fold>

	//	<editor-fold defaultstate="collapsed" desc="Custom Function">
    /**
     * Load assemble patterns filtered by type
     * @param activity
     * @param isProds - true to load patterns of type 2, false for patterns of type 1
     */
    public final void loadPatterns(final BaseActivity2 activity, final boolean isProds){
        // Settings
        tableName = "AssemblePatterns";
        nameField = AppContext.getNameField();
        nameFallbackField = AppContext.getAltNameField();
        showCode = SettingsStore.isShowPrices;

        extraWhere = "(IsView = 1)";

        // Each call rebuilds extraWhere from scratch, so calling again with the other flag swaps
        // the type filter instead of stacking the two.
        extraWhere = isProds
            ? extraWhere + " and (Type = 2) "
            : extraWhere + " and (Type = 1) ";

        applyOrder(true);

        //  Initialize
        initialize(activity, AppContext.getDb());
    }
	//	</editor-fold>

}
