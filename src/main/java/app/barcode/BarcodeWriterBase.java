package app.barcode;

import com.google.zxing.oned.OneDimensionalCodeWriter;

public abstract class BarcodeWriterBase extends OneDimensionalCodeWriter {
    @Override
    public int getDefaultMargin() {
        // Every subclass inherits this fixed value unless it overrides getDefaultMargin() again.
        return 9;
    }
}
