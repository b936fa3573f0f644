/*
 * Contract for anything that can supply a tracking Category on request.
 */
package com.welrira.ui.controller;

import com.welrira.services.tracker.Category;

public interface CategoryProvider {

    Category getCategory();

}
