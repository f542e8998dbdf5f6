/*
 * Lays report bands out and draws them onto the printer's canvas, and builds the dynamic report
 * and item columns. refreshReports fills free slots in items with label and field items generated
 * by layoutEntries from ReportSection lists, and loadFieldItems first scans every cursor row to
 * drop columns with no data. drawBand then draws every item belonging to one band at a vertical
 * offset, and returns the offset where the next band starts, so bands are drawn by chaining calls.
 * All methods share the inherited printer state: printType, textGrid, cellGrid, cursor and
 * calculator. Across the calls to createRect, an item's height field is passed as its horizontal
 * extent and its width field as its vertical extent.
 */
package app.report;

import arb.mhm.arbstandard.ArbImage;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.OptionsDialogHelper;
import acc.db.accapp.ReceiptPrinter;
import acc.db.accapp.SettingsStore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbCalculator;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import com.taldavik.admin.R;

/**
 * Items are told apart by their visibility code, and every drawing pass skips code 1. Code 9 items
 * are drawn through drawStaticField, 10 as lines, 11 as shapes, 12 as images and 13 through
 * drawField.
 */
public abstract class ReportLayout extends TouchMenu {
	/**
	 * Every layout item of the report. An item with visibility 1 is skipped when drawing and is
	 * treated as a free slot by layoutEntries.
	 */
	public ReportItem[] items;
	/**
	 * Dimensions used by resetGrid when it allocates textGrid or cellGrid.
	 */
	public int rowCount;
	public int colCount;
	public int pageIndex;
	/**
	 * Section lists that refreshReports lays out into report and summary columns, but only when
	 * they are non-null.
	 */
	public ReportSection[] reportEntries;
	public ReportSection[] summaryEntries;

	/**
	 * Sets the inherited print state to a single page with no grids allocated, and gives the grid
	 * 265 rows and 0 columns until a caller changes them.
	 */
	public ReportLayout() {
		printType = 1;
		pageCount = 1;
		currentPage = 0;
		textGrid = null;
		cellGrid = null;
		fieldNameValue = "";
		currencyField = "";
		arabicMode = false;
		rowCount = 265;
		colCount = 0;
		pageIndex = 0;
		reportEntries = null;
		summaryEntries = null;
	}

