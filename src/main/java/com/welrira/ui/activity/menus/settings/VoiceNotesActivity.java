/*
 * Lists recorded voice note files from VoiceNoteStorage. Tapping a note hands its file to any app
 * that can view audio, and the context menu's delete removes the file from storage and from the
 * list. When no notes remain, an empty-state message replaces the list.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.controller.VoiceNoteStorage;
import com.welrira.view.FileListAdapter;
import com.welrira.view.ScreenTitle;

import java.io.File;

public class VoiceNotesActivity extends BaseActivity {

    private ListView listView;
    private FileListAdapter adapter;
    private VoiceNoteStorage recordingsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview_with_title);

        ScreenTitle title = (ScreenTitle) findViewById(R.id.screen_title);

        title.setCaption(R.string.voice_notes);

        listView = (ListView) findViewById(android.R.id.list);
        registerForContextMenu(listView);
        recordingsController = new VoiceNoteStorage(this);
        // The file list is read once in onCreate, so later recordings appear only when the
        // activity is created again.
        adapter = new FileListAdapter(this, recordingsController.listVoiceNotes(), (byte) 0);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                File file = (File) parent.getAdapter().getItem(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Sends a file URI with the generic audio type. If no app can handle it,
                // startActivity throws ActivityNotFoundException.
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }
        });

        updateEmptyState();
    }

    private void updateEmptyState() {
        TextView emptyInfo = (TextView) findViewById(android.R.id.empty);

        // An empty adapter hides the list and shows the "no notes" message; otherwise the list is
        // shown and the message hidden.
        if (adapter.getCount() <= 0) {
            emptyInfo.setText(R.string.no_notes_recorded);
            emptyInfo.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyInfo.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.voice_notes_context_options, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        boolean result;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.delete:
                // info.position indexes the adapter that the context menu was opened from.
                int index = info.position;
                File note = adapter.getItem(index);
                // If the delete fails, the note stays listed and false is returned; the list and
                // the empty state are refreshed either way.
                result = note.delete();
                if (result) {
                    adapter.remove(note);
                }
                adapter.notifyDataSetChanged();
                updateEmptyState();
                break;
            default:
                result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Starts this screen with no extras and without asking for a result.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, VoiceNotesActivity.class));
    }

}
