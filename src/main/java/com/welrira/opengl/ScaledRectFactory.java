/*
 * Builds an icon frame whose size and texture origin are the icon's values scaled by scaleX and
 * scaleY. The last two arguments keep the unscaled pixel width and height.
 */
package com.welrira.opengl;

final class ScaledRectFactory implements IconFrameFactory {

    @Override
    public final IconFrame createFrame(float offsetX, float offsetY, IconSprite icon, float scaleX, float scaleY) {
        int dw = icon.getWidth(), dh = icon.getHeight();
        return new IconFrame(offsetX, offsetY, dw * scaleX, dh * scaleY, icon.getU() * scaleX, icon.getV() * scaleY, dw, dh);
    }
}
