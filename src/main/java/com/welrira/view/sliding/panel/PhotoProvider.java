/*
 * Answers whether a photo exists, which decides whether the photo strip opens.
 */
package com.welrira.view.sliding.panel;

public interface PhotoProvider {
    boolean hasPhoto();
}
