/*
 * Keeps the server messages shown to the user, saves them through RouteStore and shows the unread
 * count on the launcher badge. New messages arrive through addMessages; markRead, markNotified,
 * removeMessage and clearMessages change them, and each call ends in refresh. The change listener
 * fires only while pendingNotify is set. The class is its own comparator, so getMessages returns
 * messages newest first, with unread before read on equal dates.
 */
package com.welrira.services.messages;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.ServerMessage;
import com.welrira.net.protocol.objects.MessageList;
import com.welrira.net.protocol.objects.TextMessageList;
import com.welrira.net.protocol.objects.TextMessage;
import com.welrira.services.core.RouteStore;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class NotificationMessages extends RouteStore implements Comparator<ServerMessage> {
    /**
     * The list is replaced as a whole on every change, except in markRead and markNotified, which
     * edit message objects in place.
     */
    private MessageList messages;
    /**
     * A one-shot flag consumed by notifyListener. It is set only when unread messages exist at
     * load or new messages arrive, so marking messages read or removing them never calls the
     * change listener.
     */
    private boolean pendingNotify;

    public final Context context;
    public BadgeCountListener badgeListener;

    private boolean badgeSupported;
    private MessagesChangedListener messagesListener;

    public NotificationMessages(StoreListener listener, PropertyBag storage, Context context) {
        super(listener);

        // Storage without navi.messages is read as the older text message list and converted. Each
        // converted message gets id -1 and keeps its date and read flag.
        if (storage.containsKey("navi.messages")) {
            this.messages = new MessageList(storage);
        } else {

            TextMessageList messageSource = new TextMessageList(storage);
            List<ServerMessage> messagesList = new ArrayList<>();

            for (TextMessage textMessage : messageSource.getMessages()) {
                ServerMessage message = new ServerMessage(-1L, textMessage.text, null);
                message.date = new Date(textMessage.date).getTime();
                message.read = textMessage.read;
                messagesList.add(message);
            }
            this.messages = new MessageList(messagesList.toArray(new ServerMessage[messagesList.size()]));
        }

        this.pendingNotify = hasUnread();
        this.context = context;
        this.configureBadge();
    }

    /**
     * Only when the brand is lge, it scans every installed package's launch component. If another
     * package has the same class name as this app's launcher, badges are turned off and the
     * current count is cleared.
     */
    private void configureBadge() {
        PackageManager packageManager = context.getPackageManager();
        this.badgeSupported = true;

        if (Build.BRAND.equals("lge")) {
            String currentHomePackage;
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            currentHomePackage = intent.getComponent().getClassName();

            for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {

                intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                ComponentName component = intent != null ? intent.getComponent() : null;
                if (currentHomePackage.equals(component != null ? component.getClassName() : null)
                        && !packageInfo.packageName.equals(context.getPackageName())) {
                    this.badgeSupported = false;
                    ShortcutBadger.removeCount(context);
                    return;
                }
            }

        }
    }

    private boolean hasUnread() {
        for (ServerMessage message : this.messages) {
            if (!isTrue(message.read)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final PropertyBagProvider currentState() {
        return messages;
    }

    /**
     * A listener set while a change is pending is called at once, which consumes the flag. Setting
     * null only stops later calls.
     */
    public final void setListener(MessagesChangedListener messagesListener) {
        this.messagesListener = messagesListener;
        if (messagesListener != null)
            this.notifyListener(messagesListener);
    }

    /**
     * An empty input changes nothing, not even the reset flag. Otherwise incoming messages are
     * stamped with the current time and marked unread, then reversed so the last one comes first.
     * They go ahead of the stored list unless SHOULD_RESET_NAVIMESSAGES drops that list once,
     * after which the flag is cleared. At most 30 are kept: with 25 stored and 10 new, the 10 new
     * and the first 20 stored remain.
     */
    public final void addMessages(final Collection<ServerMessage> messages) {
        DefaultSettingsStore defaultSettingsStore = new DefaultSettingsStore(context);
        boolean shouldReset = defaultSettingsStore
                .getBoolean(RegistryKeys.SHOULD_RESET_NAVIMESSAGES);

        if (!messages.isEmpty()) {
            List<ServerMessage> messageList = new ArrayList<>(this.messages);
            List<ServerMessage> storedList = new ArrayList<>(messageList.size() + messages.size());
            for (ServerMessage message : messages) {
                message.date = System.currentTimeMillis();
                message.read = false;
                // A message with answers takes questionAnswered from the stored message with the
                // same id, found before the list is replaced. Without a match it gets false.
                if (message.answers != null && !message.answers.isEmpty()) {
                    message.questionAnswered = isMessageRead(message.id);
                }
                storedList.add(message);
            }
            Collections.reverse(storedList);
            if (!shouldReset) storedList.addAll(messageList);
            defaultSettingsStore.putBoolean(RegistryKeys.SHOULD_RESET_NAVIMESSAGES, false);
            int neededMessageNum = Math.min(30, storedList.size());
            this.messages = new MessageList(storedList.subList(0, neededMessageNum).toArray(new ServerMessage[neededMessageNum]));
            this.pendingNotify = true;
            this.refresh();
        }
    }

    private Boolean isMessageRead(Long messageID) {
        for (ServerMessage message : getMessages(null)) {
            if (message.id.equals(messageID))
                return message.questionAnswered;
        }
        return false;
    }

    /**
     * Returns a sorted copy. The filter removes the element the comparator finds equal to it,
     * which need not be the same object.
     */
    public final Collection<ServerMessage> getMessages(ServerMessage filterMessage) {
        SortedSet<ServerMessage> result = new TreeSet<ServerMessage>(this);
        result.addAll(this.messages);
        if (filterMessage != null)
            result.remove(filterMessage);
        return result;
    }

    /**
     * If this message is the one stored as NOTIFIED_MESSAGE_ID, that setting is cleared and the
     * notification with id 5 is cancelled.
     */
    public final void markRead(ServerMessage message) {
        long notifiedId = new DefaultSettingsStore(context).getLong(RegistryKeys.NOTIFIED_MESSAGE_ID);

        if (message.id.equals(notifiedId)) {
            new DefaultSettingsStore(context).remove(RegistryKeys.NOTIFIED_MESSAGE_ID);
            NotificationManager notificationMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationMgr != null) {
                notificationMgr.cancel(5);
            }
        }
        message.read = true;
        this.refresh();
    }

    /**
     * Sets questionAnswered on every stored message whose id matches; the Long ids unbox for the
     * == check. getMessages holds the same objects as the list, so the change stays in it.
     */
    public final void markNotified(ServerMessage notifiedMessage) {
        long id = notifiedMessage.id;
        for (ServerMessage message : this.getMessages(null)) {
            if (message.id == id) {
                // mark the question as answered
                message.questionAnswered = true;
            }
        }
        this.refresh();
    }

    /**
     * Rebuilds the list without the given message, which also leaves the list in comparator order.
     */
    public final void removeMessage(ServerMessage message) {
        Collection<ServerMessage> messages = this.getMessages(message);
        this.messages = new MessageList(messages.toArray(new ServerMessage[messages.size()]));
        this.refresh();
    }

    public final void clearMessages() {
        this.messages = MessageList.EMPTY;
        this.refresh();
    }

    /**
     * Runs after every change: RouteStore first, then the change listener if a notification is
     * pending, then the badge listener and the launcher badge with the same unread count.
     */
    private void refresh() {
        this.notifyChanged();
        if (this.messagesListener != null) {
            this.notifyListener(this.messagesListener);
        }

        int count = countUnread();
        if (this.badgeListener != null) {
            this.badgeListener.onCountChanged(count);
        }
        if (this.badgeSupported) {
            ShortcutBadger.applyCount(this.context, count);
        }
    }

    private void notifyListener(MessagesChangedListener listener) {
        if (this.pendingNotify) {
            this.pendingNotify = false;
            listener.onMessagesChanged();
        }
    }

    @Override
    public final int compare(ServerMessage m1, ServerMessage m2) {
        return compareMessages(m1, m2);
    }

    /**
     * Orders by date, newest first. On equal dates, unread comes before read, and content breaks
     * any remaining tie. With m1 unread and m2 read at the same time, the result is -1, so m1
     * comes first.
     */
    public static int compareMessages(final ServerMessage m1, final ServerMessage m2) {
        int bias = -getDate(m1).compareTo(getDate(m2));
        if (bias == 0) {
            boolean m1isRead = isTrue(m1.read);
            boolean m2isRead = isTrue(m2.read);
            if (m1isRead == m2isRead) {
                bias = m1.content.compareTo(m2.content);
            } else {
                bias = m2isRead ? -1 : 1;
            }
        }
        return bias;
    }

    /**
     * A null date counts as the moment of comparison, so such a message sorts ahead of every
     * message dated earlier.
     */
    private static Date getDate(final ServerMessage m) {
        return m.getDate() == null ? new Date() : m.getDate();
    }

    public final int countUnread() {
        List<ServerMessage> unreadMessages = new ArrayList<>();
        List<ServerMessage> messages = new ArrayList<>();
        messages.addAll(this.messages);
        for (ServerMessage message : messages) {
            if (!isTrue(message.read)) {
                unreadMessages.add(message);
            }
        }
        return unreadMessages.size();
    }

    /**
     * Null is treated as false.
     */
    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

}