	/**
	 * Draws one band at vertical offset previousOffsetSize and returns the offset for the next
	 * band. The band's size comes from the item whose visibility equals visibilityCode. The band's
	 * content is every item whose alignment equals visibilityCode, drawn in passes: shapes, lines,
	 * images, then labels and data fields, so later passes paint over earlier ones.
	 */
	public final int drawBand(ReceiptPrinter printer,
			int previousOffsetSize, int visibilityCode, boolean shiftYAxis,
			boolean clearForward) {
		// Uses the width of the first item whose visibility equals the band code as the band's
		// vertical size.
		int sectionSize = 0;
		for (int index = 0; index < items.length; index++) {
			if (items[index].visibility == visibilityCode) {
				sectionSize = items[index].width;
				break;
			}
		}
		// A band with no defining item, or one of size 0, draws nothing and leaves the offset
		// unchanged.
		if (sectionSize == 0) {
			return previousOffsetSize;
		}
		// For text grid print types 3 and 6, marks row 0 at the band boundary with an empty
		// string. The cell just before the offset is used when it is still null, and otherwise the
		// cell at the offset.
		if (clearForward) {
			if (printType == 3 || printType == 6) {
				if (previousOffsetSize > 0) {
					if (textGrid[0][previousOffsetSize - 1] == null) {
						textGrid[0][previousOffsetSize - 1] = "";
					} else {
						textGrid[0][previousOffsetSize] = "";
					}
				} else {
					textGrid[0][previousOffsetSize] = "";
				}
			}
		}
		ReportItem[] itemArray = null;
		// Counts the band's items so the copy array is sized exactly. This local shadows the
		// rowCount field.
		int rowCount = 0;
		for (int index = 0; index < items.length; index++) {
			if (items[index].alignment == visibilityCode) {
				rowCount++;
			}
		}
		if (rowCount != 0) {
			itemArray = new ReportItem[rowCount];
			int rowIndex = -1;
			for (int index = 0; index < items.length; index++) {
				if (items[index].alignment == visibilityCode) {
					rowIndex++;
					// Drawing works on copies, so the hiding, shifting, conditional styling and
					// text changes below never alter items. The next call therefore starts from
					// the original layout.
					itemArray[rowIndex] = new ReportItem(0);
					// defaults before copying the source item
					itemArray[rowIndex].left = 0;
					itemArray[rowIndex].top = 0;
					itemArray[rowIndex].width = 0;
					itemArray[rowIndex].height = 0;
					itemArray[rowIndex].padding = 0;
					itemArray[rowIndex].lineWidth = 1;
					itemArray[rowIndex].text = "";
					itemArray[rowIndex].fieldName = "";
					itemArray[rowIndex].formatString = "";
					itemArray[rowIndex].caption = "";
					itemArray[rowIndex].mask = "";
					itemArray[rowIndex].hint = "";
					itemArray[rowIndex].visibility = 1;
					itemArray[rowIndex].alignment = 2;
					itemArray[rowIndex].borderColor = -16777216;
					itemArray[rowIndex].backColor = -1;
					itemArray[rowIndex].textColor = -16777216;
					itemArray[rowIndex].borderWidth = 1;
					itemArray[rowIndex].horizontalAlign = 2;
					itemArray[rowIndex].verticalAlign = 2;
					itemArray[rowIndex].dataType = 1;
					itemArray[rowIndex].borderStyle = 1;
					itemArray[rowIndex].printInfo = PrintField.None;
					itemArray[rowIndex].rotation = 1;
					itemArray[rowIndex].tabStop = 1;
					itemArray[rowIndex].fontName = "Arial";
					itemArray[rowIndex].fontSize = 10;
					itemArray[rowIndex].bold = false;
					itemArray[rowIndex].italic = false;
					itemArray[rowIndex].underline = false;
					itemArray[rowIndex].strikeout = false;
					itemArray[rowIndex].regular = false;
					itemArray[rowIndex].transparent = true;
					itemArray[rowIndex].wordWrap = true;
					itemArray[rowIndex].shrinkToFit = false;
					itemArray[rowIndex].autoHeight = true;
					// Source values overwrite the defaults. padding and tabStop are not copied, so
					// the copies keep 0 and 1.
					itemArray[rowIndex].left = items[index].left;
					itemArray[rowIndex].top = items[index].top;
					itemArray[rowIndex].width = items[index].width;
					itemArray[rowIndex].height = items[index].height;
					itemArray[rowIndex].text = items[index].text;
					itemArray[rowIndex].fieldName = items[index].fieldName;
					itemArray[rowIndex].formatString = items[index].formatString;
					itemArray[rowIndex].caption = items[index].caption;
					itemArray[rowIndex].mask = items[index].mask;
					itemArray[rowIndex].hint = items[index].hint;
					itemArray[rowIndex].visibility = items[index].visibility;
					itemArray[rowIndex].alignment = items[index].alignment;
					itemArray[rowIndex].borderColor = items[index].borderColor;
					itemArray[rowIndex].backColor = items[index].backColor;
					itemArray[rowIndex].textColor = items[index].textColor;
					itemArray[rowIndex].borderWidth = items[index].borderWidth;
					itemArray[rowIndex].horizontalAlign = items[index].horizontalAlign;
					itemArray[rowIndex].verticalAlign = items[index].verticalAlign;
					itemArray[rowIndex].dataType = items[index].dataType;
					itemArray[rowIndex].borderStyle = items[index].borderStyle;
					itemArray[rowIndex].printInfo = items[index].printInfo;
					itemArray[rowIndex].rotation = items[index].rotation;
					itemArray[rowIndex].lineWidth = items[index].lineWidth;
					itemArray[rowIndex].fontName = items[index].fontName;
					itemArray[rowIndex].fontSize = items[index].fontSize;
					itemArray[rowIndex].bold = items[index].bold;
					itemArray[rowIndex].italic = items[index].italic;
					itemArray[rowIndex].underline = items[index].underline;
					itemArray[rowIndex].strikeout = items[index].strikeout;
					itemArray[rowIndex].regular = items[index].regular;
					itemArray[rowIndex].transparent = items[index].transparent;
					itemArray[rowIndex].wordWrap = items[index].wordWrap;
					itemArray[rowIndex].shrinkToFit = items[index].shrinkToFit;
					itemArray[rowIndex].autoHeight = items[index].autoHeight;
				}
			}
		}
		if (itemArray != null) {
			// Hides shrinkable data fields whose value is empty, then pulls every item below them
			// up by the hidden field's vertical size.
			if (shiftYAxis) {
				int top = -1;
				int removedLines = -1;
				for (int index = 0; index < itemArray.length; index++) {
					if (itemArray[index].visibility != 1) {
						if (itemArray[index].alignment == visibilityCode) {
							// empty shrinkable fields are hidden and the rows below move up
							if (itemArray[index].visibility == 13
									&& itemArray[index].shrinkToFit) {
								if (fetchFieldValue(1,
										itemArray[index].fieldName, false)
										.equals("")) {
									// When several fields are emptied, the last one found sets
									// both the cut line and the amount removed.
									top = (itemArray[index]).top;
									removedLines = (itemArray[index]).width;
									(itemArray[index]).visibility = 1;
								}
							}
						}
					}
				}
				if (removedLines > 0) {
					for (int index = 0; index < itemArray.length; index++) {
						if (itemArray[index].visibility != 1) {
							if (itemArray[index].alignment == visibilityCode) {
								if ((itemArray[index]).top > top) {
									(itemArray[index]).top = (itemArray[index]).top
											- removedLines;
								}
							}
						}
					}
					// The band shrinks by the same amount. For example, a band of size 80 loses an
					// empty field of size 12, items below it move up 12, and the band reports 68.
					sectionSize = sectionSize - removedLines;
				}
			}
			// ConditionalStyle=========
			for (int index = 0; index < itemArray.length; index++) {
				if (itemArray[index].visibility == 1) {
					continue;
				}
				if (itemArray[index].alignment == visibilityCode) {
					// The mask holds rules of the form "if (left op right) {attr;attr;}". Each
					// rule is evaluated against the row's field values, and its attributes are
					// applied to the copy only when the condition passes.
					if (!itemArray[index].mask.equals("")) {
						ReportItem reportRow = itemArray[index];
						try {
							String nextLine = reportRow.mask;
							// Each pass consumes one "if (" and the text up to the first ")". A
							// failed rule leaves its braces in nextLine, and they are skipped
							// because the next search jumps to the following "if (".
							while (nextLine.contains("if (")
									&& nextLine.indexOf(")") > 0) {
								nextLine = nextLine.substring(nextLine
										.indexOf("if (") + 4, nextLine.length());
								String conditionText = nextLine.substring(0,
										nextLine.indexOf(")"));
								nextLine = nextLine.substring(
										nextLine.indexOf(")") + 1, nextLine
												.length());
								boolean conditionPassed = false;
								if (!conditionText.equals("")) {
									// Placeholders and field tags in the condition are replaced
									// with the current values before the comparison.
									conditionText = ReportPrinter2.replaceFieldTags(
											expandPlaceholders(conditionText,
													reportRow.fieldName, true),
											reportRow.fieldName);
									// Operators are tried in the order ==, !=, <=, >=, >, <, and
									// the first one found after position 0 decides. Checking "<="
									// before "<" stops "5<=7" from being split at "<", which would
									// leave "=7" as the right side. An operator at the very start
									// of the condition is not recognised, and the condition then
									// fails.
									if (conditionText.indexOf("==") > 0) {
										conditionPassed = conditionText.substring(
												0, conditionText.indexOf("=="))
												.trim()
												.equals(conditionText
														.substring(
																conditionText
																		.indexOf("==") + 2,
																conditionText
																		.length())
														.trim());
									} else if (conditionText.indexOf("!=") > 0) {
										conditionPassed = !conditionText
												.substring(
														0,
														conditionText
																.indexOf("!="))
												.trim()
												.equals(conditionText
														.substring(
																conditionText
																		.indexOf("!=") + 2,
																conditionText
																		.length())
														.trim());
									} else if (conditionText.indexOf("<=") > 0) {
										// The ordering operators compare as doubles through
										// StrToDouble, while == and != compare the trimmed text
										// exactly.
										conditionPassed = ArbConvert.StrToDouble(
												conditionText.substring(0,
														conditionText
																.indexOf("<=")))
												<= ArbConvert.StrToDouble(conditionText
														.substring(
																conditionText
																		.indexOf("<=") + 2,
																conditionText
																		.length()));
									} else if (conditionText.indexOf(">=") > 0) {
										conditionPassed = ArbConvert.StrToDouble(
												conditionText.substring(0,
														conditionText
																.indexOf(">=")))
												>= ArbConvert.StrToDouble(conditionText
														.substring(
																conditionText
																		.indexOf(">=") + 2,
																conditionText
																		.length()));
									} else if (conditionText.indexOf(">") > 0) {
										conditionPassed = ArbConvert.StrToDouble(
												conditionText.substring(0,
														conditionText
																.indexOf(">")))
												> ArbConvert.StrToDouble(conditionText
														.substring(
																conditionText
																		.indexOf(">") + 1,
																conditionText
																		.length()));
									} else if (conditionText.indexOf("<") > 0) {
										conditionPassed = ArbConvert.StrToDouble(
												conditionText.substring(0,
														conditionText
																.indexOf("<")))
												< ArbConvert.StrToDouble(conditionText
														.substring(
																conditionText
																		.indexOf("<") + 1,
																conditionText
																		.length()));
									} else {
										conditionPassed = false;
									}
								}
								// The style body between the next braces is lowercased, and each
								// piece ending in ';' goes to applyStyleAttribute in order.
								if (conditionPassed) {
									nextLine = nextLine.substring(nextLine
											.indexOf("{") + 1, nextLine.length());
									String styleText = nextLine.substring(0,
											nextLine.indexOf("}")).trim()
											.toLowerCase();
									nextLine = nextLine.substring(
											nextLine.indexOf("}") + 1, nextLine
													.length());
									// Only pieces followed by ';' are applied: "{a;b}" applies a
									// but not b.
									while (styleText.indexOf(";") > 0) {
										int position = styleText.indexOf(";");
										ReportPrinter2.applyStyleAttribute(reportRow, styleText
												.substring(0, position));
										styleText = styleText.substring(
												position + 1, styleText.length());
									}
								}
							}
						} catch (Exception e) {
							// Any parsing failure is logged, and the item's remaining rules are
							// skipped. Styles already applied stay.
							ArbGlobal.addError("DB000", e);
						}
					}
				}
			}
			// Shape pass for items with visibility 11, drawn directly on the printer's canvas.
			for (int index = 0; index < itemArray.length; index++) {
				if (itemArray[index].visibility == 1) {
					continue;
				}
				if (itemArray[index].alignment == visibilityCode
						&& (itemArray[index]).visibility == 11) {
					// The arguments are left, top offset by the band position, then height as the
					// horizontal extent and width as the vertical extent, matching the fillRect
					// call below.
					Rect shapeBounds = ReceiptPrinter.createRect(
							(itemArray[index]).left,
							previousOffsetSize + (itemArray[index]).top,
							(itemArray[index]).height,
							(itemArray[index]).width);
					int fill = (itemArray[index]).backColor;
					int stroke = (itemArray[index]).borderColor;
					// For shapes, borderWidth selects the shape type, borderStyle selects which
					// edges are drawn, rotation selects a frame image and lineWidth gives the
					// stroke width.
					int shapeType = (itemArray[index]).borderWidth;
					int padding = (itemArray[index]).borderStyle;
					int outline = (itemArray[index]).rotation;
					int strokeWidth = (itemArray[index]).lineWidth;
					// Type 1 is a plain filled rectangle with no edges.
					if (shapeType == 1) {
						Paint glowPaint = new Paint();
						glowPaint.setColor(fill);
						((Canvas) printer.dialog).drawRect(shapeBounds, glowPaint);
					} else {
						// The four CurrencyUtil predicates applied to borderStyle decide
						// independently whether the top, bottom, left and right edges are drawn.
						boolean drawTop = CurrencyUtil.isPluralForm(padding);
						boolean drawBottom = CurrencyUtil
								.isThreeDigitGroup(padding);
						boolean drawLeft = CurrencyUtil.isFeminineForm(padding);
						boolean drawRight = CurrencyUtil.isDualForm(padding);
						// The fill is inset by the stroke width on every side, so edges drawn
						// afterwards don't cover it. For example, bounds 0..100 with stroke 3 fill
						// from 3 to 97.
						int fillLeft = shapeBounds.left + strokeWidth;
						int fillTop = shapeBounds.top + strokeWidth;
						int fillWidth = shapeBounds.right - strokeWidth
								- fillLeft;
						int fillHeight = shapeBounds.bottom - strokeWidth
								- fillTop;
						Rect fillRect = ReceiptPrinter.createRect(fillLeft,
								fillTop, fillWidth, fillHeight);
						Paint fillPaint = new Paint();
						fillPaint.setColor(fill);
						((Canvas) printer.dialog).drawRect(fillRect, fillPaint);
						Paint linePaint = new Paint();
						linePaint.setColor(stroke);
						linePaint.setStrokeWidth(strokeWidth);
						// Types 3, 4 and 5 draw dashed edges with the three patterns held on the
						// printer. Any other type draws solid edges.
						if (shapeType == 3) {
							linePaint.setStyle(Paint.Style.STROKE);
							DashPathEffect dash = new DashPathEffect(
									(float[]) printer.guidEdit, 0);
							linePaint.setPathEffect(dash);
						} else if (shapeType == 4) {
							linePaint.setStyle(Paint.Style.STROKE);
							DashPathEffect dash = new DashPathEffect(
									(float[]) printer.totalEdit, 0);
							linePaint.setPathEffect(dash);
						} else if (shapeType == 5) {
							linePaint.setStyle(Paint.Style.STROKE);
							DashPathEffect dash = new DashPathEffect(
									(float[]) printer.owner, 0);
							linePaint.setPathEffect(dash);
						} else {
							linePaint.setStyle(Paint.Style.FILL);
						}
						// Edges are shifted inward by half the stroke so the whole stroke stays
						// inside the bounds. Android Rect right and bottom are exclusive, so those
						// edges use at least 1. With stroke 1, halfStroke is 0, so the top edge is
						// at top and the bottom edge at bottom-1.
						int halfStroke = (strokeWidth) / 2;
						int edgeStroke = halfStroke;
						if (edgeStroke <= 0) {
							edgeStroke = 1;
						}
						if (drawTop) {
							((Canvas) printer.dialog).drawLine(
									shapeBounds.left,
									shapeBounds.top + halfStroke,
									shapeBounds.right,
									shapeBounds.top + halfStroke, linePaint);
						}
						if (drawBottom) {
							((Canvas) printer.dialog).drawLine(
									shapeBounds.left,
									shapeBounds.bottom - edgeStroke,
									shapeBounds.right,
									shapeBounds.bottom - edgeStroke, linePaint);
						}
						if (drawLeft) {
							((Canvas) printer.dialog).drawLine(
									shapeBounds.left + halfStroke,
									shapeBounds.top,
									shapeBounds.left + halfStroke,
									shapeBounds.bottom - halfStroke,
									linePaint);
						}
						if (drawRight) {
							((Canvas) printer.dialog).drawLine(
									shapeBounds.right - edgeStroke,
									shapeBounds.top,
									shapeBounds.right - edgeStroke,
									shapeBounds.bottom - halfStroke,
									linePaint);
						}
					}
					// Any rotation value other than 1 overlays a frame bitmap scaled to the shape
					// bounds. Values not listed use the default frame.
					if (outline != 1) {
						// frame drawable resource ids
						int borderDrawableId = 0;
						if (outline == 6) {
							borderDrawableId = R.drawable.frame_6;
						} else if (outline == 5) {
							borderDrawableId = R.drawable.frame_5;
						} else if (outline == 4) {
							borderDrawableId = R.drawable.frame_4;
						} else if (outline == 7) {
							borderDrawableId = R.drawable.frame_7;
						} else if (outline == 8) {
							borderDrawableId = R.drawable.frame_8;
						} else if (outline == 9) {
							borderDrawableId = R.drawable.frame_9;
						} else if (outline == 11) {
							borderDrawableId = R.drawable.frame_11;
						} else if (outline == 10) {
							borderDrawableId = R.drawable.frame_10;
						} else if (outline == 2) {
							borderDrawableId = R.drawable.frame_2;
						} else {
							borderDrawableId = R.drawable.frame_default;
						}
						Bitmap borderBitmap = ReceiptPrinter
								.loadResourceBitmap(borderDrawableId);
						// A frame that fails to load is skipped silently.
						if (borderBitmap != null) {
							printer.drawBitmap2(borderBitmap,
									shapeBounds);
						}
					}
				}
			}
			// Line
			for (int index = 0; index < itemArray.length; index++) {
				if (itemArray[index].visibility == 1) {
					continue;
				}
				// Line pass: a visibility 10 item draws one line, and backColor gives its color.
				if (itemArray[index].alignment == visibilityCode
						&& (itemArray[index]).visibility == 10) {
					Rect lineBounds = ReceiptPrinter.createRect(
							(itemArray[index]).left,
							previousOffsetSize + (itemArray[index]).top,
							(itemArray[index]).height,
							(itemArray[index]).width);
					int color = (itemArray[index]).backColor;
					int lineType = (itemArray[index]).borderWidth;
					// The thickness is the smaller side of the bounds.
					int thickness = lineBounds.height() > lineBounds.width() ? lineBounds
							.width() : lineBounds.height();
					Paint linePaint = new Paint();
					linePaint.setColor(color);
					linePaint.setStrokeWidth(thickness);
					if (lineType == 3) {
						linePaint.setStyle(Paint.Style.STROKE);
						DashPathEffect dash = new DashPathEffect(
								(float[]) printer.guidEdit, 0);
						linePaint.setPathEffect(dash);
					} else if (lineType == 4) {
						linePaint.setStyle(Paint.Style.STROKE);
						DashPathEffect dash = new DashPathEffect(
								(float[]) printer.totalEdit, 0);
						linePaint.setPathEffect(dash);
					} else if (lineType == 5) {
						linePaint.setStyle(Paint.Style.STROKE);
						DashPathEffect dash = new DashPathEffect(
								(float[]) printer.owner, 0);
						linePaint.setPathEffect(dash);
					} else {
						linePaint.setStyle(Paint.Style.FILL);
					}
					int halfWidth = lineBounds.width() / 2;
					int halfHeight = lineBounds.height() / 2;
					// A box taller than it is wide draws a vertical line through its centre, and
					// otherwise a horizontal one. A 200 by 4 box gives a 4 pixel line at top+2.
					if (lineBounds.height() > lineBounds.width()) {
						((Canvas) printer.dialog).drawLine(lineBounds.left
								+ halfWidth, lineBounds.top,
								lineBounds.left + halfWidth,
								lineBounds.bottom, linePaint);
					} else {
						((Canvas) printer.dialog).drawLine(lineBounds.left,
								lineBounds.top + halfHeight, lineBounds.right,
								lineBounds.top + halfHeight, linePaint);
					}
				}
			}
			for (int index = 0; index < itemArray.length; index++) {
				if (itemArray[index].visibility == 1) {
					continue;
				}
				// Image pass for visibility 12 items that have a print field. The bitmap source
				// depends on printInfo.
				if (itemArray[index].alignment == visibilityCode
						&& (itemArray[index]).visibility == 12
						&& (itemArray[index]).printInfo != PrintField.None) {
					Rect imageRect = ReceiptPrinter.createRect(
							(itemArray[index]).left,
							previousOffsetSize + (itemArray[index]).top,
							(itemArray[index]).height,
							(itemArray[index]).width);
					Bitmap imageBitmap = null;
					PrintField imageType = (itemArray[index]).printInfo;
					// Summary report columns are left out of this pass.
					if (imageType != PrintField.TitleReportSum
							&& imageType != PrintField.FieldReportSum) {
						try {
							if (imageType == PrintField.CompanyLogo) {
								imageBitmap = getCompanyFooter();
							} else if (imageType == PrintField.BranchLogo) {
								if (AppContext.branch.guid
										.equals("00000000-0000-0000-0000-000000000000")) {
									imageBitmap = null;
								} else {
									try {
										imageBitmap = AccountUtils.loadImage(
												AppContext.branch.guid, true);
									} catch (Exception e) {
										ArbGlobal.addError("DB465", e);
									}
								}
							} else if (imageType == PrintField.CompanyScreenLogo) {
								imageBitmap = getCompanyHeader();
							} else if (imageType == PrintField.CompanyPhoto01) {
								imageBitmap = getCompanyLogo();
							} else if (imageType == PrintField.CompanyPhoto02) {
								imageBitmap = getCompanySignature();
							} else if (imageType == PrintField.CompanyPhoto03) {
								imageBitmap = getCompanyStamp();
							} else if (imageType == PrintField.ImageBarcode) {
								// Code
								int barcodeWidth = imageRect.width();
								int barcodeHeight = imageRect.height();
								try {
									// The barcode encodes the cursor's Number column zero-padded
									// to 9 digits, so 42 becomes "000000042". A value of 0
									// produces no image.
									int cashierNumber = cursor.getInt("Number");
									if (cashierNumber != 0) {
										String codeText = Integer
												.toString(cashierNumber);
										while (codeText.length() < 9) {
											codeText = "0" + codeText;
										}
										imageBitmap = ReportPrinter2
												.encodeCode128(barcodeWidth,
														barcodeHeight, codeText);
									}
								} catch (Exception e) {
									ArbGlobal.addError("DB000", e);
								}
							} else if (imageType == PrintField.ImageBillQR) {
								// QR images are sized from the rectangle's horizontal extent.
								imageBitmap = taxQrBitmap(imageRect.width());
							} else if (imageType == PrintField.ImageInfoQR) {
								imageBitmap = customerInfoBitmap(imageRect.width());
							} else if (imageType == PrintField.ImageCard) {
								// The card image is read with the current row's guid in the
								// fieldNameValue column, and only when a column name is set.
								if (!fieldNameValue.equals("")) {
									try {
										imageBitmap = AccountUtils
												.loadImage(
														cursor
																.getGuid(fieldNameValue),
														true);
									} catch (Exception e) {
										ArbGlobal.addError("DB000", e);
									}
								}
							} else if (imageType == PrintField.CompanyURL) {
								int qrWidth = imageRect.width();
								if (!AppContext.companyInfo.website.equals("")) {
									try {
										imageBitmap = ReportPrinter2
												.encodeQrCode(
														qrWidth,
														AppContext.companyInfo.website);
									} catch (Exception e) {
										ArbGlobal.addError("DB000", e);
									}
								}
							}
						} catch (Exception e) {
							ArbGlobal.addError("DB464", e);
						}
						// A drawn bitmap is freed at once, and its item text is cleared so
						// drawStaticField adds no text over it. Without an image, the text comes
						// from resolvePrintField.
						if (imageBitmap != null) {
							printer.drawBitmap2(imageBitmap, imageRect);
							ArbImage.freeBitmap(imageBitmap);
							(itemArray[index]).text = "";
							(itemArray[index]).transparent = true;
						} else {
							(itemArray[index]).text = resolvePrintField(
									(itemArray[index]).printInfo,
									(itemArray[index]).text);
						}
						// drawStaticField runs in both cases, so an image item can still draw its
						// frame or fallback text.
						drawStaticField(printer, imageRect,
								itemArray[index]);
					}
				}
			}
			for (int index = 0; index < itemArray.length; index++) {
				if (itemArray[index].visibility == 1) {
					continue;
				}
				if (itemArray[index].alignment == visibilityCode) {
					// Label items: the caption is expanded first, and a non-empty hint then
					// overwrites that text with a computed value.
					if ((itemArray[index]).visibility == 9) {
						Rect labelRect = ReceiptPrinter.createRect(
								(itemArray[index]).left,
								previousOffsetSize + (itemArray[index]).top,
								(itemArray[index]).height,
								(itemArray[index]).width);
						if (!itemArray[index].caption.equals("")) {
							(itemArray[index]).text = expandPlaceholders(
									(itemArray[index]).caption,
									(itemArray[index]).fieldName,
									(itemArray[index]).wordWrap);
						}
						// The hint is an arithmetic expression with field placeholders, evaluated
						// by the calculator. When evaluation fails or throws, the label prints an
						// empty string.
						if (!itemArray[index].hint.equals("")) {
							boolean decimalMode = (itemArray[index]).wordWrap;
							int formatType = (itemArray[index]).dataType;
							String sourceField = (itemArray[index]).fieldName;
							String valueText = "";
							try {
								String expression = expandPlaceholders(
										(itemArray[index]).hint, sourceField,
										decimalMode);
								// The calculator is created on first use and kept in the shared
								// field for later bands.
								if (calculator == null) {
									calculator = new ArbCalculator(
											AppContext.mainActivity);
								}
								if (calculator.getOperation(expression)) {
									String result = calculator.ReturnOperation;
									// dataType 6 formats the result as a price, and any other type
									// as an amount. wordWrap is passed as the decimal flag.
									if (formatType == 6) {
										valueText = AccountUtils.formatPrice(
												ArbConvert.StrToDouble(result),
												decimalMode);
									} else {
										valueText = AccountUtils
												.formatAmountDigits(
														ArbConvert
																.StrToDouble(result),
														decimalMode);
									}
								}
							} catch (Exception e) {
								ArbGlobal.addError("DB471", e);
							}
							(itemArray[index]).text = valueText;
						}
						// On linked devices, the label text passes through LangStrings.localize
						// after all expansion.
						if (SettingsStore.isDeviceLinked) {
							(itemArray[index]).text = LangStrings
									.localize((itemArray[index]).text);
						}
						drawStaticField(printer, labelRect,
								itemArray[index]);
					}
					// Data field items are drawn by drawField with the band offset applied.
					if (itemArray[index].visibility == 13) {
						Rect fieldRect = ReceiptPrinter.createRect(
								(itemArray[index]).left,
								previousOffsetSize + (itemArray[index]).top,
								(itemArray[index]).height,
								(itemArray[index]).width);
						drawField(printer, fieldRect,
								itemArray[index]);
					}
				}
			}
		}
		// For example, offset 120 plus a band of 40 that lost a 10 unit empty field returns 150.
		return previousOffsetSize + sectionSize;
	}

