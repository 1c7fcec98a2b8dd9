// Stand-in for ZBar's ImageScanner (ZBar is native code, not served here): hands the image's
// luminance plane to zxing core and returns what it decodes as ZBar symbols. Configuration
// (symbology, setting, value) is kept as given; zxing tries all formats at full density.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    /** "symbology:setting" to value. */
    public final Map<String, Integer> config = new HashMap<>();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public void setConfig(int symbology, int setting, int value) {
        config.put(symbology + ":" + setting, value);
    }

    /** Returns the number of symbols found. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
            try {
                Result result = new MultiFormatReader().decode(bitmap);
                found.add(new Symbol(result.getText()));
            } catch (NotFoundException e) {
                // No symbol in this image.
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
