/*
 * List adapter for per-key user permissions. The constructor reads the UserPower rows for a parent
 * GUID and the given key codes into one UserPowerItem per code. getView draws the number, name,
 * value and five ok/fail flag icons, and saveRows inserts every item under a parent GUID. Each
 * clickable area gets a FlagToggleListener built with this adapter and a mode number, and carries
 * its row position as an Integer tag.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class UserPowerAdapter extends BaseAdapter
{
	public CardUsers owner;
	/**
	 * One entry per code, in the order of codes; if construction fails early, rows stays null and
	 * count stays 0.
	 */
	public UserPowerItem[] rows = null;
	public final boolean canEdit;
	public int count = 0;
	/**
	 * Background colour for odd positions; even positions are white.
	 */
	public int rowColor = 0;
	
	public UserPowerAdapter(CardUsers context, String parentGuid, String[] names, String[] codes, String[] values, boolean edit)
    {
		canEdit = edit;
    	String sql = "";
    	try
    	{
    		rowColor = AppContext.getRowColor();
    		count = codes.length;
    		rows = new UserPowerItem[count];
        	owner = context;
    		String paramCodes = "";
            // Builds a quoted, comma-separated IN list: codes {"a", "b"} give 'a', 'b', each code
            // having its quotes doubled by escapeSql first.
            for(int i = 0; i < codes.length; i++)
            {
            	if(paramCodes.equals(""))
            		paramCodes = "'" + escapeSql(codes[i]) + "'";
            	else
            		paramCodes += ", '" + escapeSql(codes[i]) + "'";
            }
            sql = " select * from UserPower "
        			+ " where ParentGUID = '" + escapeSql(parentGuid) + "'";
            
            // With no codes the KeyName filter is left out, but the loop below then creates no
            // rows.
            if(!paramCodes.equals(""))
            	sql += " and KeyName in (" + paramCodes + ")";
            	
            ArbDbCursor cursor = null;
            
            try
        	{
        		cursor = AppContext.getDb().rawQuery(sql);
            	int index = -1;
	        	// index runs in step with i, so rows[k] always belongs to codes[k] and is numbered
	        	// k + 1.
	        	for(int i = 0; i < codes.length; i++)
	        	{
	        		boolean updateValues = true;
	        		index++;
	    			rows[index] = new UserPowerItem();
	    			rows[index].number = index + 1;
	    			rows[index].name = names[i];
	    			rows[index].keyName = codes[i];
	    			// Without values, every row shows an empty value text.
	    			if(values != null)
	    				rows[index].value = values[i];
	    			else
	    				rows[index].value = "";
	    			
	    			// The whole result set is rescanned from the top for each code, and the first
	    			// row whose KeyName matches supplies the five flags.
	    			cursor.moveToFirst();
	    			while(!cursor.isAfterLast() && updateValues)
	    			{
	    				if(cursor.getGuid("KeyName").equals(codes[i]))
	    				{
	    					cursor.getGuid("GUID");
	    					rows[index].viewId = cursor.getInt("ViewID");
	    					rows[index].addId = cursor.getInt("AddID");
	    					rows[index].modifiedId = cursor.getInt("ModifiedID");
	    					rows[index].deleteId = cursor.getInt("DeleteID");
	    					rows[index].browseId = cursor.getInt("BrowseID");
	    					updateValues = false;
	    				}
	    				cursor.moveToNext();
	    			}
	    			
	    			// no stored row for this key: everything is allowed
	    			if(updateValues)
	    			{
	    				ArbSQLGlobal.newGuid();
		    			rows[index].viewId = 1;
		    			rows[index].addId = 1;
		    			rows[index].modifiedId = 1;
		    			rows[index].deleteId = 1;
		    			rows[index].browseId = 1;
	    			}
	    		}
        	}
        	finally
        	{
        		if(cursor != null)
        			cursor.close();
        	}
    	}
    	catch(Exception ex)
    	{
    		// Failures are logged with the SQL text; entries not yet filled stay null and are
    		// drawn blank.
    		ArbGlobal.addError("Acc867", ex, sql);
    	}
    }

	/**
	 * Doubles single quotes so that it's becomes it''s and stays one SQL string literal; null is
	 * returned as null.
	 */
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Inserts one UserPower row per item in rows order, numbered from 1, each with a fresh GUID
	 * and tagged with parentGuid and AppContext.userGuid. Nothing is written when parentGuid
	 * equals the all-zero GUID.
	 */
	public final void saveRows(String parentGuid)
	{
		UserPowerItem[] items = rows;
		if(parentGuid.equals("00000000-0000-0000-0000-000000000000"))
			return;
		try
		{
			int index = 0;
			int counter = 0;
			while(index < count)
			{
				counter++;
				int field = 0;

				// A statement is compiled for each row and bound by position, with field counting
				// from 1 to 10 in the listed column order.
				String sql = " insert into UserPower "
						+ " (Number, GUID, KeyName, ViewID, AddID, ModifiedID, DeleteID, BrowseID, ParentGUID, UserGUID) values"
						+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

				ArbDbStatement stmt = AppContext.getDb().compileStatement(sql);
				stmt.bindInt(++field, counter);
				stmt.bindGuid(++field, ArbSQLGlobal.newGuid());
				stmt.bindStr(++field, items[index].keyName);
				stmt.bindInt(++field, items[index].viewId);
				stmt.bindInt(++field, items[index].addId);
				stmt.bindInt(++field, items[index].modifiedId);
				stmt.bindInt(++field, items[index].deleteId);
				stmt.bindInt(++field, items[index].browseId);
				stmt.bindGuid(++field, parentGuid);
				stmt.bindGuid(++field, AppContext.userGuid);
				stmt.executeInsert();
				
				index++;
			}
		}
		catch(Exception ex)
		{
			// An exception ends the loop at the failing item and is logged; later items are not
			// inserted.
			ArbGlobal.addError("Acc122", ex);
		}
	}

	/**
	 * Inflates and wires a row once per new view, then on every call refreshes the texts, flag
	 * icons, click tags and row colour for pos.
	 */
	@Override
	public final View getView(int pos, View convert, ViewGroup host)
	{
		final UserPowerItem[] buffer = rows;
		View view = convert;
		try
		{
			RowColorHolder holder;
			LayoutInflater inflater = owner.getLayoutInflater();
			
			if (view == null)
			{
				holder = new RowColorHolder();
				
				view = inflater.inflate(R.layout.user_power_item, null);
				holder.numberText = (TextView) view.findViewById(R.id.user_power_item_txt1);
				// Text size is applied only when a view is first inflated; recycled views keep the
				// size they already have.
				AppContext.applyTextSize(holder.numberText);
				
				holder.nameText = (TextView) view.findViewById(R.id.user_power_item_txt2);
				AppContext.applyTextSize(holder.nameText);
				
				holder.valueText = (TextView) view.findViewById(R.id.user_power_item_txt3);
				AppContext.applyTextSize(holder.valueText);
				
				holder.viewImage = (ImageView) view.findViewById(R.id.user_power_item_img1);
				holder.addImage = (ImageView) view.findViewById(R.id.user_power_item_img2);
				holder.modifyImage = (ImageView) view.findViewById(R.id.user_power_item_img3);
				holder.deleteImage = (ImageView) view.findViewById(R.id.user_power_item_img4);
				holder.browseImage = (ImageView) view.findViewById(R.id.user_power_item_img5);
				
				holder.row1 = (LinearLayout) view.findViewById(R.id.user_power_item_LinearLayout_L15);
				holder.row1.setTag(Integer.valueOf(pos));
				// Each clickable area gets its own FlagToggleListener with a distinct mode (row1
				// 4, row2 0, row3 3, row4 2, row5 1) and the row position as its tag.
				holder.row1.setOnClickListener(new FlagToggleListener(this, 4));
				
				holder.row2 = (LinearLayout) view.findViewById(R.id.user_power_item_LinearLayout_L2);
				holder.row2.setTag(Integer.valueOf(pos));
				holder.row2.setOnClickListener(new FlagToggleListener(this, 0));
				
				holder.row3 = (LinearLayout) view.findViewById(R.id.user_power_item_LinearLayout_L3);
				holder.row3.setTag(Integer.valueOf(pos));
				holder.row3.setOnClickListener(new FlagToggleListener(this, 3));
				
				holder.row4 = (LinearLayout) view.findViewById(R.id.user_power_item_LinearLayout_L4);
				holder.row4.setTag(Integer.valueOf(pos));
				holder.row4.setOnClickListener(new FlagToggleListener(this, 2));
				
				holder.row5 = (LinearLayout) view.findViewById(R.id.user_power_item_LinearLayout_L5);
				holder.row5.setTag(Integer.valueOf(pos));
				holder.row5.setOnClickListener(new FlagToggleListener(this, 1));
				
				view.setTag(holder);
				
				// Without edit rights only row1 stays visible; the other four areas are hidden
				// when the view is created and stay hidden when it is recycled.
				if(!canEdit)
				{
					holder.row2.setVisibility(LinearLayout.GONE);
					holder.row3.setVisibility(LinearLayout.GONE);
					holder.row4.setVisibility(LinearLayout.GONE);
					holder.row5.setVisibility(LinearLayout.GONE);
				}
			}
			else
			{
				holder = (RowColorHolder) view.getTag();
			}
			
			// A null item, left by a failed load, gets blank texts but keeps whatever icons the
			// recycled view last showed.
			UserPowerItem item = buffer[pos];
			if(item != null)
			{
				holder.numberText.setText(Integer.toString(buffer[pos].number));
				holder.nameText.setText(buffer[pos].name);
				holder.valueText.setText(buffer[pos].value);
				// A flag equal to 1 shows the ok icon; any other value shows fail.
				if(buffer[pos].viewId == 1)
					holder.viewImage.setImageResource(R.drawable.ok);
				else
					holder.viewImage.setImageResource(R.drawable.fail);
				if(buffer[pos].addId == 1)
					holder.addImage.setImageResource(R.drawable.ok);
				else
					holder.addImage.setImageResource(R.drawable.fail);
				if(buffer[pos].modifiedId == 1)
					holder.modifyImage.setImageResource(R.drawable.ok);
				else
					holder.modifyImage.setImageResource(R.drawable.fail);
				if(buffer[pos].deleteId == 1)
					holder.deleteImage.setImageResource(R.drawable.ok);
				else
					holder.deleteImage.setImageResource(R.drawable.fail);
				if(buffer[pos].browseId == 1)
					holder.browseImage.setImageResource(R.drawable.ok);
				else
					holder.browseImage.setImageResource(R.drawable.fail);
				
				// Tags and listeners are set again because a recycled view may have been built for
				// another position; without this, a click would act on the old row.
				holder.row1.setTag(Integer.valueOf(pos));
				holder.row1.setOnClickListener(new FlagToggleListener(this, 4));
				
				holder.row2.setTag(Integer.valueOf(pos));
				holder.row2.setOnClickListener(new FlagToggleListener(this, 0));
				
				holder.row3.setTag(Integer.valueOf(pos));
				holder.row3.setOnClickListener(new FlagToggleListener(this, 3));
				
				holder.row4.setTag(Integer.valueOf(pos));
				holder.row4.setOnClickListener(new FlagToggleListener(this, 2));
				
				holder.row5.setTag(Integer.valueOf(pos));
				holder.row5.setOnClickListener(new FlagToggleListener(this, 1));
			}
			else
			{
				holder.numberText.setText("");
				holder.nameText.setText("");
				holder.valueText.setText("");
			}
			
			// Position 0 is white, 1 uses rowColor, 2 is white again, and so on.
			if(pos % 2 == 0)
				holder.setRowColor(Color.WHITE);
			else
				holder.setRowColor(rowColor);
		}
		catch(Exception ex)
		{
			ArbGlobal.addError("Acc340", ex);
		}
    	
		return view;
	}

	@Override
	public final int getCount()
	{
		return count;
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the boxed position rather than the UserPowerItem at it.
		return position;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}
}
