/*
 * Menu action contract giving action and target group IDs, plus nested group-provider and listener
 * callbacks.
 */
package com.welrira.ui.controller;

public interface MenuActionSource {

    public interface GroupIdProvider {

        int getGroupID();

    }

    public interface ActionListener {

        void onAction(int actionID);

    }

    int getActionID();
    int getTargetGroupID();

}
