/*
 * Screen for printing barcode stickers for one material. Picking a material fills the unit spinner
 * with that material's units, and picking a unit copies its price and barcode into read-only
 * fields. Print checks the material, barcode and printer, saves a changed resolution or printer to
 * settings, joins material, barcode, unit and price into a semicolon-separated string, and passes
 * it with the copy count to a PrintThread. The fields materialGuid, selectedUnitIndex and
 * unitAdapter are shared by the material listener, the spinner listener and print. Until a
 * material is chosen, unitAdapter is null and the spinner listener does nothing.
 */
package acc.app.accapp;

import a.AppContext2;
import a.ItemMenuLauncher;
import a.PrintThread;
import a.SqlFormat;
import a.UnitAdapter;

import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PrintersEdit;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccountSelection;
import d.AppContext;
import d.AppSettings;
import d.BillPreviewData;
import d.FileUtils;

@SuppressWarnings("deprecation")
public class BarcodePrinter extends AccBaseActivity {
	
	public MaterialsEdit materialsEdit;
	public PrintersEdit printersEdit;
	public ArbDBEditText priceEdit, barcodeEdit, countEdit, resolutionEdit;
	public Spinner unitySpinner;
	public UnitAdapter unitAdapter;
	/**
	 * Position last handled by the spinner listener. -1 matches no position, so after a material
	 * change the next selection event is always processed.
	 */
	public int selectedUnitIndex = -1;
	/**
	 * GUID of the material whose units are loaded. The material listener compares against it, so
	 * choosing the same material again keeps the current unit and price.
	 */
	public String materialGuid = "00000000-0000-0000-0000-000000000000";

	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 15) {
			if (resultCode == RESULT_OK) {
				try{
					FileUtils.importFile(this, data, FileUtils.createPath("Barcode",0, false),false);
	    		}
	    		catch (Exception e) {
	                ArbGlobal.addError("Acc347", e);}
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_printer);
		try {
			setLayoutColorAndLang();
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(AppContext.text(R.string.barcode_printer));
			textTitle.setOnClickListener(new TitleClickListener());
			textTitle.setOnLongClickListener(new TitleLongPressListener());
			materialsEdit = (MaterialsEdit) findViewById(R.id.editMaterials);
			materialsEdit.label = (TextView)findViewById(R.id.textMaterials);
			materialsEdit.priceMode = "Consumer";
			materialsEdit.setupMaterialList(this);
			unitySpinner = (Spinner) findViewById(R.id.spinnerUnity);
			priceEdit = (ArbDBEditText) findViewById(R.id.editPrice);
			barcodeEdit = (ArbDBEditText) findViewById(R.id.editBarcode);
			countEdit = (ArbDBEditText) findViewById(R.id.editCount);
			// The sticker count defaults to one; print reads it with getInt as the quantity.
			countEdit.setText("1");
			resolutionEdit = (ArbDBEditText) findViewById(R.id.editPrintResolutionSticker);
			printersEdit = (PrintersEdit) findViewById(R.id.editPrinters);
			printersEdit.label = ((TextView)findViewById(R.id.textPrinters));
			printersEdit.initPrintersEdit(this);
			printersEdit.setGUID(AppSettings.defaultPrinterGuid);
			// Price and barcode are filled only by the listeners, so the user cannot type them.
			priceEdit.setReadOnly();
			barcodeEdit.setReadOnly();
			gravityTextView(R.id.layoutCards);
			materialsEdit.setOnSetGuid(new AccountsEditBase.OnSetGuidListener() {
				@Override
				public void OnSetGuid(AccountSelection accountSel, String barcode) {
					// Reloads only when a different material is chosen. Resetting
					// selectedUnitIndex lets the spinner listener fill price and barcode for the
					// new units even if the same position ends up selected.
					if (!materialGuid.equals(accountSel.guid)) {
						materialGuid = accountSel.guid;
						selectedUnitIndex = -1;
						try {
							double add2 = ArbConvert.StrToDouble(materialsEdit.getAddition2());
							// The material's Addition2 value is shown as the price until a unit
							// with a nonzero price and factor replaces it.
							priceEdit.setText(SqlFormat.format(add2 / 1.0, true));
							try {
								unitAdapter = new UnitAdapter(BarcodePrinter.this, materialGuid, "Consumer", "00000000-0000-0000-0000-000000000000");
								unitySpinner.setAdapter(unitAdapter);
								int initialIndex = unitAdapter.initialIndex;
								// A new adapter starts at position 0, so setSelection is only
								// needed when the initial unit is another one.
								if (initialIndex != 0) {unitySpinner.setSelection(initialIndex);}
							} catch (Exception e) {
								ArbGlobal.addError("Acc510", e);
							}
							// select the unit whose barcode was scanned
							if (unitAdapter != null) {
								for (int i = 0; i < unitAdapter.count; i++) {
									if (unitAdapter.units[i].barcode.equals(barcode)) {
										unitySpinner.setSelection(i);
										break;
									}
								}
							}
						} catch (Exception e) {
							ArbGlobal.addError("Acc491", e);
						}
					}
				}
			});
			unitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (selectedUnitIndex != position && unitAdapter != null) {
						selectedUnitIndex = position;
						double price = unitAdapter.units[position].price;
						String barcode = unitAdapter.units[position].barcode;
						// A unit with a zero factor or zero price leaves the previous price and
						// barcode in place. Otherwise the price is converted by unit ratio when
						// that setting is on, then rounded, then shown together with the unit's
						// barcode.
						if (unitAdapter.units[position].factor != 0 && price != 0) {
							if (AppSettings.useUnitRatio) {price = AppContext.convertPrice(price, unitAdapter.materialGuid, unitAdapter.storeGuid);}
							price = AppContext.roundPrice(price / 1.0, "00000000-0000-0000-0000-000000000000");
							priceEdit.setText(SqlFormat.formatPrice(price, false));
							barcodeEdit.setText(barcode);
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
			// Replaces the default printer set above with the printer last used, which print
			// saves.
			printersEdit.setGUID(AppConfig.lastPrinterGuid);
			resolutionEdit.setQty(AppSettings.printResolution);
			ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
			butPrint.setIcon(R.drawable.but_print);
			butPrint.setOnClickListener(new PrintClickListener());
			// A long press on Print opens the item menu instead of printing.
			butPrint.setOnLongClickListener(new TitleLongClickListener());
		} catch (Exception e) {
			ArbGlobal.addError("Acc337", e);
		}
	}

	public final class TitleLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			ItemMenuLauncher itemMenuLauncher = new ItemMenuLauncher(0);
			itemMenuLauncher.show(BarcodePrinter.this, v);
			return true;
		}
	}

	public final class PrintClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// AppConfig.printPreview decides whether print shows a preview.
			print(AppConfig.printPreview);
		}
	}

	/**
	 * Reads the form and stops with a message at the first failed check, in the order material,
	 * barcode, printer. It saves resolution and printer only when they differ from the stored
	 * values, then starts a PrintThread. The local materialGuid comes from the material field, not
	 * from the class field of the same name.
	 */
	public final void print(boolean preview) {
		try {
			double resolution = resolutionEdit.getDouble();
			String printerGuid = printersEdit.getGUID();
			String materialGuid = materialsEdit.getGUID();
			String barcode = barcodeEdit.getStr().trim();
			double price = priceEdit.getDouble();
			// With no adapter loaded, the unit part of the payload is empty.
			String unitGuid = unitAdapter != null ? unitAdapter.getUnitGuid(selectedUnitIndex) : "";

			if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {showMes(R.string.meg_check_material);return;}
			if (barcode.equals("")) {showMes(R.string.meg_check_barcode);return;}
			if (printerGuid.equals("00000000-0000-0000-0000-000000000000")) {showMes(R.string.meg_check_printer);return;}
			if (AppSettings.printResolution != resolution) {
				AppSettings.printResolution = resolution;
				AppSettings.saveDouble("printResolutionSticker", resolution);
			}
			if (!AppConfig.lastPrinterGuid.equals(printerGuid)) {
				AppConfig.lastPrinterGuid = printerGuid;
				AppSettings.saveString("printerBarcodeGUID", printerGuid);
			}
			// print payload: material;barcode;unit;price;
			String s = materialGuid + ";" + barcode + ";" + unitGuid + ";" + price + ";";
			int quantity = countEdit.getInt();
			PrintContext printContext = AppContext2.printContext;
			BillPreviewData previewData = new BillPreviewData(0);
			try {
				PrintThread printThread = new PrintThread(printContext, this, s, printerGuid, preview, previewData, quantity);
				printThread.start();
			} catch (Exception e) {
				ArbGlobal.addError("Acc882", e);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc337", e);
		}
	}

}
