/*
 * Searches a bitmap for pixels close to one colour and returns their coordinates; the bitmap comes
 * from the options or, if none is given, from a screenshot. A hit can also be required to have
 * given colours at fixed offsets around it. invoke parses the arguments into the instance fields.
 * findInBitmap then reads those fields to fix the scan region, build the neighbour table and
 * choose the scan order, calling matchPointInArea for each pixel. Because both methods share the
 * options through fields, invoke resets them on every call before parsing, and concurrent calls on
 * one instance would share them.
 */
package app.jsapi;

import android.graphics.Bitmap;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.jsengine.var.object.Color;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

/**
 * 获取指定区域内一个指定的颜色;
 *
 * findColorEx(颜色值,{参数});
 *
 * 参数:
 *  similarity 浮点值,范围0-1, 设置颜色的相似度。默认 0.95;
 *
 *  region 数组,4值, [left,top,right,bottom]代表要查找的区域，默认是全屏。
 *
 *  bitmap bitmap对象,要查找的bitmap,默认是当前屏幕
 *
 *  neighbor JSArray,周围要满足的颜色 [相对x,相对y,颜色], 默认null,不查找
 *
 *  findAll boolean值, 是否查找全部颜色点 ,默认为false.
 *
 *  bottom2top boolean值 true表示从下到上
 *  rowFirst boolean值 true表示行优先(从左到右，下一行，依次执行) false列优先(从上到下，下一列找，依次执行)
 *
 * 返回 JSArray, 每项为 {x,y}
 */
public class FindColorExFunction extends JsFunction {
    /**
     * 相似度
     */
    public Double similarity = 0.9;

    /**
     * 范围 [left,top,right,bottom]
     */
    public JSArray region = null;

    /**
     * 是否查找全部颜色点
     */
    public Boolean findAll = false;

    /**
     * 周围要满足的颜色;
     */
    public JSArray neighbor = null;

    /**
     * true: bottom->top
     */
    public Boolean bottom2top = false;

    /**
     * true 行优先
     */
    public Boolean rowFirst = true;

    /**
     * 颜色值
     */
    public Integer color = null;

    /**
     * 要查找的bitmap
     */
    public Bitmap bitmap = null;


    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        // The same array is returned on every path, so a failed argument check gives an empty
        // array rather than null.
        final JSArray result = new JSArray();
        if (args == null || args.length < 1) {
            Logger.error("FindColorEx", "params failed:" + args);
            return result;
        }

        // init default value
        similarity = 0.95;
        // These fields are reset so that a previous call's options cannot leak into this call.
        region = null;
        findAll = false;
        neighbor = null;
        color = null;
        bitmap = null;
        rowFirst = true;
        bottom2top = false;

        // The colour may be an Integer, a Long or a colour string. Any other type or an unknown
        // colour string gives null, and the call returns an empty array.
        color = toColorValue(args[0]);
        if (color == null) {
            return result;
        }


        if (args.length > 1) {
            // A second argument that is not an object is logged and ignored, leaving every default
            // in place.
            JSObject opts = cast(args[1], JSObject.class);
            if (opts != null) {
                // The threshold is compared against Color.similarity scores, so 0.95 keeps only
                // pixels that score at least 0.95 against the target.
                similarity = opts.getFloat("similarity",
                        similarity);
                // A missing key gives null here, which leaves the whole bitmap as the search area.
                region = opts.getArray("region");

                neighbor = opts.getArray("neighbor");

                findAll = opts.getBoolean("findAll", findAll);

                bitmap = opts.getObject("bitmap", Bitmap.class);

                rowFirst = opts.getBoolean("rowFirst", rowFirst);
                bottom2top = opts.getBoolean("bottom2top", bottom2top);
            } else {
                Logger.error("FindColorEx", "option params failed:" + args);
            }
        }

        if (bitmap != null) {
            findInBitmap(bitmap, result);

        } else {
            // The screenshot arrives through a callback, which writes its matches into result, the
            // same array returned below.
            ScreenshotHelper.takeScreenshotDefault(context,
                    new ScreenshotHelper.ScreenshotCallback() {
                        @Override
                        public void onScreenshot(Bitmap firstScreen) {
                            findInBitmap(firstScreen, result);
                        }
                    });

        }


