package com.belvovio.bit4signtool.timestamp.data.repository;

import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSource;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import java.util.List;

/**
 * {@link TimestampProviderRepository} over a {@link TimestampProviderDataSource}.
 */
public class TimestampProviderRepositoryImpl implements TimestampProviderRepository {

    private final TimestampProviderDataSource dataSource;

    public TimestampProviderRepositoryImpl(TimestampProviderDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public List<TimestampProviderModel> getAll() {
        return dataSource.readAll();
    }

    @Override
    public int count() {
        return dataSource.readAll().size();
    }

    private static int indexOf(List<TimestampProviderModel> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized boolean add(TimestampProviderModel provider) {
        if (provider == null || provider.getName().trim().isEmpty()) {
            return false;
        }
        List<TimestampProviderModel> list = dataSource.readAll();
        if (indexOf(list, provider.getName()) >= 0) {
            return false;
        }
        list.add(provider);
        return dataSource.writeAll(list);
    }

    @Override
    public synchronized boolean update(String oldName, TimestampProviderModel provider) {
        if (provider == null || provider.getName().trim().isEmpty()) {
            return false;
        }
        List<TimestampProviderModel> list = dataSource.readAll();
        int index = indexOf(list, oldName);
        if (index < 0) {
            return false;
        }
        int clash = indexOf(list, provider.getName());
        if (clash >= 0 && clash != index) {
            return false;
        }
        list.set(index, provider);
        return dataSource.writeAll(list);
    }

    @Override
    public synchronized boolean delete(String name) {
        List<TimestampProviderModel> list = dataSource.readAll();
        int index = indexOf(list, name);
        if (index < 0) {
            return false;
        }
        list.remove(index);
        return dataSource.writeAll(list);
    }
}
