/*
 * Holds a summary of one store: its store type, a record count and the record names. The type is
 * fixed when the object is built, while the count and names are set afterwards through their
 * setters.
 */
package com.bosch.pai.bearing.persistence.datastore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DataStoreInfo {

    private DataStore.StoreType storeType;
    private int numOfRecords;
    private Set<String> recordNames;

    public DataStoreInfo(DataStore.StoreType storeType) {
        this.storeType = storeType;
    }

    public DataStore.StoreType getStoreType() {
        return this.storeType;
    }

    public int getNumOfRecords() {
        return this.numOfRecords;
    }

    public void setNumOfRecords(int numOfRecords) {
        this.numOfRecords = numOfRecords;
    }

    /**
     * Returns a read-only view, so callers cannot change the stored names.
     */
    public Set<String> getRecordNames() {
        return Collections.unmodifiableSet(this.recordNames);
    }

    public void setRecordNames(Set<String> recordNames) {
        // Copies the caller's set, so later changes to that set do not show here. A null argument
        // becomes an empty set.
        this.recordNames = recordNames != null ? new HashSet<>(recordNames) : new HashSet<>();
    }

    @Override
    public String toString() {
        return "DataStoreInfo{" +
                "storeType=" + storeType +
                ", numOfRecords=" + numOfRecords +
                ", recordNames=" + recordNames +
                '}';
    }
}
