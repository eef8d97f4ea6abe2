package com.bosch.pai.bearing.persistence.datastore;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.persistence.util.PersistenceResult;

/**
 * Implementations of this class are used to write and read to/from persistence
 */
public interface DataStore {

    /**
     * Interface fields are always public, static and final, so every implementation and caller
     * sees this one constant.
     */
    static final String ALL_SITES = "ALL_SITES";

    /**
     * Backing kind of a store, reported through DataStoreInfo.getStoreType().
     */
    public static enum StoreType {
        FILE,
        DATABASE
    }

    /**
     * Kinds of records kept in persistence. Adding or reordering constants changes ordinal()
     * values and the order of values(), which matters to any code that stores or compares them.
     */
    public static enum DataType {
        SOURCE_ID_MAP,
        SITE_DATA,
        LOCATION_DATA,
        LEARNING_DATA,
        THRESH_DATA,
        THRESH_SOURCE_ID_MAP,
        LEARNING_DATA_VERSION,
        SUBSITE_DATA,
        CLUSTER_DATA,
        REGRESS_DATA,
        CLUSTER_LEARNING_DATA;
    }

    /**
     * Write the specified data to persistence
     * @param saveToKeys keys to navigate to the correct storage space
     * @param data data to write
     * @return returns the persistence result
     */
    public PersistenceResult writeDataToPersistence(String[] saveToKeys, String data);

    /**
     * Read the data from the specified persistence location
     * @param readFromKeys keys to navigate to the persistence location
     * @return returns the read data
     */
    public String readDataFromPersistence(String[] readFromKeys);

    /**
     * Modifies the original record in the persistence location with the data passed as parameter
     * @param saveToKeys
     * @param data
     * @return returns the persistence result
     */
    public PersistenceResult appendDataToPersistence(String[] saveToKeys, String data);

    /**
     * Delete the persistence location record
     * @param deleteFromKeys
     * @return returns true if the deletion was successful
     */
    public boolean deleteDataPersistenceSpace(String[] deleteFromKeys);

    /**
     * Get the persistence information for the specified site and approach
     * @param site the site for which the persistence data needs to be retrieved
     * @param approach the approach for which the persistence data needs to be retrieved
     * @return returns the persistence info for the site
     */
    public DataStoreInfo getPersistenceSpaceInfo(String site, BearingConfiguration.Approach approach);

    /**
     * Update the persistence key for the record in the persistence location
     * @param saveToKeys
     * @param site
     * @param newKey
     * @return returns the persistence result of the key update
     */
    public PersistenceResult updateDataPersistenceName(String[] saveToKeys, String site, String newKey);

    /**
     * Read the data from the persistence location that was captured by the app
     * @param readFromKeys
     */
    public String readRawFingerPrintLocationData(String[] readFromKeys);

    /**
     * Write the fingerprint data to the server persistence location
     * @param uploadToKeys
     * @param data
     * @param configuration site hosted config file to be uploaded to server
     * @return the updated persistence result
     */
    public PersistenceResult writeFingerprintDataToPersistenceAtServer(String[] uploadToKeys, String data, String configuration);

    /**
     * Delete a file from the server persistence location
     * @param persistenceName
     * @return returns true if the file deletion was successful
     */
    public boolean deletePersistenceOnServer(String persistenceName);

    /**
     * Company id used by the store; every implementation must provide both this setter and the
     * getter below.
     */
    public void setCompanyId(String companyId);

    String getCompanyId();

}
