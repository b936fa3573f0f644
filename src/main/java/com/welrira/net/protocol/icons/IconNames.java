package com.welrira.net.protocol.icons;

public interface IconNames
{
    // Record keys of the icon sets in the configuration response
    static final String[] iconFileNames = {
        "icons.plc", "icons.pub", "icons.mrk", "icons.grp", "icons.lim",
        "icons.cpn", "icons.srv", "icons.dec", "icons.snd", "icons.pib",
        "icons.wrn", "icons.not", "icons.par",
    };
}