	// Builds the item columns from the title/field item definitions
	public final void loadFieldItems() throws Exception {
		// When several items match, the last title item and the last value item in the array are
		// used. Without both, nothing is built.
		int titleIndex = -1;
		int valueIndex = -1;
		for (int index = 0; index < items.length; index++) {
			if (items[index].visibility == 12) {
				if (items[index].printInfo == PrintField.TitleItems) {
					titleIndex = index;
				}
				if (items[index].printInfo == PrintField.FieldItems) {
					valueIndex = index;
				}
			}
		}
		if (titleIndex == -1 || valueIndex == -1) {
			return;
		}
		// The value item's format string takes priority, and the title item's is used only when it
		// is empty.
		String lookupText = items[valueIndex].formatString;
		if (lookupText.equals("")) {
			lookupText = items[titleIndex].formatString;
		}
		OptionsDialogHelper[] formatEntries = new OptionsDialogHelper[100];
		int formatIndex = -1;
		// Each bracketed entry is "name;caption;weight". For example, "[Price;P;2]" gives a column
		// over field Price, titled P, with relative width 2. Up to 100 entries fit.
		while (lookupText.indexOf("[") >= 0 && lookupText.indexOf("]") > 0) {
			String startText = lookupText;
			startText = startText.substring(startText.indexOf("[") + 1,
					startText.length());
			String entry = startText.substring(0, startText.indexOf("]"));
			lookupText = startText.substring(startText.indexOf("]") + 1,
					startText.length());
			// Entries with no ';' after their first character are ignored.
			if (entry.indexOf(";") > 0) {
				int position = entry.indexOf(";");
				String titleName = entry.substring(0, position);
				entry = entry.substring(position + 1, entry.length());
				position = entry.indexOf(";");
				String titleCode = entry.substring(0, position);
				double decimalPlaces = ArbConvert.StrToDouble(entry
						.substring(position + 1, entry.length()));
				formatIndex++;
				formatEntries[formatIndex] = new OptionsDialogHelper();
				formatEntries[formatIndex].dialog = "";
				formatEntries[formatIndex].owner = "";
				formatEntries[formatIndex].amount = 1.0;
				formatEntries[formatIndex].dialog = titleName;
				formatEntries[formatIndex].owner = titleCode;
				formatEntries[formatIndex].amount = decimalPlaces;
			}
		}
		// Each entry becomes a ReportSection: currencyName holds the field, subunitName the title
		// text, amount the width weight and negative a "has data" flag. decimalPlaces holds a type
		// code that is later mapped to a data type.
		ReportSection[] formatFields = new ReportSection[100];
		int fieldIndex = -1;
		for (int index = 0; index < 100; index++) {
			if (formatEntries[index] != null) {
				fieldIndex++;
				formatFields[fieldIndex] = new ReportSection();
				formatFields[fieldIndex].currencyName = (String) formatEntries[index].dialog;
				formatFields[fieldIndex].subunitName = (String) formatEntries[index].owner;
				formatFields[fieldIndex].amount = formatEntries[index].amount;
				formatFields[fieldIndex].negative = false;
				ArbSQLClass.TypeField lookupType = ArbSQLClass.TypeField.String;
				if (cursor.isFieldFound(formatFields[fieldIndex].currencyName)) {
					lookupType = cursor
							.getFieldType((String) formatEntries[index].dialog);
				}
				// Type codes: Integer gives 1, DateTime 4, and Double 10 if the name contains
				// "Qty" or 9 otherwise. Any other type, including a field missing from the cursor,
				// gives 2.
				if (lookupType == ArbSQLClass.TypeField.Integer) {
					formatFields[fieldIndex].decimalPlaces = 1;
				} else if (lookupType == ArbSQLClass.TypeField.DateTime) {
					formatFields[fieldIndex].decimalPlaces = 4;
				} else if (lookupType == ArbSQLClass.TypeField.Double) {
					if (((String) formatEntries[index].dialog).contains("Qty")) {
						formatFields[fieldIndex].decimalPlaces = 10;
					} else {
						formatFields[fieldIndex].decimalPlaces = 9;
					}
				} else {
					formatFields[fieldIndex].decimalPlaces = 2;
				}
			}
		}
		// Scans every row and flags a column when any row has a non-zero number or a non-empty
		// string. Columns that are zero or empty in all rows are dropped by layoutEntries.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			for (int index = 0; index < 100; index++) {
				if (formatFields[index] != null) {
					if (formatFields[index].currencyName.equals("")) {
						continue;
					}
					if (!cursor.isFieldFound(formatFields[index].currencyName)) {
						continue;
					}
					if (formatFields[index].decimalPlaces == 9
							|| formatFields[index].decimalPlaces == 10) {
						if (cursor.getDouble(
								formatFields[index].currencyName) != 0.0) {
							formatFields[index].negative = true;
						}
					} else if (formatFields[index].decimalPlaces == 1) {
						if (cursor.getInt(
								formatFields[index].currencyName) != 0) {
							formatFields[index].negative = true;
						}
					} else {
						if (!cursor
								.getStr(
										formatFields[index].currencyName)
								.equals("")) {
							formatFields[index].negative = true;
						}
					}
				}
			}
			cursor.moveToNext();
		}
		// The cursor is rewound, so later readers start from the first row again.
		cursor.moveToFirst();
		ReportItem row = items[titleIndex];
		// Clearing both format strings means a later call parses no entries and adds no columns a
		// second time.
		row.formatString = "";
		items[valueIndex].formatString = "";
		layoutEntries(row, formatFields);
		layoutEntries(items[valueIndex], formatFields);
		items[titleIndex].reset();
		items[valueIndex].reset();
	}

	// Lays out the report and summary entries, then the item columns
	public final void refreshReports() {
		// Any exception is logged, and the remaining layout steps are skipped.
		try {
			if (reportEntries != null) {
				for (int index = 0; index < items.length; index++) {
					if (items[index].visibility == 12) {
						if (items[index].printInfo == PrintField.TitleReport
								|| items[index].printInfo == PrintField.FieldReport) {
							layoutEntries(items[index], reportEntries);
							items[index].reset();
						}
					}
				}
			}
			if (summaryEntries != null) {
				for (int index = 0; index < items.length; index++) {
					if (items[index].visibility == 12) {
						if (items[index].printInfo == PrintField.TitleReportSum
								|| items[index].printInfo == PrintField.FieldReportSum) {
							layoutEntries(items[index], summaryEntries);
							items[index].reset();
						}
					}
				}
			}
			// Item columns are built last, after the report and summary columns have taken their
			// free slots.
			loadFieldItems();
		} catch (Exception e) {
			ArbGlobal.addError("DB467", e);
		}
	}

	// Layout report entries dynamically
	public final void layoutEntries(ReportItem row,
			ReportSection[] formatFields) {
		// Splits row's horizontal extent among the flagged sections and writes one generated item
		// per section into the free slots of items. Title rows get labels with the section titles,
		// and other rows get data fields bound to the section columns.
		double totalAmount = 0;
		double layoutUnit = 0;
		int fieldCount = 0;
		for (int fieldIndex = 0; fieldIndex < formatFields.length; fieldIndex++) {
			if (formatFields[fieldIndex] != null) {
				if (formatFields[fieldIndex].negative) {
					fieldCount++;
					totalAmount += formatFields[fieldIndex].amount;
				}
			}
		}
		if (fieldCount == 0) {
			return;
		}
		// The unit is truncated to a whole number. For example, row height 300 with weights 2, 1
		// and 3 gives a unit of 50 and segments of 100, 50 and 150.
		layoutUnit = (int) (row.height / totalAmount);
		// Pulls subunitScale into 0..100, because it is used as the placing order below. The outer
		// loop repeats the same clamp.
		for (int fieldIndex = 0; fieldIndex < 100; fieldIndex++) {
			for (int index = 0; index < formatFields.length; index++) {
				if (formatFields[index] != null) {
					if (formatFields[index].negative) {
						if (formatFields[index].subunitScale > 100
								|| formatFields[index].subunitScale < 0) {
							formatFields[index].subunitScale = 100;
						}
					}
				}
			}
		}
		int lineLeft = 0;
		int labelIndex = -1;
		// autoHeight lays segments from the right edge leftwards, and otherwise from the left edge
		// rightwards.
		if (row.autoHeight) {
			lineLeft = row.left + row.height;
		} else {
			lineLeft = row.left;
		}
		boolean isFirstSegment = true;
		// Segments are placed in order of subunitScale from 0 to 100, with ties kept in array
		// order.
		for (int fieldIndex = 0; fieldIndex <= 100; fieldIndex++) {
			for (int index = 0; index < formatFields.length; index++) {
				if (formatFields[index] != null) {
					if (formatFields[index].negative) {
						if (formatFields[index].subunitScale != fieldIndex) {
							continue;
						}
					} else {
						continue;
					}
				} else {
					continue;
				}
				int fieldWidth = (int) (layoutUnit * formatFields[index].amount);
				// first free item slot
				for (labelIndex = 0; labelIndex < items.length; labelIndex++) {
					if (items[labelIndex].visibility == 1) {
						break;
					}
				}
				if (labelIndex >= items.length) {
					labelIndex = -1;
				}
				// Each segment takes the first free slot. Setting its visibility to 9 below takes
				// the slot out of the next search.
				ReportItem currentItem = items[labelIndex];
				currentItem.visibility = 9;
				if (row.autoHeight) {
					currentItem.left = lineLeft - fieldWidth;
				} else {
					currentItem.left = lineLeft;
				}
				currentItem.top = row.top;
				currentItem.height = fieldWidth;
				currentItem.width = row.width;
				currentItem.alignment = row.alignment;
				currentItem.transparent = row.transparent;
				currentItem.backColor = row.backColor;
				currentItem.borderColor = row.borderColor;
				currentItem.textColor = row.textColor;
				currentItem.fontSize = row.fontSize;
				currentItem.borderWidth = row.borderWidth;
				currentItem.borderStyle = row.borderStyle;
				currentItem.wordWrap = row.wordWrap;
				currentItem.bold = row.bold;
				currentItem.italic = row.italic;
				currentItem.regular = row.regular;
				currentItem.strikeout = row.strikeout;
				currentItem.underline = row.underline;
				currentItem.caption = row.caption;
				currentItem.mask = row.mask;
				currentItem.hint = row.hint;
				currentItem.horizontalAlign = row.horizontalAlign;
				currentItem.autoHeight = row.autoHeight;
				currentItem.lineWidth = row.lineWidth;
				// For a row with a border, only the first segment keeps the row's border style.
				// Later segments get style 14 or 15 (or 9 or 10 for style 13), depending on
				// direction.
				if (row.borderWidth != 1
						&& row.borderStyle == 1) {
					if (isFirstSegment) {
						currentItem.borderStyle = 1;
					} else {
						if (row.autoHeight) {
							currentItem.borderStyle = 14;
						} else {
							currentItem.borderStyle = 15;
						}
					}
				} else if (row.borderWidth != 1
						&& row.borderStyle == 13) {
					if (isFirstSegment) {
						currentItem.borderStyle = 13;
					} else {
						if (row.autoHeight) {
							currentItem.borderStyle = 9;
						} else {
							currentItem.borderStyle = 10;
						}
					}
				}
				// Title rows produce labels showing the section titles. All other rows produce
				// data fields bound to the section's column.
				if (row.printInfo == PrintField.TitleReport
						|| row.printInfo == PrintField.TitleReportSum
						|| row.printInfo == PrintField.TitleItems) {
					currentItem.visibility = 9;
					currentItem.text = formatFields[index].subunitName;
				} else {
					// Maps the section type code to the data field's dataType: 9 to 5, 10 to 6, 5
					// to 10, 6 to 11, 4 to 12, and anything else to 1.
					int formatCode = formatFields[index].decimalPlaces;
					int fieldCode = 10;
					if (formatCode == 9) {
						fieldCode = 5;
					} else if (formatCode == 10) {
						fieldCode = 6;
					} else if (formatCode == 5) {
						fieldCode = 10;
					} else if (formatCode == 6) {
						fieldCode = 11;
					} else if (formatCode == 4) {
						fieldCode = 12;
					} else {
						fieldCode = 1;
					}
					currentItem.visibility = 13;
					currentItem.dataType = fieldCode;
					currentItem.fieldName = formatFields[index].currencyName;
				}
				if (row.autoHeight) {
					lineLeft -= fieldWidth;
				} else {
					lineLeft += fieldWidth;
				}
				isFirstSegment = false;
			}
		}
		// Rounding leftovers go to the last placed segment. For example, height 301 with weights
		// 2, 1 and 3 keeps the unit at 50 and uses 300, so the last segment grows by 1. Right to
		// left, it also moves to row.left.
		if (row.autoHeight) {
			if (labelIndex != -1) {
				if (lineLeft > row.left) {
					items[labelIndex].height = lineLeft - row.left
							+ items[labelIndex].height;
					items[labelIndex].left = row.left;
				}
			}
		} else {
			if (labelIndex != -1) {
				if ((lineLeft - row.left) < row.height) {
					items[labelIndex].height = row.height
							+ (items[labelIndex].height - (lineLeft - row.left));
				}
			}
		}
	}

	/**
	 * Clears the grid used by the current print type: textGrid for types 3 and 6, cellGrid for
	 * type 4. A grid is allocated only when absent, so an existing one keeps its size even if
	 * rowCount or colCount have changed.
	 */
	public final void resetGrid() {
		if (printType == 3 || printType == 6) {
			if (textGrid == null) {
				textGrid = new String[rowCount][colCount];
			}
			for (int colIndex = 0; colIndex < textGrid[0].length; colIndex++) {
				for (int rowIndex = 0; rowIndex < textGrid.length; rowIndex++) {
					textGrid[rowIndex][colIndex] = null;
				}
			}
		}
		// The cell grid for print type 4 is cleared the same way as the text grid.
		if (printType == 4) {
			if (cellGrid == null) {
				cellGrid = new CellInfo[rowCount][colCount];
			}
			for (int colIndex = 0; colIndex < cellGrid[0].length; colIndex++) {
				for (int rowIndex = 0; rowIndex < cellGrid.length; rowIndex++) {
					cellGrid[rowIndex][colIndex] = null;
				}
			}
		}
	}
}
