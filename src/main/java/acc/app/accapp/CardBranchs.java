/*
 * Edits branch records and their four images. Twenty-six column values are listed in
 * defineColumns, bound in the same order by bindParameters and read back by loadFromCursor; they
 * come from text edits, a tax-system spinner, a stores picker and four image GUIDs. Each image
 * slot runs the same cycle: a click listener opens a picker or a preview, onActivityResult keeps
 * the chosen bitmap as pending and marks the card dirty, and saveCardImages writes or deletes the
 * files and updates the GUID before the base save runs. The pending bitmaps, removed flags and
 * GUID fields are shared by all of these methods, and the loadCardNImage methods reset the first
 * two whenever a record is loaded or cleared. saveCardImages also refuses the save when the chosen
 * tax system fails its activation check.
 */
package acc.app.accapp;

import a.AppConstants;
import a.SqlBuilder;
import a.SqlFormat;

import acc.app.acclib.StoresEdit;
import acc.app.acclib.TaxSystemSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.CardRelations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AppContext;
import d.AppSettings;
import d.BaseEditActivity;
import d.FileUtils;
import d.LocationDialog;

/**
 * Every edit, spinner and image view is looked up in startSetting, which showLayout calls right
 * after setting the layout, so the other methods rely on that having run first.
 */
public class CardBranchs extends BaseEditActivity {
	
	/**
	 * These edits are stored by column name and by position, so adding one means changing
	 * defineColumns, bindParameters, loadFromCursor and clearFields together, with the same order
	 * in the first two.
	 */
	public ArbDBEditText phoneEdit;
	public ArbDBEditText mobileEdit;
	public ArbDBEditText addressEdit;
	public ArbDBEditText emailEdit;
	public ArbDBEditText taxNumberEdit;
	public ArbDBEditText commercialRegistryEdit;
	public TaxSystemSpinner taxSystemSpinner;
	public ArbDBEditText latitudeEdit;
	public ArbDBEditText longitudeEdit;
	public StoresEdit storesEdit;
	public ArbDBEditText vatNumberEdit;
	public ArbDBEditText countryEdit;
	public ArbDBEditText cityEdit;
	public ArbDBEditText districtEdit;
	public ArbDBEditText streetNameEdit;
	public ArbDBEditText buildingNoEdit;
	public ArbDBEditText companyInfoEdit;
	public ArbDBEditText printInfoEdit;
	public ArbDBEditText companyLatinInfoEdit;
	public ArbDBEditText printLatinInfoEdit;
	public ArbDBEditText dialingCodeEdit;
	public ArbDBEditText webUrlEdit;
	
	/**
	 * Each ImageView shows one image slot and each Bitmap holds a picked image not yet written. A
	 * non-null bitmap is what makes saveCardImages write that slot. Slot 2 pairs with screenGuid
	 * and slots 3 to 5 with photo00Guid to photo02Guid.
	 */
	public ImageView cardImage2View;
	public Bitmap cardBitmap2;
	public ImageView cardImage3View;
	public Bitmap cardBitmap3;
	public ImageView cardImage4View;
	public Bitmap cardBitmap4;
	public ImageView cardImage5View;
	public Bitmap cardBitmap5;
	
	/**
	 * GUIDs of the stored image files for the current record. They start at the default value and
	 * are reset to it on clear or delete; saveCardImages replaces the default with a new GUID the
	 * first time a slot gets an image.
	 */
	public String screenGuid = "00000000-0000-0000-0000-000000000000";
	public String photo00Guid = "00000000-0000-0000-0000-000000000000";
	public String photo01Guid = "00000000-0000-0000-0000-000000000000";
	public String photo02Guid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Set by the delete icons. While a flag is true, saveCardImages deletes that slot's file
	 * instead of writing a pending bitmap, and the image listener opens the picker instead of the
	 * preview.
	 */
	public boolean screenImageRemoved = false;
	public boolean photo00Removed = false;
	public boolean photo01Removed = false;
	public boolean photo02Removed = false;
		
