/*
 * Generic one-way conversion from a value of type T to a value of type M.
 */
package com.belvovio.digitaldnang.core.mappers

interface Mapper<T, M> {
    fun mapFrom(from: T): M
}
