/*
 * Lists the build flavors. The orange flag is true for ORANGE alone, so getCurrent, which returns
 * the first flagged value, returns ORANGE.
 */
package com.welrira;

public enum Flavor {

    GETNE("getne"),
    GOOGLE("google"),
    ORANGE("orange"),
    PLAY("play"),
    PLUS("naviplus"),
    TMOBILE_NAVI("tmobileNavi");

    public final boolean orange;

    Flavor(String flavor) {
        orange = flavor.equals("orange");
    }

    public static Flavor getCurrent() {
        for (Flavor flavor : values())
            if (flavor.orange)
                return flavor;

        return null;
    }

}
