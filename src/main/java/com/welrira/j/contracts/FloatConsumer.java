package com.welrira.j.contracts;

/**
 * Accepts one float value.
 */
public interface FloatConsumer {
    void setValue(float value);
}
