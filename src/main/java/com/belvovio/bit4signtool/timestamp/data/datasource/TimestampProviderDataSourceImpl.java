package com.belvovio.bit4signtool.timestamp.data.datasource;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the providers as a JSON array in the app's private SharedPreferences.
 */
public class TimestampProviderDataSourceImpl implements TimestampProviderDataSource {

    private static final String PREFERENCES_NAME = "bit4signtool_timestamp_providers";
    private static final String KEY_PROVIDERS = "providers";

    private final SharedPreferences preferences;

    public TimestampProviderDataSourceImpl(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized List<TimestampProviderModel> readAll() {
        List<TimestampProviderModel> result = new ArrayList<>();
        String json = preferences.getString(KEY_PROVIDERS, null);
        if (json == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                result.add(TimestampProviderModel.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // An unreadable list is treated as empty.
        }
        return result;
    }

    @Override
    public synchronized boolean writeAll(List<TimestampProviderModel> providers) {
        JSONArray array = new JSONArray();
        for (TimestampProviderModel provider : providers) {
            array.put(provider.toJson());
        }
        return preferences.edit().putString(KEY_PROVIDERS, array.toString()).commit();
    }
}
