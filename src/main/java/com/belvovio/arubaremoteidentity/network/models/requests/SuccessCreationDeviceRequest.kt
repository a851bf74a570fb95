package com.belvovio.arubaremoteidentity.network.models.requests

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * SuccessCreationDeviceRequest
 * Template request to report the creation of the device
 * @param name_device the device name to be reported
 * @param status_device the device status to be reported
 */
data class SuccessCreationDeviceRequest(
    val name_device: String,
    val status_device: String
) {
    /**
     * convertToJsonString
     * @return the json representation in string format of current class
     */
    fun convertToJsonString(): String? {
        val gson = Gson()
        // Gson writes the property names as JSON keys, e.g. name_device. Only JsonParseException
        // becomes null; other exceptions propagate.
        return try {
            gson.toJson(this)
        } catch (e: JsonParseException) {
            null
        }
    }
}
