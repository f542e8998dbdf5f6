/*
 * Supplies a searchable list screen. Subclasses fill items in loadItems, and the shared onCreate
 * wires the header buttons, search field and list adapter around them. Search text selects the
 * first matching entry through a four-stage fallback. Every way of leaving the screen goes through
 * quitFinish, which also asks the main activity to reload its balance.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

abstract public class BaseListActivity extends BaseActivity2 {

    public DbTreeAdapter adapter;
    public ArbDBEditText searchEdit;
    public FormState[] items;
    public String title = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_list);

            setLayoutColorAndLang();

            ImageView imageNew = (ImageView) findViewById(R.id.imageNew);
            imageNew.setOnClickListener(new DelegatingClickListener(this, 1));
            searchEdit = (ArbDBEditText) findViewById(R.id.itemSearchEdit);
            searchEdit.setOnEditorActionListener(new EditorDoneListener(this, 2));
            ImageView imageAccept = (ImageView) findViewById(R.id.imgSearchDone);
            imageAccept.setImageResource(R.drawable.ic_check);
            imageAccept.setOnClickListener(new DelegatingClickListener(this, 0));
            View infoButton = (ImageView) findViewById(R.id.imageInfo);
            infoButton.setOnClickListener(new BackOrRunClickListener(this, 1));
            infoButton.setOnLongClickListener(new LongClickHandler2(this, 0));
            // The cart icon is shown only for billing modes 1, 11 and 12; for other modes the
            // layout's own visibility is kept.
            int ver = AccountUtils.billingMode;
            if (ver == 1 || ver == 12 || ver == 11) {
                findViewById(R.id.ibCart).setVisibility(View.VISIBLE);
            }

            TextView textTitle = (TextView) findViewById(R.id.textMessage);
            textTitle.setOnClickListener(new NavClickListener(5));
            textTitle.setOnLongClickListener(new LongClickHandler2(this, 1));

            searchEdit.setHint(getLang(R.string.item_name));
            setupList();
        } catch (Exception e) {
            ArbGlobal.addError("DB368", e);
        }
    }

    /**
     * Must assign items before returning, since setupList hands that array straight to the
     * adapter.
     */
    public abstract void loadItems();

    public abstract void onItemPicked(FormState item);

    public final void setupList() {
        try {
            ListView listView = (ListView) findViewById(R.id.listItems);
            loadItems();
            adapter = new DbTreeAdapter(this, items, listView);
            listView.setAdapter(adapter);
            adapter.treeView = new CallbackDispatcher(this, 5);
            searchEdit.addTextChangedListener(new TextChangeHandler(this, 4));
        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }
    }

    public final void setTitleRes(int stringId) {
        title = AppContext.getLang(stringId);
        TextView textTitle = (TextView) findViewById(R.id.textMessage);
        textTitle.setText(title);
    }

    @Override
    public final String getTitleHelp() {
        // The superclass result is discarded; the stored title is always returned.
        super.getTitleHelp();
        return title;
    }

    @Override
    public final boolean quit() {
        quitFinish();
        return true;
    }

    @Override
    final public void quitFinish() {
        try {
            // super.finish() is called because this class's own finish() calls quitFinish, and
            // calling that here would recurse.
            super.finish();
            AppContext.mainActivity.reloadBalance("quit");
        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }
    }

    @Override
    final public void finish() {
        quitFinish();
    }

    @Override
    final public void onBackPressed() {
        quitFinish();
    }

    /**
     * Tries, in order: a subtitle equal to the trimmed text, a subtitle containing it, a note
     * containing it, then a note containing it ignoring case. The first hit is selected and
     * scrolled to. Example: the text "ab" with subtitles "x" and "cab" stops in the second stage
     * at index 1. An empty text matches index 0 in the second stage unless some subtitle is empty.
     */
    public static boolean selectMatchingItem(BaseListActivity listActivity) {
        boolean result = false;
        DbTreeAdapter adapter = listActivity.adapter;
        String searchText = listActivity.searchEdit.getText().toString().trim();
        ListView listView = adapter.listView;
        FormState[] itemArray = adapter.items;
        // Items and count come from the adapter rather than the activity, so the search covers
        // what the adapter currently holds.
        int itemCount = adapter.count;

        try {
            int index = 0;
            while (index < itemCount && !itemArray[index].subtitle.equals(searchText)) {
                index++;
            }
            if (index < itemCount) {
                adapter.selectedIndex = index;
                adapter.refresh();
            } else {
                index = 0;
                while (index < itemCount && itemArray[index].subtitle.indexOf(searchText) < 0) {
                    index++;
                }
                if (index < itemCount) {
                    adapter.selectedIndex = index;
                    adapter.refresh();
                } else {
                    index = 0;
                    while (index < itemCount && itemArray[index].note.indexOf(searchText) < 0) {
                        index++;
                    }
                    if (index < itemCount) {
                        adapter.selectedIndex = index;
                        adapter.refresh();
                    } else {
                        index = 0;
                        while (index < itemCount
                                && itemArray[index].note.toUpperCase().indexOf(searchText.toUpperCase()) < 0) {
                            index++;
                        }
                        if (index < itemCount) {
                            adapter.selectedIndex = index;
                            adapter.refresh();
                        } else {
                            // When nothing matches, the selection is cleared and false is returned
                            // without scrolling.
                            adapter.selectedIndex = -1;
                            adapter.refresh();
                            return result;
                        }
                    }
                }
            }

            listView.setSelection(index);
            result = true;
        } catch (Exception e) {
            ArbGlobal.addError("DB215", e);
        }

        return result;
    }
}
