package com.belvovio.bit4signtool.timestamp.data.repository;

import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import java.util.List;

/**
 * The configured timestamp providers. Names are unique.
 */
public interface TimestampProviderRepository {

    List<TimestampProviderModel> getAll();

    int count();

    /** Adds a provider; false when the name is empty or already used. */
    boolean add(TimestampProviderModel provider);

    /** Replaces the provider named oldName; false when it does not exist or the new name is taken. */
    boolean update(String oldName, TimestampProviderModel provider);

    /** Removes the provider with that name; false when there is none. */
    boolean delete(String name);
}
