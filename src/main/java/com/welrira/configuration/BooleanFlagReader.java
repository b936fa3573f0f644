package com.welrira.configuration;

import java.lang.reflect.Field;

final class BooleanFlagReader {

  // if there is no c class or there is no such field in it, default value is returned
  static boolean readBooleanField(final String fieldName) {
    boolean result = false;
    try {
      Class cClass = Class.forName("com.welrira.configuration.c");
      Field constant = cClass.getField(fieldName);
      result = constant.getBoolean(null);
    } catch (IllegalAccessException | NoSuchFieldException | ClassNotFoundException ignored) { }
    return result;
  }
}
