/*
 * Post-processes the rows of a deleted-bond report and restores a chosen entry. onSearchHelperSet
 * sums the debt and credit columns, reformats each amount, points both GUIDs of every row at
 * column 10, and then shows the two totals. onReportNameSet takes an entry GUID and, in one
 * database transaction, clears the recycle-bin flag on the first bond and the first bill linked to
 * that entry and on the EntryBonds row itself. It then removes that row from the search list.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

// Report columns 4 and 5 hold the amounts, column 10 the row GUID
public class DeletedBondPreview extends ReportPreview {

	@Override
	public final void onSearchHelperSet(ReportData data) {
		double totalDebt = 0.0;
		double totalCredit = 0.0;
		try {
			// The row count comes from column 0, so columns 4, 5 and 10 and the rows array must
			// hold at least that many entries.
			int rowCount = data.cells[0].length;
			GuidSet[] rows = data.rows;
			for (int i = 0; i < rowCount; i++) {
				// The sums are taken from the raw cell strings before each cell is replaced by its
				// formatted text.
				double debt = ArbConvert.StrToDouble(data.cells[4][i]);
				double credit = ArbConvert.StrToDouble(data.cells[5][i]);
				totalDebt += debt;
				totalCredit += credit;
				data.cells[4][i] = AccountUtils.formatAmountDigits(debt, false);
				data.cells[5][i] = AccountUtils.formatAmountDigits(credit, false);
				// Both guidD and guidM of the row are set to the column 10 GUID.
				rows[i].guidD = data.cells[10][i];
				rows[i].guidM = rows[i].guidD;
			}
			// The totals are formatted with the flag set to true, unlike the per-row cells; a
			// failure anywhere in the loop skips both messages.
			showMessageOnUi(0, getLang(R.string.column_total_debt) + ": " + AccountUtils.formatAmountDigits(totalDebt, true));
			showMessageOnUi(1, getLang(R.string.column_total_credit) + ": " + AccountUtils.formatAmountDigits(totalCredit, true));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc472", ex);
		}
	}

  @Override
	public final void onReportNameSet(String entryGuid) {
    // The transaction is committed only after all three updates and the row removal succeed; any
    // exception rolls back the database updates.
    AppContext.getDb().transactionBegin();
    try {
      ArbDbCursor c;
      String sql;
      String bondGuid;

      sql = " select Bonds.GUID, Bonds.BondsPatternsGUID, BondsPatterns.Type";
      sql += " from Bonds ";
      sql += " inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID";
      sql += " where Bonds.EntryGUID = '" + entryGuid + "'";
      // Only the first bond found for the entry is updated, and if none exists the bond step is
      // skipped.
      c = AppContext.getDb().rawQuery(sql);
      c.moveToFirst();
      if (!c.isAfterLast()) {
        bondGuid = c.getGuid("GUID");
        sql = " update Bonds set ";
        sql += " IsRecycleBin = ?, ";
        sql += " DeviceSave = ?, ";
        sql += " ModifiedDate = ?, ";
        sql += " UserGUID = ? ";
        sql += " where GUID = ? ";
        ArbDbStatement s = AppContext.getDb().compileStatement(sql);
        int col = 1;
        // Binding follows the placeholder order: recycle flag false, device, current time, user,
        // then the bond GUID for the where clause.
        s.bindBool(col++, false);
        s.bindInt(col++, AppContext.getDeviceSave());
        s.bindDateTime(col++, AppContext.getDateTimeNow());
        s.bindGuid(col++, AppContext.userGuid);
        s.bindGuid(col, bondGuid);
        s.executeUpdate();
      }

      // The first bill linked to the entry is restored the same way as the bond.
      sql = " select GUID, BillsPatternsGUID from Bills where EntryGUID = '" + entryGuid + "'";
      c = AppContext.getDb().rawQuery(sql);
      c.moveToFirst();
      if (!c.isAfterLast()) {
        String billGuid = c.getGuid("GUID");
        sql = " update Bills set ";
        sql += " IsRecycleBin = ?, ";
        sql += " DeviceSave = ?, ";
        sql += " ModifiedDate = ?, ";
        sql += " UserGUID = ? ";
        sql += " where GUID = ? ";
        ArbDbStatement s = AppContext.getDb().compileStatement(sql);
        int col = 1;
        s.bindBool(col++, false);
        s.bindInt(col++, AppContext.getDeviceSave());
        s.bindDateTime(col++, AppContext.getDateTimeNow());
        s.bindGuid(col++, AppContext.userGuid);
        s.bindGuid(col, billGuid);
        s.executeUpdate();
      }

      // The EntryBonds row whose GUID equals the entry GUID is updated unconditionally and, unlike
      // bonds and bills, without a DeviceSave column.
      sql = " update EntryBonds";
      sql += " set ";
      sql += " IsRecycleBin = ?, ";
      sql += " ModifiedDate = ?, ";
      sql += " UserGUID = ? ";
      sql += " where GUID = ? ";
      ArbDbStatement s = AppContext.getDb().compileStatement(sql);
      int col = 1;
      s.bindBool(col++, false);
      s.bindDateTime(col++, AppContext.getDateTimeNow());
      s.bindGuid(col++, AppContext.userGuid);
      s.bindGuid(col++, entryGuid);
      s.executeUpdate();

      // The restored entry's row is removed from the search list before the commit.
      reportSearch.removeRow(entryGuid);

      AppContext.getDb().transactionSuccess();
    } catch (Exception ex) {
      ArbGlobal.addError("Acc472", ex);
      AppContext.getDb().transactionRollback();
    }
  }
}
