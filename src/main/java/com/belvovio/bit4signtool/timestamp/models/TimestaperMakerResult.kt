package com.belvovio.bit4signtool.timestamp.models

/**
 * Outcome of a timestamping run: code 0 on success, the timestamped file and, for detached
 * formats, the original file kept next to it.
 */
class TimestaperMakerResult @JvmOverloads constructor(
    var code: Long = -1L,
    var timestampedFile: String? = null,
    var sourceFile: String? = null
)
