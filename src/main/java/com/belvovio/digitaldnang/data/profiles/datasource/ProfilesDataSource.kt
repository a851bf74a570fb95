/*
 * Storage contract for profiles: read the full list, add or replace one or many, and remove one or
 * many.
 */
package com.belvovio.digitaldnang.data.profiles.datasource

import com.belvovio.digitaldnang.model.BaseProfile

interface ProfilesDataSource {
    fun getList(): List<BaseProfile>

    fun save(profile: BaseProfile)
    fun saveAll(profiles: List<BaseProfile>)

    fun remove(profile: BaseProfile)
    fun removeAll(profiles: List<BaseProfile>)
}
