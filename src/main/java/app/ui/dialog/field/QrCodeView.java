/*
 * Custom view that shows a QR code image held in a static field. setImage must be called before
 * the view initializes, because initialize copies the current static bitmap into the image view
 * only once. A later setImage does not update a view that is already built. initialize also tints
 * the help line with the border colour.
 */
package app.ui.dialog.field;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.R;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

public class QrCodeView extends CCView {
    public static Bitmap qrCodeBitmap;
    public ImageView qrCodeImage;

    protected QrCodeView() {
        super(null);
    }

    /** As the QR code generator's layout inflates it. */
    public QrCodeView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int layoutRes() {
        return R.layout.qr_code_generator_view;
    }

    public static void setImage(Bitmap image) {
        qrCodeBitmap = image;
    }

    public RelativeLayout helpLine;
    @Override
    public void initialize(Configuration config) {
        super.initialize(config);
        qrCodeImage = (ImageView)findViewById(R.id.qrCodeImage);
        CCTextView CCTextView = (CCTextView)findViewById(R.id.description);
        helpLine = (RelativeLayout) findViewById(R.id.helpLine);
        helpLine.setBackgroundColor(BorderColor());
        qrCodeImage.setImageBitmap(qrCodeBitmap);
    }
}
