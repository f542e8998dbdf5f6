/*
 * Handles clicks for an assemble-materials list and its edit dialog. Both are backed by the
 * AssembleMaterialsAdapter held in owner. With mode 0, a click on a row stores that row's index in
 * the adapter's selectedPosition and opens a confirm dialog for the row's GUID. Any other mode
 * reads the view tag as a dialog button and inserts or updates an AssembleMaterial row under the
 * adapter's parentGuid. The update path uses the selectedPosition left by an earlier row click.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class AssembleMaterialClickListener implements View.OnClickListener {

	public final AssembleMaterialsAdapter owner;
	public final int mode;

	public AssembleMaterialClickListener(AssembleMaterialsAdapter owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (mode) {
			case 0: {
				AssembleMaterialsAdapter s = this.owner;
				try {
					// Adapter
					{
						// Lock
						{

							// When the adapter is read-only, a row click does nothing, not even
							// selection.
							if (!s.readOnly) {

								// ID
								{
									// The tag holds the row index and a negative tag is ignored; a
									// non-Integer tag throws and is logged as Acc217.
									int tag = (Integer) v.getTag();
									if (tag >= 0) {

										// Event
										{
											// Check
											{
												ItemRecord2 cartItem = s.items[tag];
												// Rows that are null, or whose GUID is empty or
												// equals the constant GUID shown, are skipped before
												// the selection changes.
												if (cartItem == null || cartItem.guid.equals("") || s.items[tag].guid.equals("00000000-0000-0000-0000-000000000000"))
													return;
											}

											// Main
											{
												// Stored here because the update branch later builds
												// its where clause from
												// items[selectedPosition].guid.
												s.selectedPosition = tag;
											}

										}

										// Refresh
										{
											s.refreshList();
										}

										// Main
										{
											s.showConfirmDialog(s.items[tag].guid);
										}
									}
								}
							}
						}
					}
				} catch (Exception error) {
					ArbGlobal.addError("Acc217", error);
				}
			}
			break;
			
			// Dialog
			default: {
				// Check
				{
					
						// Load
						{
							int clickTag;
							try {
								// Here the tag is the button id: 1 inserts and 2 updates. Any
								// other value skips the write and only dismisses the dialog and
								// hides the keyboard.
								clickTag = (Integer) v.getTag();
							} catch (Exception error) {
								ArbGlobal.addError("Acc765", error);
								return;
							}

							AssembleMaterialsAdapter s = this.owner;
							try {
								Dialog dialog = s.dialog;
								{
									if (clickTag == 1 || clickTag == 2) {
										// Load
										{
											String materialsGUID = s.materialsEdit.getGUID();
											double qty = s.quantityEdit.getDouble();

											int waqit = 0;
											double fact = 1;
											// With no unit picked, the unit value stays 0 and the
											// factor stays 1, so the typed quantity is stored
											// unchanged.
											if (s.selectedUnitIndex != -1) {
												LineDefaults lineDefaults = s.unitAdapter.units[s.selectedUnitIndex];
												waqit = lineDefaults.quantity;
												fact = lineDefaults.factor;
											}

											ArbGlobal.addMes("unityID: " + waqit);
											ArbGlobal.addMes("fact: " + fact);

											// Check
											{
												// Material
												{
													// Each failed check returns before dismiss, so the
													// dialog stays open for the input to be corrected.
													if (materialsGUID.equals("00000000-0000-0000-0000-000000000000")) {
														AppContext.showMessage(R.string.material_not_chosed);
														return;
													}
												}

												// Qty
												{
													// Only exactly zero is rejected; negative quantities
													// pass.
													if (qty == 0) {
														AppContext.showMessage(R.string.material_qty_not_ok);
														return;
													}
												}

											}

											// Write
											{
												if (clickTag == 1) {

													// Line
													{

														// Insert
														{
															// Number continues the sequence within this parent:
															// if the highest Number under parentGuid is 4, the
															// new line gets 5.
															int number = AppContext.getMaxNumber("AssembleMaterial", "ParentGUID = '" + s.parentGuid + "'") + 1;
															String sql = " insert into AssembleMaterial "
																	+ " (Number, GUID, MaterialGUID, Qty, Unity, ModifiedDate, UserGUID, ParentGUID) "
																	+ " values "
																	+ " (?, ?, ?, ?, ?, ?, ?, ?)";

															ArbDbStatement statement = AppContext.getDb().compileStatement(sql);
															{
																int bindIndex = 1;

																statement.bindInt(bindIndex++, number); // Number
																statement.bindGuid(bindIndex++, ArbSQLGlobal.newGuid()); // GUID
																statement.bindGuid(bindIndex++, materialsGUID); // MaterialGUID
																// The stored quantity is scaled by the unit factor;
																// for example, 3 entered with factor 12 is written
																// as 36.
																statement.bindDouble(bindIndex++, qty * fact);
																statement.bindInt(bindIndex++, waqit);
																statement.bindDateTime(bindIndex++, AppContext.getDateTimeNow());
																statement.bindGuid(bindIndex++, AppContext.userGuid);
																statement.bindGuid(bindIndex++, s.parentGuid);
															}
															statement.executeInsert();
														}

													}
												} else {

													// Line
													{
														// Update
														{

															String sql = " update AssembleMaterial set "
																	+ " MaterialGUID = ?"
																	+ ", Qty = ?"
																	+ ", Unity = ?"
																	+ ", ModifiedDate = ?"
																	+ ", UserGUID = ? "
																	+ " where GUID = ? ";

															ArbDbStatement statement = AppContext.getDb().compileStatement(sql);
															{
																int bindIndex = 1;
																statement.bindGuid(bindIndex++, materialsGUID); // Materials
																statement.bindDouble(bindIndex++, qty * fact); // Qty

																statement.bindInt(bindIndex++, waqit); // Unity
																statement.bindDateTime(bindIndex++, AppContext.getDateTimeNow()); // ModifiedDate
																statement.bindGuid(bindIndex++, AppContext.userGuid); // UserGUID
																// Targets the row last picked by a mode 0 click, so
																// items must still hold that row at this index.
																statement.bindGuid(bindIndex++, s.items[s.selectedPosition].guid); // Where
															}
															statement.executeUpdate();
														}
													}
												}
											}
										}
										// Reloads the items from the database so the list shows
										// the write before it is refreshed.
										s.loadItems();

										// Refresh
										{
											s.refreshList();
										}

										// Reset
										{
											s.refreshList();
										}

									}
								}

									// Dismiss
									{
										dialog.dismiss();
									}
									
								// Hide keyboard
								{
									BaseDbActivity activity = s.owner;
									if(activity != null) {
										activity.hideKeyboard();
									}
								}

							} catch (Exception error) {
								ArbGlobal.addError("Acc765", error);
							}
						}
					}
				}
				break;
		}
	}
}
