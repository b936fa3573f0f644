/*
 * loadItems rebuilds the list from NotificationMessages, turning each message into a ListItem
 * whose click shows that message and whose style marks its read state. A message id from the
 * launching intent is stashed when the service binds and used up by the next loadItems, which
 * opens that message if it finds it. From binding until onPause the activity is the manager's
 * listener, so changes to the store re-run showItems. Answers go to the server through
 * MessageAnswerJob and mark the message notified once the job returns.
 */
package com.welrira.ui.activity.menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.MessageAnswerJob;
import com.welrira.net.protocol.objects.IdLabelType;
import com.welrira.net.protocol.objects.ServerMessage;
import com.welrira.services.context.ContextService;
import com.welrira.services.messages.MessagesChangedListener;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ListTitleActivity;
import com.welrira.ui.activity.core.NaviMessageUrlActivity;
import com.welrira.ui.activity.dialogs.NotificationDialog;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server messages, newest first, unread ones in bold. Tapping one opens it in a
 * NotificationDialog and marks it read; its answers are sent to the server, and delete removes it.
 */
public class ServerMessagesActivity extends ListTitleActivity implements NotificationDialog.NotificationListener, MessagesChangedListener {

    /**
     * Reused across loads and cleared each time; its positions match the ListView rows, which
     * onListItemClicked relies on.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Set from a notification: the message to open once the list is loaded; -1 for none.
     */
    private long pendingMessageId = -1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ServerMessagesActivity.class));
    }

    /**
     * The id travels as a long extra; onServiceBound reads it back, with -1 when it is absent.
     */
    public static Intent createIntent(Context context, long messageId) {
        return new Intent(context, ServerMessagesActivity.class).putExtra("extra.message.id", messageId);
    }

    @Override
    protected final int getCaption() {
        return R.string.message_menu_title;
    }

    @Override
    protected void onServiceBound(boolean wasServiceAvailable, ContextService context) {
        // When wasServiceAvailable is false the intent is not read, so pendingMessageId keeps its
        // current value.
        if (wasServiceAvailable) {
            pendingMessageId = getIntent().getLongExtra("extra.message.id", -1);
        }
        super.onServiceBound(wasServiceAvailable, context);

        final NotificationMessages manager = getServerMessagesManager();
        if (manager != null) {
            // Registering makes onMessagesChanged reload the list whenever the store changes;
            // onPause clears the listener again.
            manager.setListener(this);
        }
    }

    @Override
    protected void onPause() {
        final NotificationMessages manager = getServerMessagesManager();
        if (manager != null) {
            // Cleared before pausing so that no change notification reaches a paused screen.
            manager.setListener(null);
        }
        super.onPause();
    }

    @Override
    protected final List<ListItem> loadItems(ContextService context) {
        final NotificationMessages manager = getServerMessagesManager();
        // The messages are copied into a new list before the loop; with no manager the list is
        // empty and only the placeholder item is shown.
        final List<ServerMessage> messages = manager != null ? new ArrayList<>(manager.getMessages(null)) : new ArrayList<ServerMessage>();

        items.clear();
        ServerMessage pending = null;
        for (final ServerMessage message : messages) {
            // A message without a date gets an empty title instead of reaching the formatter.
            final String date = message.getDate() != null ? Formatter.formatDateTime(message.getDate()) : "";
            // The badge count is the title's typeface style: unread messages are bold.
            items.add(new ListItem(date, Formatter.stripHtml(message.content), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage(message);
                }
            }, NotificationMessages.isTrue(message.read) ? Typeface.NORMAL : Typeface.BOLD));
            // Checking id for null first keeps the unboxing in the comparison from throwing; if
            // several messages match, the last one is the one opened.
            if (message.id != null && message.id == pendingMessageId) {
                pending = message;
            }
        }
        if (items.isEmpty()) {
            // The default item says there are no messages.
            items.add(new ListItem());
        }
        // Reset whether or not the message was found, so no later reload opens it again.
        pendingMessageId = -1;
        if (pending != null) {
            showMessage(pending);
        }
        return items;
    }

    @Override
    protected final void onListItemClicked(ListView list, View v, int position, long id) {
        super.onListItemClicked(list, v, position, id);
        // Delegates to the click listener of the item at the same position.
        items.get(position).performClick(v);
    }

    private void showMessage(ServerMessage message) {
        final NotificationMessages manager = getServerMessagesManager();
        // While paused, or without a manager, a tap does nothing and the message stays unread.
        if (getResumed() && manager != null) {
            final String date = message.getDate() != null ? Formatter.formatDateTime(message.getDate()) : "";
            NotificationDialog.newInstance(message, date).show(getSupportFragmentManager(), "navi.message");
            // A message with a page opens the page over its dialog.
            if (Formatter.isNotBlank(message.url)) {
                NaviMessageUrlActivity.start(this, message.url, message.isJs());
            }
            // The message is marked read only once its dialog has been shown, so a message never
            // opened stays bold.
            manager.markRead(message);
        }
    }

    @Override
    public final void onOptionSelected(final ServerMessage message, IdLabelType answer) {
        final JobExecutor jobExecutor = getJobExecutor();
        // With no job executor no answer is sent.
        if (jobExecutor != null) {
            jobExecutor.executeWithDialog(new BaseActivity.JobCallback() {
                @Override
                public void onResult(CancelableJob job, Object result) {
                    final NotificationMessages manager = getServerMessagesManager();
                    if (manager != null) {
                        // Runs when the job delivers a result; the result itself is not inspected.
                        manager.markNotified(message);
                    }
                }
            }, new MessageAnswerJob(message.id, answer.id), this);
        }
    }

    @Override
    public final void onDelete(ServerMessage message) {
        final NotificationMessages manager = getServerMessagesManager();
        if (manager != null) {
            manager.removeMessage(message);
            // The list is rebuilt at once rather than waiting for a change callback.
            showItems(getContextService());
        }
    }

    @Override
    public final void onMessagesChanged() {
        showItems(getContextService());
    }
}
