/*
 * Finds the four corners of a dark shape in a binary image, starting from a small square seeded
 * inside it. findCorners grows a copy of that square one edge at a time until every edge lies on
 * light pixels. It then walks short diagonals into each corner of the grown box to reach the first
 * dark pixel, and passes the four hits to orderCorners. The constructor fixes the start square and
 * rejects it if it leaves the image, while findCorners works on local copies, so repeated calls
 * start from the same square.
 */
package image.detect;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

/**
 * @desc : 区域角点检测
 */
public final class RegionCornerDetector {

    public final BitMatrix image;

    public final int height;

    public final int width;

    public final int left;

    public final int right;

    public final int top;

    public final int bottom;

    public RegionCornerDetector(BitMatrix image) throws NotFoundException {
        // Default seed is a square of side 10 centred in the image: on a 100×80 image halfSize 5
        // gives left 45, right 55, top 35, bottom 45.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public RegionCornerDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
        this.image = image;
        height = image.getHeight();
        width = image.getWidth();

        // Integer division rounds odd sizes down, so initSize 9 gives halfSize 4 and a box
        // spanning x-4..x+4.
        int halfSize = initSize / 2;

        this.left = x - halfSize;
        this.right = x + halfSize;
        this.top = y - halfSize;
        this.bottom = y + halfSize;

        // Every edge of the box must be a valid pixel index, because findCorners starts scanning
        // on those edges.
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * 将四个点各偏移一个像素后按固定顺序返回，
     * 偏移方向取决于第一个点是否位于图像左半部分。
     */
    public final ResultPoint[] orderCorners(ResultPoint A, ResultPoint B, ResultPoint C, ResultPoint D) {
        float Ax = A.getX();
        float Ay = A.getY();
        float Bx = B.getX();
        float By = B.getY();
        float Cx = C.getX();
        float Cy = C.getY();
        float Dx = D.getX();
        float Dy = D.getY();

        // The test reads the x of the first argument, which findCorners passes as the bottom-right
        // hit.
        if (Ax < width / 2F) {
            return new ResultPoint[]{new ResultPoint(Dx - 1, Dy + 1), new ResultPoint(Bx + 1, By + 1), new ResultPoint(Cx - 1, Cy - 1), new ResultPoint(Ax + 1, Ay - 1)};
        } else {
            return new ResultPoint[]{new ResultPoint(Dx + 1, Dy + 1), new ResultPoint(Bx + 1, By - 1), new ResultPoint(Cx - 1, Cy + 1), new ResultPoint(Ax - 1, Ay - 1)};
        }
    }

    /**
     * 从初始区域逐边向外扩展，直到四条边都不再包含暗点，再在区域四角寻找角点。
     *
     * @return 四个角点
     * @throws NotFoundException 区域超出图像或未找到角点时
     */
    public ResultPoint[] findCorners() throws NotFoundException {
        int l = left;
        int r = right;
        int t = top;
        int b = bottom;

        // 各边是否曾发现过暗点
        boolean foundRight = false;
        boolean foundBottom = false;
        boolean foundLeft = false;
        boolean foundTop = false;

        boolean modify = true;
        boolean fail = false;

        // Whole rounds repeat because growing one edge lengthens the others, which may then touch
        // dark pixels they missed.
        while (modify) {
            modify = false;

            boolean rightDark = true;
            // Until this edge first meets dark pixels it keeps stepping outward over light
            // columns; after that it stops at the first light one. Reaching the image border in
            // either phase fails the search.
            while ((rightDark || !foundRight) && r < width) {
                rightDark = containsDark(t, b, r, false);
                if (rightDark) {
                    r++;
                    foundRight = true;
                    modify = true;
                } else if (!foundRight) {
                    r++;
                }
            }
            if (r >= width) {
                fail = true;
                break;
            }

            boolean bottomDark = true;
            while ((bottomDark || !foundBottom) && b < height) {
                bottomDark = containsDark(l, r, b, true);
                if (bottomDark) {
                    b++;
                    foundBottom = true;
                    modify = true;
                } else if (!foundBottom) {
                    b++;
                }
            }
            if (b >= height) {
                fail = true;
                break;
            }

            boolean leftDark = true;
            while ((leftDark || !foundLeft) && l >= 0) {
                leftDark = containsDark(t, b, l, false);
                if (leftDark) {
                    l--;
                    foundLeft = true;
                    modify = true;
                } else if (!foundLeft) {
                    l--;
                }
            }
            if (l < 0) {
                fail = true;
                break;
            }

            boolean topDark = true;
            while ((topDark || !foundTop) && t >= 0) {
                topDark = containsDark(l, r, t, true);
                if (topDark) {
                    t--;
                    modify = true;
                    foundTop = true;
                } else if (!foundTop) {
                    t--;
                }
            }
            if (t < 0) {
                fail = true;
                break;
            }
        }

        if (fail) throw NotFoundException.getNotFoundInstance();

        // The corner searches run only while i < deltaX, so a box 1 pixel wide finds nothing and
        // throws.
        int deltaX = r - l;// 区域宽度

        ResultPoint A = null, B = null, C = null, D = null;

        // 左下
        for (int i = 1; A == null && i < deltaX; i++) A = findDarkPoint(l, b - i, l + i, b);

        if (A == null) throw NotFoundException.getNotFoundInstance();

        // 左上
        for (int i = 1; B == null && i < deltaX; i++) B = findDarkPoint(l, t + i, l + i, t);

        if (B == null) throw NotFoundException.getNotFoundInstance();

        // 右上
        for (int i = 1; C == null && i < deltaX; i++) C = findDarkPoint(r, t + i, r - i, t);

        if (C == null) throw NotFoundException.getNotFoundInstance();

        // 右下
        for (int i = 1; D == null && i < deltaX; i++) D = findDarkPoint(r, b - i, r - i, b);

        if (D == null) throw NotFoundException.getNotFoundInstance();

        // Arguments are bottom-right, bottom-left, top-right, top-left.
        return orderCorners(D, A, C, B);
    }

    public final boolean containsDark(int start, int end, int fixed, boolean rowFixed) {
        if (rowFixed) {
            // rowFixed true scans x along row fixed; false scans y along column fixed; both ends
            // inclusive.
            for (; start <= end; start++) if (image.get(start, fixed)) return true;
        } else {
            for (; start <= end; start++) if (image.get(fixed, start)) return true;
        }
        return false;
    }

    public final ResultPoint findDarkPoint(float x1, float y1, float x2, float y2) {
        // Samples n_steps points from the start, never the end point. For i=2 the distance 2.83
        // rounds to 3 steps, visiting (l,b-2), (l+1,b-1), (l+1,b-1).
        int n_steps = MathUtils.round(MathUtils.distance(x1, y1, x2, y2));
        float xStep = (x2 - x1) / n_steps;
        float yStep = (y2 - y1) / n_steps;
        for (int i = 0; i < n_steps; i++) {
            int x = MathUtils.round(x1 + xStep * i);
            int y = MathUtils.round(y1 + yStep * i);
            if (image.get(x, y)) return new ResultPoint(x, y);
        }
        return null;
    }
}
