/*
 * Creates the frame for an icon placed at a given texture coordinate, where the last two arguments
 * are the size of one texel.
 */
package com.welrira.opengl;

interface IconFrameFactory {

    IconFrame createFrame(float ulc, float vlc, IconSprite image, float u2, float v2);

}
