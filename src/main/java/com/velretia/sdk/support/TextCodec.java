package com.velretia.sdk.support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCodec {

    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * Turns the \\uXXXX escapes of a server body into their characters, for log lines.
     */
    public static String unescapeUnicode(String text) {
        if (text == null) return null;
        Matcher m = UNICODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
