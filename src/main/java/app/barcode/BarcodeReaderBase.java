package app.barcode;

public abstract class BarcodeReaderBase extends c3.s_2 {
    @Override
    public int e() {
        // Every subclass inherits this fixed value unless it overrides e() again.
        return 9;
    }
}
