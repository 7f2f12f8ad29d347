// Stand-in for the barcode scan result (a library class under a compiled name that no registry
// serves): field a holds the scanned contents, null when nothing was scanned. The served library's
// IntentResult has no public field or constructor that the app's calls could reach.
package p2;

public class b_2 {
    public final String a;

    public b_2() {
        this(null, null, null, null, null, null);
    }

    public b_2(String contents, String formatName, byte[] rawBytes, Integer orientation,
               String errorCorrectionLevel, String imagePath) {
        // Only contents are kept here; IntentResult keeps all six.
        this.a = contents;
    }
}
