package com.welrira.logging;

/**
 * Found by name through reflection in Log2, so renaming or moving it silently selects NoOpLog.
 */
class c extends Log2 {

    private final Log2 delegate = new FullLogDelegate();

}
