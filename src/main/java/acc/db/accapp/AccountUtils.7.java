package acc.db.accapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class AccountUtils {
	
	// Static fields.
	public static FilterSettings helper = new FilterSettings();
	public static String[] folderNames;
	public static String bondsPatternGuids = "";
	public static boolean cacheReady;
	
	/**
	 * Copies fileIn to fileOut directly when the base folder is writable, otherwise through the
	 * document tree granted by documentUri. With neither available, nothing is copied and false is
	 * returned.
	 */
	public static boolean copyFileWithFallback(Context context, String documentUri, File fileObj, File fileIn, File fileOut, boolean overwrite) {
		if(fileObj.canWrite()) {
			// Without overwrite, an existing target on the direct path gives false.
			if(overwrite || !fileOut.exists()) {
				if(fileOut.exists())
					fileOut.delete();
				return copyFile(fileIn, fileOut);
			} else
				return false;
		} else if(!documentUri.equals("")) {				
			try {
				FileInputStream inputStream = new FileInputStream(fileIn);
				
				try {
					fileOut.exists();
					String filename = getFileNameFromPath(fileOut.getPath());
					
					DocumentFile dirDoc = findDocumentFile(context, fileObj, documentUri, fileOut.getPath(), false);
					if(dirDoc != null) {						
						// Deleting file if overwrite = true.
						
						if(overwrite)
							deleteFileSafe(context, documentUri, fileObj, fileOut.getPath().replace(fileObj.getPath(), ""));
						
						// Creating new file.
						
						DocumentFile newFile;
						// On the document path an existing target gives true without copying, so
						// after the overwrite delete fails the old file is kept and still reported
						// as success.
						if(dirDoc.findFile(getFileNameFromPath(fileOut.getPath())) == null) {
							newFile = dirDoc.createFile("*/*", filename);
						} else
							// The file is already there.
							return true;
						
						OutputStream outputStream = context.getContentResolver().openOutputStream(newFile.getUri());
						try {
							byte[] data = new byte[4096];
							int count;							
							while((count = inputStream.read(data)) >= 0)
								outputStream.write(data, 0, count);
						} finally {
							outputStream.close();
						}
						// Success is judged by the target existing on disk, not by the byte count
						// written.
						return fileOut.exists();
					} else
						return false;							
				} finally {
					inputStream.close();
				}
			} catch (Exception ex) {
				ArbGlobal.addError("SD008", ex);
				return false;
			}
		} else
			return false;
	}
	
	/**
	 * Splits a count into units of 60 and a remainder, e.g. 125 gives "02:05" and -125 gives
	 * "-02:05". Each part is padded to two digits; a part of 100 or more is shown unpadded.
	 */
	public static String formatDuration(int seconds) {
		boolean isMinus = false;
		int mins = seconds;
		int secs = 0;
		
		// Getting the minus state.
		if (seconds < 0) 
			isMinus = true;
		
		// Removing the minus character if exists.
		if(isMinus)
			mins = mins * (-1);
		
		// Getting minutes and seconds.
		while (mins >= 60) {
			mins = mins - 60;
			secs++;
		}
		
		try {
			String minStr = Integer.toString(mins);
			if(minStr.length() == 1)
				minStr = "0" + minStr;
			String secStr = Integer.toString(secs);
			if(secStr.length() == 1)
				secStr = "0" + secStr;
			String result = secStr + ":" + minStr;
			
			// Adding the minus character if exists.
			if(isMinus)
				result = "-" + result;
			return result;
		} catch(Exception ex) {
			return "00:00";
		}
	}
	
	// Maps 0..4 to 1..5; any other value gives 2.
	public static int toOneBasedIndex(int index) {
		if(index == 0)
			return 1;
		if(index == 1)
			return 2;
		if(index == 2)
			return 3;
		if(index == 3)
			return 4;
		if(index == 4)
			return 5;
		return 2;
	}
	
	/**
	 * Returns false only when the external folder is not writable and no document folder has been
	 * chosen. Any exception is logged and treated as writable.
	 */
	public static boolean ensureWritable(BaseActivity2 activity, String content, boolean showMessage) {
		try {
			if(!getExternalDir().canWrite()) {
				if(SettingsStore.documentExternal.equals("")) {
					// Notify the user.
					if(showMessage)
						activity.runOnUiThread(new CursorUiTask(activity, content, 6));
					return false;
				}
			}
			return true;
		} catch(Exception ex) {
			ArbGlobal.addError("DB398", ex);
			return true;
		}
	}
	
	/**
	 * Overwrites dest if it exists. Both streams are closed even when reading or writing throws.
	 */
	public static boolean copyFile(File source, File dest) {
		try {
			FileInputStream fis = new FileInputStream(source);
			try {
				FileOutputStream fos = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = fis.read(buffer)) >= 0)
						fos.write(buffer, 0, len);
				} finally {
					fos.close();
				}
			} finally {
				fis.close();
			}
			return dest.exists();
		} catch(Exception ex) {
			ArbGlobal.addError("SD007", ex);
			return false;
		}
	}
	
	public static boolean hasAddId(String tableName) {
		return getModuleId("AddID", tableName) == 2;
	}
	
	public static boolean hasViewId(String tableName) {
		return getModuleId("ViewID", tableName) == 2;
	}
	
	public static boolean hasModifiedId(String tableName) {
		return getModuleId("ModifiedID", tableName) == 2;
	}
	
	/**
	 * Any value longer than 10 characters keeps its first 10 characters and gets a midnight time
	 * appended; shorter values are returned unchanged, and a blank value gives an empty string.
	 */
	public static String toDateOnly(String date) {
		try {
			if(date.trim().equals(""))
				return "";
			if(date.length() > 10) {
				date = date.substring(0, 10);
				date += " 00:00:00";
			}	
			return date;
		} catch(Exception ex) {
			return date;
		}
	}
	
	/**
	 * Replaces each assembled material by its component materials. Only the components are
	 * returned, never the parent items, and null items or items with the all-zero material GUID
	 * are skipped.
	 */
	public static ArrayList expandSubItems(int branch, String handlerGuid, ArrayList items) throws Exception {
		ArrayList newItems = new ArrayList();
		
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) != null)
				if(!((ItemTotals)items.get(i)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
					ArrayList subItems = getAssembleMaterials(branch, ((ItemTotals)items.get(i)).materialGuid, ((ItemTotals)items.get(i)).storeGuid, ((ItemTotals)items.get(i)).costGuid, handlerGuid);
					
					for(int j = 0; j < subItems.size(); j++) {
						if(subItems.get(j) != null)
							if(!((ItemTotals)subItems.get(j)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
								ItemTotals item = new ItemTotals();
								item.materialGuid = ((ItemTotals)subItems.get(j)).materialGuid;
								item.price = ((ItemTotals)subItems.get(j)).price;
								// A component's quantity is scaled by the parent quantity, e.g. 2
								// per assembly times 3 assemblies gives 6. Bonus quantity is not
								// carried over.
								item.quantity = ((ItemTotals)subItems.get(j)).quantity * ((ItemTotals)items.get(i)).quantity;
								item.bonusQuantity = 0;
								item.discount = ((ItemTotals)subItems.get(j)).discount;
								item.extra = ((ItemTotals)subItems.get(j)).extra;
								item.itemGuid = "00000000-0000-0000-0000-000000000000";
								// Line discount and extra, cost center and store come from the
								// parent line; price, unit and notes come from the component.
								item.lineDiscount = ((ItemTotals)items.get(i)).lineDiscount;
								item.lineExtra = ((ItemTotals)items.get(i)).lineExtra;
								item.unit = ((ItemTotals)subItems.get(j)).unit;
								item.unitFactor = ((ItemTotals)subItems.get(j)).unitFactor;
								item.costGuid = ((ItemTotals)items.get(i)).costGuid;
								item.storeGuid = ((ItemTotals)items.get(i)).storeGuid;
								item.unitName = ((ItemTotals)subItems.get(j)).unitName;
								item.notes = ((ItemTotals)subItems.get(j)).notes;
							
								newItems.add(item);
							}
					}
				}	
		}
		
		return newItems;
	}
	
	/**
	 * Returns null when the file is absent, when neither access path is available, or on any
	 * error, which is logged.
	 */
	public static Bitmap loadBitmap2(Context context, String documentUri, File fileObj, String filePath) {
		try {
			if(fileObj.canWrite()) {
				File file = new File(fileObj, filePath);
				if(file.exists())
					return BitmapFactory.decodeFile(file.getPath());
				else
					return null;
			} else if(!documentUri.equals("")) {				
				boolean fileExists = false;
				try {
					// Only existence is checked here; a failed lookup is logged and treated as a
					// missing file.
					if(findDocumentFile(context, fileObj, documentUri, filePath, true) != null)
						fileExists = true;						
				} catch (Exception ex) {
					ArbGlobal.addError("SD013", ex);
				}
				
				if(fileExists)
					return loadBitmap(context, documentUri, fileObj, new File(fileObj, filePath).getPath());
				else
					return null;
			} else
				return null;		
		} catch (Exception ex) {
			ArbGlobal.addError("SD015", ex);
			return null;
		}
	}
	
	/**
	 * Saves a bill header, its items and, when the pattern asks for it, its accounting entry. Any
	 * item with a negative quantity aborts the save with an exception before anything is written.
	 * The items in the list are changed in place (prices scaled by curVal, empty cost and store
	 * filled in), so passing the same list to a second call scales its prices again.
	 */
	public static void saveBill(BaseActivity2 activity, String guid, String billsPatternGuid, String date, String dateTime, String notes, int payType, String custGuid, String custAccGuid, String storeGuid, double startDisc, double startExtra, double vat, double cash, double bank, boolean isImport, String userGuid, String curGuid, double curVal, ArrayList items, boolean isPosted) throws Exception {	
		// Check if any item quantity is minus.
		
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) != null) {
				if(((ItemTotals)items.get(i)).quantity < 0) {
					String materialCode = AppContext.getReadDb().getValue("Materials", "Code", StrUtil.concat(new StringBuilder("GUID = '"), escapeSqlLiteral(((ItemTotals)items.get(i)).materialGuid), "'"), "");
					String materialName = AppContext.getReadDb().getValue("Materials", "Name", StrUtil.concat(new StringBuilder("GUID = '"), escapeSqlLiteral(((ItemTotals)items.get(i)).materialGuid), "'"), "");
					throw new Exception(AppContext.getResString(2131887739) + ": " +  materialCode + "-" + materialName + " = " + formatPrice(((ItemTotals)items.get(i)).quantity, false));	
				}
			}
		}
		
		// Reading pattern data.		
		boolean patternIsEntry;
		boolean patternIsInput; 
		String costGuid;

		ArbDbCursor patternCursor = null; 
		try {
			String sql = " select IsInput, CostGUID, IsAutoEntry from BillsPatterns "  
					+ " where GUID = '" + escapeSqlLiteral(billsPatternGuid) + "' ";
			patternCursor = AppContext.getReadDb().rawQuery(sql);

			patternCursor.moveToFirst(); 

			// When the pattern row is missing, the bill is saved with no auto entry, as output,
			// and with the all-zero cost center.
			if(!patternCursor.isAfterLast()) { 		
				patternIsEntry = patternCursor.getBool("IsAutoEntry"); 
				patternIsInput = patternCursor.getBool("IsInput"); 

				costGuid = patternCursor.getGuid("CostGUID"); 
			} else {
				patternIsEntry = false; 
				patternIsInput = false; 

				costGuid = "00000000-0000-0000-0000-000000000000"; 				
			}
		} finally {
			if(patternCursor != null) 
				patternCursor.close();
		}

		// Refreshing items totals.	

		double qtyAll = 0;
		double materialsTotal = 0;
		double totalAll = 0;
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) != null) {
				double qty = ((ItemTotals)items.get(i)).quantity;
				double price = ((ItemTotals)items.get(i)).price;
				double unitFactor = ((ItemTotals)items.get(i)).unitFactor;
				// Quantity plus bonus is divided by unitFactor, so for example 12 pieces with
				// factor 12 count as 1. The totals are in bill currency because of the
				// multiplication by curVal.
				qtyAll += (((ItemTotals)items.get(i)).quantity + ((ItemTotals)items.get(i)).bonusQuantity) / ((ItemTotals)items.get(i)).unitFactor;
				materialsTotal += (((ItemTotals)items.get(i)).getTotalNet()) * curVal;
				totalAll += (((ItemTotals)items.get(i)).getTotal()) * curVal;
				
				// Add message.
				
				ArbGlobal.addMes("getTotalNet: " + ((ItemTotals)items.get(i)).getTotalNet());
			}
		}
		
		// Add message.
		
		ArbGlobal.addMes("currencyVal: " + curVal);
		
		// Add message.
		
		ArbGlobal.addMes("totalAll: " + totalAll);
		
		// Add message.
		
		ArbGlobal.addMes("extraAll: " + startExtra);
		
		// Add message.
		
		ArbGlobal.addMes("taxAll: " + vat);
		
		// Add message.
		
		ArbGlobal.addMes("discAll: " + startDisc);
		
		// Worked example: totalAll 100, extra 5, vat 15, discount 10 gives totalFinal 110; with
		// cash 60 and bank 20, totalNet is 30.
		double totalFinal = totalAll + startExtra + vat - startDisc;
		double totalNet = totalFinal - cash - bank;

		// Check if the bill is new.
		
		boolean isNewBill = false;

		String entryGuid;
		
		ArbDbCursor entryCursor = AppContext.getWriteDb().rawQuery("select GUID, EntryGUID from Bills where GUID = '" + escapeSqlLiteral(guid) + "'");
		// A bill that already has a row is updated and keeps its EntryGUID; a new bill starts with
		// the all-zero entry GUID, which later selects mode 2 instead of 3 when the entry is
		// saved.
		try {
			entryCursor.moveToFirst();
			
			if(!entryCursor.isAfterLast()) {					
				entryGuid = entryCursor.getGuid("EntryGUID");
			} else {				
				isNewBill = true;
				entryGuid = "00000000-0000-0000-0000-000000000000";
			}
		} finally {
			if(entryCursor != null)
				entryCursor.close();
		}
			
		if(isNewBill) {
			
			int number = AppContext.getNextBillNumber(billsPatternGuid);

			ArbDbStatement operationStatement = AppContext.getWriteDb().compileStatement(
					" insert into Bills "
							+ " (Number, Date, DateTime, DeliveryDate, "
							+ " Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, "
							+ " StoreGUID, CostGUID, QtyItems, "
							+ " TotalMats, Total, TotalFinal, "
							+ " TotalNet, Disc, DiscCelsius, "
							+ " Extra, ExtraCelsius, Tax, TaxCelsius, "
							+ " PayCash, PayBank, IsImport, EntryGUID, "
							+ " Color, "
							+ " GUID, CurrencyGUID, CurrencyVal, IsPosted, "
							+ " DeviceSave, DeviceID, IsOffline, ModifiedDate, EditorGUID, UserGUID) "
							+ " values "
							+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?) ");
			operationStatement.bindInt(1, number); // Number
			operationStatement.bindDate(2, date); // Date
			operationStatement.bindDateTime(3, dateTime); // DateTime
			operationStatement.bindDate(4, date); // DeliveryDate
			operationStatement.bindStr(5, notes); // Notes
			operationStatement.bindGuid(6, billsPatternGuid); // BillsPatternsGUID
			operationStatement.bindInt(7, payType); // PayType
			operationStatement.bindGuid(8, custGuid); // CustGUID
			operationStatement.bindGuid(9, custAccGuid); // CustAccGUID
			operationStatement.bindGuid(10, storeGuid); // StoreGUID
			operationStatement.bindGuid(11, costGuid); // CostGUID
			operationStatement.bindDouble(12, qtyAll); // QtyItems
			operationStatement.bindDouble(13, materialsTotal); // TotalMats
			operationStatement.bindDouble(14, totalAll); // Total
			operationStatement.bindDouble(15, totalFinal); // TotalFinal
			operationStatement.bindDouble(16, totalNet); // TotalNet
			operationStatement.bindDouble(17, startDisc); // Disc
			operationStatement.bindDouble(18, 0); // DiscCelsius
			operationStatement.bindDouble(19, startExtra); // Extra
			operationStatement.bindDouble(20, 0); // ExtraCelsius
			operationStatement.bindDouble(21, vat); // Tax
			operationStatement.bindDouble(22, 0); // TaxCelsius
			operationStatement.bindDouble(23, cash); // PayCash
			operationStatement.bindDouble(24, bank); // PayBank
			if(isImport)
				operationStatement.bindInt(25, 1); // IsImport
			else
				operationStatement.bindInt(25, 0); // IsImport
			operationStatement.bindGuid(26, entryGuid); // EntryGUID
			operationStatement.bindInt(27, 16777215); // Color
			operationStatement.bindGuid(28, guid); // GUID
			operationStatement.bindGuid(29, curGuid); // CurrencyGUID
			operationStatement.bindDouble(30, curVal); // CurrencyVal
			if(isPosted)
				operationStatement.bindInt(31, 1); // IsPosted
			else
				operationStatement.bindInt(31, 0); // IsPosted
			operationStatement.bindInt(32, AppContext.getDeviceSave()); // DeviceSave
			operationStatement.bindInt(33, SettingsStore.activityID); // DeviceID
			operationStatement.bindBool(34, AppContext.connectionInfo.isOffline); // IsOffline
			operationStatement.bindDateTime(35, AppContext.getDateTimeNow()); // ModifiedDate	
			// An all-zero user GUID means the current application user is recorded as both editor
			// and owner.
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				operationStatement.bindGuid(36, AppContext.userGuid); // EditorGUID
			else
				operationStatement.bindGuid(36, userGuid); // EditorGUID
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				operationStatement.bindGuid(37, AppContext.userGuid); // UserGUID
			else
				operationStatement.bindGuid(37, userGuid); // UserGUID

			operationStatement.executeInsert();
		} else {
			// The update leaves Number and DeviceID untouched, so an edited bill keeps the number
			// and device it was created with.
			String operationStr = 
					" update Bills set "
					+ " Date = ?, "
					+ " DateTime = ?, "
					+ " DeliveryDate = ?, "
					+ " Notes = ?, "
					+ " BillsPatternsGUID = ?, PayType = ?, "
					+ " CustGUID = ?, "
					+ " CustAccGUID = ?, "
					+ " StoreGUID = ?, "
					+ " CostGUID = ?, "
					+ " TotalMats = ?, "
					+ " Total = ?, "
					+ " TotalFinal = ?, "
					+ " TotalNet = ?, "
					+ " Disc = ?, "
					+ " DiscCelsius = ?, "
					+ " Extra = ?, "
					+ " ExtraCelsius = ?, "
					+ " Tax = ?, "
					+ " TaxCelsius = ?, "
					+ " PayCash = ?, "
					+ " PayBank = ?, "
					+ " IsImport = ?, "
					+ " EntryGUID = ?, "
					+ " CurrencyGUID = ?, "
					+ " CurrencyVal = ?, "
					+ " IsPosted = ?, "
					+ " DeviceSave = ?, "
					+ " IsOffline = ?, "
					+ " ModifiedDate = ?, "
					+ " EditorGUID = ?, "
					+ " UserGUID = ? "
					+ " where GUID = ? ";
			
			ArbDbStatement operationStatement = AppContext.getWriteDb().compileStatement(operationStr);
			operationStatement.bindDate(1, date); // Date
			operationStatement.bindDateTime(2, dateTime); // DateTime
			operationStatement.bindDate(3, date); // DeliveryDate
			operationStatement.bindStr(4, notes); // Notes
			operationStatement.bindGuid(5, billsPatternGuid); // BillsPatternsGUID
			operationStatement.bindInt(6, payType); // PayType
			operationStatement.bindGuid(7, custGuid); // CustGUID
			operationStatement.bindGuid(8, custAccGuid); // CustAccGUID
			operationStatement.bindGuid(9, storeGuid); // StoreGUID
			operationStatement.bindGuid(10, costGuid); // CostGUID
			operationStatement.bindDouble(11, materialsTotal); // TotalMats
			operationStatement.bindDouble(12, totalAll); // Total
			operationStatement.bindDouble(13, totalFinal); // TotalFinal
			operationStatement.bindDouble(14, totalNet); // TotalNet
			operationStatement.bindDouble(15, startDisc); // Disc
			operationStatement.bindDouble(16, 0); // DiscCelsius
			operationStatement.bindDouble(17, startExtra); // Extra
			operationStatement.bindDouble(18, 0); // ExtraCelsius
			operationStatement.bindDouble(19, vat); // Tax
			operationStatement.bindDouble(20, 0); // TaxCelsius
			operationStatement.bindDouble(21, cash); // PayCash
			operationStatement.bindDouble(22, bank); // PayBank
			if(isImport)
				operationStatement.bindInt(23, 1); // IsImport
			else
				operationStatement.bindInt(23, 0); // IsImport						
			operationStatement.bindGuid(24, entryGuid); // EntryGUID
			operationStatement.bindGuid(25, curGuid); // CurrencyGUID
			operationStatement.bindDouble(26, curVal); // CurrencyVal

			if(isPosted)
				operationStatement.bindInt(27, 1); // IsPosted
			else
				operationStatement.bindInt(27, 0); // IsPosted
			
			operationStatement.bindInt(28, AppContext.getDeviceSave()); // DeviceSave
			operationStatement.bindBool(29, AppContext.connectionInfo.isOffline); // IsOffline
			operationStatement.bindDateTime(30, AppContext.getDateTimeNow()); // ModifiedDate	
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				operationStatement.bindGuid(31, AppContext.userGuid); // EditorGUID
			else
				operationStatement.bindGuid(31, userGuid); // EditorGUID
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				operationStatement.bindGuid(32, AppContext.userGuid); // UserGUID
			else
				operationStatement.bindGuid(32, userGuid); // UserGUID
			operationStatement.bindGuid(33, guid);

			operationStatement.executeUpdate();
		}

		// Item prices are converted only after the header totals were computed from the
		// unconverted values, so the order of these two loops matters.
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) != null) {
				if(!((ItemTotals)items.get(i)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) {

					// Refreshing prices.

					((ItemTotals)items.get(i)).price = ((ItemTotals)items.get(i)).price * curVal;
					((ItemTotals)items.get(i)).discount = ((ItemTotals)items.get(i)).discount * curVal;
					((ItemTotals)items.get(i)).extra = ((ItemTotals)items.get(i)).extra * curVal;
					((ItemTotals)items.get(i)).lineDiscount = ((ItemTotals)items.get(i)).lineDiscount * curVal;
					((ItemTotals)items.get(i)).lineExtra = ((ItemTotals)items.get(i)).lineExtra * curVal;

					// Default cost center and store from the bill.

					if(((ItemTotals)items.get(i)).costGuid.equals("00000000-0000-0000-0000-000000000000"))
						((ItemTotals)items.get(i)).costGuid = costGuid;
					if(((ItemTotals)items.get(i)).storeGuid.equals("00000000-0000-0000-0000-000000000000"))
						((ItemTotals)items.get(i)).storeGuid = storeGuid;
				}
			}
		}
		// Items must have their cost and store filled before this call, because saveBillItems
		// receives them as they are now.
		saveBillItems(guid, items, true, false, patternIsInput);	                                        

		// Generate entry.
		if(patternIsEntry) {					
			
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				userGuid = AppContext.userGuid;
			
			// The entry bond is saved first, and entries are generated only when it returns a real
			// GUID; an all-zero result skips entry generation.
			if(!saveEntryBond(entryGuid.equals("00000000-0000-0000-0000-000000000000") ? 2 : 3, "00000000-0000-0000-0000-000000000000", date, dateTime, "", curGuid, curVal, 0, true, userGuid, guid, "00000000-0000-0000-0000-000000000000").equals("00000000-0000-0000-0000-000000000000")) {											
				BillEntryBuilder entryBuilder = new BillEntryBuilder(AppContext.getWriteDb());			    
				entryBuilder.generateEntries(activity, guid);
			}
		}
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b becomes
	 * a''b. Null passes through as null.
	 */
	private static String escapeSqlLiteral(String value) {
		if(value == null)
			return null;
		return value.replace("'", "''");
	}
	
	/**
	 * An empty or all-zero GUID means no image and returns null without touching storage.
	 */
	public static Bitmap loadImage(String imageGuid) {
		if(!imageGuid.equals("") && !imageGuid.equals("00000000-0000-0000-0000-000000000000")) {
			String filePath = StrUtil.concat(new StringBuilder().append(AppConstants.getDatabaseFolder()).append("images"), File.separator, imageGuid);
			return loadBitmap2(AppContext.context, SettingsStore.documentExternal, getExternalDir(), filePath);
		} else
			return null;
	}
}
