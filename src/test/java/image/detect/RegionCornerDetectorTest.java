/*
 * Checks RegionCornerDetector on a blank 100 by 100 BitMatrix. A dark rectangle clear of the
 * borders yields its four corners, and a region filling the image yields NotFoundException.
 */
package image.detect;

import static org.junit.Assert.*;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import org.junit.Test;

public class RegionCornerDetectorTest {
    @Test
    public void findsCornersOfDarkSquare() throws Exception {
        BitMatrix image = new BitMatrix(100, 100);
        // setRegion takes left, top, width and height, so 30 + 40 and 20 + 50 both give an
        // exclusive end of 70.
        image.setRegion(30, 20, 40, 50);
        ResultPoint[] corners = new RegionCornerDetector(image).findCorners();
        // square x 30..69, y 20..69: top-left, bottom-left, top-right, bottom-right, one pixel inside
        assertArrayEquals(new ResultPoint[] {new ResultPoint(31, 21), new ResultPoint(31, 68),
                new ResultPoint(68, 21), new ResultPoint(68, 68)}, corners);
    }

    @Test(expected = NotFoundException.class)
    public void regionReachingTheEdgeIsNotFound() throws Exception {
        BitMatrix image = new BitMatrix(100, 100);
        // Every pixel is set, so the region touches all four edges.
        image.setRegion(0, 0, 100, 100);
        new RegionCornerDetector(image).findCorners();
    }
}
