/*
 * Keeps one shared holder for SvmClassifierData in the app process. Whatever one caller stores
 * here is what every later caller gets back.
 */
package com.bosch.pai.bearing.persistence.datastore;

import com.bosch.pai.bearing.datamodel.bearingdatamodels.SvmClassifierData;

public class LocalAppDataStore {

    private static LocalAppDataStore localAppDataStore = null;

    private SvmClassifierData svmClassifierData;

    private LocalAppDataStore() {
        // nothing to do
    }

    /**
     * The first call creates the instance. Every later call returns that same object, because the
     * static field is only assigned while it is null.
     */
    public static LocalAppDataStore getInstance() {
        if (localAppDataStore == null) {
            localAppDataStore = new LocalAppDataStore();
        }
        return localAppDataStore;
    }

    public void setSvmClassifierData(SvmClassifierData svmClassifierData) {
        this.svmClassifierData = svmClassifierData;
    }

    public SvmClassifierData getSvmClassifierData() {
        return svmClassifierData;
    }
}
