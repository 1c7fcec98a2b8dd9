/*
 * Wireless encryption types, each with the label that toString returns. fromLabel turns a label
 * into a constant. getDisplayName maps a constant to a localized string resource.
 * isValidPasswordLength and getPasswordError use the same three groups: the WEP variants, NONE,
 * and all the rest. Use getPasswordError to explain a length that isValidPasswordLength rejected.
 */
package app.camera.config;

import android.content.Context;
import android.content.res.Resources;

import app.view.ids.StringRes;

public enum WifiEncryption
{
    WEP
    {
        @Override
        public String toString()
        {
            return "WEP";
        }
    },
    WEP_OPEN
    {
        @Override
        public String toString()
        {
            return "WEP-OPEN";
        }
    },
    WEP_SHARED
    {
        @Override
        public String toString()
        {
            return "WEP-SHARED";
        }
    },
    WPA
    {
        @Override
        public String toString()
        {
        	return "WPA";
        }
    },
    WPA_PSK_TKIP
    {
        @Override
        public String toString()
        {
            return "WPA-PSK-TKIP";
        }
    },
    WPA_PSK_AES_TKIP
    {
        @Override
        public String toString()
        {
            return "WPA-PSK-AES-TKIP";
        }
    },
    WPA_PSK_AES
    {
        @Override
        public String toString()
        {
            return "WPA-PSK-AES";
        }
    },
    WPA2
    {
        @Override
        public String toString()
        {
            return "WPA2";
        }
    },
    WPA2_PSK_TKIP
    {
        @Override
        public String toString()
        {
            return "WPA2-PSK-TKIP";
        }
    },
    WPA2_PSK_AES_TKIP
    {
        @Override
        public String toString()
        {
            return "WPA2-PSK-AES-TKIP";
        }
    },
    WPA2_PSK_AES
    {
        @Override
        public String toString()
        {
            return "WPA2-PSK-AES";
        }
    },
    WPA2_TKIP
    {
        @Override
        public String toString()
        {
        	return "WPA2-TKIP";
        }
    },
    WPAWPA2
    {
        @Override
        public String toString()
        {
            return "WPAWPA2";
        }
    },
    OPEN
    {
        @Override
        public String toString()
        {
            return "OPEN";
        }
    },
    /**
     * Its label is "OFF", so fromLabel("OFF") yields UNKNOWN while fromLabel("UNKNOWN") yields
     * null.
     */
    UNKNOWN
    {
        @Override
        public String toString()
        {
            return "OFF";
        }
    },
    NONE
    {
        @Override
        public String toString()
        {
            return "NONE";
        }
    };

    /**
     * Parses an encryption label; the mixed AES-TKIP labels are matched as their TKIP forms.
     */
    public static WifiEncryption fromLabel(String behavior) {
		int size = WifiEncryption.values().length;
		// A null label throws NullPointerException here. The rewrite uses case-sensitive equals,
		// so "WPA2-PSK-AES-TKIP" becomes WPA2_PSK_TKIP, but "wpa2-psk-aes-tkip" skips the rewrite
		// and matches WPA2_PSK_AES_TKIP in the loop.
		if (behavior.equals("WPA2-PSK-AES-TKIP")) {
			behavior = "WPA2-PSK-TKIP";
		} else if (behavior.equals("WPA-PSK-AES-TKIP")) {
			behavior = "WPA-PSK-TKIP";
		}
		for (int i = 0; i < size; i++) {
			if (WifiEncryption.values()[i].toString().equalsIgnoreCase(behavior)) {
				return WifiEncryption.values()[i];
			}
		}
		// Any label that matches no constant, such as "WPA3", yields null, so callers must check
		// for it.
		return null;
	}

    public static String getDisplayName(Context context, WifiEncryption value) {
        Resources resources;
        int id;

        // A null value throws NullPointerException when the switch runs.
        switch (value) {
            case WEP:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WEP;
                break;
            case WEP_OPEN:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WEP_OPEN;
                break;
            case WEP_SHARED:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WEP_SHARED;
                break;
            case WPA:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA;
                break;
            case WPA_PSK_TKIP:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA_PSK_TKIP;
                break;
            case WPA_PSK_AES_TKIP:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA_PSK_TKIP_AES;
                break;
            case WPA_PSK_AES:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA_PSK_AES;
                break;
            case WPA2:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA2;
                break;
            case WPA2_PSK_TKIP:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA2_PSK_TKIP;
                break;
            case WPA2_PSK_AES_TKIP:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA2_PSK_TKIP_AES;
                break;
            case WPA2_PSK_AES:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA_PSK_AES;
                break;
            case WPA2_TKIP:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPA2_TKIP;
                break;
            case WPAWPA2:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_WPAWPA2;
                break;
            case NONE:
                resources = context.getResources();
                id = StringRes.Wireless_Encryption_None;
                break;
            // OPEN and UNKNOWN are the only constants without a case, so they get an empty string
            // and no resource lookup.
            default:
                return "";
        }
        return resources.getString(id);
    }

    public boolean isValidPasswordLength ( int passwordLength )
    {
        // The WEP variants accept only keys of exactly 5 or 13 characters; for example, 10 is
        // rejected.
        if ( this == WEP || this == WEP_OPEN || this == WEP_SHARED )
        {
            return passwordLength == 5 || passwordLength == 13;
        }
        else if ( this == NONE )
        {
            // With no encryption, any length under 64 passes, including 0.
            return passwordLength < 64;
        }
        else
        {
            // Every other type, OPEN and UNKNOWN included, needs 8 to 63 characters: 8 passes and
            // 64 fails.
            return passwordLength >= 8 && passwordLength < 64;
        }
    }

    public String getPasswordError ( Context context )
    {
        Resources resources;
        int id;

        // The message groups match isValidPasswordLength, so each message describes the same rule
        // that rejected the length.
        if ( this == WEP || this == WEP_OPEN || this == WEP_SHARED )
        {
            resources = context.getResources();
            id = StringRes.label_alert_camera_wireless_ssid_password_WEP_length_error;
        }
        else
        {
            resources = context.getResources();
            id = this == NONE ? StringRes.label_alert_camera_wireless_ssid_password_length_error : StringRes.label_alert_camera_wireless_ssid_password_WPA_length_error;
        }
        return resources.getString(id);
    }
}
