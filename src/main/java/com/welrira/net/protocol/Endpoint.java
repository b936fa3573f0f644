package com.welrira.net.protocol;

public class Endpoint {
    public final String scheme;
    final String host;
    final Integer port;
    private final String path;

    public Endpoint(String url) {
        int index = url.indexOf("://");
        // The scheme must be non-empty and text must follow the separator.
        if (index <= 0) {
            throw new IllegalArgumentException();
        }
        this.scheme = url.substring(0, index);
        url = url.substring(index + "://".length());
        if (url.length() == 0) {
            throw new IllegalArgumentException();
        }
        String path = null;
        index = url.indexOf('/');
        if (index != -1) {
            path = url.substring(index);
            url = url.substring(0, index);
        }
        this.path = path;
        Integer port = null;
        index = url.indexOf(':');
        if (index != -1) {
            // A non-numeric port throws NumberFormatException.
            port = new Integer(Integer.parseInt(url.substring(index + 1)));
            url = url.substring(0, index);
        }
        this.port = port;
        this.host = url;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.scheme).append("://").append(this.host);
        if (this.port != null) buffer.append(':').append(this.port);
        if (this.path != null) buffer.append(this.path);
        return buffer.toString();
    }
}
