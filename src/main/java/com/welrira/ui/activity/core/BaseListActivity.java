package com.welrira.ui.activity.core;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base for screens whose content view holds a ListView with id android.R.id.list; it wires the
 * empty view, item clicks and the adapter whenever the content changes.
 */
public abstract class BaseListActivity extends BaseActivity {

    public ListAdapter adapter;
protected ListView listView;

private Handler handler = new Handler();
    private boolean initialized = false;
    /**
     * Posted through the handler so focus is offered to the list after the current layout pass,
     * not during onContentChanged.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public final void run() {
            listView.focusableViewAvailable(listView);
        }
  };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          onListItemClicked( (ListView)parent, view, position, id);
      }
    };

    /**
     * Override to react to item clicks; the parent is always the ListView this class bound.
     */
    protected void onListItemClicked(ListView list, View v, int position, long id) {
        // Subclasses handle the click; the default only gathers the click details.
        getClass().getSimpleName();
        Object[] clickInfo = {list, v, position, id};
    }

    @Override
 public void onContentChanged() {
     super.onContentChanged();
     View emptyView = findViewById(android.R.id.empty);
     this.listView = (ListView)findViewById(android.R.id.list);
     if (listView == null)
         throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
     if (emptyView != null)
         listView.setEmptyView(emptyView);
     listView.setOnItemClickListener(itemClickListener);
     // On the first content set the adapter is applied only if one was stored earlier; on later content
     // changes the stored adapter is bound to the new ListView.
     if (initialized || adapter != null)
         setListAdapter(adapter);
     handler.post(focusRunnable);
     initialized = true;
 }


    /**
     * Stores the adapter even before the ListView exists, so onContentChanged can bind it later.
     */
    public final void setListAdapter(ListAdapter adapter) {
     synchronized (this) {
         this.adapter = adapter;
         if (listView != null)
             listView.setAdapter(adapter);
     }
 }
}
