/*
 * Turns the record usage status filters into one SQL query over UserStatus, which refreshCodes
 * passes with labels and the date range to RecordUsageStatusPreview in an Intent. Each UserStatus
 * row is joined to its user and left-joined by CardGUID to Pos, PosBonds, Bills and Bonds and
 * their patterns. loadReportData registers the query's column aliases, startReport prepares the
 * state spinner, number field and start date, and setEndHistory can preload the number field with
 * a bill GUID.
 */
package acc.db.accapp;

import acc.db.acclib.OperationSpinner;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class RecordUsageStatusReport extends ReportBaseActivity {

    public OperationSpinner stateSpinner;
    public ArbDBEditText numberEdit;

    @Override
    public final void refreshCodes(boolean forPrint) {
        super.refreshCodes(forPrint);
        try {
            String userGUID;
            // The Users column shown as UserName is the name field, or the alternate name field
            // when building for print.
            userGUID = AppContext.getNameField();
            if (forPrint) {
                userGUID = AppContext.getAltNameField();
            }
            // Spinner position 0 becomes -1, which leaves out the state filter. Position 3, for
            // example, filters on state 2.
            int state = stateSpinner.getIndex() - 1;
            int currentGUID = numberEdit.getInt();
            String dateFrom = fromDate.getDate();
            String dateTo = toDate.getDateEnd();
            String typeGUID = usersEdit.getGUID();
            String serial = numberEdit.getStr();
            // numberEdit serves two filters. Text that is a GUID becomes the GUID filter and
            // clears the number filter; anything else clears the GUID filter and keeps the parsed
            // number. For example, "57" filters on number 57, while a GUID filters on that
            // record's GUID.
            if (!ArbSQLGlobal.isValueGUID(serial))
                serial = "";
            else
                currentGUID = 0;

            String state0, state1, state2, state3, state4;
            // The localized state names are written into the CASE expression, so StateName arrives
            // already translated. States outside 0 to 4 get an empty name.
            state0 = AppContext.getLang(R.string.add);
            state1 = AppContext.getLang(R.string.modified);
            state2 = AppContext.getLang(R.string.delete);
            state3 = AppContext.getLang(R.string.operation);
            state4 = AppContext.getLang(R.string.recycle_bin);


            String sql;
            // The inner join keeps only rows whose UserGUID exists in Users. For each of the four
            // record kinds a card GUID does not match, Coalesce supplies 0, '' or the zero GUID.
            sql = " select  '' as Number, UserStatus.Notes as Notes, UserStatus.State, UserStatus.TableID, UserStatus.CardGUID, UserStatus.UserGUID, UserStatus.ModifiedDate as Date, UserStatus.ModifiedDate, UserStatus.ModifiedDate as Time, UserStatus.GUID  "
                    + ", Case State "
                    + "     When " + Integer.toString(0) + " then '" + state0 + "'"
                    + "     When " + Integer.toString(1) + " then '" + state1 + "'"
                    + "     When " + Integer.toString(2) + " then '" + state2 + "'"
                    + "     When " + Integer.toString(3) + " then '" + state3 + "'"
                    + "     When " + Integer.toString(4) + " then '" + state4 + "'"
                    + "     else '' "
                    + "   end as StateName "
                    + " , Users." + userGUID + " as UserName "
                    + " , Coalesce(Pos.Number, 0) as PosNumber  "
                    + " , Coalesce(PosPatterns.Name, '') as PosName  "
                    + " , Coalesce(PosBonds.Number, 0) as PosBondsNumber  "
                    + " , Coalesce(PosBondsPatterns.Name, '') as PosBondsName  "
                    + " , Coalesce(Bills.Number , 0) as BillNumber  "
                    + " , Coalesce(BillsPatterns.Name, '') as BillName  "
                    + " , Coalesce(Bonds.Number, 0) as BondsNumber  "
                    + " , Coalesce(BondsPatterns.Name, '') as BondsName  "

                    + " , Coalesce(Pos.Guid, '00000000-0000-0000-0000-000000000000') as PosGUID  "
                    + " , Coalesce(PosBonds.Guid, '00000000-0000-0000-0000-000000000000') as PosBondsGUID  "
                    + " , Coalesce(Bills.Guid, '00000000-0000-0000-0000-000000000000') as BillGUID  "
                    + " , Coalesce(Bonds.Guid, '00000000-0000-0000-0000-000000000000') as BondsGUID "
                    + " from UserStatus "
                    + " inner join Users on Users.Guid = UserStatus.UserGUID "
                    + " left join Pos on Pos.Guid = UserStatus.CardGUID "
                    + " left join PosBonds on PosBonds.Guid = UserStatus.CardGUID "
                    + " left join Bills on Bills.Guid = UserStatus.CardGUID "
                    + " left join Bonds on Bonds.Guid = UserStatus.CardGUID "
                    + " left join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID "
                    + " left join PosBondsPatterns on PosBondsPatterns.Guid = PosBonds.BondsPatternsGUID "
                    + " left join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                    + " left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID "

                    + " where UserStatus.ModifiedDate >= '" + dateFrom + "' "
                    + " and UserStatus.ModifiedDate <= '" + dateTo + "' ";
            // The user filter is added only when the users field holds a GUID other than the zero
            // GUID.
            if (!typeGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and UserStatus.UserGUID = '" + typeGUID + "' ";
            if (state != -1) {
                sql += " and UserStatus.State = " + Integer.toString(state) + " ";
            }
            // A number matches if any of the four joined records carries it, so 57 finds a bill
            // numbered 57 as well as a bond numbered 57.
            if (currentGUID != 0) {
                sql += " and ((Coalesce(Pos.Number, 0) = " + Integer.toString(currentGUID) + ") "
                        + "or (Coalesce(PosBonds.Number, 0) = " + Integer.toString(currentGUID) + ") "
                        + "or (Coalesce(Bonds.Number, 0) = " + Integer.toString(currentGUID) + ") "
                        + "or (Coalesce(Bills.Number, 0) = " + Integer.toString(currentGUID) + ")) ";
            }
            if (!serial.equals("")) {
                sql += " and ((Pos.GUID = '" + serial + "') or (PosBonds.GUID = '" + serial + "') or (Bonds.GUID = '" + serial + "') or (Bills.GUID = '" + serial + "')) ";
            }

            // Rows are sorted by table, then by UserStatus number and modification time.
            sql += " order by UserStatus.TableID, UserStatus.Number, UserStatus.ModifiedDate ";
            // No query runs here. The SQL and labels travel as extras to RecordUsageStatusPreview,
            // whose onSearchHelperSet reads the cells by position.
            Intent intent = new Intent(this, RecordUsageStatusPreview.class);
            intent.putExtra("typeReport", this.getLang(R.string.record_usage_status));
            intent.putExtra("dateFrom", dateFrom);
            intent.putExtra("dateTo", dateTo);
            intent.putExtra("currencyReport", "");
            intent.putExtra("searchReport", "");
            intent.putExtra("sql", sql);
            startActivity(intent);

        } catch (Exception err) {
            ArbGlobal.addError("Acc296", err);
        }
    }

    @Override
    public final int getLayoutId() {
        // Besides returning the layout, this sets prefix, so calling it changes state as well as
        // returning the id.
        prefix = "record_usage_status";
        return R.layout.record_usage_status;
    }

    @Override
    public final int getTitleResId() {
        return R.string.record_usage_status;
    }

    @Override
    public final void loadReportData() {
        // Each key must match an alias in the refreshCodes query. Keep this order in step with the
        // fixed cell indices used by RecordUsageStatusPreview.
        addItem(1, 2, R.string.number, "Number");
        addItem(1, 2, R.string.operation, "TableID");
        addDateItem(1);
        addItem(1, 8, R.string.time, "Time");
        addItem(1, 2, R.string.state_bill, "StateName");
        addItem(2, 2, R.string.notes, "Notes");
        addItem(1, 2, R.string.user, "UserName");
        addNoteItem("CardGUID");
        addNoteItem("UserGUID");
        addNoteItem("GUID");
        addNoteItem("State");
        addNoteItem("PosNumber");
        addNoteItem("PosName");
        addNoteItem("PosBondsNumber");
        addNoteItem("PosBondsName");
        addNoteItem("BillNumber");
        addNoteItem("BillName");
        addNoteItem("BondsNumber");
        addNoteItem("BondsName");
        addNoteItem("PosGUID");
        addNoteItem("PosBondsGUID");
        addNoteItem("BillGUID");
        addNoteItem("BondsGUID");
    }

    @Override
    public void startReport(View v) {
        super.startReport(v);

        // the report starts at the first day of the current month
        ArbDbCalendarEdit todayCal = fromDate;
        Calendar c = Calendar.getInstance();
        todayCal.setDateParts(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);

        stateSpinner = v.findViewById(R.id.operationSpinnerState);
        try {
            // Only this call is guarded, so a failure is logged as Acc229 and numberEdit is still
            // looked up. Because refreshCodes subtracts one from the index, the first spinner
            // entry stands for no state filter.
            this.stateSpinner.setSimpleItems(this, null, LabelIdTables.labelIdsAa);
        } catch (Exception err) {
            ArbGlobal.addError("Acc229", err);
        }

        numberEdit = v.findViewById(R.id.editTextNumber);
    }

    public void clickCancel(View view) {
        finish();
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();

        // After the saved values are restored, the BillGUID extra goes into the number field,
        // which then acts as the GUID filter in refreshCodes.
        if (!billGuid.equals("00000000-0000-0000-0000-000000000000"))
            numberEdit.setText(billGuid);
    }


}
