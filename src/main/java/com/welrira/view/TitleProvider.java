/*
 * Lets an implementer supply a title string on request.
 */
package com.welrira.view;

public interface TitleProvider {
    String getTitle();
}
