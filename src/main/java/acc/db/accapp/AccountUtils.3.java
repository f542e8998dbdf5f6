package acc.db.accapp;

import android.content.res.Configuration;
import android.os.Environment;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbShare;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public abstract class AccountUtils {

	public static final String GUIDEmpty = "00000000-0000-0000-0000-000000000000";

	public static int billingMode = 1;

	public static boolean cacheReady;
	public static FilterSettings helper = new FilterSettings();
	public static String billsPatternGuids = "";
	public static String bondsPatternGuids = "";

	public static boolean allBranches = true;
	public static String[] folderNames;

	public static void deleteEntryBonds(String entryGuid) throws Exception {
		if (entryGuid.equals(GUIDEmpty)) {
			return;
		}
		// stored procedures keep balances up to date on the server
		if (!SettingsStore.usesProcedures()) {
			AccountUtils2.updateAccountBalances(entryGuid, true);
		}
		CodeGenerator.moveToRecycleBin("EntryBonds", entryGuid);
	}

	public static ItemTotals2 loadMergeBalance() {
		ArbDbCursor c = null;
		if (SettingsStore.usesProcedures()) {
			try {
				// The argument order is positional and must match the procedure: migrate flag,
				// branch, user, label, empty string, null.
				String sqlString = "exec proMigrateBalance " + SqlLiterals.toSqlBit(SettingsStore.migrateBalance);
				// limit to the current branch only when one is set and all branches are not shown
				if (!AppContext.branch.guid.equals(GUIDEmpty) && helper.isNew && !allBranches) {
					sqlString += ", " + SqlLiterals.quoteGuid(AppContext.branch.guid);
				} else {
					sqlString += ", " + SqlLiterals.quoteGuid(GUIDEmpty);
				}
				// empty user GUID means all users
				if (hasViewId("merger_and_send_user_billing") && billingMode != 7) {
					sqlString += ", " + SqlLiterals.quoteGuid(GUIDEmpty);
				} else {
					sqlString += ", " + SqlLiterals.quoteGuid(AppContext.userGuid);
				}
				sqlString += ", " + SqlLiterals.quoteSqlString(AppContext.getString(R.string.IDS_MergeMonthAll));
				sqlString += ", " + SqlLiterals.quoteSqlString("");
				sqlString += ", null ";
				try {
					c = AppContext.getDatabase().rawQuery(sqlString);
					FormValues[] results = new FormValues[c.getCountRow()];
					int i = -1;
					c.moveToFirst();
					while (c.isAfterLast() == false) {
						i += 1;
						results[i] = new FormValues();
						results[i].uuid = c.getGuid("GUID");
						results[i].name = c.getStr("Name");
						results[i].amount = c.getDouble("BoxPOS");
						results[i].total = c.getDouble("FuturesPOS");
						results[i].price = c.getDouble("BankPOS");
						results[i].tax = c.getDouble("CardPOS");
						results[i].paid = c.getDouble("GiftPOS");
						results[i].balance = c.getDouble("PaypalPOS");
						results[i].discount = c.getDouble("BondPOS");
						// read but not kept
						c.getDouble("ReturnPos");
						c.getDouble("PointsPOS");
						c.moveToNext();
					}
					// When at least two rows came back, the last row (index i) is marked flagged;
					// with exactly one row the flag stays unset, and with none i is -1, so the
					// check is skipped.
					if (i != 0) {
						results[i].flagged = true;
					}
					c.moveToFirst();
					double totalBalance = 0;
					while (c.isAfterLast() == false) {
						// Only the first row's OpenAll is read; the loop always breaks after one
						// pass, so an empty result leaves the total at 0.
						totalBalance = c.getDouble("OpenAll");
						break;
					}
					ItemTotals2 totals = new ItemTotals2();
					totals.items = results;
					totals.total = totalBalance;
					return totals;
				} finally {
					if (c != null) {
						c.close();
					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc333", e);
			}
		} else {
			try {
				String sqlString = " select GUID, " + AppContext.getUserNameColumn() + " as Name from Users ";
				sqlString += " where IsView = 1 ";
				if (hasViewId("merger_and_send_user_billing") == false || billingMode == 7) {
					sqlString += " and GUID = '" + AppContext.userGuid + "'";
				}
				if (!AppContext.branch.guid.equals(GUIDEmpty) && helper.isNew && !allBranches) {
					sqlString += " and BranchGUID = '" + AppContext.branch.guid + "'";
				}
				FormValues[] results;
				try {
					c = AppContext.getReadDatabase().rawQuery(sqlString);
					// One extra slot beyond the user rows is reserved for the totals row that is
					// appended after the loop.
					results = new FormValues[c.getCountRow() + 1];
					int i = -1;
					c.moveToFirst();
					while (c.isAfterLast() == false) {
						i += 1;
						results[i] = new FormValues();
						results[i].uuid = c.getGuid("GUID");
						results[i].name = c.getStr("Name");
						results[i].amount = 0;
						results[i].total = 0;
						results[i].price = 0;
						results[i].tax = 0;
						results[i].paid = 0;
						results[i].balance = 0;
						c.moveToNext();
					}
					// last row holds the totals of all users
					i += 1;
					results[i] = new FormValues();
					results[i].name = AppContext.getString(R.string.IDS_MergeMonthAll);
				} finally {
					if (c != null) {
						c.close();
					}
				}
				sqlString = " select EditorGUID, ";
				// Patterns whose TypeMerge is 1 are subtracted, so returns offset sales: a 100
				// sale and a 30 return give 70.
				sqlString += "sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total, ";
				sqlString += "sum(PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash, ";
				sqlString += "sum(PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank, ";
				sqlString += "PayType from Pos ";
				sqlString += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
				sqlString += " where (Pos.IsRecycleBin = 0) and (StateBill = " + Integer.toString(2) + ") and (IsExport = 0) ";
				sqlString += " group by EditorGUID, PayType ";
				try {
					c = AppContext.getDatabase().rawQuery(sqlString);
					c.moveToFirst();
					while (c.isAfterLast() == false) {
						for (int i = 0; i < results.length; i++) {
							// The totals row built above never gets a uuid set in this method, so
							// the matches here rely on it comparing unequal to every EditorGUID.
							if (results[i].uuid.toUpperCase().equals(c.getGuid("EditorGUID").toUpperCase())) {
								int type = c.getInt("PayType");
								double cost = c.getDouble("Total");
								double bank = c.getDouble("PayBank");
								double cash = c.getDouble("PayCash");
								// Pay types 0 to 2 accumulate across rows, while 3 to 5 overwrite,
								// so for those types only the last matching row counts.
								if (type == 0) {
									results[i].amount += cost;
								} else if (1 == type) {
									results[i].total += cost;
								} else if (2 == type) {
									results[i].price += cost;
								} else if (3 == type) {
									results[i].tax = cost;
								} else if (4 == type) {
									results[i].paid = cost;
								} else if (5 == type) {
									results[i].balance = cost;
								}
								// Bank and cash payments are added on top of the per-type total
								// for every row, whatever its pay type.
								results[i].price += bank;
								results[i].amount += cash;
							}
						}
						c.moveToNext();
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
				ArbDbCursor bondTotals = null;
				try {
					// Bond totals replace the discount column; the VAT sum that follows is added
					// to it, so this query must run first.
					sqlString = " select sum(Debit-Credit) as Total, EditorGUID from PosBonds ";
					sqlString += " where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";
					sqlString += " group by EditorGUID ";
					bondTotals = AppContext.getDatabase().rawQuery(sqlString);
					bondTotals.moveToFirst();
					while (bondTotals.isAfterLast() == false) {
						for (int i = 0; i < results.length; i++) {
							if (results[i].uuid.toUpperCase().equals(bondTotals.getGuid("EditorGUID").toUpperCase())) {
								results[i].discount = bondTotals.getDouble("Total");
							}
						}
						bondTotals.moveToNext();
					}
				} finally {
					if (bondTotals != null) {
						bondTotals.close();
					}
				}
				ArbDbCursor bondsCursor = null;
				try {
					sqlString = " select sum(VAT) as VAT, EditorGUID from PosBonds ";
					sqlString += " where (IsExport = 0) and (VAT > 0) and (PosBonds.IsRecycleBin = 0) ";
					sqlString += " group by EditorGUID ";
					bondsCursor = AppContext.getDatabase().rawQuery(sqlString);
					bondsCursor.moveToFirst();
					while (bondsCursor.isAfterLast() == false) {
						for (int i = 0; i < results.length; i++) {
							if (results[i].uuid.toUpperCase().equals(bondsCursor.getGuid("EditorGUID").toUpperCase())) {
								results[i].discount += bondsCursor.getDouble("VAT");
							}
						}
						bondsCursor.moveToNext();
					}
				} finally {
					if (bondsCursor != null) {
						bondsCursor.close();
					}
				}
				double totalPrice = 0;
				double totalAmount = 0;
				double totalTotal = 0;
				double totalDiscount = 0;
				double totalTax = 0;
				double totalPaid = 0;
				double totalBalance = 0;
				// The totals row is included in this sum, but at this point it still holds only
				// default field values.
				for (int i = 0; i < results.length; i++) {
					totalAmount += results[i].amount;
					totalPrice += results[i].price;
					totalTotal += results[i].total;
					totalDiscount += results[i].discount;
					totalTax += results[i].tax;
					totalPaid += results[i].paid;
					totalBalance += results[i].balance;
				}
				// The final slot is always the totals row reserved above.
				results[results.length - 1].amount = totalAmount;
				results[results.length - 1].price = totalPrice;
				results[results.length - 1].total = totalTotal;
				results[results.length - 1].discount = totalDiscount;
				results[results.length - 1].tax = totalTax;
				results[results.length - 1].paid = totalPaid;
				results[results.length - 1].balance = totalBalance;
				results[results.length - 1].flagged = true;
				ItemTotals2 totals = new ItemTotals2();
				totals.items = results;
				DbSession session = AppContext.session;
				sqlString = " select sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end)";
				sqlString += " as " + "TotalNet" + " from Pos ";
				sqlString += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
				// This sums the bills in every state except 2, whereas the per-user figures above
				// use only state 2.
				sqlString += " where IsExport = 0 and (Pos.IsRecycleBin = 0) and StateBill" + " <> " + Integer.toString(2) + " ";
				totals.total = AppContext.getDatabase().getDoubleSQL(sqlString, "TotalNet", 0);
				return totals;
			} catch (Exception e) {
				ArbGlobal.addError("Acc333", e);
			}
		}
		// Reached only when an exception was logged in either branch.
		return null;
	}

	public static double sumBillItemValue(String billGuid, String finalDate, String col, int section, boolean isPack) {
		double ret = 0;
		try {
			int flag = 0;
			// For the column name "PriceNull", cost comes from the costing method instead of a
			// Materials column.
			if (col.equals("PriceNull")) {
				flag = 1;}
			String finalDateConverted;
			// A date-only value such as "2024-05-31" (10 characters) is extended to the last
			// second of that day, so the whole day is included.
			if (finalDate.length() == 10) {
				finalDateConverted = finalDate + " 23:59:59";
			} else {
				finalDateConverted = finalDate;
			}
			String billItemSql = " select * from BillItems where ParentGUID = '" + billGuid + "'";
			ArbDbCursor cBillItem = null;
			try {
				cBillItem = AppContext.getDatabase().rawQuery(billItemSql);
				cBillItem.moveToFirst();
				while (cBillItem.isAfterLast() == false) {
					// Each item's value is its quantity times unit cost, for example 3 × 2.5 =
					// 7.5. Errors are logged, and whatever was summed before the error is
					// returned.
					double tempCost, tempResult = 0;
					String materialGuid = cBillItem.getGuid("MaterialGUID");
					double tempQty = cBillItem.getDouble("Qty");
					if (flag == 1) {
						tempCost = MaterialCostCalc.getCostByMethod(materialGuid, section,
								isPack, false,
								"2000-01-01", finalDateConverted);
						tempResult = tempQty * tempCost;
					}
					else{
						tempCost = AppContext.getReadDatabase().getValueDouble("Materials",
								col,
								"GUID" + " = '" + materialGuid + "'",
								0);
						tempResult = tempQty * tempCost;
					}
					ret += tempResult;
					cBillItem.moveToNext();
				}
			} finally {
				if (cBillItem != null) {
					cBillItem.close();
				}
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc863", e);
		}
		return ret;
	}


	public static void writeShareFile(String docFileName, String unicodeString) {
		try {
			File fileLocation;
			File externalDir = getExternalDir();
			fileLocation = new File(externalDir, docFileName);
			// If the external directory is not writable, the file is written to the cache and then
			// copied. When getExternalDir returns null, this line throws and the error is logged.
			boolean directoryWritable = externalDir.canWrite();

			if (directoryWritable) {
				saveToStorage(AppConstants.getGoldenAccountPath());
				if (fileLocation.exists()) {
					// Any existing file is removed first so the new content replaces it rather
					// than being appended.
					fileLocation.delete();
				}
				FileOutputStream fOut = new FileOutputStream(fileLocation);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");
				try {
					myOutWriter.append(unicodeString);
				} finally {
					myOutWriter.flush();
					myOutWriter.close();
				}
			} else {
				// write to the cache first, then copy to external storage
				File pathh = new File(AppContext.session.getCacheDir(), "share_file");
				pathh.mkdirs();
				File targetPath = pathh;

				File file = new File(targetPath, "hold.f");
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fOut = new FileOutputStream(file);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");
				try {
					myOutWriter.append(unicodeString);
				} finally {
					myOutWriter.flush();
					myOutWriter.close();
				}

				copyFileWithFallback(AppContext.session, SettingsStore.documentExternal, getExternalDir(), file, fileLocation, true);
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB398", e);
		}
	}


	public static int getCountryCode(boolean isGlobal) {
		try {
			String agentGuid = getUserGuid(SettingsStore.displayAgent.trim());
			// A known display agent maps directly to its code and takes priority over the country
			// setting.
			if (agentGuid.equals("C4C751DD-700C-43C1-B69C-F3B902E2EE1C")) {
				return 2;}
			else if (agentGuid.equals("82E6BEDC-F6BD-41C2-A08F-FB7B5007A295")) {
				return 3;}
			else if (agentGuid.equals("13936A7E-FF11-4987-8307-D57D9FB8B7B5")) {
				return 4;}
			else if (agentGuid.equals("55E482A9-9EF9-44F5-BF3B-A345DDF06390")) {
				return 5;}
			else if (agentGuid.equals("030EF173-2B4D-4774-A04D-3962149A2BA7")) {
				return 6;}
			else if (agentGuid.equals("6D5C8790-119D-4307-A0B7-0ECCD62D1DD2")) {
				return 7;}
			else if (agentGuid.equals("1472883E-0BED-4B61-8172-237894CF9A08")) {
				return 8;}
			else if (agentGuid.equals("1BDB70E0-20DE-41BD-94E5-811358A48DA0")) {
				return 9;}
			else if (agentGuid.equals("774FAD89-9666-456F-AA42-D762F5D4E96A")) {
				return 10;}
			else {
				String displayCountryValue = SettingsStore.displayCountry;
				// fall back to the device locale when no country is set
				if (displayCountryValue.equals("")) {
					Configuration config = AppContext.session.getResources().getConfiguration();
					displayCountryValue = config.locale.getCountry();
				}
				displayCountryValue = displayCountryValue.toUpperCase();
				ArbGlobal.addMes("displayCountry: " + displayCountryValue);
				// When isGlobal is false and no agent matched, the method falls through and
				// returns 1.
				if (isGlobal) {
					// A country is matched either by its two-letter code or by a name fragment,
					// compared in upper case.
					if (displayCountryValue.equals("TR") || displayCountryValue.contains("TURKEY"))
						return 2;
					else if (displayCountryValue.equals("SA") || displayCountryValue.contains("SAUDI"))
						return 3;
					else if (displayCountryValue.equals("MY") || displayCountryValue.contains("MALAYSIA"))
						return 6;
					else if (displayCountryValue.equals("YE") || displayCountryValue.contains("YEMEN"))
						return 8;
					else if (displayCountryValue.equals("IQ") || displayCountryValue.contains("IRAQ"))
						return 5;
					else if (displayCountryValue.equals("LE") || displayCountryValue.contains("LEBANON"))
						return 7;
					else if (displayCountryValue.equals("EG") || displayCountryValue.contains("EGYPT"))
						return 9;
					else
						return 1;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB065", e);
		}
		// 1 is the default, returned for no match and after any error.
		return 1;
	}

	public static void shareBackup(BaseActivity2 activity, File file) {
		try {
			String type = ".gbak";
			// Any path that contains ".zip" is shared as a zip; every other file is shared as
			// .gbak.
			if (file.getPath().contains(".zip")) {
				type = ".zip";
			}
			ArbShare.shareFile(activity, file, type);
		} catch (Exception e) {
			ArbGlobal.addError("DB398", e);
		}
	}

	public static String buildAccountFilter() {
		String filter = "";
		FilterSettings settings = AccountUtils.helper;
		boolean branchCondition = settings.isLocked;
		// A filter is added only when settings are locked and not all branches are shown. The
		// checks then go in order: unit, then parent cost, then active user. The first one that
		// applies wins.
		if (branchCondition == true) {
			boolean branchCondition2 = AccountUtils.allBranches;
			if (branchCondition2 != true) {
				if (!settings.unitGuid.equals(GUIDEmpty)) {
					String withUnit = " and (  AccountGUID in (select GUID from Accounts where ParentGUID = '"
							+ AccountUtils.helper.unitGuid + "') ";
					String withStore = withUnit;
					String storeGuid = AccountUtils.helper.storeGuid;
					if (!storeGuid.equals(GUIDEmpty)) {
						String appended = withUnit + " or AccountGUID in (select GUID from Accounts where ParentGUID = '"
								+ AccountUtils.helper.storeGuid + "') ";
						withStore = appended;
					}
					// Accounts linked to the current user are always added to the unit and store
					// accounts.
					withUnit = withStore
							+ " or AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserAcc.UserGUID = '"
							+ AppContext.userGuid + "') ";
					// Each returned filter begins with " and " so it can be appended to an
					// existing where clause; if no condition applies, an empty string is returned.
					filter = withUnit + " ) ";
				} else {
					String unitGuid = AccountUtils.helper.parentGuid;
					boolean branchCondition3 = unitGuid.equals(GUIDEmpty);
					if (branchCondition3 != true) {
						// Rows with an empty cost GUID also pass the parent cost filter.
						String guidWrapped = " and (CostGUID = '" + AccountUtils.helper.parentGuid
								+ "' or CostGUID = '00000000-0000-0000-0000-000000000000'"
								+ " or CostGUID in (select GUID from Cost where ParentGUID = '"
								+ AccountUtils.helper.parentGuid + "')) ";
						filter = guidWrapped;
					} else {
						boolean branchCondition1 = AccountUtils.helper.isActive;
						if (branchCondition1 == true) {
							String accountRestriction = " and AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserAcc.UserGUID = '"
									+ AppContext.userGuid + "') ";
							filter = accountRestriction;
						}
					}
				}
			}
		}
		return filter;
	}

	public static void shareFileOrWhatsapp(BaseActivity2 activity, File file, String num, boolean mode) {
		try {
			String msg;
			msg = activity.getLang(R.string.IDS_Write_External_Permission);
			// Write access is requested before sharing, in both the WhatsApp and the file path.
			ensureWritable(activity, msg, true);
			if (mode) {
				boolean isShowMap = SettingsStore.isShowMap;
				ArbShare.shareWhatsapp(activity, file, num, isShowMap);
			} else {
				ArbShare.shareFile(activity, file, num);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB397", e);
		}
	}

	public static File getExternalDir() {
		try {
			// Returns null when the storage root is not a directory or an error occurs, so callers
			// must handle null.
			File extDir = Environment.getExternalStorageDirectory();
			boolean flag = extDir.isDirectory();
			if (flag) {
				return extDir;
			}
		} catch (Exception e) {
			ArbGlobal.addError("SD004", e);
		}
		return null;
	}

	/**
	 * Returns the time part (HH:mm) of a date-time string.
	 *
	 * @param date string date input
	 * @return only time from input, or the input if it is not in date-time format
	 */
	public static String extractTime(String date) {
		try {
			String timeString = date;

			if (timeString.trim().equals(""))
				return "";

			// The substring assumes a "yyyy-MM-dd HH:mm..." layout: "2024-05-31 14:07:00" gives
			// "14:07". Strings shorter than 16 characters are returned unchanged.
			if (timeString.length() >= 16) {
				timeString = timeString.substring(11, 11 + 5);
			}
			return timeString;
		} catch (Exception e) {
			// A null input throws on trim and is returned as it is, which is null.
			return date;
		}
	}

	/**
	 * @return File path of secondary external storage
	 */
	public static File findOtherStorage() {
		DbSession session = AppContext.session;
		File file = null;
		try {
			File filesDirectory = AccountUtils.getFilesDirectory(session);
			String filesPath = filesDirectory.getPath();
			String filesPathLower = filesPath.toLowerCase();
			// If getExternalDir returns null, this throws and the error is logged, and the method
			// returns null.
			String externalPath = AccountUtils.getExternalDir().getPath();
			String externalPathLower = externalPath.toLowerCase();
			// The first readable, non-empty directory under /storage/ is returned, skipping the
			// primary external storage, the files directory, sdcard0 and emulated. Returns null if
			// none is found.
			File storageDir = new File("/storage/");
			File[] files = storageDir.listFiles();

			if (files != null) {
				for (File dir : files) {
					if (dir.getAbsolutePath().equalsIgnoreCase(AccountUtils.getExternalDir().getAbsolutePath()) == false) {
						if (dir.isDirectory()) {
							if (dir.canRead()) {
								File[] listInfo = dir.listFiles();
								String name = dir.getPath().toLowerCase();
								if (listInfo != null) {
									int length = listInfo.length;
									if (length > 0) {
										boolean notFilesPath = !name.equals(filesPathLower);
										if (notFilesPath) {
											boolean notExternalPath = !name.equals(externalPathLower);
											if (notExternalPath) {
												boolean notSdcard = !name.equals("/storage/sdcard0");
												if (notSdcard) {
													boolean notEmulated = !name.equals("/storage/emulated");
													if (notEmulated) {
														file = dir;
														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("SD011", ex);
		}
		return file;
	}

	/**
	 * Each entry's qty is replaced with its assembled cost. For example, parts of 2 × 5 / 1 and 4
	 * × 3 / 2 give 16, and a conversion of 1 then leaves 16.
	 */
	public static void calculateListTotals(int section, String finalDate, ArrayList<ItemTotals> entries) throws Exception {
		ArrayList unitPrice;
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i) == null) {
				continue;
			}
			if (entries.get(i).accountGuid.equals(GUIDEmpty)) {
				continue;
			}
			double assemblePrice = 0;
			unitPrice = AccountUtils.getAssembleMaterials(section, entries.get(i).accountGuid, entries.get(i).storeGuid
					, entries.get(i).unitGuid, finalDate);
			for (int j = 0; j < unitPrice.size(); j++) {
				// A part with a conversion of 0 would make this division produce infinity or NaN.
				if (unitPrice.get(j) == null) {
					continue;
				}
				assemblePrice += (((ItemTotals) unitPrice.get(j)).qty
						* ((ItemTotals) unitPrice.get(j)).unitPrice
						/ ((ItemTotals) unitPrice.get(j)).conversion);
			}
			entries.get(i).qty = assemblePrice * entries.get(i).conversion;
		}
	}
}
