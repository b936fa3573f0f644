/*
 * Packet subclass for an update check reply. getUrl and getText read the "url" and "text" strings
 * from the root record, and toString shows both with display labels.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class UpdateCheckResponse extends Packet
{
    public UpdateCheckResponse()
    {
        // Each response class in this package passes its own distinct constant to the Packet
        // constructor.
        super(131076);
    }

    public final String getUrl()
    {
        return getRootRecord().getString("url");
    }

    public final String getText()
    {
        return getRootRecord().getString("text");
    }

    /**
     * Shows the URL and text read from the root record, labelled as download URL and change log.
     */
    @Override
    public String toString() {
        return "UpdateCheckResponse[downloadUrl = " + getUrl() + ", changeLog=" + getText() + "]";
    }
}
