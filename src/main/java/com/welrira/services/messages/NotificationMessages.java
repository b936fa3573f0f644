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
import com.welrira.net.protocol.objects.Message2;
import com.welrira.net.protocol.objects.MessageList;
import com.welrira.net.protocol.objects.MessageList2;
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

public final class NotificationMessages extends RouteStore implements Comparator<Message2> {
    private MessageList messages;
    private boolean pendingNotify;

    public final Context context;
    public BadgeCountListener badgeListener;

    private boolean badgeSupported;
    private MessagesChangedListener listener2;

    public NotificationMessages(StoreListener listener, PropertyBag storage, Context context) {
        super(listener);

        if (storage.containsKey("navi.messages")) {
            this.messages = new MessageList(storage);
        } else {

            MessageList2 messageSource = new MessageList2(storage);
            List<Message2> messagesList = new ArrayList<>();

            for (TextMessage textMessage : messageSource.getMessages()) {
                Message2 message = new Message2(-1L, textMessage.text, null);
                message.date = new Date(textMessage.date).getTime();
                message.read = textMessage.read;
                messagesList.add(message);
            }
            this.messages = new MessageList(messagesList.toArray(new Message2[messagesList.size()]));
        }

        this.pendingNotify = hasUnread();
        this.context = context;
        this.configureBadge();
    }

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
        for (Message2 message : this.messages) {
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

    public final void setListener(MessagesChangedListener listener2) {
        this.listener2 = listener2;
        if (listener2 != null)
            this.notifyListener(listener2);
    }

    public final void addMessages(final Collection<Message2> messages) {
        DefaultSettingsStore defaultSettingsStore = new DefaultSettingsStore(context);
        boolean shouldReset = defaultSettingsStore
                .getBoolean(RegistryKeys.SHOULD_RESET_NAVIMESSAGES);

        if (!messages.isEmpty()) {
            List<Message2> messageList = new ArrayList<>(this.messages);
            List<Message2> storedList = new ArrayList<>(messageList.size() + messages.size());
            for (Message2 message : messages) {
                message.date = System.currentTimeMillis();
                message.read = false;
                if (message.answers != null && !message.answers.isEmpty()) {
                    message.questionAnswered = isMessageRead(message.id);
                }
                storedList.add(message);
            }
            Collections.reverse(storedList);
            if (!shouldReset) storedList.addAll(messageList);
            defaultSettingsStore.putBoolean(RegistryKeys.SHOULD_RESET_NAVIMESSAGES, false);
            int neededMessageNum = Math.min(30, storedList.size());
            this.messages = new MessageList(storedList.subList(0, neededMessageNum).toArray(new Message2[neededMessageNum]));
            this.pendingNotify = true;
            this.refresh();
        }
    }

    private Boolean isMessageRead(Long messageID) {
        for (Message2 message : getMessages(null)) {
            if (message.id.equals(messageID))
                return message.questionAnswered;
        }
        return false;
    }

    public final Collection<Message2> getMessages(Message2 filterMessage) {
        SortedSet<Message2> result = new TreeSet<Message2>(this);
        result.addAll(this.messages);
        if (filterMessage != null)
            result.remove(filterMessage);
        return result;
    }

    public final void markRead(Message2 message) {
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

    public final void markNotified(Message2 notifiedMessage) {
        long id = notifiedMessage.id;
        for (Message2 message : this.getMessages(null)) {
            if (message.id == id) {
                // mark the question as answered
                message.questionAnswered = true;
            }
        }
        this.refresh();
    }

    public final void removeMessage(Message2 message) {
        Collection<Message2> messages = this.getMessages(message);
        this.messages = new MessageList(messages.toArray(new Message2[messages.size()]));
        this.refresh();
    }

    public final void clearMessages() {
        this.messages = MessageList.EMPTY;
        this.refresh();
    }

    private void refresh() {
        this.notifyChanged();
        if (this.listener2 != null) {
            this.notifyListener(this.listener2);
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
            listener.onChanged2();
        }
    }

    @Override
    public final int compare(Message2 m1, Message2 m2) {
        return compareMessages(m1, m2);
    }

    public static int compareMessages(final Message2 m1, final Message2 m2) {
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

    private static Date getDate(final Message2 m) {
        return m.getDate() == null ? new Date() : m.getDate();
    }

    public final int countUnread() {
        List<Message2> unreadMessages = new ArrayList<>();
        List<Message2> messages = new ArrayList<>();
        messages.addAll(this.messages);
        for (Message2 message2 : messages) {
            if (!isTrue(message2.read)) {
                unreadMessages.add(message2);
            }
        }
        return unreadMessages.size();
    }

    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

}
