// Stand-in for Mobile Vision's barcode detector options (Play services, not served here):
// formats is a sum of Barcode format constants, 0 for all formats.
package com.google.android.gms.internal.vision;

public class zzf {
    public int formats;
}
