/*
 * Final class with no fields or methods; nothing here runs.
 */
package com.welrira.ui.activity.core;

public final class DialogActions2 {

   

}
