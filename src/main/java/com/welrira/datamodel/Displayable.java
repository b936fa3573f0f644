/*
 * Text and a longer description for showing an item to users.
 */
package com.welrira.datamodel;

public interface Displayable {
    String getText();

    String getDescription();
}
