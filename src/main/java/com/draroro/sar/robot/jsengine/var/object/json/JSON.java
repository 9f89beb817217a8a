/*
 * Converts between JSON text and the engine's JSObject and JSArray values through one shared
 * instance. parse offers the text one character at a time to the first TokenParser in parserList
 * that accepts it, then hands each finished token to a ValueParser chosen by the first token's
 * type until that parser reports a complete value. stringifyReal walks JSObject, JSArray and
 * string values recursively into one StringBuilder, and the toString of both JSArray and JSObject
 * goes through stringify. A parse failure is logged and gives a null result instead of throwing.
 */
package com.draroro.sar.robot.jsengine.var.object.json;

import com.draroro.sar.robot.jsengine.var.object.JSString;

import json.parser.LexerState;
import json.parser.NumberParser;
import json.parser.StringParser;
import json.parser.SymbolParser;
import json.parser.Token;
import json.parser.TokenParser;
import json.parser.ValueParser;
import json.parser.WordParser;
import json.parser.XStringParser;

import text.CharUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import text.StringEscaper;

import app.util.Logger;
import app.util.StringUtils;

import app.context.ScriptContext;

public class JSON {
    private static final String TAG = "JSON";

    private static volatile JSON sThis;
    /**
     * Scanners are tried in list order on the first character of each token, and the first whose
     * scan does not return -1 owns the token, so reordering the list changes which parser claims a
     * character.
     */
    private List<TokenParser> parserList = new ArrayList<>();

    private JSON() {
        parserList.add(new SymbolParser());
        parserList.add(new StringParser());
        parserList.add(new XStringParser());
        parserList.add(new NumberParser());
        parserList.add(new WordParser());
    }

    /**
     * Lazy singleton with double-checked locking; the volatile field makes the fully built
     * instance visible to other threads.
     */
    public static JSON getInstance() {
        if (null == sThis) {
            synchronized (JSON.class) {
                if (null == sThis) {
                    sThis = new JSON();
                }
            }
        }
        return sThis;
    }

    private static void string(final StringBuilder builder, final String s) {
        final int n = s.length();
        for (int m = 0; m < n; ++m) {
            final char c = s.charAt(m);
            switch (c) {
                case '\\':
                case '\"':
                case '/': {
                    builder.append('\\');
                    builder.append(c);
                    break;
                }
                case '\b': {
                    builder.append("\\b");
                    break;
                }
                case '\f': {
                    builder.append("\\f");
                    break;
                }
                case '\n': {
                    builder.append("\\n");
                    break;
                }
                case '\r': {
                    builder.append("\\r");
                    break;
                }
                case '\t': {
                    builder.append("\\t");
                    break;
                }
                default: {
                    if (c <= '\u001f') {
                        builder.append(String.format("\\u%04x", (int) c));
                        break;
                    }
                    builder.append(c);
                    break;
                }
            }
        }
    }

    /**
     * Parses without a script context.
     */
    public Object parse(String value) {
        return parse(null, value);
    }

    public String stringify(Object object) {
        StringBuilder builder = new StringBuilder();
        stringifyReal(object, builder);

        return builder.toString();
    }

    /**
     * Key order follows the map's iteration order, so JSObject.sort decides the output order.
     * Values that are not objects, arrays or strings are written through toString, a Double in
     * plain decimal form that parse reads back. A null object writes null.
     */
    public void stringifyReal(Object object, StringBuilder builder) {
        if (null == object) {
            builder.append("null");
        } else {
            if (object instanceof JSObject) {
                JSObject jsObject = (JSObject) object;
                builder.append("{");

                int index = 0;
                int size = jsObject.keySet().size();
                for (String key : jsObject.keySet()) {
                    builder.append("\"");
                    builder.append(StringEscaper.escape(key));
                    builder.append("\":");

                    stringifyReal(jsObject.get(key), builder);
                    // The comma goes after every entry except the last, counted against the key
                    // set's size.
                    if (index < (size - 1)) {
                        builder.append(",");
                    }
                    index++;
                }

                builder.append("}");
            } else if (object instanceof JSArray) {
                JSArray jsArray = (JSArray) object;
                builder.append("[");

                int index = 0;
                int size = jsArray.size();
                for (Object obj : jsArray) {
                    stringifyReal(jsArray.get(index), builder);
                    if (index < (size - 1)) {
                        builder.append(",");
                    }
                    index++;
                }

                builder.append("]");
            } else if (object instanceof JSString) {
                builder.append("\"");
                builder.append(StringEscaper.escape(((JSString) object).getStr()));
                builder.append("\"");
            } else if (object instanceof String) {
                builder.append("\"");
                builder.append(StringEscaper.escape((String) object));
                builder.append("\"");
            } else if (object instanceof Double) {
                double d = (Double) object;
                builder.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : BigDecimal.valueOf(d).toPlainString());
            } else {
                builder.append(object);
            }

        }
    }

    /**
     * Returns the first complete value in the text, or null when StringUtils.isNotEmpty rejects
     * the text, a character is not recognised, a token cannot start or continue a value, or any
     * exception is thrown. Text after the first complete value is not read.
     */
    public Object parse(ScriptContext rsContext, String value) {
        Object result = null;

        if (!StringUtils.isNotEmpty(value)) {
            return result;
        }

        int length = value.length();

        ValueParser valueParser = null;
        TokenParser holder = null;

        int i = 0;
        int ret = 0;

        try {
            // Holds the token being built; it is reset after each finished token so the next one
            // starts empty.
            LexerState state = new LexerState();

            while (i < length) {
                // When no scanner owns a token yet, whitespace is passed over and any other
                // character is offered to each scanner in turn.
                if (holder == null) {
                    if (!CharUtil.isWhitespace(value.charAt(i))) {
                        for (TokenParser parser : parserList) {
                            if (-1 != (ret = parser.scan(state, value, i))) {
                                holder = parser;
                                break;
                            }
                        }
                    }
                } else {
                    ret = holder.scan(state, value, i);
                }

                // A result of 1 or more means the current token is complete.
                if (ret >= 1) {
                    Token token = state.token;

                    if (null != token) {
                        if (null == valueParser) {
                            // The first token only selects the ValueParser; later tokens are fed
                            // to it with step.
                            valueParser = ValueParser.acquire(token.getType());
                            if (null == valueParser) {
                                Logger.error(TAG, "解析json失败:" + token);
                                break;
                            }
                        } else {
                            int parseRet = valueParser.step(rsContext, token);
                            if (parseRet == 1) {
                                result = valueParser.getValue();
                                ValueParser.release(valueParser);
                                break;
                            } else if (parseRet == -1) {
                                Logger.error(TAG, "解析json失败");
                                break;
                            }
                        }
                    }

                    state.reset();
                    // A result of 2 means the current character belongs to the next token, so i is
                    // stepped back and, after ++i, the same character is scanned again.
                    if (ret == 2) {//回溯
                        --i;
                        ret = 0;
                    }
                    holder = null;
                } else if (ret == -1) {
                    Logger.error(TAG, "解析json失败，不识别的字符:" + value.charAt(i));
                    break;
                }
                ++i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
