/*
 * Wraps a nullable list in a Serializable data class holder.
 */
package com.belvovio.digitaldnang.view.verifier.models

import java.io.Serializable

data class SerializableList<T>(var list : List<T>? = null):Serializable
