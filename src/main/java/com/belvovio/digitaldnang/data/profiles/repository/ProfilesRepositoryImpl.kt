/*
 * Implements ProfilesRepository on top of ProfilesDataSource. Every lookup re-reads
 * dataSource.getList() and returns the first match. The current profile is kept as the isCurrent
 * flag on stored profiles, while the in-pairing profile is held only in memory in this instance.
 */
package com.belvovio.digitaldnang.data.profiles.repository

import com.belvovio.digitaldnang.data.profiles.datasource.ProfilesDataSource
import com.belvovio.digitaldnang.model.BaseProfile
import com.belvovio.digitaldnang.model.RemoteProfile

import javax.inject.Inject

class ProfilesRepositoryImpl @Inject constructor(

    private val dataSource: ProfilesDataSource

) : ProfilesRepository {

    /**
     * This is never written to the data source, so it is lost when this instance is discarded.
     * Because the binding is a singleton, every caller of the repository shares it.
     */
    private var currentInPairingProfile: BaseProfile? = null

    override fun getCurrent(): BaseProfile? = dataSource.getList().find { it.isCurrent }

    /**
     * The old flag is cleared before the new one is set, so the saved list ends with at most the
     * new profile flagged. Passing null only clears the flag. Only the first flagged profile that
     * is found gets cleared.
     */
    override fun setCurrent(profile: BaseProfile?) {
        getCurrent()?.apply {
            isCurrent = false
            save(this)
        }
        profile?.apply {
            isCurrent = true
            save(this)
        }
    }

    override fun getCurrentInPairing(): BaseProfile? = currentInPairingProfile

    override fun setCurrentInPairing(profile: BaseProfile?) {
        currentInPairingProfile = profile
    }

    /**
     * Returns null when the list holds no RemoteProfile.
     */
    override fun getRemoteProfile(): RemoteProfile? = dataSource.getList().find { it is RemoteProfile } as? RemoteProfile

    override fun save(profile: BaseProfile) {
        dataSource.save(profile)
    }

    override fun delete(profile: BaseProfile) {
        dataSource.remove(profile)
    }

    override fun getList(): List<BaseProfile> = dataSource.getList()

    /**
     * When names repeat, the first profile in list order wins. getByLabel matches by label the
     * same way.
     */
    override fun getByName(name: String): BaseProfile? = dataSource.getList().find { it.name == name }

    override fun getByLabel(label: String): BaseProfile? = dataSource.getList().find { it.label == label }

}