	// ==========================================================
	// Extra Images
	public final void loadCard2Image(String screenGuid) {
		try {
			if(cardImage2View == null) {
				cardBitmap2 = null;
				return;
			}

			Bitmap bmpFile;

			bmpFile = FileUtils.loadBitmap(screenGuid, true);

			// A null result, whatever its cause, shows the placeholder and hides the delete row,
			// since there is no image to delete.
			if (bmpFile == null) {
				cardImage2View.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage2).setVisibility(View.GONE);
			} else {
				cardImage2View.setImageBitmap(bmpFile);
				findViewById(R.id.linearDeleteImage2).setVisibility(View.VISIBLE);
			}
			cardBitmap2 = null;
			screenImageRemoved = false;	
		}
		catch (Exception err) {
            ArbGlobal.addError("DB018", err);
		}
	}

	/**
	 * Same steps as loadCard2Image for slot 3; it discards a pending pick and resets
	 * photo00Removed.
	 */
	public final void loadCard3Image(String photo00Guid) {
		try {
			if(cardImage3View == null) {
				cardBitmap3 = null;
				return;
			}

			Bitmap bmpFile;

			bmpFile = FileUtils.loadBitmap(photo00Guid, true);

			if (bmpFile == null) {
				cardImage3View.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage3).setVisibility(View.GONE);
			} else {
				cardImage3View.setImageBitmap(bmpFile);
				findViewById(R.id.linearDeleteImage3).setVisibility(View.VISIBLE);
			}
			cardBitmap3 = null;
			photo00Removed = false;	
		}
		catch (Exception err) {
            ArbGlobal.addError("DB018", err);
		}
	}

	/**
	 * Same steps as loadCard2Image for slot 4; it discards a pending pick and resets
	 * photo01Removed.
	 */
	public final void loadCard4Image(String photo01Guid) {
		try {
			if(cardImage4View == null) {
				cardBitmap4 = null;
				return;
			}

			Bitmap bmpFile;

			bmpFile = FileUtils.loadBitmap(photo01Guid, true);

			if (bmpFile == null) {
				cardImage4View.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage4).setVisibility(View.GONE);
			} else {
				cardImage4View.setImageBitmap(bmpFile);
				findViewById(R.id.linearDeleteImage4).setVisibility(View.VISIBLE);
			}
			cardBitmap4 = null;
			photo01Removed = false;	
		}
		catch (Exception err) {
            ArbGlobal.addError("DB018", err);
		}
	}

	/**
	 * Same steps as loadCard2Image for slot 5; it discards a pending pick and resets
	 * photo02Removed.
	 */
	public final void loadCard5Image(String photo02Guid) {
		try {
			if(cardImage5View == null) {
				cardBitmap5 = null;
				return;
			}

			Bitmap bmpFile;

			bmpFile = FileUtils.loadBitmap(photo02Guid, true);

			if (bmpFile == null) {
				cardImage5View.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage5).setVisibility(View.GONE);
			} else {
				cardImage5View.setImageBitmap(bmpFile);
				findViewById(R.id.linearDeleteImage5).setVisibility(View.VISIBLE);
			}
			cardBitmap5 = null;
			photo02Removed = false;
		}
		catch (Exception err) {
            ArbGlobal.addError("DB018", err);
		}
	}

	/**
	 * Writes or deletes the four image files, then checks the tax system, and calls the base save
	 * only when that check passes. Each slot has its own try, so a failure in one slot does not
	 * stop the others. A failed write resets that slot's GUID to the default, so the record does
	 * not name a file that was not saved. The files are already written or deleted before the tax
	 * check runs, so a false return leaves them on disk with the GUID fields changed.
	 */
	@Override
	public final boolean saveCardImages() {
		try {
			try {
				// A pending delete wins over a pending bitmap. After the delete, the GUID goes
				// back to the default, which bindParameters then stores in ScreenGUID.
				if(screenImageRemoved) {
					try {
						FileUtils.deleteImage(screenGuid);
						screenGuid = "00000000-0000-0000-0000-000000000000";
					} catch (Exception err) {
						ArbGlobal.addError("DB035", err);
					}
				} else if(cardBitmap2 != null ) {
					try {
						// A new GUID is made only when the slot has none yet, so replacing an
						// image saves the new files under the existing GUID.
						if(screenGuid.equals("00000000-0000-0000-0000-000000000000")) {
							screenGuid = ArbSQLGlobal.newGuid();
						}
						// The full-size bitmap is saved first. The copy passed to saveImage is
						// resized with 400 by 400 only when AppSettings.resizeScreenImage is set;
						// otherwise it is the same bitmap.
						FileUtils.saveOriginalImage(cardBitmap2, screenGuid);
				        if(AppSettings.resizeScreenImage) {
				        	cardBitmap2 = ArbImage.getResizedBitmap(cardBitmap2, 400.0F, 400.0F);
				        }
						FileUtils.saveImage(cardBitmap2, screenGuid);
					} catch (Exception err) {
						ArbGlobal.addError("DB019", err);
						screenGuid = "00000000-0000-0000-0000-000000000000";
					}
				}
			} catch (Exception err) {
				ArbGlobal.addError("DB019", err);
			}
			//=====================================================
			try {
				if(photo00Removed) {
					try {
						FileUtils.deleteImage(photo00Guid);
						photo00Guid = "00000000-0000-0000-0000-000000000000";
					} catch (Exception err) {
						ArbGlobal.addError("DB035", err);
					}
				} else if(cardBitmap3 != null ) {
					try {
						if(photo00Guid.equals("00000000-0000-0000-0000-000000000000")) {
							photo00Guid = ArbSQLGlobal.newGuid();
						}
						FileUtils.saveOriginalImage(cardBitmap3, photo00Guid);
				        // Unlike the screen image, each photo slot goes through limitBitmapWidth,
				        // so only images wider than 1600 pixels are scaled before saveImage.
				        cardBitmap3 = limitBitmapWidth(cardBitmap3);
				        FileUtils.saveImage(cardBitmap3, photo00Guid);
					} catch (Exception err) {
						ArbGlobal.addError("DB019", err);
						photo00Guid = "00000000-0000-0000-0000-000000000000";
					}
				}
			} catch (Exception err) {
				ArbGlobal.addError("DB019", err);
			}
			//=====================================================
			try {
				if(photo01Removed) {
					try {
						FileUtils.deleteImage(photo01Guid);
						photo01Guid = "00000000-0000-0000-0000-000000000000";
					} catch (Exception err) {
						ArbGlobal.addError("DB035", err);
					}
				} else if(cardBitmap4 != null ) {
					try {
						if(photo01Guid.equals("00000000-0000-0000-0000-000000000000")) {
							photo01Guid = ArbSQLGlobal.newGuid();
						}
						FileUtils.saveOriginalImage(cardBitmap4, photo01Guid);
				        cardBitmap4 = limitBitmapWidth(cardBitmap4);
				        FileUtils.saveImage(cardBitmap4, photo01Guid);
					} catch (Exception err) {
						ArbGlobal.addError("DB019", err);
						photo01Guid = "00000000-0000-0000-0000-000000000000";
					}
				}
			} catch (Exception err) {
				ArbGlobal.addError("DB019", err);
			}
			//=====================================================
			try {
				if(photo02Removed) {
					try {
						FileUtils.deleteImage(photo02Guid);
						photo02Guid = "00000000-0000-0000-0000-000000000000";
					} catch (Exception err) {
						ArbGlobal.addError("DB035", err);
					}
				} else if(cardBitmap5 != null ) {
					try {
						if(photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
							photo02Guid = ArbSQLGlobal.newGuid();
						}
						FileUtils.saveOriginalImage(cardBitmap5, photo02Guid);
				        cardBitmap5 = limitBitmapWidth(cardBitmap5);
				        FileUtils.saveImage(cardBitmap5, photo02Guid);
					} catch (Exception err) {
						ArbGlobal.addError("DB019", err);
						photo02Guid = "00000000-0000-0000-0000-000000000000";
					}
				}
			} catch (Exception err) {
				ArbGlobal.addError("DB019", err);
			}
			//=====================================================
			int taxSystem = taxSystemSpinner.getNumber();
			
			// Each nonzero tax system value needs one activation flag: 1 and 2 need 3, 3 needs 9,
			// 4 needs 7, 5 needs 2, 6 needs 5, 7 needs 6, and 8 needs 8. Any other value passes,
			// and 0 skips the check. For example, value 4 with activation 7 off shows the
			// compatibility message and returns false.
			if(taxSystem != 0) {
				boolean compatible = true;
				
				if(taxSystem == 1) {
					if(! AppContext.isActivated(3)) {
						compatible = false;
					}
				}
				
				if(taxSystem == 2) {
					if(! AppContext.isActivated(3)) {
						compatible = false;
					}
				}				
				
				if(taxSystem == 5) {
					if(! AppContext.isActivated(2)) {
						compatible = false;
					}
				}
				
				if(taxSystem == 3) {
					if(! AppContext.isActivated(9)) {
						compatible = false;
					}
				}
				
				if(taxSystem == 4) {
					if(! AppContext.isActivated(7)) {
						compatible = false;
					}
				}
				
				if(taxSystem == 6) {
					if(! AppContext.isActivated(5)) {
						compatible = false;
					}
				}
				
				if(taxSystem == 8) {
					if(! AppContext.isActivated(8)) {
						compatible = false;
					}
				}
				
				if(taxSystem == 7) {
					if(! AppContext.isActivated(6)) {
						compatible = false;
					}
				}
				
				if(! compatible) {
					AppContext.showMessage(R.string.meg_tax_system_compatible_activation);
					return false;
				}
			}
			
			// Values 2 and 3 are refused even after passing the activation check. They show the
			// authorization message and return false, so the base save is never reached for them.
			if(taxSystem == 2) {
				showMes(R.string.meg_please_verify_authorization);
				return false;
			}
			
			if(taxSystem == 3) {
				showMes(R.string.meg_please_verify_authorization);
				return false;
			}
		} catch (Exception err) {
			ArbGlobal.addError("Acc1010", err);
		}
		return super.saveCardImages();
	}

	/**
	 * Scales a bitmap down to 1600 pixels wide and keeps the aspect ratio; bitmaps 1600 pixels
	 * wide or narrower come back unchanged. For example, 3200 by 2400 gives newHeight 2400 * 1600
	 * / 3200 = 1200. The multiplication runs before the integer division, so the height is not
	 * truncated early.
	 */
	public final Bitmap limitBitmapWidth(Bitmap bitmap2) {
		if(bitmap2.getWidth() > 1600) {
			int newWidth = 1600;
            // keep the aspect ratio
            int newHeight = bitmap2.getHeight() * newWidth / bitmap2.getWidth();
            bitmap2 = ArbImage.getResizedBitmap(bitmap2, newWidth, newHeight);
		}
		return bitmap2;
	}
	
	/**
	 * Receives the picker result for one slot: request code 18 fills slot 2, 19 slot 3, 20 slot 4
	 * and 21 slot 5, the same codes the image listeners pass to pickImage. A picked bitmap becomes
	 * that slot's pending bitmap, is shown at once with the delete row visible, and marks the card
	 * dirty. A cancelled pick or a failed load leaves bmp null and only logs a message. The bmp
	 * local is shared across the blocks, but at most one request code matches per call.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees every result first; this override acts only on codes 18 to 21.
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bmp = null;
		try {
			if (requestCode == 18) {
				try {
					try {
						if (resultCode == RESULT_OK) {
	                        // Clearing the removed flag means a new pick overrides a delete
	                        // clicked earlier.
	                        screenImageRemoved = false;
	                        bmp = ArbImage.getBitmapSdcard(this, data);
						}
					} catch (Exception err) {
						ArbGlobal.addError("DB381", err);
					}
					if (bmp == null) {
						bmp = null;
					}
					if (bmp != null) {
	                    screenImageRemoved = false;
	                    cardBitmap2 = bmp;
	                    cardImage2View.setImageBitmap(bmp);
	                    findViewById(R.id.linearDeleteImage2).setVisibility(View.VISIBLE);
	                    setDirty(true);
	                    data = null;
					} else {
						ArbGlobal.addMes("bmpCard2: Null");
					}
				} catch (Exception err2) {
					ArbGlobal.addError("DB018", err2);
				}
			}

			if (requestCode == 19) {
				try {
                	try {
	                    if (resultCode == RESULT_OK) {
                            // As in the slot 2 branch, a successful pick cancels an earlier delete
                            // of this slot.
                            photo00Removed = false;
	                        bmp = ArbImage.getBitmapSdcard(this, data);
		                    if(bmp == null) {
		                        bmp = null;
		                    }
	                    }
                    } catch (Exception err) {
                        ArbGlobal.addError("DB381", err);
                    }
                    if (bmp != null) {
                        photo00Removed = false;
                        cardBitmap3 = bmp;
                        cardImage3View.setImageBitmap(bmp);
	                    findViewById(R.id.linearDeleteImage3).setVisibility(View.VISIBLE);
                        setDirty(true);
                        data = null;
                    } else {
                        ArbGlobal.addMes("bmpCard3: Null");
                    }
				} catch (Exception err2) {
					ArbGlobal.addError("DB018", err2);
				}
			}

			if (requestCode == 20) {
				try {
                	try {
	                    if (resultCode == RESULT_OK) {
	                            photo01Removed = false;
		                        bmp = ArbImage.getBitmapSdcard(this, data);
			                    if(bmp == null) {
			                        bmp = null;
			                    }
	                    }
                    } catch (Exception err) {
                        ArbGlobal.addError("DB381", err);
                    }
                    if (bmp != null) {
                        photo01Removed = false;
                        cardBitmap4 = bmp;
                        cardImage4View.setImageBitmap(bmp);
	                    findViewById(R.id.linearDeleteImage4).setVisibility(View.VISIBLE);
                        setDirty(true);
                        data = null;
                    } else {
                        ArbGlobal.addMes("bmpCard4: Null");
                    }
				} catch (Exception err2) {
					ArbGlobal.addError("DB018", err2);
				}
			}

			if (requestCode == 21) {
				try {
                	try {
	                    if (resultCode == RESULT_OK) {
	                            photo02Removed = false;
		                        bmp = ArbImage.getBitmapSdcard(this, data);
			                    if(bmp == null) {
			                        bmp = null;
			                    }
	                    }
                    } catch (Exception err) {
                        ArbGlobal.addError("DB381", err);
                    }
                    if (bmp != null) {
                        photo02Removed = false;
                        cardBitmap5 = bmp;
                        cardImage5View.setImageBitmap(bmp);
	                    findViewById(R.id.linearDeleteImage5).setVisibility(View.VISIBLE);
                        setDirty(true);
                    } else {
                        ArbGlobal.addMes("bmpCard5: Null");
                    }
				} catch (Exception err2) {
					ArbGlobal.addError("DB018", err2);
				}
			}
		} catch(Exception error) {
            ArbGlobal.addError("DB018", error);
        }
    }
	
	/**
	 * Finds and wires every view, sets the card type, table name and permissions, and resets all
	 * four image slots before any record is read. The base setup runs afterwards, once loaded is
	 * set.
	 */
	@Override
	public final void startSetting() {
		try {
			TextView titleLbl = (TextView) findViewById(R.id.textTitle);
			titleLbl.setText(AppContext.getLang(R.string.card_company_branches));
			// ----------------------------------------------------------
			cardType = "Branchs";
			initScreen("card_branchs", false, false);
			allowNew = true;
			allowDelete = false;
			allowEdit = false;

			// One relation entry is allocated and filled with the Users table at index 0.
			relations = new CardRelations.TableRelation[1];
			addTable(0, "Users");
		
			phoneEdit = findViewById(R.id.editPhone);
			mobileEdit = findViewById(R.id.editMobile);
			addressEdit = findViewById(R.id.editAddress);
			latitudeEdit = findViewById(R.id.editLatitude);
			longitudeEdit = findViewById(R.id.editLongitude);
			emailEdit = findViewById(R.id.editEmail);
			taxNumberEdit = findViewById(R.id.editTaxNumber);
			commercialRegistryEdit = findViewById(R.id.editCommercialRegistry);
			taxSystemSpinner = findViewById(R.id.spinnerTaxSystem);
			// The spinner setup has its own try, so a failure there is logged without skipping the
			// remaining view lookups.
			try {
				taxSystemSpinner.setup(this, null, AppConstants.taxSystemOptions);
			} catch (Exception err) {
				ArbGlobal.addError("Acc229", err);
			}
			printInfoEdit = findViewById(R.id.editPrintInfo);
			vatNumberEdit = findViewById(R.id.editVatNumber);
			countryEdit = findViewById(R.id.editCountry);
			cityEdit = findViewById(R.id.editCity);
			districtEdit = findViewById(R.id.editDistrict);
			streetNameEdit = findViewById(R.id.editStreetName);
			buildingNoEdit = findViewById(R.id.editBuildingNo);
			companyInfoEdit = findViewById(R.id.editCompanyInfo);
			printLatinInfoEdit = findViewById(R.id.editPrintLatinInfo);
			companyLatinInfoEdit = findViewById(R.id.editCompanyLatinInfo);
			dialingCodeEdit = findViewById(R.id.editDialingCode);
			webUrlEdit = findViewById(R.id.editWebURL);

			storesEdit = findViewById(R.id.editStores);
			storesEdit.labelView = findViewById(R.id.textStores);
			storesEdit.initStoresEdit(this);
			// ----------------------------------------------------------
			
			ImageView imageLocation2 = findViewById(R.id.imageLocation2);
			imageLocation2.setOnClickListener(new LocationPickListener());
			
			ImageView imageWeb = findViewById(R.id.imageWeb);
			imageWeb.setOnClickListener(new WebMapOpenListener());
			// ======================================================================
			cardImage2View = findViewById(R.id.imageCard2);
			cardImage2View.setTag(0);
			TextView textCardImage2 = findViewById(R.id.textCardImage2);
			textCardImage2.setText(getLang(R.string.customer_screen) + "\n" + "400*400");
			ImageView imageDeleteImage2 = findViewById(R.id.imageDeleteImage2);
			imageDeleteImage2.setTag(1);
			// Loading with the default GUID clears the slot's pending bitmap and removed flag
			// before any record arrives.
			loadCard2Image("00000000-0000-0000-0000-000000000000");
			
			cardImage3View = findViewById(R.id.imageCard3);
			cardImage3View.setTag(0);
			TextView textCardImage3 = findViewById(R.id.textCardImage3);
			textCardImage3.setText(getLang(R.string.image_1));
			ImageView imageDeleteImage3 = findViewById(R.id.imageDeleteImage3);
			imageDeleteImage3.setTag(1);
			loadCard3Image("00000000-0000-0000-0000-000000000000");
			
			cardImage4View = findViewById(R.id.imageCard4);
			cardImage4View.setTag(0);
			TextView textCardImage4 = findViewById(R.id.textCardImage4);
			textCardImage4.setText(getLang(R.string.image_2));
			ImageView imageDeleteImage4 = findViewById(R.id.imageDeleteImage4);
			imageDeleteImage4.setTag(1);
			loadCard4Image("00000000-0000-0000-0000-000000000000");
			
			cardImage5View = findViewById(R.id.imageCard5);
			cardImage5View.setTag(0);
			TextView textCardImage5 = findViewById(R.id.textCardImage5);
			textCardImage5.setText(getLang(R.string.image_3));
			ImageView imageDeleteImage5 = findViewById(R.id.imageDeleteImage5);
			imageDeleteImage5.setTag(1);
			loadCard5Image("00000000-0000-0000-0000-000000000000");
			
			// Image picking and deleting are wired only for SQLite2 and MySQL connections. For
			// other connection types the delete icons are hidden and the image views get no click
			// listener, so images can only be displayed.
			if(AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2 || AppContext.connection.type == ArbSQLClass.TypeSQL.MySQL) {
				cardImage2View.setOnClickListener(new CardImage2Listener());
				imageDeleteImage2.setOnClickListener(new CardImage2Listener());

				cardImage3View.setOnClickListener(new CardImage3Listener());
				imageDeleteImage3.setOnClickListener(new CardImage3Listener());

				cardImage4View.setOnClickListener(new CardImage4Listener());
				imageDeleteImage4.setOnClickListener(new CardImage4Listener());

				cardImage5View.setOnClickListener(new CardImage5Listener());
				imageDeleteImage5.setOnClickListener(new CardImage5Listener());
			} else {
				imageDeleteImage2.setVisibility(View.GONE);
				imageDeleteImage3.setVisibility(View.GONE);
				imageDeleteImage4.setVisibility(View.GONE);
				imageDeleteImage5.setVisibility(View.GONE);
			}
			// ======================================================================
			loaded = true;
		} catch (Exception err) {
			ArbGlobal.addError("Acc1062", err);
		}

		// The base setup is called outside the try, so it still runs if this class's own setup
		// throws.
		super.startSetting();

		try {
			// These caption and gravity changes come after super.startSetting(), so they are
			// applied after anything the base setup sets on the same views.
			TextView textCardImage = findViewById(R.id.textCardImage);
			textCardImage.setText(getLang(R.string.image_logo_printing) + "\n" + "500*250");
			TextView textCardImage2 = findViewById(R.id.textCardImage2);
			textCardImage2.setGravity(Gravity.CENTER);
			TextView textCardImage3 = findViewById(R.id.textCardImage3);
			textCardImage3.setGravity(Gravity.CENTER);
			TextView textCardImage4 = findViewById(R.id.textCardImage4);
			textCardImage4.setGravity(Gravity.CENTER);
			TextView textCardImage5 = findViewById(R.id.textCardImage5);
			textCardImage5.setGravity(Gravity.CENTER);
		} catch (Exception err) {
			ArbGlobal.addError("Acc1062", err);
		}
	}
	
	/**
	 * Binds this card's 26 values after startIndex, in the order of defineColumns, and returns the
	 * last index used. For example, startIndex 5 binds TaxSystem at 6 and StoreGUID at 31, and
	 * returns 31. On an exception the error is logged and the index reached so far is returned.
	 */
	@Override
	public final int bindParameters(ArbDbStatement sqlQuery, int startIndex) {
		int index = startIndex;
		try {
			// Each index++ runs before its bind, so startIndex itself is never bound here.
			index++;
			sqlQuery.bindInt(index, taxSystemSpinner.getNumber());
			index++;
			sqlQuery.bindStr(index, phoneEdit.getStr());
			index++;
			sqlQuery.bindStr(index, mobileEdit.getStr());
			index++;
			sqlQuery.bindStr(index, addressEdit.getStr());
			index++;
			sqlQuery.bindStr(index, latitudeEdit.getStr());
			index++;
			sqlQuery.bindStr(index, longitudeEdit.getStr());
			index++;
			sqlQuery.bindStr(index, emailEdit.getStr());
			index++;
			sqlQuery.bindStr(index, taxNumberEdit.getStr());
			index++;
			sqlQuery.bindStr(index, commercialRegistryEdit.getStr());
			index++;
			sqlQuery.bindStr(index, printInfoEdit.getStr());
			index++;
			sqlQuery.bindStr(index, vatNumberEdit.getStr());
			index++;
			sqlQuery.bindStr(index, countryEdit.getStr());
			index++;
			sqlQuery.bindStr(index, cityEdit.getStr());
			index++;
			sqlQuery.bindStr(index, districtEdit.getStr());
			index++;
			sqlQuery.bindStr(index, streetNameEdit.getStr());
			index++;
			sqlQuery.bindStr(index, buildingNoEdit.getStr());
			index++;
			sqlQuery.bindStr(index, companyInfoEdit.getStr());
			index++;
			sqlQuery.bindStr(index, printLatinInfoEdit.getStr());
			index++;
			sqlQuery.bindStr(index, dialingCodeEdit.getStr());
			index++;
			sqlQuery.bindStr(index, webUrlEdit.getStr());
			index++;
			sqlQuery.bindStr(index, companyLatinInfoEdit.getStr());
			index++;
			sqlQuery.bindGuid(index, screenGuid);
			index++;
			sqlQuery.bindGuid(index, photo00Guid);
			index++;
			sqlQuery.bindGuid(index, photo01Guid);
			index++;
			sqlQuery.bindGuid(index, photo02Guid);
			index++;
			sqlQuery.bindGuid(index, storesEdit.getGUID());
		} catch (Exception err) {
            ArbGlobal.addError("Acc578", err);
		}
		return index;
	}
	
	/**
	 * Handles clicks on slot 2's image and on its delete icon, telling them apart by view tag.
	 * Nothing happens when the user is blocked from both modifying and inserting.
	 */
	public final class CardImage2Listener implements View.OnClickListener {
		
		@Override
		public final void onClick(View v) {
			Bitmap bmp;
			try {
				if (getModifyAccess() == AccessLevel.Block && getInsertAccess() == AccessLevel.Block) {
					return;
				}
				int tag = (Integer) v.getTag();
				if(tag == 0) {
					bmp = null;
		    		try {
						// A removed slot, or one still on the default GUID, opens the picker with
						// request code 18. A slot with a stored file opens the preview dialog, and
						// falls back to the picker when that file cannot be loaded. A freshly
						// picked bitmap that is not yet saved is not previewed, because only the
						// stored file is read.
						if(screenImageRemoved) {
							bmp = null;
						} else if(! screenGuid.equals("00000000-0000-0000-0000-000000000000")) {
							bmp = FileUtils.loadBitmap(screenGuid, true);
						}	
			    		if(bmp == null) {
			    			AppContext.pickImage(CardBranchs.this, 18);
			    		} else {
			    			new ArbDialogImage().Execute(CardBranchs.this, bmp);
			    		}
		    		} catch (Exception err) {
		    			ArbGlobal.addError("DB028", err);
		    		}
				} else if(tag == 1) {
					// loadCard2Image clears screenImageRemoved, so the flag must be set after the
					// call; the other order would lose the delete.
					loadCard2Image("00000000-0000-0000-0000-000000000000");
					screenImageRemoved = true;
				}
			} catch(Exception err) {
	            ArbGlobal.addError("DB120", err);
	        }
		}
    }

	/**
	 * Same tag-driven handling as CardImage2Listener, for slot 3 with photo00Guid and request code
	 * 19.
	 */
	public final class CardImage3Listener implements View.OnClickListener {
		
		@Override
		public final void onClick(View v) {
			Bitmap bmp;
			try {
				if (getModifyAccess() == AccessLevel.Block && getInsertAccess() == AccessLevel.Block) {
					return;
				}
				int tag = (Integer) v.getTag();
				if(tag == 0) {
					bmp = null;
		    		try {
						if(photo00Removed) {
							bmp = null;
						} else if(! photo00Guid.equals("00000000-0000-0000-0000-000000000000")) {
							bmp = FileUtils.loadBitmap(photo00Guid, true);
						}	
			    		if(bmp == null) {
			    			AppContext.pickImage(CardBranchs.this, 19);
			    		} else {
			    			new ArbDialogImage().Execute(CardBranchs.this, bmp);
			    		}
		    		} catch (Exception err) {
		    			ArbGlobal.addError("DB028", err);
		    		}
				} else if(tag == 1) {
					// Reload first, then set the flag, for the same reason as in slot 2.
					loadCard3Image("00000000-0000-0000-0000-000000000000");
					photo00Removed = true;
				}
			} catch(Exception err) {
	            ArbGlobal.addError("DB120", err);
	        }
		}
    }

	/**
	 * Same tag-driven handling as CardImage2Listener, for slot 4 with photo01Guid and request code
	 * 20.
	 */
	public final class CardImage4Listener implements View.OnClickListener {
		
		@Override
		public final void onClick(View v) {
			Bitmap bmp;
			try {
				if (getModifyAccess() == AccessLevel.Block && getInsertAccess() == AccessLevel.Block) {
					return;
				}
				int tag = (Integer) v.getTag();
				if(tag == 0) {
					bmp = null;
		    		try {
						if(photo01Removed) {
							bmp = null;
						} else if(! photo01Guid.equals("00000000-0000-0000-0000-000000000000")) {
							bmp = FileUtils.loadBitmap(photo01Guid, true);
						}	
			    		if(bmp == null) {
			    			AppContext.pickImage(CardBranchs.this, 20);
			    		} else {
			    			new ArbDialogImage().Execute(CardBranchs.this, bmp);
			    		}
		    		} catch (Exception err) {
		    			ArbGlobal.addError("DB028", err);
		    		}
				} else if(tag == 1) {
					loadCard4Image("00000000-0000-0000-0000-000000000000");
					photo01Removed = true;
				}
			} catch(Exception err) {
	            ArbGlobal.addError("DB120", err);
	        }
		}
    }

	/**
	 * Same tag-driven handling as CardImage2Listener, for slot 5 with photo02Guid and request code
	 * 21.
	 */
	public final class CardImage5Listener implements View.OnClickListener {
		
		@Override
		public final void onClick(View v) {
			Bitmap bmp;
			try {
				if (getModifyAccess() == AccessLevel.Block && getInsertAccess() == AccessLevel.Block) {
					return;
				}
				int tag = (Integer) v.getTag();
				if(tag == 0) {
					bmp = null;
		    		try {
						if(photo02Removed) {
							bmp = null;
						} else if(! photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
							bmp = FileUtils.loadBitmap(photo02Guid, true);
						}	
			    		if(bmp == null) {
			    			AppContext.pickImage(CardBranchs.this, 21);
			    		} else {
			    			new ArbDialogImage().Execute(CardBranchs.this, bmp);
			    		}
		    		} catch (Exception err) {
		    			ArbGlobal.addError("DB028", err);
		    		}
				} else if(tag == 1) {
					loadCard5Image("00000000-0000-0000-0000-000000000000");
					photo02Removed = true;
				}
			} catch(Exception err) {
	            ArbGlobal.addError("DB120", err);
	        }
		}
    }

	/**
	 * Empties every text edit, the stores picker and the four image GUIDs, then reloads each slot
	 * so that pending bitmaps and removed flags are cleared too. The base class is called with
	 * true whatever value defaultValues has.
	 */
	@Override
	public final void clearFields(boolean defaultValues) {
		super.clearFields(true);
		try {
			phoneEdit.setText("");
			mobileEdit.setText("");
			addressEdit.setText("");
			latitudeEdit.setText("");
			longitudeEdit.setText("");
			emailEdit.setText("");
			taxNumberEdit.setText("");
			commercialRegistryEdit.setText("");
			printInfoEdit.setText("");
			vatNumberEdit.setText("");
			countryEdit.setText("");
			cityEdit.setText("");
			districtEdit.setText("");
			streetNameEdit.setText("");
			buildingNoEdit.setText("");
			companyInfoEdit.setText("");
			printLatinInfoEdit.setText("");
			webUrlEdit.setText("");
			dialingCodeEdit.setText("");
			companyLatinInfoEdit.setText("");
			storesEdit.clear();
			screenGuid = "00000000-0000-0000-0000-000000000000";
			photo00Guid = "00000000-0000-0000-0000-000000000000";
			photo01Guid = "00000000-0000-0000-0000-000000000000";
			photo02Guid = "00000000-0000-0000-0000-000000000000";
			loadCard2Image(screenGuid);
			loadCard3Image(photo00Guid);
			loadCard4Image(photo01Guid);
			loadCard5Image(photo02Guid);
		} catch (Exception err) {
            ArbGlobal.addError("Acc183", err);
		}
	}
	
	/**
	 * Copies one row's columns into the fields, then refreshes the four image slots. The GUID
	 * fields are set before the refresh that reads them.
	 */
	@Override
	public final void loadFromCursor(ArbDbCursor cursor) {
		try {
			taxSystemSpinner.setNumber(cursor.getInt("TaxSystem"));
			phoneEdit.setText(cursor.getStr("Phone"));
			mobileEdit.setText(cursor.getStr("Mobile"));
			addressEdit.setText(cursor.getStr("Address"));
			latitudeEdit.setText(cursor.getStr("Latitude"));
			longitudeEdit.setText(cursor.getStr("Longitude"));
			emailEdit.setText(cursor.getStr("Email"));
			taxNumberEdit.setText(cursor.getStr("TaxNumber"));
			commercialRegistryEdit.setText(cursor.getStr("CommercialRegistry"));
			printInfoEdit.setText(cursor.getStr("PrintInfo"));
			vatNumberEdit.setText(cursor.getStr("VatNumber"));
			countryEdit.setText(cursor.getStr("Country"));
			cityEdit.setText(cursor.getStr("City"));
			districtEdit.setText(cursor.getStr("District"));
			streetNameEdit.setText(cursor.getStr("StreetName"));
			buildingNoEdit.setText(cursor.getStr("BuildingNo"));
			companyInfoEdit.setText(cursor.getStr("CompanyInfo"));
			printLatinInfoEdit.setText(cursor.getStr("PrintLatinInfo"));
			dialingCodeEdit.setText(cursor.getStr("DialingCode"));
			webUrlEdit.setText(cursor.getStr("WebURL"));
			companyLatinInfoEdit.setText(cursor.getStr("CompanyLatinInfo"));
			screenGuid = cursor.getGuid("ScreenGUID");
			photo00Guid = cursor.getGuid("Photo00GUID");
			photo01Guid = cursor.getGuid("Photo01GUID");
			photo02Guid = cursor.getGuid("Photo02GUID");
			storesEdit.setGUID(cursor.getGuid("StoreGUID"));
		} catch (Exception err) {
            ArbGlobal.addError("Acc1043", err);
		}

		// ---------------------------------------------------------------------
		try {
			// The refresh touches views, so it goes through runOnUiThread, which runs it at once
			// on the UI thread and posts it from any other thread. It also discards any pending
			// image picks and deletes.
			runOnUiThread(new Runnable() {
	            @Override
	            public final void run() {
	            	loadCard2Image(screenGuid);
	            	loadCard3Image(photo00Guid);
	            	loadCard4Image(photo01Guid);
	            	loadCard5Image(photo02Guid);
	            }
			});
		} catch (Exception err) {
			ArbGlobal.addError("DB004", err);
		}
		// ---------------------------------------------------------------------
	}
	
	/**
	 * Declares the 26 columns in the order bindParameters binds them. The second argument pairs
	 * with the bind call used there: 3 for the one bindInt column, 2 for the bindStr columns and 7
	 * for the bindGuid columns.
	 */
	@Override
	public final void defineColumns() {
		try {
			addColumn("TaxSystem", 3);
			addColumn("Phone", 2);
			addColumn("Mobile", 2);
			addColumn("Address", 2);
			addColumn("Latitude", 2);
			addColumn("Longitude", 2);
			addColumn("Email", 2);
			addColumn("TaxNumber", 2);
			addColumn("CommercialRegistry", 2);
			addColumn("PrintInfo", 2);
			addColumn("VatNumber", 2);
			addColumn("Country", 2);
			addColumn("City", 2);
			addColumn("District", 2);
			addColumn("StreetName", 2);
			addColumn("BuildingNo", 2);
			addColumn("CompanyInfo", 2);
			addColumn("PrintLatinInfo", 2);
			addColumn("DialingCode", 2);
			addColumn("WebUrl", 2);
			addColumn("CompanyLatinInfo", 2);
			addColumn("ScreenGUID", 7);
			addColumn("Photo00GUID", 7);
			addColumn("Photo01GUID", 7);
			addColumn("Photo02GUID", 7);
			addColumn("StoreGUID", 7);
		} catch (Exception err) {
            ArbGlobal.addError("Acc540", err);
		}
	}
	
	/**
	 * Sets the branch layout and then runs startSetting, which looks up its views in that layout.
	 */
	@Override
	public final void showLayout() {
		setContentView(R.layout.card_branchs);
		startSetting();
	}
	
	/**
	 * After the screen closes, the current and default branch objects in AppContext are read again
	 * from their stored GUIDs, so edits made here reach that shared state.
	 */
	@Override
	public final void finish() {
		super.finish();
		AppContext.currentBranch = AppContext.readBranch(AppSettings.branchGuid);
		AppContext.defaultBranch = AppContext.readBranch(SqlFormat.defaults.branchGuid);
	}
	
	/**
	 * Adds one rule to the base check: the branch whose GUID equals AppSettings.branchGuid cannot
	 * be deleted, and a message is shown. The rule is checked only when the base class allows the
	 * delete.
	 */
	@Override
	public final boolean canDelete() {
		boolean yes = super.canDelete();
		if(yes) {
			if(recordGuid.equals(AppSettings.branchGuid)) {
				showMes(R.string.meg_card_can_not_delete_used);
				yes = false;
			}
		}
		return yes;
	}
	
    /**
     * Opens a location dialog and writes the chosen latitude and longitude into their edits
     * through setDouble2.
     */
    public final class LocationPickListener implements View.OnClickListener {
    	
		@Override
		public final void onClick(View arg0) {
			try {
				LocationDialog ld = new LocationDialog();
				ld.listener = new LocationDialog.OnLocationListener() {
					@Override
					public final void onLocation(ArbClass.ArbTLocation loc) {
						latitudeEdit.setDouble2(loc.lat);
						longitudeEdit.setDouble2(loc.lon);
					}
				};
				ld.show(CardBranchs.this);
			} catch (Exception err) {
				ArbGlobal.addError("Acc983", err);
			}
		}
    }
    
    /**
     * Opens a maps query built from the latitude and longitude text as typed, joined by a comma.
     * For example, 24.5 and 46.7 give a query ending in loc:24.5,46.7.
     */
    public final class WebMapOpenListener implements View.OnClickListener {
    	
		@Override
		public final void onClick(View arg0) {
        	String s = SqlBuilder.builder("http://maps.google.com/maps?q=loc:")
        			.append(latitudeEdit.getStr())
        			.append(",")
        			.append(longitudeEdit.getStr())
        			.toString();
        	ArbInternet.openURL(CardBranchs.this, s);
		}
    }
}
