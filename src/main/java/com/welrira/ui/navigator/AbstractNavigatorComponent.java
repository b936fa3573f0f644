/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.welrira.ui.navigator;

public abstract class AbstractNavigatorComponent {
}
