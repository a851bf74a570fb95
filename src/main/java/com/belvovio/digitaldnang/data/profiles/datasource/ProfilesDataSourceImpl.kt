/*
 * Keeps profiles in an in-memory list mirrored as a single JSON string in SharedPreferences. The
 * list is loaded at construction, changes edit it and then rewrite the whole JSON array, and reads
 * are served from it.
 */
package com.belvovio.digitaldnang.data.profiles.datasource

import android.content.SharedPreferences
import androidx.core.content.edit
import com.belvovio.digitaldnang.data.profiles.ProfileDeserializer
import com.belvovio.digitaldnang.model.BaseProfile
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import javax.inject.Inject

class ProfilesDataSourceImpl @Inject constructor(
    private val preferences: SharedPreferences
) : ProfilesDataSource {

    private val PROFILES_KEY = "__PROFILES__"

    /**
     * loadData replaces this list wholesale, so a list returned earlier by getList can stop
     * reflecting the current cache.
     */
    private var cache = mutableListOf<BaseProfile>()

    private val type = object : TypeToken<List<BaseProfile>>() {}

    private val gson = GsonBuilder()
        .registerTypeAdapter(List::class.java, ProfileDeserializer())
        .create()

    init {
        loadData()
    }

    @Synchronized
    private fun loadData() {
        val data = preferences.getString(PROFILES_KEY, "[]")
        // A missing key falls back to an empty JSON array, which gives an empty list.
        cache = gson.fromJson<List<BaseProfile>>(data, type.type).toMutableList()
    }

    private fun persistData() {
        val json = gson.toJson(cache)
        preferences.edit {
            putString(PROFILES_KEY, json)
        }
    }

    override fun getList(): MutableList<BaseProfile> {
        // An empty cache triggers a reload from preferences, and the live mutable cache is
        // returned rather than a copy.
        if (cache.isEmpty()) loadData()
        return cache
    }

    override fun save(profile: BaseProfile) {
        // Matching uses BaseProfile equality: a match is replaced in place, and otherwise the
        // profile is appended.
        val index = cache.indexOf(profile)
        if (index >= 0) {
            cache[index] = profile
        } else {
            cache.add(profile)
        }
        persistData()
    }

    override fun saveAll(profiles: List<BaseProfile>) {
        // Appends every profile without the equality check that save performs.
        cache.addAll(profiles)
        persistData()
    }

    override fun remove(profile: BaseProfile) {
        val index = cache.indexOf(profile)
        if (index >= 0) {
            cache.removeAt(index)
            persistData()

        }
    }

    override fun removeAll(profiles: List<BaseProfile>) {
        // Persists even when none of the given profiles were present.
        cache.removeAll(profiles)
        persistData()
    }

}
