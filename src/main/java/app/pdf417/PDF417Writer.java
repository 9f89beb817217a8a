/*
 * Turns text into a PDF417 bit image. encode rejects other formats, applies hints to a zxing
 * PDF417 encoder and picks a margin (default 30) and error-correction level (default 2).
 * encodeToMatrix then builds the symbol, turns it to match the requested shape, rescales it by the
 * largest whole factor that fits, and bitMatrixFromBytes copies the result inside the margin.
 */
package app.pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

public final class PDF417Writer implements Writer {

  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  /**
   * @throws WriterException if contents cannot be encoded in this format
   */
  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width, int height,
                          Map<EncodeHintType,?> hints) throws WriterException {
    // Any other format fails with IllegalArgumentException, not WriterException.
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }
    PDF417 encoder = new PDF417();
    int margin = 30;
    int errorCorrectionLevel = 2;
    // Each hint is read through toString, so Boolean or String values both work; an unknown
    // Compaction name, a non-numeric margin or level, or an unknown charset throws.
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        encoder.setCompact(Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(),
                              dimensions.getMinCols(),
                              dimensions.getMaxRows(),
                              dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
    }
    return encodeToMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  /**
   * Rows are placed bottom-up: with margin 30 and 10 rows the height is 70, row 0 lands at y 39
   * and row 9 at y 30. Columns shift right by the margin, and only bytes equal to 1 set a bit.
   */
  public static BitMatrix bitMatrixFromBytes(byte[][] bytes, int margin) {
    int codeWidth = bytes[0].length;
    int codeHeight = bytes.length;
    int fullWidth = codeWidth + margin * 2;
    int fullHeight = codeHeight + margin * 2;
    BitMatrix matrix = new BitMatrix(fullWidth, fullHeight);
    matrix.clear();

    // Bytes are indexed from top left, bits from bottom left

    int yOffset = matrix.getHeight() - margin - 1;
    for (int y = 0; y < codeHeight; y++) {
      // Writing from bottom up
      byte[] row = bytes[y];
      for (int x = 0; x < codeWidth; x++) {
        if (row[x] == 1) {
          matrix.set(x + margin, yOffset);
        }
      }
      yOffset--;
    }

    return matrix;
  }

  public static BitMatrix encodeToMatrix(PDF417 encoder, String contents, int errorCorrectionLevel, int matrixWidth,
      int matrixHeight, int margin) throws WriterException {
    encoder.generateBarcodeLogic(contents, errorCorrectionLevel);

    // Each module is 1 wide and 4 tall here; this matrix drives the orientation test and the scale
    // choice, and is the fallback result.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
    boolean rotated = false;
    // Rotates when the request is portrait but the symbol is landscape, or the reverse; a square
    // request counts as landscape.
    if ((matrixHeight > matrixWidth) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotate90(originalScale);
      rotated = true;
    }

    // Example: a 100-wide, 40-tall matrix in a 400 by 200 area gives scaleX 4 and scaleY 5, so
    // scale 4 and a rebuild at 4 by 16.
    int scaleX = matrixWidth / originalScale[0].length;
    int scaleY = matrixHeight / originalScale.length;

    int scale = Math.min(scaleX, scaleY);

    // A scale of 0 or 1 keeps the unit matrix, so a too-small area still yields the full symbol
    // plus margin.
    if (scale > 1) {
      byte[][] scaledMatrix =
          encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
      if (rotated) {
        scaledMatrix = rotate90(scaledMatrix);
      }
      return bitMatrixFromBytes(scaledMatrix, margin);
    }
    return bitMatrixFromBytes(originalScale, margin);
  }

  /**
   * Turns the matrix clockwise: a 2-row, 3-column input gives 3 rows and 2 columns, with
   * input[0][0] at output[0][1].
   */
  public static byte[][] rotate90(byte[][] input) {
    byte[][] output = new byte[input[0].length][input.length];
    for (int x = 0; x < input.length; x++) {
      int offset = input.length - x - 1;
      for (int y = 0; y < input[0].length; y++) {
        output[y][offset] = input[x][y];
      }
    }
    return output;
  }
}
