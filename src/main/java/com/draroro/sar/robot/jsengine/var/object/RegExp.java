/*
 * Script RegExp built on java.util.regex. The constructor compiles the pattern with flags taken
 * from the modifiers; exec and test search from a stored position, while match and replace work on
 * the whole input at once. exec and test share the matcher, the last input and the position end,
 * so interleaved calls act as one search. match and replace use a fresh matcher each time and
 * change none of that state.
 */
package com.draroro.sar.robot.jsengine.var.object;

import app.util.StringUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the search position between calls, so one instance steps through matches in global mode.
 */
public class RegExp {

    private Pattern pattern = null;
    private Matcher matcher = null;
    private String str;
    /**
     * Start index of the next exec or test search. It moves to the match end only in global mode
     * and is put back to 0 whenever a search finds nothing.
     */
    private int end;
    private boolean global = false;

    /**
     * Only 'i', 'g' and 'm' are read, and other modifier characters are ignored. An empty pattern
     * leaves pattern null, so exec returns an empty object and test returns false.
     */
    public RegExp(final String regExp, final String modifiers) {
        super();
        end = 0;
        str = "";
        if (StringUtils.isNotEmpty(regExp)) {
            int option = 0;
            if (StringUtils.isNotEmpty(modifiers)) {
                int length = modifiers.length();
                for (int i = 0; i < length; i++) {
                    char ch = modifiers.charAt(i);
                    if ('i' == ch) {
                        option |= Pattern.CASE_INSENSITIVE;
                    } else if ('g' == ch) {
                        global = true;
                    } else if ('m' == ch) {
                        option |= Pattern.MULTILINE;
                    }
                }
            }

            // An invalid pattern makes compile throw a PatternSyntaxException out of the
            // constructor.
            pattern = Pattern.compile(regExp, option);
        }
    }

    public JSObject exec(final String input) {
        JSObject out = new JSObject();
        // A null or empty input returns the empty object and leaves end unchanged.
        if (pattern != null && StringUtils.isNotEmpty(input)) {
            try {
                if (matcher == null) {
                    matcher = pattern.matcher(input);
                    str = input;
                } else {
                    // The same input reuses the matcher, and a different input replaces it. end
                    // carries over in both cases until a search fails.
                    if(StringUtils.contentEquals(str, input)) {
                        // reset clears only the matcher's own state; the search point comes from
                        // end through find(end).
                        matcher.reset();
                    } else {
                        matcher = pattern.matcher(input);
                        str = input;
                    }
                }

                // With g, the pattern "a" and the input "aba", successive calls give index 0, then
                // index 2, then no match, and the next call starts again at index 0. A start past
                // the end of the input finds nothing.
                if (end <= input.length() && matcher.find(end)) {
                    // index and end are character offsets into the input, and group is the matched
                    // text. Without g, end stays 0, so every call finds the same first match.
                    out.put("index", matcher.start());
                    out.put("end", matcher.end());
                    out.put("group", matcher.group());
                    if (global) {
                        end = matcher.end();
                    }
                } else {
                    end = 0;
                }
            } catch (Exception e) {
            }
        }

        return out;
    }

    /**
     * Returns whether a match exists from end; without g, this is always a search from the start
     * of the input.
     */
    public boolean test(final String input) {
        boolean out = false;
        if (pattern != null && StringUtils.isNotEmpty(input)) {
            try {
                if (matcher == null) {
                    matcher = pattern.matcher(input);
                    str = input;
                } else {
                    if(StringUtils.contentEquals(str, input)) {
                        matcher.reset();
                    } else {
                        matcher = pattern.matcher(input);
                        str = input;
                    }
                }

                // Shares end with exec, so in global mode test also advances exec's next start.
                if (end <= input.length() && matcher.find(end)) {
                    out = true;
                    if (global) {
                        try {
                            end = matcher.end();
                        } catch (Exception e) { }
                    }
                } else {
                    end = 0;
                }
            } catch (Exception e) {
            }
        }

        return out;
    }

    /**
     * With g every matched substring, otherwise groups 0..n of the first match. Uses its own
     * matcher, so exec and test keep their position.
     */
    public JSArray match(final String input) {
        JSArray out = new JSArray();
        if (pattern != null && input != null) {
            Matcher m = pattern.matcher(input);
            if (global) {
                // Each find continues after the previous match, and an empty match moves on by one
                // character, so the loop ends.
                while (m.find()) {
                    out.add(m.group());
                }
            } else if (m.find()) {
                for (int i = 0; i <= m.groupCount(); i++) {
                    // Groups that took no part in the match come out as null.
                    out.add(m.group(i));
                }
            }
        }
        return out;
    }

    /**
     * With g every match is replaced, otherwise the first. $1 in the replacement stands for group 1.
     */
    public String replace(final String input, final String with) {
        if (pattern == null || input == null) {
            return input;
        }
        Matcher m = pattern.matcher(input);
        // replaceAll and replaceFirst read $n and backslash escapes in with, so a literal $ has to
        // be escaped.
        return global ? m.replaceAll(with) : m.replaceFirst(with);
    }
}