        return result;
    }

    public void findInBitmap(Bitmap firstScreen, JSArray result) {
        int width = firstScreen.getWidth();
        int height = firstScreen.getHeight();
        // The pixels are copied once into a flat ARGB array whose row stride equals the width, so
        // pixel (x, y) sits at index y * width + x.
        int pixels[] = new int[width * height];
        firstScreen.getPixels(pixels, 0, width, 0, 0, width,
                height);

        int startX = 0;
        int startY = 0;
        int endX = width;
        int endY = height;
        // A region with fewer than four entries is ignored and the full bitmap is searched. Each
        // entry is converted by toPixels against the matching dimension.
        if (region != null && region.size() >= 4) {
            startX = toPixels(region.getFloat(0, 0), width);
            startY = toPixels(region.getFloat(1, 0), height);
            endX = toPixels(region.getFloat(2, width), width);
            endY = toPixels(region.getFloat(3, height), height);

            // Only the far edges are clamped. If toPixels yields 5000 for the bottom edge of a
            // 1920-pixel-high image, endY becomes 1920.
            endX = Math.min(endX, width);
            endY = Math.min(endY, height);
        }

        int neighbors[][] = null;

        if (neighbor != null && neighbor.size() > 0) {
            // Slots for malformed entries, those that are not three-item arrays, stay null and are
            // skipped during matching.
            neighbors = new int[neighbor.size()][];

            for (int i = 0; i < neighbor.size(); i++) {
                JSArray item = neighbor.getArray(i);
                if (item == null || item.size() != 3) {
                    continue;
                }

                int neighbors_i[] = new int[item.size()];
                neighbors_i[0] = item.getInteger(0, 0);
                neighbors_i[1] = item.getInteger(1, 0);
                // An unreadable neighbour colour becomes 0 instead of stopping the search.
                neighbors_i[2] = parseColorValue(item.get(2), 0);
                neighbors[i] = neighbors_i;
            }
        }

        // There are four scan orders: rows top to bottom or bottom to top, each row read left to
        // right; or columns left to right, each column read top to bottom or bottom to top. The
        // order only matters when findAll is false, because then the first hit in that order is
        // the only one kept.
        if (rowFirst) {
            if (!bottom2top) {
                for (int y = startY; y < endY; y++) {
                    boolean needBreak = false;
                    for (int x = startX; x < endX; x++) {
                        // matchPointInArea pushes the point itself. The loops use its return value
                        // only to decide whether to stop.
                        boolean matched = matchPointInArea(color, pixels, width,
                                similarity, neighbors, endX, endY, x, y, result);
                        if (matched && !findAll) {
                            needBreak = true;
                            break;
                        }
                    }
                    if (needBreak) {
                        break;
                    }
                }
            } else {
                for (int y = endY - 1; y >= startY; y--) {
                    boolean needBreak = false;
                    for (int x = startX; x < endX; x++) {
                        boolean matched = matchPointInArea(color, pixels, width,
                                similarity, neighbors, endX, endY, x, y, result);
                        if (matched && !findAll) {
                            needBreak = true;
                            break;
                        }
                    }
                    if (needBreak) {
                        break;
                    }
                }
            }
        } else {
            for (int x = startX; x < endX; x++) {
                boolean needBreak = false;
                if (!bottom2top) {
                    for (int y = startY; y < endY; y++) {
                        boolean matched = matchPointInArea(color, pixels, width,
                                similarity, neighbors, endX, endY, x, y, result);

                        if (matched && !findAll) {
                            needBreak = true;
                            break;
                        }
                    }
                } else {
                    for (int y = endY - 1; y >= startY; y--) {

                        boolean matched = matchPointInArea(color, pixels, width,
                                similarity, neighbors, endX, endY, x, y, result);

                        if (matched && !findAll) {
                            needBreak = true;
                            break;
                        }
                    }
                }

                if (needBreak) {
                    break;
                }
            }
        }
    }

    /**
     * Decides whether pixel (x, y) matches and, if so, appends {x, y} to result. The pixel must
     * score at least similarity against color. Every non-null neighbour entry [dx, dy, colour]
     * must also point inside the search area and score at least similarity there. Example: with
     * the entry [2, -1, 0xFFFF0000], a hit at (10, 0) fails because y - 1 is -1, while a hit at
     * (10, 5) needs the pixel at (12, 4) to be close to opaque red. The lower bounds checked are
     * 0, not the region start, so neighbours may lie left of or above the region.
     */
    public static boolean matchPointInArea(int color, int pixels[], int width,
                                              double similarity,
                                              int neighbors[][],
                                              int endX, int endY, int x,
                                              int y, JSArray result) {
        int pos_color = pixels[y * width + x];

        boolean match = false;
        if (Color.getInstance().similarity(pos_color, color) >= similarity) {
            match = true;
        }

        if (match) {
            boolean allMatch = true;
            // A null table means only the centre colour decides the match.
            if (neighbors != null) {
                for (int i = 0; i < neighbors.length; i++) {
                    int item[] = neighbors[i];
                    if (item == null) {
                        continue;
                    }

                    int xx = x + item[0];
                    int yy = y + item[1];
                    if (xx < 0 || xx >= endX || yy < 0
                            || yy >= endY) {
                        allMatch = false;
                        break;
                    } else {
                        int pos_color_item = pixels[yy
                                * width + xx];

                        if (Color.getInstance().similarity(pos_color_item,
                                item[2]) < similarity) {
                            allMatch = false;
                            break;
                        }
                    }
                }
            }

            if (allMatch) {
                JSObject obj = new JSObject();
                obj.put("x", x);
                obj.put("y", y);
                result.push(obj);

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A Long keeps only its low 32 bits: 0xFFFF0000L becomes -65536, which is opaque red in ARGB.
     * An unknown colour string gives defaultValue.
     */
    public static Integer parseColorValue(Object obj, Integer defaultValue) {
        if (obj instanceof Integer) {
            return (Integer) obj;
        } else if (obj instanceof Long) {
            return (int) ((Long) obj).longValue();
        } else if (obj instanceof String) {
            try {
                return android.graphics.Color.parseColor((String) obj);
            } catch (IllegalArgumentException e) {
                Logger.error("FindColorEx", "bad color:" + obj);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns null for an unsupported type or an unknown colour string, and invoke takes that as
     * the signal to return an empty result.
     */
    public static Integer toColorValue(Object obj) {
        return parseColorValue(obj, null);
    }
}
