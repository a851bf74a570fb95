package com.belvovio.bit4signtool.timestamp.data.datasource;

import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import java.util.List;

/**
 * Storage of the configured timestamp providers, keyed by name.
 */
public interface TimestampProviderDataSource {

    List<TimestampProviderModel> readAll();

    /** Replaces the whole stored list. Returns false when it cannot be stored. */
    boolean writeAll(List<TimestampProviderModel> providers);
}
