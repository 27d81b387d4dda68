/*
 * Returns the logger named BarcodeScanPage from LoggerFactory whenever it is invoked as a
 * no-argument function.
 */
package com.fenvolin.jalbelor.scancode.ui.activity

import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.log.LoggerFactory

internal object LoggerSupplier : () -> Logger {
    override fun invoke(): Logger = LoggerFactory.getLogger("BarcodeScanPage")
}
