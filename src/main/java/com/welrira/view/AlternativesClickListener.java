/*
 * Callback that receives a click on an alternative, together with its click mode and an untyped
 * argument.
 */
package com.welrira.view;

public interface AlternativesClickListener {
    void onAlternativeClick(AlternativesClickMode clickMode, Object argument);
}
