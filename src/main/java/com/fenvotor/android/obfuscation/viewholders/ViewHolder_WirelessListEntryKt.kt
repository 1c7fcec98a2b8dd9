@file:JvmName("ViewHolder_WirelessListEntryKt")

package com.fenvotor.android.obfuscation.viewholders

import app.R
import app.cell.CellType

/** The cell type of a scanned wireless network's row, pairing its cell class with its layout. */
private val CCWirelessListEntryCustomView = CellType(CCWirelessListEntryCell::class.java, R.layout.wireless_list_entry_cell)

fun getCCWirelessListEntryCustomView(): CellType = CCWirelessListEntryCustomView
