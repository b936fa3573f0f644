/*
 * Two callbacks; BaseMapController answers them with a 20 s hold and a light event.
 */
package com.welrira.ui.glmap;

public interface ModeListener {

    void holdDefault();

    void showLight();

}
