/*
 * Searches a bitmap for the first pixel that matches any of several colour categories and returns
 * the hit with that category's label and value; the bitmap comes from the options or, if none is
 * given, from a screenshot. invoke parses the category list into ColorCategory entries and the
 * options into instance fields. findInBitmap then fixes the region and scan order and calls
 * matchPointInCategories for each pixel, stopping at the first match. The fields are shared
 * between these methods and reset at the start of every invoke.
 */
package app.jsapi;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

/**
 * 获取指定区域内指定颜色的点;
 *
 * findColors([{"category":"判断结果", "color":"颜色值", "value":数值, "neighbor":[[相对现在点的x,相对现在点的y,"颜色"]]}],{参数});
 *
 * 判断结果 可以任意字符串
 * 允许多个颜色同时查找, 找到第一个匹配点即停止;
 *
 * 参数:
 *  similarity 浮点值,范围0-1, 设置颜色的相似度。默认 0.95;
 *
 *  region 数组,4值, [left,top,right,bottom]代表要查找的区域，默认是全屏。
 *
 *  bitmap bitmap对象,要查找的bitmap,默认是当前屏幕
 *
 *  bottom2top boolean值 true表示从下到上
 *  rowFirst boolean值 true表示行优先(从左到右，下一行，依次执行) false列优先(从上到下，下一列找，依次执行)
 *
 * 返回1个数组;
 *  每个数组的内容是一个对象 {category,value,x,y}
 *   category,value ==> 根据输入的category,value返回.
 *   x,y是点的x,y坐标
 *
 */
public class FindColorsFunction extends JsFunction {
    /**
     * 每个颜色的分类
     */
    public static class ColorCategory {
        /**
         * The target colour as an ARGB int.
         */
        public int color;

        /**
         * A label copied unchanged into any match found for this category.
         */
        public String category;

        /**
         * Copied into every match from this category; it is -1 when the input item has no "value".
         */
        public int value;

        /**
         * Rows of [dx, dy, colour]. A null row is skipped, and a null array means no neighbour
         * check is made.
         */
        public int neighbor[][];

        /**
         * The arguments are stored as given, and the neighbour array is kept by reference.
         */
        public ColorCategory(int color, String category, int value, int neighbor[][]) {
            this.color = color;
            this.category = category;
            this.neighbor = neighbor;
            this.value = value;
        }

    }

    /**
     * 相似度
     */
    public Double similarity = 0.9;

    /**
     * 范围 [left,top,right,bottom]
     */
    public JSArray region = null;

    /**
     * true: bottom->top
     */
    public Boolean bottom2top = false;


    /**
     * true 行优先
     */
    public Boolean rowFirst = true;

    /**
     * 要查找的bitmap
     */
    public Bitmap bitmap = null;

    /**
     * The parsed categories in input order. The field stays null unless invoke receives an array
     * as its first argument, and a null value suppresses the search.
     */
    public ColorCategory colors[] = null;

    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        // The same array is returned on every path, so bad arguments give an empty array.
        final JSArray result = new JSArray();
        if (args == null || args.length < 1) {
            Logger.error("FindColors", "params failed:" + args);
            return result;
        }

        // init default value;
        similarity = 0.95;
        region = null;
        bitmap = null;
        rowFirst = true;
        bottom2top = false;
        colors = null;

        // Each item must be an object carrying "color"; any other item is skipped. "category"
        // and "value" are copied to the match unchanged.
        JSArray colorInfo = toArray(args[0]);
        if (colorInfo != null && colorInfo.size() > 0) {
            int size = colorInfo.size();
            List<ColorCategory> categories = new ArrayList<ColorCategory>();
            for (int i = 0; i < size; i++) {
                JSObject item = colorInfo.getObject(i);

                Integer color = item == null ? null : toColorValue(item.get("color"));
                if (color == null) {
                    Logger.error("FindColors", "color item failed:" + colorInfo.get(i));
                    continue;
                }

                String category = item.getString("category");

                JSArray neighbor = item.getArray("neighbor");
                // A missing "value" becomes -1 in the result.
                int value = item.getInteger("value", -1);

                int[][] parseNeighbors = parseNeighbors(neighbor);
                categories.add(new ColorCategory(color, category, value, parseNeighbors));
            }
            // If every item was skipped, this array is empty rather than null. The search still
            // scans every pixel and never matches.
            colors = categories.toArray(new ColorCategory[0]);
        }


        // The options and the search only run when the first argument is a non-empty array.
        if (colors != null) {//有了颜色分类信息
            // The options apply only after at least one category list has been parsed.
            if (args.length > 1) {
                JSObject opts = cast(args[1], JSObject.class);
                if (opts != null) {
                    // Pixels must score at least this value under Color.similarity, both at the
                    // centre and at each neighbour.
                    similarity = opts.getFloat("similarity",
                            similarity);
                    region = opts.getArray("region");

                    bitmap = opts.getObject("bitmap", Bitmap.class);

                    bottom2top = opts.getBoolean("bottom2top", bottom2top);
                    rowFirst = opts.getBoolean("rowFirst", rowFirst);
                } else {
                    Logger.error("FindColors", "option params failed:" + args);
                }
            }

            if (bitmap != null) {
                findInBitmap(bitmap, result);

            } else {
                // The screenshot arrives through a callback, which writes its match into result,
                // the same array returned below.
                ScreenshotHelper.takeScreenshotDefault
                        (context, new ScreenshotHelper.ScreenshotCallback() {

                            @Override
                            public void onScreenshot(Bitmap firstScreen) {
                                findInBitmap(firstScreen, result);
                            }
                        });
            }
        }


