/*
 * Declares the operations for storing and listing profiles and for tracking which one is current
 * and which one is in pairing.
 */
package com.belvovio.digitaldnang.data.profiles.repository

import com.belvovio.digitaldnang.model.BaseProfile
import com.belvovio.digitaldnang.model.RemoteProfile

interface ProfilesRepository {

    fun getCurrent(): BaseProfile?

    fun setCurrent(profile: BaseProfile?)

    fun getCurrentInPairing(): BaseProfile?

    fun setCurrentInPairing(profile: BaseProfile?)

    fun getRemoteProfile(): RemoteProfile?

    fun save(profile: BaseProfile)

    fun delete(profile: BaseProfile)

    fun getList(): List<BaseProfile>

    fun getByName(name: String): BaseProfile?

    fun getByLabel(label: String): BaseProfile?

}
