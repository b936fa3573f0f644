/*
 * Callback that receives an InfoModel whenever it is reported changed.
 */
package com.welrira.ui.event;

import com.welrira.ui.model.InfoModel;

public interface ModelListener {
    void onModelChanged(InfoModel model);
}
