/*
 * Immutable row and section pair that works as a value key: two instances are equal when both ints
 * match. It is written to a Parcel as two ints, row first and then section, and rebuilt by CREATOR
 * through the Parcel constructor, which reads them back in the same order.
 */
package com.fenvotor.android.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.LogBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CCIndexPath implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new Creator(null);
    public final int row;
    public final int section;

    public static final class Creator implements Parcelable.Creator {
        public Creator(DefaultConstructorMarker marker) {
        }

        @Override // android.os.Parcelable.Creator
        public Object createFromParcel(Parcel parcel) {
            if (parcel != null) {
                return new CCIndexPath(parcel);
            }
            // Kotlin's parameter check throws when given null, so a null parcel fails here and no
            // instance is made.
            Intrinsics.checkNotNullParameter(null, "parcel");
            throw null;
        }

        @Override // android.os.Parcelable.Creator
        public Object[] newArray(int size) {
            return new CCIndexPath[size];
        }
    }

    public CCIndexPath(int row, int section) {
        this.row = row;
        this.section = section;
    }

    /**
     * Reads must follow the write order in writeToParcel, row and then section, or the two values
     * come back swapped.
     */
    public CCIndexPath(Parcel parcel) {
        int readInt = parcel.readInt();
        int readInt2 = parcel.readInt();
        this.row = readInt;
        this.section = readInt2;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CCIndexPath)) {
            return false;
        }
        CCIndexPath other = (CCIndexPath) obj;
        return this.row == other.row && this.section == other.section;
    }

    public int hashCode() {
        // Packs section into the ten-thousands: row 3 in section 2 hashes to 20003. Row 10000 in
        // section 0 and row 0 in section 1 both hash to 10000, but equals still tells them apart.
        return (this.section * 10000) + this.row;
    }

    public String toString() {
        StringBuilder builder = LogBuilder.start("[ROW:SECTION]=[");
        builder.append(this.row);
        builder.append("][");
        return LogBuilder.finish(builder, this.section, "]");
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel gets nothing written.
        if (parcel != null) {
            parcel.writeInt(this.row);
        }
        if (parcel != null) {
            parcel.writeInt(this.section);
        }
    }
}
