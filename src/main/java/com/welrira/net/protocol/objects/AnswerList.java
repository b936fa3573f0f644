/*
 * Carries a fixed array of id-label answers to and from a property bag under one list key: the bag
 * constructor turns each nested bag into an IdLabelType in the same order, and fromStorage maps a
 * missing holder to null.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class AnswerList extends FixedArrayCollection<IdLabelType> {

    /**
     * Shared instance over a zero-length array, for a list with no answers.
     */
    public static final AnswerList EMPTY = new AnswerList();

    private AnswerList() {
        this(new IdLabelType[0]);
    }

    public AnswerList(IdLabelType[] answers) {
        super(answers);
    }

    private AnswerList(PropertyBag bag) {
        this(parseAnswers(bag.getBags("answers")));
    }

    private static IdLabelType[] parseAnswers(PropertyBag[] bags) {
        IdLabelType[] answers = new IdLabelType[bags.length];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = new IdLabelType(bags[i]);
        }
        return answers;
    }

    public static AnswerList fromStorage(BagHolder holder) {
        return holder != null ? new AnswerList(holder.getBag()) : null;
    }

    @Override
    public final PropertyBag toBag() {
        return writeItems(new PropertyBag(), "answers");
    }
}
