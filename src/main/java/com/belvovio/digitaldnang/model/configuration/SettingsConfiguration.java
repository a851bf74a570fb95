/*
 * Serializable container for settings, holding only find-me options. The constructor installs a
 * default FindMeOptions, so the getter returns null only after setFindMeOptions(null).
 */
package com.belvovio.digitaldnang.model.configuration;

import com.belvovio.digitaldnang.model.FindMeOptions;

import java.io.Serializable;

public class SettingsConfiguration implements Serializable {

    private FindMeOptions findMeOptions;

    public SettingsConfiguration() {
        super();
        findMeOptions = new FindMeOptions();
    }

    public FindMeOptions getFindMeOptions() {
        return findMeOptions;
    }

    public void setFindMeOptions(FindMeOptions findMeOptions) {
        this.findMeOptions = findMeOptions;
    }

}
