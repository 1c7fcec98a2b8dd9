/*
 * Parcelable name-and-enabled pair that can travel through Bundles and Intents.
 */
package com.fenvotor.android.model.camera.field

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StringSelectorOptions(
    val name: String,
    val isEnable: Boolean
) : Parcelable
