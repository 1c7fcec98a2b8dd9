/*
 * Fills a list of Wi-Fi networks. Each row shows the SSID, an encryption label limited to the
 * options that getEncryptionTypes returns for cameraType, and the signal quality. A positive
 * quality is shown as a tinted icon picked from five 20-point bands; a quality of zero or less
 * hides the icon and shows the text view. Rows reuse recycled views through a ViewHolder stored in
 * the view's tag.
 */
package app.camera.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.camera.config.WifiEncryption;
import app.util.AppUtils;
import app.view.ids.ColorRes;
import app.view.ids.Drawables;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;
import app.wifi.WifiNetwork;
import app.wifi.WifiNetworkList;

import java.util.Objects;

public class NetworkListAdapter extends ArrayAdapter<WifiNetwork> {

    /**
     * Used to inflate rows and to resolve drawables and colours; getView needs it to be non-null.
     */
    public Context context = null;

    public WifiNetworkList networks = new WifiNetworkList();

    /**
     * Selects which encryption options are offered for the label.
     */
    public String cameraType = null;

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        int qualityDrawable;
        Drawable wifiQualityIcon;
        WifiNetwork wifiNetwork = this.networks.get(position);
        // Views are looked up only when a row is first inflated; recycled rows reuse the cached
        // holder from the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(LayoutRes.network_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ssidLabel = (TextView) convertView.findViewById(ViewIds.ssidLabel);
            viewHolder.encryptTypeLabel = (TextView) convertView.findViewById(ViewIds.encryptTypeLabel);
            viewHolder.qualityImage = (ImageView) convertView.findViewById(ViewIds.qualityImageView);
            viewHolder.qualityText = (TextView) convertView.findViewById(ViewIds.qualityTextView);
            view = convertView;
            convertView.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.ssidLabel.setText(wifiNetwork.ssid);
        TextView textView = viewHolder.encryptTypeLabel;
        AppUtils dCDeviceUtils = AppUtils.INSTANCE;
        WifiEncryption wifiEncryption = wifiNetwork.network;
        String wifiEncrypText = "";
        // The label stays empty when the network has no encryption value.
        if (wifiEncryption != null) {
            int ordinal = wifiEncryption.ordinal();
            String[] dCCameraOptions = dCDeviceUtils.getEncryptionTypes(this.cameraType);
            // values()[ordinal] is the same constant, so this is simply the encryption's toString.
            String encryptionName = WifiEncryption.values()[ordinal].toString();
            String[] dCCameraOptionArr = dCCameraOptions;
            int length = dCCameraOptionArr.length;
            int index = 0;
            // Show the encryption name if the camera supports it, otherwise the camera's last option
            while (true) {
                if (index >= length) {
                    // If no option matches, the last one is shown, e.g. options {A, B, C} with no
                    // match show C. The array must not be empty here, since index length - 1 is
                    // read.
                    wifiEncrypText = dCCameraOptions[dCCameraOptions.length - 1];
                    break;
                } else if (Objects.equals(encryptionName, dCCameraOptionArr[index])) {
                    wifiEncrypText = encryptionName;
                    break;
                } else {
                    index++;
                }
            }
        }
        textView.setText(wifiEncrypText);
        Integer num = wifiNetwork.quality;
        // The quality must be non-null, since it is unboxed. A quality of 0 or less shows the text
        // view (0) and hides the icon (8); a positive quality does the reverse.
        if (num.intValue() <= 0) {
            viewHolder.qualityText.setVisibility(0);
            viewHolder.qualityImage.setVisibility(8);
        } else {
            viewHolder.qualityText.setVisibility(8);
            viewHolder.qualityImage.setVisibility(0);
        }
        if (num.intValue() <= 0) {
            wifiQualityIcon = null;
        } else {
            // Upper bounds are inclusive, e.g. 35 picks the 40 icon, 80 picks the 80 icon and 81
            // picks the 100 icon.
            if (num.intValue() <= 20) {
                qualityDrawable = Drawables.wireless_quality_20;
            } else if (num.intValue() <= 40) {
                qualityDrawable = Drawables.wireless_quality_40;
            } else if (num.intValue() <= 60) {
                qualityDrawable = Drawables.wireless_quality_60;
            } else if (num.intValue() <= 80) {
                qualityDrawable = Drawables.wireless_quality_80;
            } else {
                qualityDrawable = Drawables.wireless_quality_100;
            }
            wifiQualityIcon = ContextCompat.getDrawable(this.context, qualityDrawable);
        }
        if (wifiQualityIcon == null) {
            // The image is cleared so a recycled row does not keep the icon of another network.
            viewHolder.qualityImage.setImageBitmap(null);
        } else {
            // SRC_ATOP tints the icon's opaque pixels with the cell text colour.
            wifiQualityIcon.setColorFilter(ContextCompat.getColor(this.context, ColorRes.main_app_table_view_cell_text_color), PorterDuff.Mode.SRC_ATOP);
            viewHolder.qualityImage.setImageDrawable(wifiQualityIcon);
        }
        return view;
    }

    public NetworkListAdapter(Context context, int textViewResourceId, WifiNetworkList networks, String cameraType) {
        super(context, textViewResourceId, networks);
        this.context = context;
        this.networks = networks;
        this.cameraType = cameraType;
    }

    /**
     * Caches a row's four child views so they are looked up only once per inflated row.
     */
    public class ViewHolder {
        public TextView ssidLabel = null;
        public TextView encryptTypeLabel = null;
        public ImageView qualityImage = null;
        public TextView qualityText = null;
    }
}
