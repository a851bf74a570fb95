/*
 * Gson deserializer that turns a JSON array into a list of RemoteProfile or BluetoothDeviceProfile
 * objects. It chooses the class by the marker key each element carries and lets the context parse
 * the fields.
 */
package com.belvovio.digitaldnang.data.profiles

import com.belvovio.digitaldnang.model.BaseProfile
import com.belvovio.digitaldnang.model.BluetoothDeviceProfile
import com.belvovio.digitaldnang.model.RemoteProfile
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ProfileDeserializer : JsonDeserializer<ArrayList<out BaseProfile>> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        deserializationContext: JsonDeserializationContext?
    ): ArrayList<out BaseProfile> {
        // A null element yields an empty list, and a non-array element makes asJsonArray throw.
        val jsonArray = json?.asJsonArray

        val profiles = arrayListOf<BaseProfile>()

        jsonArray?.forEach {
            val jsonObject = it.asJsonObject
            println("--- jsonObject: $jsonObject")

            // An element with a remote key is read as remote even if it also has bluetooth, and
            // elements with neither key are skipped.
            if (jsonObject != null && jsonObject.has("remote")) {
                profiles.add(deserializationContext!!.deserialize(jsonObject, RemoteProfile::class.java))
            } else if (jsonObject != null && jsonObject.has("bluetooth")) {
                profiles.add(deserializationContext!!.deserialize(jsonObject, BluetoothDeviceProfile::class.java))
            }
        }

        return profiles
    }
}