        return result;
    }

    public void findInBitmap(Bitmap firstScreen, JSArray result) {
        int width = firstScreen.getWidth();
        int height = firstScreen.getHeight();
        // A flat ARGB copy with row stride equal to the width, so pixel (x, y) is at index y *
        // width + x.
        int pixels[] = new int[width * height];
        firstScreen.getPixels(pixels, 0, width, 0, 0, width,
                height);

        int startX = 0;
        int startY = 0;
        int endX = width;
        int endY = height;
        // A region with fewer than four entries is ignored and the whole bitmap is searched. Each
        // entry is converted by toPixels against the matching dimension.
        if (region != null && region.size() >= 4) {
            startX = toPixels(region.getFloat(0, 0), width);
            startY = toPixels(region.getFloat(1, 0), height);
            endX = toPixels(region.getFloat(2, width), width);
            endY = toPixels(region.getFloat(3, height), height);

            // Only the far edges are clamped. For example, a bottom of 5000 on a 1920-pixel-high
            // image becomes 1920.
            endX = Math.min(endX, width);
            endY = Math.min(endY, height);
        }

        // Rows or columns are scanned in the order the flags give, and each order stops at its
        // first match because this function has no findAll option.
        if (rowFirst) {
            if (!bottom2top) {
                for (int y = startY; y < endY; y++) {
                    boolean needBreak = false;
                    for (int x = startX; x < endX; x++) {
                        // Returns true only after pushing a hit into result.
                        boolean matched = matchPointInCategories(colors,
                                pixels, width,
                                similarity, endX, endY, x, y, result);
                        if (matched) {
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
                        boolean matched = matchPointInCategories(colors,
                                pixels, width,
                                similarity, endX, endY, x, y, result);
                        if (matched) {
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
                        boolean matched = matchPointInCategories(colors,
                                pixels, width,
                                similarity, endX, endY, x, y, result);
                        if (matched) {
                            needBreak = true;
                            break;

                        }
                    }
                } else {
                    for (int y = endY - 1; y >= startY; y--) {

                        boolean matched = matchPointInCategories(colors,
                                pixels, width,
                                similarity, endX, endY, x, y, result);
                        if (matched) {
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
     * Tries the categories at pixel (x, y) in array order, and the first category whose colour and
     * neighbours all match wins; its point, value and label are pushed. A category whose centre
     * matches but whose neighbour check fails lets the later categories be tried. Example: with
     * category A plain red and category B red with a neighbour, a red pixel is reported as A even
     * when B's neighbour also fits.
     */
    public boolean matchPointInCategories(ColorCategory categories[],
                                             int pixels[], int width,
                                             double similarity, int endX,
                                             int endY, int x, int y,
                                             JSArray result) {
        int pos_color = pixels[y * width + x];

        for (int i = 0; i < categories.length; i++) {
            ColorCategory category = categories[i];
            boolean match = false;
            if (com.draroro.sar.robot.jsengine.var.object.Color.getInstance()
                    .similarity(pos_color, category.color) >= similarity) {
                match = true;
            }
            if (match) {

                boolean allMatch = true;
                int neighbor[][] = category.neighbor;
                if (neighbor != null) {
                    for (int j = 0; j < neighbor.length; j++) {
                        int neighbor_j[] = neighbor[j];
                        if (neighbor_j == null) {
                            continue;
                        }

                        int xx = x + neighbor_j[0];
                        int yy = y + neighbor_j[1];
                        // The lower bounds checked are 0, not the region start, so neighbours may
                        // lie left of or above the region.
                        if (xx < 0 || xx >= endX || yy < 0
                                || yy >= endY) {
                            allMatch = false;
                            break;
                        } else {
                            int pos_color_neighbor = pixels[yy
                                    * width + xx];

                            if (com.draroro.sar.robot.jsengine.var.object.Color.getInstance()
                                    .similarity(pos_color_neighbor, neighbor_j[2]) < similarity) {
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
                    obj.put("value", category.value);
                    obj.put("category", category.category);
                    result.push(obj);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null for an unsupported type or an unknown colour string, which makes invoke skip
     * that item.
     */
    public static Integer toColorValue(Object obj) {
        return parseColorValue(obj, null);
    }

    /**
     * A Long keeps only its low 32 bits. An unknown colour string gives defaultValue.
     */
    public static Integer parseColorValue(Object obj, Integer defaultValue) {
        // A Long keeps only its low 32 bits, and an unknown colour string gives defaultValue after
        // logging.
        if (obj instanceof Integer) {
            return (Integer) obj;
        } else if (obj instanceof Long) {
            return (int) ((Long) obj).longValue();
        } else if (obj instanceof String) {
            try {
                return Color.parseColor((String) obj);
            } catch (IllegalArgumentException e) {
                Logger.error("FindColors", "bad color:" + obj);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Converts [[dx, dy, colour], ...] into int rows, and a null or empty input gives null. An
     * item that does not have exactly three entries leaves a null row, and an unreadable colour
     * becomes 0. Example: [[1, 0, "#00FF00"], [5]] gives a two-row array whose second row is null.
     */
    public static int[][] parseNeighbors(JSArray neighbor) {
        int neighbors[][] = null;

        if (neighbor != null && neighbor.size() > 0) {
            neighbors = new int[neighbor.size()][];

            for (int i = 0; i < neighbor.size(); i++) {
                JSArray item = neighbor.getArray(i);
                if (item == null || item.size() != 3) {
                    continue;
                }

                int neighbors_i[] = new int[item.size()];
                neighbors_i[0] = item.getInteger(0, 0);
                neighbors_i[1] = item.getInteger(1, 0);
                neighbors_i[2] = parseColorValue(item.get(2), 0);
                neighbors[i] = neighbors_i;
            }
        }

        return neighbors;
    }
}
