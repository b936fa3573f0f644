package com.welrira.utils;

import com.welrira.exceptions.NoHostException;
import com.welrira.services.core.ServerResponseHandler;
import com.welrira.services.core.logs.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class UrlFilter {

    private static final String logTag = UrlFilter.class.getSimpleName();

    public static String [] filterOutSocketUrls(String [] urls, boolean filterSocketUrls) {
        int retCnt = 0;
        String [] ret = new String[urls.length];
        for (String url:urls) {
            if (!filterSocketUrls || !hasPrefix(url, "socket://")) {
                ret[retCnt++] = url;
            }
        }

        String [] doRet = new String[retCnt];
        System.arraycopy(ret, 0, doRet, 0, retCnt);

        return doRet;
    }

    public static String[] selectUrls(String [] urls, boolean http1stIfTrue, boolean https, EventLogger logger) {
        List<String> socketUrls = new ArrayList<String>();
        List<String> httpUrls = new ArrayList<String>();
        List<String> httpsUrls = new ArrayList<String>();

        for (String url:urls) {
            if (!https && hasPrefix(url, "socket://")) {
                socketUrls.add(url);
            } else if (!https && (hasPrefix(url, "http://") || hasPrefix(url, "https://"))) {
                httpUrls.add(url);
            } else if (hasPrefix(url, "https://")) {
                httpsUrls.add(url);
            } else {
                // urls with an unrecognized scheme are skipped
            }
        }

        String [] ret = null;

        if (https) {
            // An empty https list is logged with a NoHostException, but the method still returns
            // an empty array, not null.
            if (logger != null && httpsUrls.isEmpty()) {
                logger.logSystem(ServerResponseHandler.class.getSimpleName(), "Client handling only https schema received only non https urls!");
                logger.logException(new NoHostException());
            }
            ret = httpsUrls.toArray(new String[httpsUrls.size()]);
        } else {
            List<String> retList = http1stIfTrue ? httpUrls: socketUrls;
            List<String> secondToList = http1stIfTrue ? socketUrls: httpUrls;

            retList.addAll(secondToList);

            ret = retList.toArray(new String[retList.size()]);
        }

        return ret;
    }

    private static boolean hasPrefix(final String url, final String prefix) {
        return url.startsWith(prefix) && url.length() > prefix.length();
    }
}
