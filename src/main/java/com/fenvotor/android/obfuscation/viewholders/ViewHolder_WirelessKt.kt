/*
 * Builds each wireless cell type once as a private top-level value and exposes it through a
 * getter; the JvmName annotation lets Java call these as static methods of ViewHolder_WirelessKt.
 */
@file:JvmName("ViewHolder_WirelessKt")

package com.fenvotor.android.obfuscation.viewholders

import app.R
import app.cell.CellType

/* The cell types of the wireless screens, each pairing its cell class with its layout. */

private val CCWirelessListEntryCustomView = CellType(CCWirelessListEntryCell::class.java, R.layout.wireless_list_entry_cell)

private val CCWirelessSettingsCellSelector = CellType(CCWirelessSettingsCellSelectorCell::class.java, R.layout.wireless_settings_cell_selector)

private val CCWirelessSettingsCellTextField = CellType(CCWirelessSettingsCellTextFieldCell::class.java, R.layout.wireless_settings_cell_text_field)

/**
 * Every call returns the same shared CellType instance.
 */
fun getCCWirelessListEntryCustomView(): CellType = CCWirelessListEntryCustomView

fun getCCWirelessSettingsCellSelector(): CellType = CCWirelessSettingsCellSelector

fun getCCWirelessSettingsCellTextField(): CellType = CCWirelessSettingsCellTextField
