/*
 * Stand-in for ApplicationVersionSignature of Glide 4 (com.bumptech.glide.signature), which no
 * registry here serves with its AndroidX dependencies: a key that changes with the installed
 * version of the application. Short member name kept as CCGif writes it:
 *   a(Context) obtain.
 */
package com.bumptech.glide.signature;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;

import java.util.UUID;

public final class ApplicationVersionSignature {
    private ApplicationVersionSignature() {
    }

    /** obtain: the key of the installed version; an unknown package gets a key of its own. */
    @SuppressWarnings("deprecation")
    public static Key a(Context context) {
        String version;
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            version = UUID.randomUUID().toString();
        }
        return new VersionKey(version);
    }

    private static final class VersionKey implements Key {
        private final String version;

        VersionKey(String version) {
            this.version = version;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof VersionKey && ((VersionKey) o).version.equals(version);
        }

        @Override
        public int hashCode() {
            return version.hashCode();
        }
    }
}
