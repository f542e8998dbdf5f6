/*
 * A spinner whose entries come from an ItemListAdapter built from parallel arrays. Lookups by
 * GUID, number or name scan the adapter's items as SerialHolder entries and select the first
 * match. Getters read the selected entry and fall back to "", 0 or -1 on any exception. setIndex
 * turns selection events on before selecting. setIndexNotEvent turns them off and posts a delayed
 * TaskRunner. Every method swallows its exceptions.
 */
package acc.db.accapp;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbGlobal;
import acc.db.tasks.TaskRunner;

public abstract class CodedSpinner extends ArbCompatSpinner {
	/**
	 * Cleared by setIndexNotEvent and set again by enableEvent, which setIndex calls before each
	 * selection.
	 */
	public boolean eventEnabled = true;
	
	public ItemListAdapter adapter;
	public Marker setListener;
	public boolean debugLog = false;

	public CodedSpinner(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * If building the adapter throws, the exception is swallowed and the previous adapter and
	 * listener stay in place.
	 */
	public final void setItems(BaseActivity2 activity, int[] imageIds, String[] codes, int[] numbers, String[] names, String[] holds) {
		try {
			adapter = new ItemListAdapter(activity, imageIds, codes, numbers, names, holds);
			setAdapter(adapter);
			setOnItemSelectedListener(new SpinnerSelectionHandler(this, 0));
		} catch (Exception ignored) {
		}
	}

	public final void setSimpleItems(BaseActivity2 activity, String[] codes, int[] numbers) {
		// Passes null image, name and hold arrays, so getName and getHold depend on how
		// ItemListAdapter fills those slots.
		setItems(activity, null, codes, numbers, null, null);
	}

	// Called when a number is not in the list; returning true searches the list once more.
	public boolean refreshForNumber(int number) {
		return false;
	}

	// Turns selection events back on; returns false when they were already on.
	public final boolean enableEvent(int source) {
		if (eventEnabled)
			return false;
		eventEnabled = true;
		if (debugLog) {
			String message = "isEnableEventSpinner: True";
			ArbGlobal.addMes(message + Integer.toString(source));
		}
		return true;
	}

	public final void setGUID(String guid) {
		try {
			// The lookups read the SerialHolder items of setItems (label slot1, code or GUID slot2,
			// description slot3, number kind); a null code ends the search early.
			for (int i = 0; i < ((SerialHolder[]) adapter.items).length; i++) {
				if (((String) ((SerialHolder[]) adapter.items)[i].slot2).equals(guid)) {
					setIndex(i);
					return;
				}
			}
		} catch (Exception ignored) {
		}
	}

	public void setIndex(int index) {
		try {
			// Re-enables events first, so a selection made here raises an event even right after
			// setIndexNotEvent.
			enableEvent(1);
			setSelection(index);
		} catch (Exception ignored) {
		}
	}

	public void setOnSetSpinner(Marker num) {
		setListener = num;
	}

	public String getGUID() {
		try {
			int i = getSelectedItemPosition();
			String result = (String) ((SerialHolder[]) adapter.items)[i].slot2;
			return result;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Reads the same slot2 value as getGUID.
	 */
	public String getCode() {
		try {
			int i = getSelectedItemPosition();
			String result = (String) ((SerialHolder[]) adapter.items)[i].slot2;
			return result;
		} catch (Exception ex) {
			return "";
		}
	}

	public String getName() {
		try {
			int i = getSelectedItemPosition();
			String result = (String) ((SerialHolder[]) adapter.items)[i].slot1;
			return result;
		} catch (Exception ex) {
			return "";
		}
	}

	public int getNumber() {
		try {
			int i = getSelectedItemPosition();
			int result = ((SerialHolder[]) adapter.items)[i].kind;
			return result;
		} catch (Exception ignored) {
		}
		return 0;
	}

	/**
	 * Duplicate numbers resolve to the first matching index. When none matches, refreshForNumber
	 * gets one chance to reload, but the default returns false, so no second search runs.
	 */
	public void setNumber(int number) {
		try {
			for (int i = 0; i < ((SerialHolder[]) adapter.items).length; i++) {
				if (((SerialHolder[]) adapter.items)[i].kind == number) {
					setIndex(i);
					return;
				}
			}
			if (refreshForNumber(number)) {
				for (int i = 0; i < ((SerialHolder[]) adapter.items).length; i++) {
					if (((SerialHolder[]) adapter.items)[i].kind == number) {
						setIndex(i);
						return;
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Same search as setNumber, but selects through setIndexNotEvent.
	 */
	public void setNumberNotEvent(int number) {
		try {
			for (int i = 0; i < ((SerialHolder[]) adapter.items).length; i++) {
				if (((SerialHolder[]) adapter.items)[i].kind == number) {
					setIndexNotEvent(i);
					return;
				}
			}
			if (refreshForNumber(number)) {
				for (int i = 0; i < ((SerialHolder[]) adapter.items).length; i++) {
					if (((SerialHolder[]) adapter.items)[i].kind == number) {
						setIndexNotEvent(i);
						return;
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	public void setName(String name) {
		try {
			for (int i = 0; i < ((SerialHolder[]) adapter.items).length; i++) {
				if (((String) ((SerialHolder[]) adapter.items)[i].slot1).equals(name)) {
					setIndex(i);
					return;
				}
			}
		} catch (Exception ignored) {
		}
	}

	public void setIndexNotEvent(int index) {
		try {
			// Only the call that turns events off posts the delayed task, so repeated calls before
			// it runs post nothing more. new Handler() binds to the calling thread's Looper, so
			// this must run on a looper thread.
			if (eventEnabled) {
				eventEnabled = false;
				if (debugLog) {
					String message = "isEnableEventSpinner: False1";
					ArbGlobal.addMes(message);
				}
				Handler handler = new Handler();
				// Posts TaskRunner with code 16 to run 300 ms later.
				handler.postDelayed(new TaskRunner(this, 16), 300);
			}
		} catch (Exception ignored) {
		}
		// Kept in its own try so the selection still happens even if the handler setup above
		// fails.
		try {
			setSelection(index);
		} catch (Exception ignored) {
		}
	}

	public int getIndex() {
		try {
			int result = getSelectedItemPosition();
			return result;
		} catch (Exception ignored) {
		}
		// -1 is returned only when reading the position throws.
		return -1;
	}

	public String getHold() {
		try {
			int i = getSelectedItemPosition();
			String result = (String) ((SerialHolder[]) adapter.items)[i].slot3;
			return result;
		} catch (Exception ignored) {
		}
		return "";
	}
}
