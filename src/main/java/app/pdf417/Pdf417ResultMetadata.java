/*
 * Plain holder of segment and file values: every field is public, each setter stores its argument
 * unchanged, and isLastSegment is the only reader method.
 */
package app.pdf417;

/**
 * @see com.google.zxing.ResultMetadataType#PDF417_EXTRA_METADATA
 */
public final class Pdf417ResultMetadata {

  public int segmentIndex;
  public String fileId;
  public boolean lastSegment;
  /**
   * segmentCount, timestamp, fileSize and checksum start at -1 and keep it until their setter
   * runs; segmentIndex starts at 0, the strings and optionalData at null.
   */
  public int segmentCount = -1;
  public String sender;
  public String addressee;
  public String fileName;
  public long timestamp = -1L;
  public long fileSize = -1L;
  public int checksum = -1;
  public int[] optionalData;

  public boolean isLastSegment() {
    return lastSegment;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }

  public void setChecksum(int checksum) {
    this.checksum = checksum;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  @Deprecated
  public void setOptionalData(int[] optionalData) {
    this.optionalData = optionalData;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

}
