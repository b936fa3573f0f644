/*
 * Describes a map item by its id, priority and command.
 */
package com.welrira.ui.model;

import com.welrira.ui.mapview.Command;

public interface MapItem {

    public int getId();
    public int getPriority();
    public Command getCommand();
}
