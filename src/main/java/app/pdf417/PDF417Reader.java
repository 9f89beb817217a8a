package app.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.DecoderResult;

import com.google.zxing.pdf417.PDF417ResultMetadata;

import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class PDF417Reader implements Reader {

  /**
   * Shared zero-length template for toArray; the returned array is always sized to the number of
   * results.
   */
  public static final Result[] EMPTY_RESULTS = new Result[0];

  /**
   * Locates and decodes a PDF417 code in an image.
   *
   * @return a Result representing the content encoded by the PDF417 code
   * @throws NotFoundException if a PDF417 code cannot be found,
   * @throws FormatException if a PDF417 cannot be decoded
   */
  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image,null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {
    // Asks for at most one symbol; an empty array becomes NotFoundException below, so callers
    // never receive null.
    Result[] result = decodeMultiple(image, hints, false);
    if (result.length == 0 || result[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return result[0];
  }

  public static Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multiple)
      throws NotFoundException, ChecksumException, FormatException {
    List<Result> results = new ArrayList<Result>();
    // Every detected symbol is decoded in turn; a checksum or format failure on any one throws and
    // discards the results already gathered.
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    for (ResultPoint[] points : detectorResult.getPoints()) {
      // Points 4 to 7 are passed as the four corners, and the width bounds come from all eight
      // points.
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(),
          points[4],
          points[5],
          points[6],
          points[7], 
          getMinWidth(points),
          getMaxWidth(points));
      Result result = new Result(decoderResult.getText(),
                                          decoderResult.getRawBytes(),
                                          points,
                                          BarcodeFormat.PDF_417);
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      // zxing's decoder leaves its own PDF417ResultMetadata in getOther(), or null.
      PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
      if (pdf417ResultMetadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      results.add(result);
    }
    return results.toArray(EMPTY_RESULTS);
  }

  /**
   * Largest of four horizontal distances, with pairs (6,2) and (7,3) scaled by 17/18 using integer
   * math, e.g. 36 becomes 34. A missing point gives 0, so it never wins the max.
   */
  public static int getMaxWidth(ResultPoint[] p) {
    return Math.max(
        Math.max(getMaxWidthBetween(p[0],p[4]), getMaxWidthBetween(p[6], p[2]) * 17 / 18),
        Math.max(getMaxWidthBetween(p[1], p[5]), getMaxWidthBetween(p[7], p[3]) * 17 / 18));
  }

  /**
   * Smallest of the same four distances, with the same 17/18 scaling on the (6,2) and (7,3) pairs.
   */
  public static int getMinWidth(ResultPoint[] p) {
    return Math.min(
        Math.min(getMinWidthBetween(p[0], p[4]), getMinWidthBetween(p[6], p[2]) * 17 / 18),
        Math.min(getMinWidthBetween(p[1], p[5]), getMinWidthBetween(p[7], p[3]) * 17 / 18));
  }

  // Horizontal distance of two points; a missing point yields 0
  public static int getMaxWidthBetween(ResultPoint p1, ResultPoint p2) {
    if (p1 != null && p2 != null) {
      // The cast truncates, so a distance of 12.7 becomes 12.
      return (int) Math.abs(p1.getX() - p2.getX());
    }
    return 0;
  }

  // Horizontal distance of two points; a missing point yields Integer.MAX_VALUE
  public static int getMinWidthBetween(ResultPoint p1, ResultPoint p2) {
    if (p1 != null && p2 != null) {
      return (int) Math.abs(p1.getX() - p2.getX());
    }
    return Integer.MAX_VALUE;
  }

  @Override
  public void reset() {
    // do nothing
  }

}
