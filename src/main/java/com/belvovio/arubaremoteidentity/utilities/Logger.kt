package com.belvovio.arubaremoteidentity.utilities

/**
 * The module's logger is the shared one of bit4cloudsynchronizer.
 */
typealias Logger = com.belvovio.bit4cloudsynchronizer.Logger
