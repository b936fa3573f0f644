/*
 * Message record that is either built in code from an id, content and answers, or parsed from a
 * property bag where most keys are optional. The parsing constructor checks containsKey before
 * reading date, read, question answered, url, js and title, so absent values stay null. toBag
 * writes every field back with putObject, except js, which appears only when true. getDate turns
 * the stored milliseconds into a Date.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Date;

/**
 * Message with optional answers, date, read flags and presentation hints. Optional keys missing
 * from the bag stay null.
 */
public final class ServerMessage implements PropertyBagProvider {
    /**
     * The id, content, answers, date, read and questionAnswered fields are not final, so they can
     * be set after construction.
     */
    public AnswerList answers;
    public String content;
    public Long date;
    public Long id;
    public final String url;
    public Boolean questionAnswered;
    public Boolean read;
    private final Boolean js;
    public final String title;

    /**
     * Fields that are not passed in, including date and read, stay null.
     */
    public ServerMessage(Long id, String content, AnswerList answers) {
        // The dummy byte only picks the private constructor that sets the final fields url, js and
        // title.
        this((byte) 0);
        this.id = id;
        this.content = content;
        this.answers = answers;
    }

    private ServerMessage(byte unused) {
        url = null;
        // Stored as false, so toBag omits the js key for messages built this way.
        js = false;
        title = null;
    }

    public ServerMessage(PropertyBag bag) {
        this.id = bag.getLong("id");
        this.content = bag.getString("content");
        // Answers always go through AnswerList.fromStorage, whether or not the key is present.
        this.answers = AnswerList.fromStorage(bag.getBag("answers"));
        // The date and read keys are read only when present, so their absence leaves the field
        // null instead of failing on unboxing.
        if (bag.containsKey("date")) {
            // The unboxed value is boxed again into the Long field.
            this.date = bag.getLong("date").longValue();
        }
        if (bag.containsKey("read")) {
            this.read = bag.getBoolean("read").booleanValue();
        }
        if (bag.containsKey("question.answered")) {
            // Unlike date and read, this boxed value is stored without unboxing.
            this.questionAnswered = bag.getBoolean("question.answered");
        }
        this.url = bag.containsKey("url") ? bag.getString("url") : null;
        // A missing "js" key leaves js null, and isJs then reports false.
        this.js = bag.containsKey("js") ? bag.getBoolean("js") : null;
        this.title = bag.containsKey("title") ? bag.getString("title") : null;
    }

    public final Date getDate() {
        // The value is treated as epoch milliseconds, as the Date constructor expects; for
        // example, 0 gives the start of the epoch.
        return this.date != null ? new Date(this.date.longValue()) : null;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("id", this.id);
        bag.putObject("content", this.content);
        bag.putObject("answers", this.answers);
        bag.putObject("date", this.date);
        bag.putObject("read", this.read);
        bag.putObject("question.answered", this.questionAnswered);
        bag.putObject("url", this.url);
        // "js" is written only when true, so a false or null value never appears in the output
        // bag.
        if (isJs()) {
            bag.putObject("js", this.js);
        }
        bag.putObject("title", this.title);
        return bag;
    }

    /**
     * Null-safe: a null js counts as false.
     */
    public final boolean isJs() {
        return this.js != null && this.js.booleanValue();
    }

    /**
     * A null holder gives null.
     */
    public static ServerMessage fromStorage(BagHolder bag) {
        return bag != null ? new ServerMessage(bag.getBag()) : null;
    }
}
