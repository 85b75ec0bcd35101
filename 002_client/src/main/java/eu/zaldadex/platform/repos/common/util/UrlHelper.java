package eu.zaldadex.platform.repos.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds repository locations.
 */
public class UrlHelper {

    /**
     * Joins the segments with single slashes, e.g. "http://host/rrs/", "/results" and "r1" give
     * "http://host/rrs/results/r1".
     */
    public static String createLocation(String... segments) {
        StringBuilder location = new StringBuilder();
        for (String segment : segments) {
            if (location.length() == 0) {
                location.append(segment);
                continue;
            }
            while (location.charAt(location.length() - 1) == '/')
                location.setLength(location.length() - 1);
            location.append('/').append(segment.replaceFirst("^/+", ""));
        }
        return location.toString();
    }

    /**
     * Escapes one path segment, so that e.g. "a b/c" gives "a%20b%2Fc".
     */
    public static String encode(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
