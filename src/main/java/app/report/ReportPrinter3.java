/*
 * Loads a report layout file into a fixed pool of ReportItem slots, scales it for zoomed, A4 or
 * sticker output, and renders it to bitmaps. The constructor turns zoom into a scale and page
 * mode, picks a language- and A4-specific report file, then calls generateReport. generateReport
 * loads and lays out the items and throws unless the layout matches the page mode. renderPages
 * then hands off to paged A4 rendering, a single summary bitmap or a single detail bitmap, while
 * ReportPrintAdapter re-runs generateReport at print scale, tracked through printRate.
 */
package app.report;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.R;
import acc.db.accapp.SettingsStore;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReportPrinter3 {

	// scaling
	public double scale = 1.0;

	/**
	 * Pool of 1000 items that loadReport fills; renderPages sets every slot and the array itself
	 * to null.
	 */
	public ReportItem[] pageRows = null;
	public ReportSection[] sections = null;

	public ReportSection[] summarySections = null;

	public String reportTitle = "";

	public String fileName;
	public final ArbDbCursor cursor;
	public boolean useAltLang = false;

	public boolean isA4 = true;
	public int startPage = 0;

	/**
	 * Scale of the last print layout, which ReportPrintAdapter compares against to decide whether
	 * to regenerate.
	 */
	public double printRate = 1.0;

	public ReportPrinter3(ArbDbCursor table, String fileName, boolean useAltLang, int zoom, int startPage,
			boolean autoZoom) throws Exception {
		isA4 = true;
		this.scale = 1.0;
		this.startPage = 0;
		this.printRate = 1.0;

		int index = 0;
		ArbGlobal.addMes("SmartPrint: " + fileName);
		this.cursor = table;
		this.fileName = fileName;
		this.useAltLang = useAltLang;
		this.pageRows = new ReportItem[1000];
		while (index < this.pageRows.length) {
			this.pageRows[index] = new ReportItem();
			index = index + 1;
		}

		// Auto zoom is treated as zoom -1, which selects A4 mode.
		if (autoZoom) {
			zoom = -1;
		}

		isA4 = false;
		this.scale = 1;
		// A4 mode uses printResolutionA4 only when it is above 1. Zoom 0 to 13 map to 1.3 through
		// 2.7 (zoom 4 gives 1.8), and any other zoom keeps scale 1 without A4.
		if (zoom == -1) {
			isA4 = true;
			if (SettingsStore.printResolutionA4 > 1) {
				this.scale = SettingsStore.printResolutionA4 * this.scale;
			}
		} else {
			if (zoom == 0) {
				this.scale = 1.3;
			} else if (zoom == 1) {
				this.scale = 1.37;
			} else if (zoom == 2) {
				this.scale = 1.6;
			} else if (zoom == 3) {
				this.scale = 1.7;
			} else if (zoom == 4) {
				this.scale = 1.8;
			} else if (zoom == 5) {
				this.scale = 1.9;
			} else if (zoom == 6) {
				this.scale = 2.0;
			} else if (zoom == 7) {
				this.scale = 2.1;
			} else if (zoom == 8) {
				this.scale = 2.2;
			} else if (zoom == 9) {
				this.scale = 2.3;
			} else if (zoom == 10) {
				this.scale = 2.4;
			} else if (zoom == 11) {
				this.scale = 2.5;
			} else if (zoom == 12) {
				this.scale = 2.6;
			} else if (zoom == 13) {
				this.scale = 2.7;
			}
		}

		// A4 output always starts at page 0; the caller's startPage applies only to zoomed output.
		this.startPage = (this.isA4) ? 0 : startPage;

		// With useAltLang the last index is used, otherwise the selected one, or the default when
		// none is selected; indexes 1, 4 and 3 add _ar, _tr and _de, and other indexes keep the
		// base name.
		int appLang = (useAltLang) ? SettingsStore.lastIndex : 
		(SettingsStore.selectedIndex == -1 ? SettingsStore.defaultIndex : SettingsStore.selectedIndex);
		if (appLang == 1) {
			this.fileName = AccountUtils.findReportAsset(this.fileName, "_ar");
		} else if (appLang == 4) {
			this.fileName = AccountUtils.findReportAsset(this.fileName, "_tr");
		} else if (appLang == 3) {
			this.fileName = AccountUtils.findReportAsset(this.fileName, "_de");
		}

		// The _a4 suffix is looked up on the name already resolved for language.
		if (this.isA4) {
			this.fileName = AccountUtils.findReportAsset(this.fileName, "_a4");
		}

		ArbGlobal.addMes("FileReport: " + this.fileName);

		// A layout that does not match the page mode makes this throw, so construction fails too.
		generateReport(this.scale);
	}

	public final Bitmap[] renderBitmaps() {
		try {
			Bitmap[] imgs = null;

			PageLayout pages = new PageLayout();
			pages.reportEntries = sections;
			pages.summaryEntries = summarySections;
			pages.fieldNameValue = reportTitle;
			pages.currencyField = "CurrencyCode";
			pages.arabicMode = useAltLang;
			pages.setup(pageRows, cursor);
			// The array holds at most 1000 pages, and the loop below also stops at
			// SettingsStore.rowsPerPage, leaving any later entries null.
			if (pages.pageCount > 1000) {
				imgs = new Bitmap[1000];
			} else {
				imgs = new Bitmap[pages.pageCount];
			}

			while (pages.currentPage < pages.pageCount && pages.currentPage < SettingsStore.rowsPerPage) {
				pages.currentPage = pages.currentPage + 1;
				// Pages are numbered from 1, so page n is stored at index n - 1.
				imgs[pages.currentPage - 1] = pages.renderPage(pages.currentPage, null);
			}

			// The user is told when pages were cut off by the rowsPerPage limit.
			if (pages.pageCount > SettingsStore.rowsPerPage) {
				String s1 = AppContext.getLang(R.string.limit2_rule1);
				s1 = s1 + " " + SettingsStore.rowsPerPage + AppContext.getLang(R.string.limit2_rule2);
				s1 = s1 + "\n";
				s1 = s1 + AppContext.getLang(R.string.limit2_rule3);
				AppContext.showMessage(s1);
			}

			return imgs;
		} catch (Exception e) {
			ArbGlobal.addError("DB469", e);
			return null;
		}
	}

	/**
	 * Loads the layout at filePath into pageRows and lays it out at newScale. It returns normally
	 * only when the loaded alignment is above 1 and the page item's tabStop is 1 exactly when in
	 * A4 mode; every other path, including a caught load error, ends in the rule_old_version
	 * exception.
	 */
	public final void generateReport(double newScale) throws Exception {
		ReportPrinter printer = new ReportPrinter();
		String filePath = this.fileName;
		ReportItem[] printRows = this.pageRows;
		boolean a4A = this.isA4;
		try {
			printer.loadReport(filePath, printRows, false);
			if (printer.alignment > 1) {
				boolean useZoomScale = (SettingsStore.zoomScale && !a4A) ? true : false;
				if (SettingsStore.isTouchMode) {
					ReportPrinter.shrinkPageItems(printRows);
				}

				int firstPage;
				ReportItem item = ReportPrinter.findPageItem(printRows);
				// tabStop 3 marks a sticker layout: it takes printResolutionSticker when positive,
				// else scale 1, with no zoom scaling, and always starts at page 0.
				if (item.tabStop == 3) {
					if (SettingsStore.printResolutionSticker > 0) {
						newScale = SettingsStore.printResolutionSticker;
					} else {
						newScale = 1;
					}
					useZoomScale = false;
					firstPage = 0;
				} else {
					firstPage = this.startPage;
				}
				ReportPrinter.layoutItems(printRows, newScale, firstPage, useZoomScale);

				if (printer.alignment <= 2) {
					ReportPrinter.fixNumberFields(filePath, printRows);
				}

				// a layout that does not fit the page mode is reported and rejected
				if (a4A && ReportPrinter.findPageItem(printRows).tabStop != 1) {
					String note = AppContext.getLang(R.string.message_need_reload) + "\n"
							+ AppContext.getLang(R.string.rule_change_font);
					note = note + "\n" + AppContext.getLang(R.string.msg_using_default_lang);
					AppContext.showMessage(note);
				} else {
					// Zoomed output with an A4 layout is also rejected; e.g. with isA4 false,
					// tabStop 2 returns while tabStop 1 throws.
					if (!a4A && ReportPrinter.findPageItem(printRows).tabStop == 1) {
						String note = AppContext.getLang(R.string.message_need_reload) + "\n"
								+ AppContext.getLang(R.string.msg_using_altLang);
						note = note + "\n" + AppContext.getLang(R.string.message_number_changed);
						AppContext.showMessage(note);
					} else {
						return;
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB462", e);
			AppContext.showMessage(R.string.rule_invalid);
		}
		throw new Exception(AppContext.getLang(R.string.rule_old_version));
	}

	public final Bitmap[] renderPages() {
		try {
			if (this.isA4) {
				return (renderBitmaps());
			}

			ReportItem pageItem = null;
			int index = 0;
			while (index < this.pageRows.length) {
				if (this.pageRows[index].visibility == 2) {
					pageItem = this.pageRows[index];
					break;
				}
				index = index + 1;
			}

			// Uses the visibility 2 page item: tabStop 3 gives one summary bitmap, and any other
			// value gives one detail bitmap with a band per row.
			if (pageItem.tabStop == 3) {
				return new Bitmap[] { renderSummary() };
			} else {
				return new Bitmap[] { renderDetail() };
			}
		} finally {
			// pageRows is cleared on every exit, so after renderPages this instance has no layout
			// left to render or regenerate.
			if (this.pageRows != null) {
				int index = 0;
				while (index < this.pageRows.length) {
					this.pageRows[index] = null;
					index = index + 1;
				}
			}
			this.pageRows = null;
		}
	}

	// single bitmap from band 3
	public final Bitmap renderSummary() {
		try {
			SummaryRenderer renderer = new SummaryRenderer();
			renderer.reportEntries = sections;
			renderer.summaryEntries = summarySections;
			renderer.fieldNameValue = reportTitle;
			renderer.currencyField = "CurrencyCode";
			renderer.arabicMode = useAltLang;
			return (renderer.render(pageRows, cursor));
		} catch (Exception e) {
			ArbGlobal.addError("DB469", e);
			return null;
		}
	}

	// single bitmap with a detail band per cursor row
	public final Bitmap renderDetail() {
		try {
			ReportPageRenderer renderer = new ReportPageRenderer();
			renderer.reportEntries = sections;
			renderer.summaryEntries = summarySections;
			renderer.fieldNameValue = reportTitle;
			renderer.currencyField = "CurrencyCode";
			renderer.arabicMode = useAltLang;
			return (renderer.render(pageRows, cursor, null));
		} catch (Exception e) {
			ArbGlobal.addError("DB469", e);
			return null;
		}
	}
}
