/*
 * Shows a tree of FormState nodes as a flat ListView, one row per node, with indentation drawn by
 * ten icon slots. A node's sortOrder is its depth: slots before that depth are made INVISIBLE so
 * they keep their width as indent, the slot at the depth shows a checked or unchecked icon from
 * the node's active flag, and later slots are GONE. The constructor copies the node references,
 * decodes the three icons and installs the item click handler; getView builds rows on demand and
 * reuses recycled views through a RowViewHolder3 tag. selectedIndex picks the one row drawn in
 * highlightColor.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class DbTreeAdapter extends BaseAdapter {
	public CallbackDispatcher treeView;
	public BaseActivity2 activity;
	public Bitmap emptyIcon;
	public Bitmap checkedIcon;
	public Bitmap uncheckedIcon;
	public ListView listView;
	/**
	 * Holds the same FormState objects as the array given to the constructor, not copies, so
	 * changes made to a node show after refresh.
	 */
	public FormState[] items;
	/**
	 * Equals the constructor's array length, null entries included; it stays 0 when that array was
	 * null, so getView is never asked for a row.
	 */
	public int count = 0;
	/**
	 * Position of the highlighted row; -1 matches no position, so nothing is highlighted until a
	 * caller sets it.
	 */
	public int selectedIndex = -1;
	/**
	 * -1 is opaque white as an ARGB int; the constructor replaces it unless the node array was
	 * null.
	 */
	public int highlightColor = -1;

	public final int getCount() {
		return count;
	}

	/**
	 * Returns the position itself boxed as an Integer, not the node; callers that need the node
	 * read items.
	 */
	public final Object getItem(int position) {
		return position;
	}

	/**
	 * Ids equal positions, so an id changes when nodes are reordered.
	 */
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Call after changing items, count or selectedIndex so the ListView redraws its rows; a
	 * failure is logged instead of thrown.
	 */
	public final void refresh() {
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			ArbGlobal.addError("DB180", e);
		}
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		BaseActivity2 activity = this.activity;
		FormState[] items = this.items;
		RowViewHolder3 viewHolder;
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			// A new row is inflated only when the ListView has none to recycle; its views are
			// looked up once and cached in the holder kept as the view's tag.
			if (convertView == null) {
				viewHolder = new RowViewHolder3();
				convertView = inflater.inflate(R.layout.db_tree_row, null);
				viewHolder.label = (TextView) convertView.findViewById(R.id.textLabel);
				// Gravity is set only when the row is created, so recycled rows keep the alignment
				// they were built with.
				if (!activity.isUseRightAutoLang) viewHolder.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				AppContext.applyTextSize(activity, viewHolder.label);
				viewHolder.layout0 = (LinearLayout) convertView.findViewById(R.id.frame0);
				viewHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.frame1);
				viewHolder.layout2 = (LinearLayout) convertView.findViewById(R.id.frame2);
				viewHolder.layout3 = (LinearLayout) convertView.findViewById(R.id.frame3);
				viewHolder.layout4 = (LinearLayout) convertView.findViewById(R.id.frame4);
				viewHolder.layout5 = (LinearLayout) convertView.findViewById(R.id.frame5);
				viewHolder.layout6 = (LinearLayout) convertView.findViewById(R.id.frame6);
				viewHolder.layout7 = (LinearLayout) convertView.findViewById(R.id.frame7);
				viewHolder.layout8 = (LinearLayout) convertView.findViewById(R.id.frame8);
				viewHolder.layout9 = (LinearLayout) convertView.findViewById(R.id.frame9);
				viewHolder.icon0 = (ImageView) convertView.findViewById(R.id.img0);
				viewHolder.icon1 = (ImageView) convertView.findViewById(R.id.img1);
				viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.img2);
				viewHolder.icon3 = (ImageView) convertView.findViewById(R.id.img3);
				viewHolder.icon4 = (ImageView) convertView.findViewById(R.id.img4);
				viewHolder.icon5 = (ImageView) convertView.findViewById(R.id.img5);
				viewHolder.icon6 = (ImageView) convertView.findViewById(R.id.img6);
				viewHolder.icon7 = (ImageView) convertView.findViewById(R.id.img7);
				viewHolder.icon8 = (ImageView) convertView.findViewById(R.id.img8);
				viewHolder.icon9 = (ImageView) convertView.findViewById(R.id.img9);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RowViewHolder3) convertView.getTag();
			}
			// Because rows are recycled, each branch below sets the visibility of all ten slots,
			// so nothing shown for the previous node in this view carries over.
			FormState itemData = items[position];
			// A null node gives a blank row that keeps its height but shows no slots and no text.
			if (itemData == null) {
				viewHolder.layout0.setVisibility(View.INVISIBLE);
				viewHolder.layout1.setVisibility(View.INVISIBLE);
				viewHolder.layout2.setVisibility(View.INVISIBLE);
				viewHolder.layout3.setVisibility(View.INVISIBLE);
				viewHolder.layout4.setVisibility(View.INVISIBLE);
				viewHolder.layout5.setVisibility(View.INVISIBLE);
				viewHolder.layout6.setVisibility(View.INVISIBLE);
				viewHolder.layout7.setVisibility(View.INVISIBLE);
				viewHolder.layout8.setVisibility(View.INVISIBLE);
				viewHolder.layout9.setVisibility(View.INVISIBLE);
				viewHolder.label.setText("");
			} else {
				// With isShowPrices the label joins subtitle, a dash and the note, for example
				// subtitle 101 and note Cash give "101- Cash".
				if (SettingsStore.isShowPrices) {
					viewHolder.label.setText(items[position].subtitle + "- " + items[position].note);
				} else {
					viewHolder.label.setText(itemData.note);
				}
				itemData = items[position];
				// Nodes that are not active get the unchecked icon.
				Bitmap bmp = uncheckedIcon;
				// Depth 0 shows the empty icon in slot 0 with no indent and removes all other
				// slots.
				if (itemData.sortOrder == 0) {
					viewHolder.icon0.setImageBitmap(emptyIcon);
					viewHolder.layout0.setVisibility(View.VISIBLE);
					viewHolder.layout1.setVisibility(View.GONE);
					viewHolder.layout2.setVisibility(View.GONE);
					viewHolder.layout3.setVisibility(View.GONE);
					viewHolder.layout4.setVisibility(View.GONE);
					viewHolder.layout5.setVisibility(View.GONE);
					viewHolder.layout6.setVisibility(View.GONE);
					viewHolder.layout7.setVisibility(View.GONE);
					viewHolder.layout8.setVisibility(View.GONE);
					viewHolder.layout9.setVisibility(View.GONE);

				} else
					if (itemData.sortOrder == 1) {
						if (itemData.active) {
							viewHolder.icon1.setImageBitmap(checkedIcon);
						} else {
							viewHolder.icon1.setImageBitmap(bmp);
						}
						viewHolder.layout0.setVisibility(View.INVISIBLE);
						viewHolder.layout1.setVisibility(View.VISIBLE);
						viewHolder.layout2.setVisibility(View.GONE);
						viewHolder.layout3.setVisibility(View.GONE);
						viewHolder.layout4.setVisibility(View.GONE);
						viewHolder.layout5.setVisibility(View.GONE);
						viewHolder.layout6.setVisibility(View.GONE);
						viewHolder.layout7.setVisibility(View.GONE);
						viewHolder.layout8.setVisibility(View.GONE);
						viewHolder.layout9.setVisibility(View.GONE);
					} else
						if (itemData.sortOrder == 2) {
							if (itemData.active) {
								viewHolder.icon2.setImageBitmap(checkedIcon);
							} else {
								viewHolder.icon2.setImageBitmap(bmp);
							}
							viewHolder.icon0.setImageBitmap(emptyIcon);
							viewHolder.layout0.setVisibility(View.INVISIBLE);
							viewHolder.layout1.setVisibility(View.INVISIBLE);
							viewHolder.layout2.setVisibility(View.VISIBLE);
							viewHolder.layout3.setVisibility(View.GONE);
							viewHolder.layout4.setVisibility(View.GONE);
							viewHolder.layout5.setVisibility(View.GONE);
							viewHolder.layout6.setVisibility(View.GONE);
							viewHolder.layout7.setVisibility(View.GONE);
							viewHolder.layout8.setVisibility(View.GONE);
							viewHolder.layout9.setVisibility(View.GONE);
						} else
							if (itemData.sortOrder == 3) {
								if (itemData.active) {
									viewHolder.icon3.setImageBitmap(checkedIcon);
								} else {
									viewHolder.icon3.setImageBitmap(bmp);
								}
								viewHolder.layout0.setVisibility(View.INVISIBLE);
								viewHolder.layout1.setVisibility(View.INVISIBLE);
								viewHolder.layout2.setVisibility(View.INVISIBLE);
								viewHolder.layout3.setVisibility(View.VISIBLE);
								viewHolder.layout4.setVisibility(View.GONE);
								viewHolder.layout5.setVisibility(View.GONE);
								viewHolder.layout6.setVisibility(View.GONE);
								viewHolder.layout7.setVisibility(View.GONE);
								viewHolder.layout8.setVisibility(View.GONE);
								viewHolder.layout9.setVisibility(View.GONE);
							} else
								if (itemData.sortOrder == 4) {
									if (itemData.active) {
										viewHolder.icon4.setImageBitmap(checkedIcon);
									} else {
										viewHolder.icon4.setImageBitmap(bmp);
									}
									viewHolder.layout0.setVisibility(View.INVISIBLE);
									viewHolder.layout1.setVisibility(View.INVISIBLE);
									viewHolder.layout2.setVisibility(View.INVISIBLE);
									viewHolder.layout3.setVisibility(View.INVISIBLE);
									viewHolder.layout4.setVisibility(View.VISIBLE);
									viewHolder.layout5.setVisibility(View.GONE);
									viewHolder.layout6.setVisibility(View.GONE);
									viewHolder.layout7.setVisibility(View.GONE);
									viewHolder.layout8.setVisibility(View.GONE);
									viewHolder.layout9.setVisibility(View.GONE);
								} else
									if (itemData.sortOrder == 5) {
										if (itemData.active) {
											viewHolder.icon5.setImageBitmap(checkedIcon);
										} else {
											viewHolder.icon5.setImageBitmap(bmp);
										}
										viewHolder.layout0.setVisibility(View.INVISIBLE);
										viewHolder.layout1.setVisibility(View.INVISIBLE);
										viewHolder.layout2.setVisibility(View.INVISIBLE);
										viewHolder.layout3.setVisibility(View.INVISIBLE);
										viewHolder.layout4.setVisibility(View.INVISIBLE);
										viewHolder.layout5.setVisibility(View.VISIBLE);
										viewHolder.layout6.setVisibility(View.GONE);
										viewHolder.layout7.setVisibility(View.GONE);
										viewHolder.layout8.setVisibility(View.GONE);
										viewHolder.layout9.setVisibility(View.GONE);
									} else
										if (itemData.sortOrder == 6) {
											if (itemData.active) {
												viewHolder.icon6.setImageBitmap(checkedIcon);
											} else {
												viewHolder.icon6.setImageBitmap(bmp);
											}
											viewHolder.layout0.setVisibility(View.INVISIBLE);
											viewHolder.layout1.setVisibility(View.INVISIBLE);
											viewHolder.layout2.setVisibility(View.INVISIBLE);
											viewHolder.layout3.setVisibility(View.INVISIBLE);
											viewHolder.layout4.setVisibility(View.INVISIBLE);
											viewHolder.layout5.setVisibility(View.INVISIBLE);
											viewHolder.layout6.setVisibility(View.VISIBLE);
											viewHolder.layout7.setVisibility(View.GONE);
											viewHolder.layout8.setVisibility(View.GONE);
											viewHolder.layout9.setVisibility(View.GONE);
										} else
											if (itemData.sortOrder == 7) {
												if (itemData.active) {
													viewHolder.icon7.setImageBitmap(checkedIcon);
												} else {
													viewHolder.icon7.setImageBitmap(bmp);
												}
												viewHolder.layout0.setVisibility(View.INVISIBLE);
												viewHolder.layout1.setVisibility(View.INVISIBLE);
												viewHolder.layout2.setVisibility(View.INVISIBLE);
												viewHolder.layout3.setVisibility(View.INVISIBLE);
												viewHolder.layout4.setVisibility(View.INVISIBLE);
												viewHolder.layout5.setVisibility(View.INVISIBLE);
												viewHolder.layout6.setVisibility(View.INVISIBLE);
												viewHolder.layout7.setVisibility(View.VISIBLE);
												viewHolder.layout8.setVisibility(View.GONE);
												viewHolder.layout9.setVisibility(View.GONE);
											} else
												if (itemData.sortOrder == 8) {
													if (itemData.active) {
														viewHolder.icon8.setImageBitmap(checkedIcon);
													} else {
														viewHolder.icon8.setImageBitmap(bmp);
													}
													viewHolder.layout0.setVisibility(View.INVISIBLE);
													viewHolder.layout1.setVisibility(View.INVISIBLE);
													viewHolder.layout2.setVisibility(View.INVISIBLE);
													viewHolder.layout3.setVisibility(View.INVISIBLE);
													viewHolder.layout4.setVisibility(View.INVISIBLE);
													viewHolder.layout5.setVisibility(View.INVISIBLE);
													viewHolder.layout6.setVisibility(View.INVISIBLE);
													viewHolder.layout7.setVisibility(View.INVISIBLE);
													viewHolder.layout8.setVisibility(View.VISIBLE);
													viewHolder.layout9.setVisibility(View.GONE);
												} else
													if (itemData.sortOrder >= 9) {
														if (itemData.active) {
															viewHolder.icon9.setImageBitmap(checkedIcon);
														} else {
															viewHolder.icon9.setImageBitmap(bmp);
														}
														viewHolder.layout0.setVisibility(View.INVISIBLE);
														viewHolder.layout1.setVisibility(View.INVISIBLE);
														viewHolder.layout2.setVisibility(View.INVISIBLE);
														viewHolder.layout3.setVisibility(View.INVISIBLE);
														viewHolder.layout4.setVisibility(View.INVISIBLE);
														viewHolder.layout5.setVisibility(View.INVISIBLE);
														viewHolder.layout6.setVisibility(View.INVISIBLE);
														viewHolder.layout7.setVisibility(View.INVISIBLE);
														viewHolder.layout8.setVisibility(View.INVISIBLE);
														viewHolder.layout9.setVisibility(View.VISIBLE);
													}
			}
			// Both colours are set in either case so a recycled row that was highlighted returns
			// to a white background and black text.
			if (selectedIndex == position) {
				viewHolder.label.setBackgroundColor(highlightColor);
				viewHolder.label.setTextColor(Color.WHITE);
			} else {
				viewHolder.label.setBackgroundColor(Color.WHITE);
				viewHolder.label.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
			// Any failure is logged and the view is returned as far as it was set up.
			ArbGlobal.addError("DB179", e);
		}
		return convertView;
	}

	public DbTreeAdapter(BaseActivity2 activity, FormState[] nodes, ListView treeListView) {
		try {
			this.activity = activity;
			listView = treeListView;
			// With a null array the adapter keeps count 0 and gets no icons or click listener, so
			// it shows an empty list.
			if (nodes == null) return;


			// The icons are decoded once here and shared by every row.
			this.emptyIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty_icon);
			this.checkedIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.checked_icon);
			this.uncheckedIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unchecked_icon);

			highlightColor = 0xff3399ff;

			int i = 0;
			count = nodes.length;
			ArbGlobal.addMes("ArbDbTreeAdapter: " + Integer.toString(count));
			items = new FormState[count];
			// This pass only logs the index of the first null node; null entries are kept and
			// later drawn as blank rows.
			for (i = 0; i < nodes.length; i++) {
				if (nodes[i] == null) {
					ArbGlobal.addMes("ArbDbTreeAdapter Null: " + Integer.toString(i));
					break;
				}
			}
			for (i = 0; i < nodes.length; i++) {
				if (nodes[i] != null) {
					items[i] = new FormState();
					items[i] = nodes[i];
				}
			}
			// Row clicks go to an ItemClickDispatcher built with this adapter and code 1.
			listView.setOnItemClickListener(new ItemClickDispatcher(this, 1));
		} catch (Exception e) {
			ArbGlobal.addError("DB176", e);
		}
	}
}
