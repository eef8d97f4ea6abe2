package com.bosch.pai.bearing.persistence;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.SiteDetectionConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SvmClassifierData;
import com.bosch.pai.bearing.entity.Site;
import com.bosch.pai.bearing.entity.ThreshData;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.datastore.DataStoreInfo;
import com.bosch.pai.bearing.persistence.datastore.LocalAppDataStore;
import com.bosch.pai.bearing.persistence.datastore.database.DatabaseDAO;
import com.bosch.pai.bearing.persistence.datastore.filesystem.FileSystemDAO;
import com.bosch.pai.bearing.persistence.util.PersistenceResult;
import com.bosch.pai.bearing.persistence.util.Util;
import com.bosch.pai.bearing.util.SnapshotItemManager;
import com.bosch.pai.bearing.util.SnapshotUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines a data store appropriate to the storage medium (FileSystem or Database).
 */

public class PersistenceHandler {

    private final Logger logger = LoggerFactory.getLogger(PersistenceHandler.class);


    private DataStore dataStore;

    private String companyId;

    public PersistenceHandler(DataStore.StoreType storeType) {
        if (DataStore.StoreType.FILE == storeType) {
            logger.debug("Creating FilePersistenceHandler");
            dataStore = new FileSystemDAO();
        } else if (DataStore.StoreType.DATABASE == storeType) {
            logger.debug("Creating DatabasePersistenceHandler");
            DatabaseDAO databaseDAO = DatabaseDAO.getInstance();
            databaseDAO.setPlatform();
            dataStore = databaseDAO;
        }
    }

    /**
     * Returns the company id associated with this persistence handler.
     *
     * @return String of the company id.
     */
    public String getCompanyId() {
        return companyId;
    }

    /**
     * Sets the id of the company associated with this persistence handler and sets the same in
     * the corresponding data store instance. With    company id, the data store write the data
     * accordingly.
     *
     * @param companyId String of the company id.
     */
    public void setCompanyId(String companyId) {
        this.companyId = companyId;
        if (dataStore != null) {
            dataStore.setCompanyId(companyId);
        }
    }

    /**
     * Writes the given key to the data store without any path arguments.
     *
     * @param key Key to be written.
     */
    public void initializeCellLevelOne(String key) {
        dataStore.writeDataToPersistence(null, key);
    }

    /**
     * Saves spectral cluster data, corresponding to the key.
     *
     * @param key          Key for fetching the data.
     * @param writeObjects Objects to be saved corresponding to the key.
     */
    public void saveSpectralClusterData(String key, String writeObjects) {
        Map<String, String> classifierMap = new HashMap<>();
        classifierMap.put("spectralClusterMean", writeObjects);
        dataStore.writeDataToPersistence(new String[]{key, DataStore.DataType.LEARNING_DATA
                .toString()}, new GsonBuilder().create().toJson(classifierMap));
    }

    /**
     * Gets the number of floors for the site name.
     *
     * @param siteName Name of the site from which data is read.
     * @return Number of floors for the site.
     */
    public int readNumberOfFloorsForSite(String siteName) {
        String snapshot = dataStore.readDataFromPersistence(new String[]{siteName,
                DataStore.DataType.SITE_DATA.toString()});
        Gson gson = new Gson();
        Site site = gson.fromJson(snapshot, Site.class);
        return site.getNoOfFloors();
    }

    /**
     * Reads snapshot data from site.
     *
     * @param siteName Name of the site from which data is read.
     * @return A  readable Snapshot.
     */
    public Snapshot readSnapShot(String siteName) {

        String jsonResponse = dataStore.readDataFromPersistence(new String[]{siteName,
                DataStore.DataType.SITE_DATA.toString()});

        SnapshotItemManager mgr = new SnapshotItemManager();
        Snapshot snapshot = mgr.jsonStringToSnapshot(jsonResponse);
        if (snapshot == null) {
            return new Snapshot();
        }
        return snapshot;
    }

    /**
     * Returns a location file in File type.
     *
     * @param siteName     Name of the site.
     * @param locationName Name of the location to be fetched.
     * @return File fetched corresponding to the parameters.
     */
    public File readFingerPrintDataFile(String siteName, String locationName) {
        String filePath = getFilePath(siteName, locationName);
        return new File(filePath);
    }

    public File readThreshDataForLocationFile(String siteName, String locationName) {
        String filePath = getThreshFilePath(siteName, locationName);
        return new File(filePath);
    }

    private String getThreshFilePath(String siteName, String locationName) {
        return Util.getStoragePath() + siteName + File.separator + locationName + FileSystemDAO
                .getThreshFileExtension();
    }

    private String getFilePath(String siteName, String locationName) {
        return Util.getStoragePath() + siteName + File.separator + locationName +
                FileSystemDAO.getLocationFileExtension();
    }


    /**
     * @param siteName    Name of the site.
     * @param snapshot Snapshot for the site to be saved.
     */
    public PersistenceResult writeSnapShot(String siteName, Snapshot snapshot) {
        SnapshotItemManager mgr = new SnapshotItemManager();
        String writeSnapshotData = mgr.snapshotToJSONString(snapshot);

        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, DataStore.DataType.SITE_DATA.toString()}, writeSnapshotData);

        logger.debug("WriteSnapshotObservations :: " + persistenceResult
                + " To :: " + siteName);

        if (PersistenceResult.RESULT_OK == persistenceResult && snapshot.getSensors() != null) {
            updateSourceIdMap(siteName);
            updateSourceIdMap(siteName, snapshot.getSensors());
        }
        return persistenceResult;
    }

    /**
     * Appends the SnapshotObservation list with the existing data in the system.
     *
     * @param siteName                 Site name for which data is to be appended.
     * @param snapshotObservations Site data to be appended to the existing list of site data.
     * @return Return status of the write operation.
     */
    public PersistenceResult appendSnapshotObservations(String siteName, List<SnapshotObservation>
            snapshotObservations) {

        Snapshot fileRecord = readSnapShot(siteName);

        String fileSchemaVersion = fileRecord.getSchemaVersion();
        long fileDocVersion = fileRecord.getDocVersion();
        List<SnapshotObservation> existingRecord = fileRecord.getSensors();
        int fileNoOfFloors = fileRecord.getNoOfFloors();

        SnapshotItemManager mgr = new SnapshotItemManager();

        List<SnapshotObservation> mergedRecords = mgr.mergeSnapshotData(existingRecord, snapshotObservations);

        Snapshot updateSnapshot = SnapshotUtil.updateSnapshot(mergedRecords, fileDocVersion,
                fileSchemaVersion, fileNoOfFloors);

        String jsonContent = mgr.snapshotToJSONString(updateSnapshot);
        logger.debug("Delete old site record");
        dataStore.deleteDataPersistenceSpace(new String[]{siteName, DataStore.DataType
                .SITE_DATA.toString()});
        logger.debug("Update the site record with new data");
        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, DataStore.DataType.SITE_DATA.toString()}, jsonContent);

        if (persistenceResult == PersistenceResult.RESULT_OK) {
            updateSourceIdMap(siteName);
            boolean isSuccess = updateSourceIdMap(siteName, mergedRecords);
            logger.debug("Updated sourceIdMap. Status :: " + isSuccess);
        }
        return persistenceResult;
    }

    /**
     * Updates the sourceIDMap with all the accessPoints obtained for the site.
     *
     * @param siteName                            Name of the site.
     * @param snapshotObservations The SnapshotObservation data to be saved.
     * @return True if sourceIDMap saved successfully else false.
     */
    private boolean updateSourceIdMap(String siteName, List<SnapshotObservation> snapshotObservations) {
        SnapshotItemManager mgr = new SnapshotItemManager();

        String jsonResponse = dataStore.readDataFromPersistence(new String[]{DataStore.DataType
                .SOURCE_ID_MAP.toString()});

        Map<String, Set<String>> snapshotItemToSitesMap = mgr.jsonToSourceIdMap(jsonResponse);

        if (snapshotItemToSitesMap == null) {
            snapshotItemToSitesMap = new LinkedHashMap<>();
            SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
            List<SnapshotItem> snapshotItems = snapshotItemManager.getCombinedWifiBleSnapshotItems
                    (snapshotObservations);
            for (SnapshotItem snapshotItem : snapshotItems) {
                Set<String> sites = new LinkedHashSet<>();
                sites.add(siteName);
                snapshotItemToSitesMap.put(snapshotItem.getSourceId(), sites);
            }
        } else {
            SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
            List<SnapshotItem> snapshotItems = snapshotItemManager.getCombinedWifiBleSnapshotItems
                    (snapshotObservations);
            for (SnapshotItem snapshotItem : snapshotItems) {
                String sourceId = snapshotItem.getSourceId();
                if (snapshotItemToSitesMap.containsKey(sourceId)) {
                    snapshotItemToSitesMap.get(sourceId).add(siteName);
                } else {
                    Set<String> sites = new LinkedHashSet<>();
                    sites.add(siteName);
                    snapshotItemToSitesMap.put(sourceId, sites);
                }
            }
        }

        String jsonContent = mgr.sourceIdMapToJSONString(snapshotItemToSitesMap);

        dataStore.deleteDataPersistenceSpace(new String[]{DataStore.DataType.SOURCE_ID_MAP
                .toString()});
        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]
                        {DataStore.DataType.SOURCE_ID_MAP.toString()},
                jsonContent);
        return persistenceResult == PersistenceResult.RESULT_OK;
    }

    /**
     * Creates a location in site.
     *
     * @param siteName Name of the site.
     * @param locationName Name of the location to be created.
     */
    public PersistenceResult createLocationDataSpace(String siteName, String locationName) {
        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, locationName, DataStore.DataType.LOCATION_DATA.toString()}, "");
        return persistenceResult;
    }

    /**
     * Appends collected WiFi and Magneto data to the location file.
     *
     *
     * @param siteName     Name of the site.
     * @param locationName Name of the location to be fetched.
     * @param appendData   Appends data to the location file.
     */
    public PersistenceResult appendFingerPrintData(String siteName, String locationName,
                                                   List<String> appendData) {
        PersistenceResult result = PersistenceResult.PERMISSION_DENIED;
        for (String appendString : appendData) {
            appendString += "\n";
            result = dataStore.appendDataToPersistence(new String[]{
                    siteName, locationName, DataStore.DataType.LOCATION_DATA.toString()},
                    appendString);
        }
        return result;
    }

    /**
     * Reads classifiers for the site.
     *
     * @param siteName Name of the site for which the classifier data is being read.
     * @return SVMTData for the site.
     */
    public SvmClassifierData readClassifiers(String siteName) {
        if (LocalAppDataStore.getInstance().getSvmClassifierData() != null) {
            return LocalAppDataStore.getInstance().getSvmClassifierData();
        }
        String jsonResponse = dataStore.readDataFromPersistence(new String[]{siteName,
                DataStore.DataType.LEARNING_DATA.toString()});
        logger.debug("ReadClassifiers :: " + jsonResponse + " From :: " + siteName);
        SnapshotItemManager mgr = new SnapshotItemManager();
        return mgr.jsonToSVMTData(jsonResponse);
    }

    /**
     * Writes the SVMT data for the site.
     *
     * @param siteName       Name of the site for which classifiers have to be written.
     * @param svmClassifierData classifier for the sites.
     */
    public PersistenceResult writeClassifiers(String siteName, SvmClassifierData svmClassifierData) {
        SnapshotItemManager mgr = new SnapshotItemManager();
        String jsonContent = mgr.svmtDataTojsonString(svmClassifierData);

        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, DataStore.DataType.LEARNING_DATA.toString()}, jsonContent);
        logger.debug("WriteClassifiers :: " + jsonContent + " For :: " + siteName);
        return persistenceResult;
    }

    public Set<String> getSiteNames() {
        Set<String> siteNames = new LinkedHashSet<>();
        DataStoreInfo dataStoreInfo = dataStore.getPersistenceSpaceInfo(DataStore.ALL_SITES, null);
        siteNames.addAll(dataStoreInfo.getRecordNames());
        return siteNames;
    }

    public Set<String> getLocationNames(String siteName, BearingConfiguration.Approach approach) {
        DataStoreInfo dataStoreInfo = dataStore.getPersistenceSpaceInfo(siteName, approach);
        return new LinkedHashSet<>(dataStoreInfo.getRecordNames());
    }

    /**
     * Provides ability to delete a record from the data store.
     *
     * @param persistenceDataDescription Relevant information to help retrieve the site records.
     */
    public boolean deleteDataPersistenceSpace(String persistenceDataDescription) {
        boolean isDeleted = dataStore.deleteDataPersistenceSpace(new String[]{
                persistenceDataDescription});
        return isDeleted && updateSourceIdMap(persistenceDataDescription);
    }

    private boolean updateSourceIdMap(String siteName) {
        Map<String, Set<String>> sourceIdMap = readSourceIdMap();
        Set<String> emptyArrayKey = new HashSet<>();
        for (Map.Entry<String, Set<String>> entry : sourceIdMap.entrySet()) {
            Set<String> siteNames = entry.getValue();
            if (siteNames.contains(siteName)) {
                siteNames.remove(siteName);
            }
            if (siteNames.isEmpty()) {
                emptyArrayKey.add(entry.getKey());
            }
        }
        sourceIdMap.keySet().removeAll(emptyArrayKey);
        String content = new SnapshotItemManager().sourceIdMapToJSONString(sourceIdMap);

        dataStore.deleteDataPersistenceSpace(new String[]{DataStore.DataType.SOURCE_ID_MAP
                .toString()});
        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]
                {DataStore.DataType.SOURCE_ID_MAP.toString()}, content);
        return persistenceResult == PersistenceResult.RESULT_OK;
    }

    /**
     * Provides ability to delete a record from the data store.
     *
     * @param persistenceDataDescription Relevant information to help retrieve the location record.
     */
    public boolean deleteDataPersistenceSpace(String persistenceDataDescription,
                                              String locationName) {
        if (persistenceDataDescription.equals(locationName)) {
            return dataStore.deleteDataPersistenceSpace(
                    new String[]{persistenceDataDescription, DataStore.DataType.SITE_DATA.toString()});
        }
        return dataStore.deleteDataPersistenceSpace(new String[]{persistenceDataDescription,
                locationName, DataStore.DataType.LOCATION_DATA.toString()});
    }

    /**
     * @return Map of source id map to sites
     */
    public Map<String, Set<String>> readSourceIdMap() {

        String jsonResponse = dataStore.readDataFromPersistence(new String[]{DataStore.DataType
                .SOURCE_ID_MAP.toString()});

        SnapshotItemManager mgr = new SnapshotItemManager();

        Map<String, Set<String>> snapshotItemToSitesMap = mgr.jsonToSourceIdMap(jsonResponse);
        if (snapshotItemToSitesMap != null) {
            return snapshotItemToSitesMap;
        }
        return Collections.emptyMap();
    }

    public Map<String, Map<Double, List<String>>> readThreshSourceIdMap(String siteName) {

        String jsonResponse = dataStore.readDataFromPersistence(new String[]{siteName,
                siteName, DataStore.DataType.THRESH_SOURCE_ID_MAP.toString()});

        SnapshotItemManager mgr = new SnapshotItemManager();

        Map<String, Map<Double, List<String>>> threshSourceIdMap = mgr.jsonStringToThreshSourceIdMap
                (jsonResponse);
        if (threshSourceIdMap != null) {
            return threshSourceIdMap;
        }
        return Collections.emptyMap();
    }

    /**
     * Extracts fingerprint data from a location data stored in the persistence space.
     *
     * @param siteName     Name of the site for which data is requested.
     * @param locationName Name of the location for which data is requested.
     * @return FingerPrint data in a Map.
     */
    public Map<String, double[]> readLocationFingerPrintData(String siteName,
                                                             String locationName) {

        String response = dataStore.readDataFromPersistence(new String[]{siteName, locationName,
                DataStore.DataType.LOCATION_DATA.toString()});

        return new Util().getFingerPrintData(response);
    }

    /**
     * Extracts threshold data from a location data stored in the persistence space.
     *
     * @param siteName     Name of the site for which data is requested.
     * @param locationName Name of the location for which data is requested.
     * @return Threshold data as a list of snapshot observations.
     */
    public List<SnapshotObservation> readLocationThreshData(String siteName, String locationName) {

        String jsonDataList = dataStore.readDataFromPersistence(new String[]{siteName, locationName,
                DataStore.DataType.THRESH_DATA.toString()});

        return new SnapshotItemManager().jsonStringToSnapshotObservationList(jsonDataList);
    }

    /**
     * Extracts fingerprint data from a location data stored in the persistence space for a
     * subSite.
     *
     * @param siteName     Name of the site for which data is requested.
     * @param locationName Name of the location for which data is requested.
     * @return FingerPrint data in a Map.
     */
    public Map<String, double[]> readLocationFingerPrintData(String siteName,
                                                             String subSiteId, String locationName) {

        String response = dataStore.readDataFromPersistence(new String[]{siteName,
                "subsites", subSiteId, locationName, DataStore.DataType.LOCATION_DATA.toString()});

        return new Util().getFingerPrintData(response);
    }

    /**
     * Renames a site name from the given old name to the given new name.
     *
     * @param oldName Old site name.
     * @param newName New site name.
     * @return boolean of the operation, whether successfully renamed or not.
     */
    public boolean renameSite(String oldName, String newName) {
        boolean isSuccess = updateLearningDataAndSourceIdMap(oldName, newName);
        PersistenceResult persistenceResult = dataStore.updateDataPersistenceName(
                new String[]{oldName}, oldName, newName);
        return isSuccess && PersistenceResult.RESULT_OK.equals(persistenceResult);
    }

    private boolean updateLearningDataAndSourceIdMap(String oldSiteName, String newSiteName) {
        Map<String, Set<String>> sourceIdToSiteMap = readSourceIdMap();
        SvmClassifierData updatedSvmClassifier = readClassifiers(oldSiteName);

        PersistenceResult learningPersistenceResult = null;
        if (updatedSvmClassifier != null) {
            updatedSvmClassifier.setSiteName(newSiteName);
            SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
            String svmClassifierData = snapshotItemManager.svmtDataTojsonString(updatedSvmClassifier);
            String[] learningDataFbe = {oldSiteName, DataStore.DataType.LEARNING_DATA.toString()};
            dataStore.deleteDataPersistenceSpace(learningDataFbe);
            learningPersistenceResult = dataStore.writeDataToPersistence(learningDataFbe, svmClassifierData);
        }

        for (Map.Entry<String, Set<String>> entry : sourceIdToSiteMap.entrySet()) {
            Set<String> siteNames = entry.getValue();
            if (siteNames.remove(oldSiteName)) {
                siteNames.add(newSiteName);
            }
        }
        String sourceIdMapData = new SnapshotItemManager().sourceIdMapToJSONString(sourceIdToSiteMap);
        String[] sourceIdMapFb = {DataStore.DataType.SOURCE_ID_MAP.toString()};
        dataStore.deleteDataPersistenceSpace(sourceIdMapFb);
        PersistenceResult sourceIdMapPersistenceResult = dataStore.writeDataToPersistence(sourceIdMapFb,
                sourceIdMapData);
        return (sourceIdMapPersistenceResult == PersistenceResult.RESULT_OK)
                && (learningPersistenceResult == null
                || learningPersistenceResult == PersistenceResult.RESULT_OK);
    }

    /**
     * Writes the CSV content to location.
     *
     * @param siteName Name of the site
     * @param locationName Name of the location
     * @param csvContent   Content that needs to be written to fingerprint file.
     * @return Persistent status
     */
    public PersistenceResult writeLocationFingerPrintData(String siteName, String locationName,
                                                           String csvContent) {
        return dataStore.writeDataToPersistence(new String[]{siteName, locationName,
                DataStore.DataType.LOCATION_DATA.toString()}, csvContent);
    }

    /**
     * Creates a threshold data storage in persistent system (File or Database).
     *
     * @param siteName     Name of the site
     * @param locationName Name of the location
     * @return Status of the operation
     */
    public PersistenceResult createThresholdDataStorage(String siteName, String locationName) {
        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, locationName, DataStore.DataType.THRESH_DATA.toString()}, "");
        return persistenceResult;
    }


    /**
     * Writes to threshold storage
     *
     * @param siteName     Name of the site
     * @param locationName Name of the location
     * @param threshSnapshotObservation Snapshot observation for threshold
     */
    public PersistenceResult writeToThresholdDataStorage(String siteName, String locationName,
                                                         List<SnapshotObservation> threshSnapshotObservation) {
        SnapshotItemManager mgr = new SnapshotItemManager();
        String sensorData = mgr.snapshotObservationListToJSONString(threshSnapshotObservation);

        PersistenceResult persistenceResult = dataStore.appendDataToPersistence(new String[]{
                siteName, locationName, DataStore.DataType.THRESH_DATA.toString()}, sensorData);
        if (PersistenceResult.RESULT_OK == persistenceResult) {
            boolean isSuccess = updateSourceIdMapForThresh(siteName, locationName, threshSnapshotObservation);
            logger.debug("SourceIdMap updated. Status ::" + isSuccess);
        }
        return persistenceResult;
    }

    /**
     * Method to update threshold data
     *
     * @param siteName     Name of the site
     * @param locationName Name of the location
     * @param threshSnapshotObservation Snapshot observation for threshold
     */
    public PersistenceResult updateThresholdDataStorage(String siteName, String locationName, List<SnapshotObservation> threshSnapshotObservation) {

        SnapshotItemManager mgr = new SnapshotItemManager();
        String sensorData = mgr.snapshotObservationListToJSONString(threshSnapshotObservation);

        dataStore.deleteDataPersistenceSpace(new String[]{siteName, locationName, DataStore.DataType.THRESH_DATA.toString()});

        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, locationName, DataStore.DataType.THRESH_DATA.toString()}, sensorData);

        if (PersistenceResult.RESULT_OK == persistenceResult) {
            updateSourceIdMapForThresh(siteName, locationName);
            boolean isSuccess = updateSourceIdMapForThresh(siteName, locationName, threshSnapshotObservation);
            logger.debug("SourceIdMap updated. Status ::" + isSuccess);
        }
        return persistenceResult;
    }

    /**
     * Updates the thresh sourceIDMap with all the accessPoints obtained for the site for a
     * particular location.
     *
     * @param siteName                 Name of the site.
     * @param locationName             Name of the location.
     * @param snapshotObservations Sensor data to be saved.
     */


    private synchronized boolean updateSourceIdMapForThresh(String siteName, String locationName,
                                                            List<SnapshotObservation> snapshotObservations) {
        SnapshotItemManager mgr = new SnapshotItemManager();
        String jsonResponse = dataStore.readDataFromPersistence(new String[]{siteName, siteName,
                DataStore.DataType.THRESH_SOURCE_ID_MAP.toString()});
        Map<String, Map<Double, List<String>>> snapshotItemToThreshLocListMap
                = mgr.JSONStringToThreshSourceIdMap(jsonResponse);

        List<SnapshotItem> snapshotItems = new SnapshotItemManager()
                .getCombinedSnapshotItems(snapshotObservations);

        Map<Double, List<String>> threshLocListMap;

        if (snapshotItemToThreshLocListMap == null) {
            snapshotItemToThreshLocListMap = new LinkedHashMap<>();

            for (SnapshotItem snapshotItem : snapshotItems) {
                if (snapshotItem == null || snapshotItem.getMeasuredValues() == null
                        || snapshotItem.getSourceId() == null) {
                    return false;
                }
                threshLocListMap = new LinkedHashMap<>();
                double[] measuredValues = snapshotItem.getMeasuredValues();
                List<String> locationList = new ArrayList<>();
                locationList.add(locationName);
                threshLocListMap.put(measuredValues[0], locationList);
                snapshotItemToThreshLocListMap.put(snapshotItem.getSourceId(), threshLocListMap);
            }
        } else {
            for (SnapshotItem snapshotItem : snapshotItems) {
                if (snapshotItem == null || snapshotItem.getMeasuredValues() == null
                        || snapshotItem.getSourceId() == null) {
                    return false;
                }
                String sourceId = snapshotItem.getSourceId();
                double[] measuredVal = snapshotItem.getMeasuredValues();
                if (snapshotItemToThreshLocListMap.containsKey(sourceId)) {
                    Map<Double, List<String>> persistThreshLocList =
                            snapshotItemToThreshLocListMap.get(sourceId);
                    if (persistThreshLocList.containsKey(measuredVal[0])) {
                        List<String> locListForRSSI = persistThreshLocList.get(measuredVal[0]);
                        locListForRSSI.add(locationName);
                    } else {
                        List<String> locListNew = new ArrayList<>();
                        locListNew.add(locationName);
                        persistThreshLocList.put(measuredVal[0], locListNew);
                    }
                } else {
                    List<String> locList = new ArrayList<>();
                    locList.add(locationName);
                    Map<Double, List<String>> threshLocList = new LinkedHashMap<>();
                    threshLocList.put(measuredVal[0], locList);
                    snapshotItemToThreshLocListMap.put(sourceId, threshLocList);
                }
            }
        }

        String jsonContent = mgr.threshSourceIdMapToJSONString(snapshotItemToThreshLocListMap);

        dataStore.deleteDataPersistenceSpace(new String[]{siteName, siteName, DataStore
                .DataType.THRESH_SOURCE_ID_MAP.toString()});

        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, siteName, DataStore.DataType.THRESH_SOURCE_ID_MAP.toString()}, jsonContent);

        return persistenceResult == PersistenceResult.RESULT_OK;
    }

    private synchronized void updateSourceIdMapForThresh(String siteName, String locName) {
        SnapshotItemManager mgr = new SnapshotItemManager();
        String jsonResponse = dataStore.readDataFromPersistence(new String[]{siteName, siteName,
                DataStore.DataType.THRESH_SOURCE_ID_MAP.toString()});
        Map<String, Map<Double, List<String>>> snapshotItemToThreshLocListMap
                = mgr.JSONStringToThreshSourceIdMap(jsonResponse);

        if (snapshotItemToThreshLocListMap != null && !snapshotItemToThreshLocListMap.isEmpty()) {
            for (Map.Entry<String, Map<Double, List<String>>> par : snapshotItemToThreshLocListMap.entrySet()) {
                for (Map.Entry<Double, List<String>> innerEntry : par.getValue().entrySet()) {
                    if (innerEntry.getValue().contains(locName)) {
                        innerEntry.getValue().remove(locName);
                    }
                }
            }
            String content = mgr.threshSourceIdMapToJSONString(snapshotItemToThreshLocListMap);
            dataStore.deleteDataPersistenceSpace(new String[]{siteName, siteName,
                    DataStore.DataType.THRESH_SOURCE_ID_MAP.toString()});
            dataStore.writeDataToPersistence(new String[]{siteName, siteName,
                    DataStore.DataType.THRESH_SOURCE_ID_MAP.toString()}, content);
        }
    }

    /**
     * Writes sub site data under a particular directory.
     *
     *
     * @param siteName   name of the site for which persistence space has to be created.
     * @param subsite    path
     * @param subsiteID  id of the sub site.
     * @param subSiteMap sub site JSON string.
     */
    public void writeSubSiteData(String siteName, String subsite, String subsiteID,
                                 String subSiteMap) {

        dataStore.writeDataToPersistence(new String[]{siteName, subsite, subsiteID,
                DataStore.DataType.SUBSITE_DATA.toString()}, subSiteMap);
    }

    /**
     * Writes sub site classifier data under a particular directory.
     *
     * @param siteName               name of the site for which persistence space has to be
     *                               created.
     * @param subsite                name of the subsite.
     * @param subsiteDetails         sub site details.
     * @param svmClassifierData             SVM Data.
     * @return Status of the operation.
     */
    public PersistenceResult writeClassifiersSubsite(String siteName, String subsite, String subsiteDetails,
                                                     SvmClassifierData svmClassifierData) {
        SnapshotItemManager mgr = new SnapshotItemManager();
        String jsonContent = mgr.svmtDataTojsonString(svmClassifierData);

        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, subsite, subsiteDetails, DataStore.DataType.LEARNING_DATA.toString()},
                jsonContent);
        logger.debug("WriteClassifiers :: " + jsonContent + " For :: " + siteName);
        return persistenceResult;
    }

    /**
     * Generate snapshotObservation for a subsite.
     *
     *
     * @param path          containing site and subsite information.
     * @param macAddressToBeUsed list of mac address to be used for the creation of subsite.
     */
    public PersistenceResult updateSnapshotDataAtLocation(String subsiteName,
                                                          List<String> macAddressToBeUsed,
                                                          String[] path) {

        if (path.length == 0) {
            return PersistenceResult.RESULT_CANCEL;
        }
        Snapshot readSnapshot = readClusterSnapshot(path[0], subsiteName);
        if (readSnapshot == null) {
            return PersistenceResult.RESULT_CANCEL;
        }
        List<SnapshotObservation> siteSnapshotObservations = new ArrayList<>(readSnapshot.getSensors());
        List<SnapshotItem> subsiteWifiSnapshotItems = new ArrayList<>();
        List<SnapshotItem> subsiteBleSnapshotItems = new ArrayList<>();
        if (siteSnapshotObservations.isEmpty()) {
            return PersistenceResult.RESULT_CANCEL;
        }
        SnapshotObservation siteWifiSnapshotObservation = null;
        SnapshotObservation siteBleSnapshotObservation = null;
        List<SnapshotItem> siteWifiSnapshotItems = new ArrayList<>();
        List<SnapshotItem> siteBleSnapshotItems = new ArrayList<>();
        for (SnapshotObservation snapshotObservation : siteSnapshotObservations) {
            if (BearingConfiguration.SensorType.ST_WIFI == snapshotObservation.getSensorType()) {
                siteWifiSnapshotItems.addAll(snapshotObservation.getSnapShotItemList());
                siteWifiSnapshotObservation = snapshotObservation;
            }
            if (BearingConfiguration.SensorType.ST_BLE == snapshotObservation.getSensorType()) {
                siteBleSnapshotItems.addAll(snapshotObservation.getSnapShotItemList());
                siteBleSnapshotObservation = snapshotObservation;
            }
        }
        if (siteWifiSnapshotObservation != null) {
            siteSnapshotObservations.remove(siteWifiSnapshotObservation);

        }
        if (siteBleSnapshotObservation != null) {
            siteSnapshotObservations.remove(siteBleSnapshotObservation);

        }
        if (siteWifiSnapshotItems.isEmpty() && siteBleSnapshotItems.isEmpty()) {
            return PersistenceResult.RESULT_CANCEL;
        }
        for (String item : macAddressToBeUsed) {
            for (SnapshotItem snapshotItem : siteWifiSnapshotItems) {
                if (item.trim().equals(snapshotItem.getSourceId())) {
                    subsiteWifiSnapshotItems.add(snapshotItem);
                    break;
                }
            }
        }
        SnapshotObservation subSiteSnapshotObservation = new SnapshotObservation();
        subSiteSnapshotObservation.setSensorType(BearingConfiguration.SensorType.ST_WIFI);
        subSiteSnapshotObservation.setSnapShotItemList(subsiteWifiSnapshotItems);
        subSiteSnapshotObservation.setDetectionLevel(BearingConfiguration.DetectionLevel.MACRO);
        siteSnapshotObservations.add(subSiteSnapshotObservation);

        for (String item : macAddressToBeUsed) {
            for (SnapshotItem snapshotItem : siteBleSnapshotItems) {
                if (item.trim().equals(snapshotItem.getSourceId())) {
                    subsiteBleSnapshotItems.add(snapshotItem);
                    break;
                }
            }
        }
        SnapshotObservation subSiteBleSnapshotObservation = new SnapshotObservation();
        subSiteBleSnapshotObservation.setSensorType(BearingConfiguration.SensorType.ST_BLE);
        subSiteBleSnapshotObservation.setSnapShotItemList(subsiteBleSnapshotItems);
        subSiteBleSnapshotObservation.setDetectionLevel(BearingConfiguration.DetectionLevel.MICRO);
        siteSnapshotObservations.add(subSiteBleSnapshotObservation);

        String jsonContent = new SnapshotItemManager()
                .snapshotToJSONString(SnapshotUtil.createSnapshot(siteSnapshotObservations,
                        readSnapshot.getNoOfFloors()));

        return dataStore.writeDataToPersistence(path, jsonContent);
    }

    /**
     * Writes the location's fingerprint data, restricted to the source ids of the sub site
     * snapshot, next to the sub site data.
     *
     *
     * @param path containing site and subsite information.
     */
    public void updateFingerprintDataAtLocation(String siteName, String locationName, String[] path) {
        if (path.length == 0) {
            return;
        }
        String jsonString = dataStore.readDataFromPersistence(path);
        SnapshotItemManager mgr = new SnapshotItemManager();
        Snapshot subSiteSnapShot = mgr.jsonStringToSnapshot(jsonString);

        if (subSiteSnapShot == null || subSiteSnapShot.getSensors() == null || subSiteSnapShot.getSensors().isEmpty()) {
            return;
        }

        List<String> subSiteSourceIds = new LinkedList<>();

        if (subSiteSnapShot.getSensors() == null | subSiteSnapShot.getSensors().isEmpty()) {
            return;
        }

        for (SnapshotObservation ssObserValue : subSiteSnapShot.getSensors()) {
            if (ssObserValue.getSensorType() == BearingConfiguration.SensorType.ST_WIFI ||
                    ssObserValue.getSensorType() == BearingConfiguration.SensorType.ST_MAGNETO ||
                    ssObserValue.getSensorType() == BearingConfiguration.SensorType.ST_BLE) {
                for (SnapshotItem snapshotItem : ssObserValue.getSnapShotItemList()) {
                    subSiteSourceIds.add(snapshotItem.getSourceId());
                }
            } else {
                continue;
            }
        }

        Map<String, double[]> subSiteFingerPrintData = new LinkedHashMap<>();
        List<String> updatedPath = new LinkedList<>(Arrays.asList(Arrays.copyOf(path, path.length - 1)));
        Map<String, double[]> siteFingerPrintData = readLocationFingerPrintData(siteName, locationName);

        for (String subSiteSourceId : subSiteSourceIds) {
            if (subSiteFingerPrintData.get(subSiteSourceId) != null) {
            } else if (siteFingerPrintData.get(subSiteSourceId) != null) {
                subSiteFingerPrintData.put(subSiteSourceId, siteFingerPrintData.get(subSiteSourceId));
            }
        }

        // No sub site source was recorded at this location, so there is nothing to write.
        if (subSiteFingerPrintData.isEmpty()) {
            return;
        }
        updatedPath.add(locationName);
        updatedPath.add(DataStore.DataType.LOCATION_DATA.toString());

        PersistenceResult persistenceStatus = dataStore.writeDataToPersistence(updatedPath.toArray
                (new String[updatedPath.size()]), fetchFormattedCSVContent(subSiteFingerPrintData));
        logger.debug("Write status for " + locationName + " :" + persistenceStatus);

        subSiteFingerPrintData.clear();
    }

    /**
     * This method prepares the CSV content from a FingerPrint Data which is in the form of Map.
     *
     * @param fingerPrintData in the form of Map which is collected after scanning the Wi-Fi network.
     * @return String that is created based on the fingerPrint file structure.
     */
    private String fetchFormattedCSVContent(Map<String, double[]> fingerPrintData) {
        ArrayList<double[]> csvFormat = parseCSVFromMap(fingerPrintData);
        String[] csvHeader = parseHeaderFromMap(fingerPrintData);
        logger.debug("Test", "onResponse: ");
        StringBuilder builder = new StringBuilder();
        String headerString = Arrays.toString(csvHeader);

        String regex = "\\[|\\]";
        headerString = headerString.replaceAll(regex, "");
        builder.append(headerString);
        builder.append("\n");

        for (double[] dp : csvFormat) {
            String dataString = Arrays.toString(dp);
            dataString = dataString.replaceAll(regex, "");
            builder.append(dataString);
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Parses the FingerPrint data and creates a structure according to the CSV file structure.
     *
     * @param fingerPrintData in the form of map, accessPoint-samples pair.
     * @return list of double array which has the data which needs to be written to a CSV file.
     */
    private ArrayList<double[]> parseCSVFromMap(Map<String, double[]> fingerPrintData) {
        ArrayList<double[]> csvFingerPrintDataList = new ArrayList<>();
        List<double[]> sampleCountList = new LinkedList<>(fingerPrintData.values());
        int numOfAccessPoints = sampleCountList.size();
        int numOfSamples = sampleCountList.get(0).length;
        int i = 1;
        int j = 0;
        while (i <= numOfSamples) {
            double[] tempDoubleArray = new double[numOfAccessPoints + 1];
            int k = 0;
            tempDoubleArray[k++] = i;
            for (double[] sampleCounts : sampleCountList) {
                tempDoubleArray[k++] = sampleCounts[j];
            }
            csvFingerPrintDataList.add(tempDoubleArray);
            i++;
            j++;
        }
        return csvFingerPrintDataList;
    }

    /**
     * Parses the header data from the map data which has access points as key.
     *
     * @param fingerPrintData FingerPrint data in the form of map which has access point as key and sample count
     *                    as value.
     * @return Array of strings, where the first element is always "S.NO" and the next is Access
     * points in the map.
     */
    private String[] parseHeaderFromMap(Map<String, double[]> fingerPrintData) {
        List<double[]> sampleCountList = new LinkedList<>(fingerPrintData.values());
        int headerLength = sampleCountList.size() + 1;
        String[] fpDataHeader = new String[headerLength];
        Set<String> accessPoints = fingerPrintData.keySet();
        fpDataHeader[0] = "S.NO";
        for (int i = 1; i < accessPoints.size() + 1; i++) {
            fpDataHeader[i] = (String) fingerPrintData.keySet().toArray()[i - 1];
        }
        return fpDataHeader;
    }

    /**
     * Writes cluster data under a particular directory.
     *
     *
     * @param siteName                       name of the site for which persistence space has to be created.
     * @param key                            unique key for which the persistence space has to be created.
     * @param locationList                   list of locations considered for clustering
     * @param macAddressesToBeConsidered list of mac addresses considered for clustering.
     */
    public void writeClusterData(String siteName, String key, List<String> locationList, List<String> macAddressesToBeConsidered) {

        Map<String, Object> clusterMap = new HashMap<>();
        clusterMap.put("locations", locationList);
        clusterMap.put("macAddressesToBeConsidered", macAddressesToBeConsidered);
        dataStore.writeDataToPersistence(new String[]{siteName, key, "--arbitrary",
                DataStore.DataType.SITE_DATA.toString()}, new GsonBuilder().create().toJson(clusterMap));
    }

    /**
     * write arbitrary cluster classifier
     *
     * @param siteName            key to store in persistent layer
     * @param arbitraryClusterMap map to persist
     */
    public void writeArbitraryClusterClassifier(String siteName, Map arbitraryClusterMap) {
        dataStore.writeDataToPersistence(new String[]{siteName, "--arbitrary", "spectralCluster",
                DataStore.DataType.LEARNING_DATA.toString()}, new GsonBuilder().create().toJson(arbitraryClusterMap));

    }

    /**
     * Writes the magneto training data to server path.
     *
     * @param key          Key for the directory path e.g. Site Name
     * @param subSite      Name of the Sub Site.
     * @param locationName Name of the location for which data is collected.
     * @param writeStr     contains the collected data.
     * @return Status of the writing operation.
     */
    public PersistenceResult writeiOSMagnetoTrainingData(String key, String subSite, String
            locationName, String writeStr) {

        PersistenceResult persistenceResult = dataStore.writeFingerprintDataToPersistenceAtServer(
                new String[]{key, subSite}, locationName, writeStr);

        logger.debug("Write fingerprint data :: " + persistenceResult
                + " To :: " + key);
        return persistenceResult;
    }

    /**
     * Returns the locations listed under a particular MAC address.
     *
     * @param siteName    Name of Site.
     * @param accessPoint Access point for which the locations are requested.
     * @return List containing the location names on from the specified MAc address.
     */
    public List<String> getLocationsOnMACAddress(String siteName, String accessPoint) {
        String[] locationList = null;
        String filePath = getServerFilePathForSite(siteName);
        String pathForMacAddress = filePath + "/" + accessPoint;
        if (!isInsideDirectory(getServerFilePathForSite(""), filePath)
                || !isInsideDirectory(filePath, pathForMacAddress)) {
            return Collections.emptyList();
        }
        File file = new File(pathForMacAddress);
        if (file.isDirectory()) {
            locationList = file.list();
        }
        if (locationList == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(locationList);
    }

    /**
     * Store the test data on the server.
     *
     * @param key          Key for creating directory structure. e.g. creating Site Name folder.
     * @param subSite      Name of the Sub Site.
     * @param requestID    Request ID under which the prediction data should be stored.
     * @param testDataStr  FingerPrint data against which the prediction has to be done.
     * @return Status of the operation.
     */
    public PersistenceResult writeiOSMagnetoTestData(String key, String subSite,
                                                     String requestID, String testDataStr) {

        PersistenceResult persistenceResult = dataStore.writeFingerprintDataToPersistenceAtServer(
                new String[]{key, subSite, "Test", requestID}, "Test_" + requestID, testDataStr);

        logger.debug("Write fingerprint data :: " + persistenceResult
                + " To :: " + key + subSite);
        return persistenceResult;
    }

    public void saveSubsiteMean(String clusterName, String subCellName, Map<String, double[]> subsiteMeans) {
        dataStore.writeDataToPersistence(new String[]{clusterName, subCellName, DataStore
                .DataType.LEARNING_DATA.toString()}, new GsonBuilder().create().toJson(subsiteMeans));
    }

    /**
     * Saves subsite mean
     *
     * @param clusterName subsite name to be considered
     * @param subsiteMeans mean values
     */
    public void saveSubsiteMean(String clusterName, Map<String, double[]> subsiteMeans) {
        dataStore.writeDataToPersistence(new String[]{clusterName, "-subsite-mean", DataStore
                .DataType.LEARNING_DATA.toString()}, new GsonBuilder().create().toJson(subsiteMeans));
    }

    /**
     * This fetches cluster data stored in DB and prepares folders within the system.
     *
     * @param siteId site id
     */
    public File fetchClusterData(long siteId, String siteName) {
        File dir = new File(siteName);
        if (dir.exists()) {
            return dir;
        }
        boolean isDirCreated = prepareClusterDataFolder(siteId);
        if (isDirCreated) {
            return dir;
        }
        boolean isDefaultDirCreated = dir.mkdir();
        logger.debug("Returning default directory ::  " + isDefaultDirCreated);
        return dir;
    }

    /**
     * This method reads cluster data from storage based on site id.
     *
     * @param siteId site id for the site.
     * @return true or false depending on the status of the operation.
     */
    public boolean prepareClusterDataFolder(long siteId) {
        Map<String, Object> resultMap = ((DatabaseDAO) dataStore).readClusterData(new String[]
                {String.valueOf(siteId), DataStore.DataType.CLUSTER_DATA.toString()});
        Util util = new Util();
        if (resultMap.isEmpty()) {
            return false;
        }
        String folderName = resultMap.keySet().iterator().next();
        File dir = new File(folderName);
        dir.mkdirs();
        int count = 0;
        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
            String temp, name = entry.getKey();
            if (count == 0) {
                File file = new File(dir.getAbsolutePath() + File.separator + name + ".snapshot");
                util.writeToFile(file, String.valueOf(entry.getValue()), false);
            } else if (count == 1) {
                File file = new File(dir.getAbsolutePath() + File.separator + name + ".classifier");
                util.writeToFile(file, String.valueOf(entry.getValue()), false);
            } else {
                if ("snapshots".equals(entry.getKey())) {
                    populateSnapshotFiles(dir, (Map<String, Snapshot>) entry.getValue());
                } else {
                    File folder = new File(dir.getAbsolutePath() + File.separator + entry.getKey());
                    folder.mkdirs();
                    temp = name.contains(File.separator) ? name.substring(name.lastIndexOf(File
                            .separator) + 1) : name;
                    File file = new File(folder.getAbsolutePath() + File.separator + temp +
                            ".classifier");
                    util.writeToFile(file, String.valueOf(entry.getValue()), false);
                }
            }
            count++;
        }
        return true;
    }

    private void populateSnapshotFiles(File dir, Map<String, Snapshot> snapshots) {
        Util util = new Util();
        Gson gson = new GsonBuilder().create();
        for (Map.Entry<String, Snapshot> entry : snapshots.entrySet()) {
            String temp, name = entry.getKey();
            File folder = new File(dir.getAbsolutePath() + File.separator + entry.getKey());
            folder.mkdirs();
            temp = name.contains(File.separator) ? name.substring(name.lastIndexOf(File.separator)
                    + 1) : name;
            File file = new File(folder.getAbsolutePath() + File.separator + temp + ".snapshot");
            util.writeToFile(file, gson.toJson(entry.getValue()), false);
        }
    }

    /**
     * This method returns the Classifier map for the site provided the level of cell and the id.
     *
     * @param siteName site for which the classifier value is read.
     * @param level      Level of the cell.
     * @param id         Id of the cell.
     * @return String of content for the level and id of the cell.
     */
    public String getClassifier(String siteName, String level, String id) {
        String value = "";
        try {
            if (siteName == null) {
                return value;
            }
            if ("0".equals(level)) {
                String[] path = {siteName, siteName + "_classifier" + DataStore.DataType
                        .CLUSTER_LEARNING_DATA.toString()};
                return dataStore.readDataFromPersistence(path);
            } else if ("1".equals(level)) {
                String[] paths = {siteName, id + "-arbitrary", DataStore.DataType
                        .CLUSTER_LEARNING_DATA.toString()};
                return dataStore.readDataFromPersistence(paths);

            } else if ("2".equals(level)) {
                String readData = dataStore.readDataFromPersistence(new String[]{siteName,
                        siteName + "_classifier" + DataStore.DataType.CLUSTER_LEARNING_DATA
                                .toString()});
                Gson gson = new GsonBuilder().create();
                Map<String, Object> classifierMap = gson.fromJson(readData, Map.class);

                Map<String, Map<String, List<String>>> model =
                        (Map<String, Map<String, List<String>>>) classifierMap
                                .get("spectralCluster");
                String intermediateCellName = null;
                for (Map.Entry m : model.entrySet()) {
                    if (((Map) m.getValue()).keySet().contains(id)) {
                        intermediateCellName = m.getKey().toString() + "-arbitrary";
                        break;
                    }
                }
                if (intermediateCellName == null) {
                    return value;
                }
                String[] paths = {siteName, intermediateCellName, id + "-subsite", DataStore
                        .DataType.CLUSTER_LEARNING_DATA.toString()};
                return dataStore.readDataFromPersistence(paths);
            } else {
                String readData = dataStore.readDataFromPersistence(new String[]{siteName, level,
                        id, DataStore.DataType.LEARNING_DATA.toString()});
                return readData;
            }
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * Fetches the stored regression data.
     *
     *
     * @param siteName  site for which regression data is provided.
     * @return String containing regression data.
     */
    public String getRegressData(String siteName) {
        String readData = dataStore.readDataFromPersistence(new String[]{siteName,
                DataStore.DataType.REGRESS_DATA.toString()});
        return readData;
    }

    /**
     * Saves the regression data.
     *
     * @param siteName    site for which regression data needs to be saved.
     * @param regressData regression data to be persisted.
     */
    public void saveRegressData(String siteName, String regressData) {
        dataStore.deleteDataPersistenceSpace(new String[]{siteName, DataStore.DataType
                .REGRESS_DATA.toString()});
        dataStore.writeDataToPersistence(new String[]{siteName, DataStore.DataType
                .REGRESS_DATA.toString()}, regressData);
    }

    /**
     * Get the cluster level Snapshot of the site
     *
     * @param siteName name of the site to be considered
     * @param clusterName name of the cluster
     * @return snapshot
     */
    public Snapshot readClusterSnapshot(String siteName, String clusterName) {

        String response = dataStore.readDataFromPersistence(new String[]{siteName,
                clusterName, "--arbitrary", DataStore.DataType.SITE_DATA.toString()});

        return new SnapshotItemManager().jsonStringToSnapshot(response);
    }

    /**
     * Returns sub cluster snapshot data
     *
     * @param siteName site name
     * @param id sub cluster name
     */
    public Snapshot getSubSiteSnapshot(String siteName, String id) {
        if (siteName == null) {
            return null;
        }

        String readData = dataStore.readDataFromPersistence(new String[]{siteName, siteName +
                "_classifier" + DataStore.DataType.CLUSTER_LEARNING_DATA.toString()});
        Gson gson = new GsonBuilder().create();
        Map<String, Object> classifierMap = gson.fromJson(readData, Map.class);
        if (classifierMap == null || classifierMap.get("spectralCluster") == null) {
            return null;
        }

        Map<String, Map<String, List<String>>> model =
                (Map<String, Map<String, List<String>>>) classifierMap.get("spectralCluster");
        String intermediateCellName = null;
        for (Map.Entry m : model.entrySet()) {
            if (((Map) m.getValue()).keySet().contains(id)) {
                intermediateCellName = m.getKey().toString() + "-arbitrary";
                break;
            }
        }
        if (intermediateCellName == null) {
            return null;
        }
        String[] path = {siteName, intermediateCellName, id + "-subsite", DataStore.DataType
                .SITE_DATA.toString()};
        return gson.fromJson(dataStore.readDataFromPersistence(path), Snapshot.class);
    }

    public double[] getFilteredRSSIArray(String siteName, String level, String id,
                                         List<SnapshotObservation> snapshotObservations) {
        if (siteName == null) {
            return null;
        }

        if ("0".equals(level)) {
            String[] path = {siteName, DataStore.DataType.SITE_DATA.toString()};
            return getRSSIArray(dataStore.readDataFromPersistence(path), snapshotObservations);
        } else if ("1".equals(level)) {
            String[] path = {siteName, id + "-arbitrary", DataStore.DataType.SITE_DATA
                    .toString()};
            return getRSSIArray(dataStore.readDataFromPersistence(path), snapshotObservations);
        } else if ("2".equals(level)) {
            String readData = dataStore.readDataFromPersistence(new String[]{siteName,
                    siteName + "_classifier" + DataStore.DataType.CLUSTER_LEARNING_DATA
                            .toString()});
            Gson gson = new GsonBuilder().create();
            Map<String, Object> classifierMap = gson.fromJson(readData, Map.class);

            Map<String, Map<String, List<String>>> model =
                    (Map<String, Map<String, List<String>>>) classifierMap
                            .get("spectralCluster");
            String intermediateCellName = null;
            for (Map.Entry m : model.entrySet()) {
                if (((Map) m.getValue()).keySet().contains(id)) {
                    intermediateCellName = m.getKey().toString() + "-arbitrary";
                    break;
                }
            }
            if (intermediateCellName == null) {
                return null;
            }
            String[] path = {siteName, intermediateCellName, id + "-subsite", DataStore
                    .DataType.SITE_DATA.toString()};
            return getRSSIArray(dataStore.readDataFromPersistence(path), snapshotObservations);
        }
        return null;
    }

    private double[] getRSSIArray(String mapString, List<SnapshotObservation> snapshotObservations) {
        SnapshotItemManager mgr = new SnapshotItemManager();
        Snapshot subItems = mgr.jsonStringToSnapshot(mapString);

        List<SnapshotItem> subLevelItems = mgr.getCombinedWifiBleMagnetoSnapshotItems(subItems.getSensors());
        double[] crossCheckArray = new double[subLevelItems.size()];
        for (int i = 0; i < subLevelItems.size(); i++) {
            crossCheckArray[i] = -100;
        }
        List<SnapshotItem> snapshotItems = mgr.getCombinedWifiBleMagnetoSnapshotItems(snapshotObservations);
        int i = 0;
        for (SnapshotItem item : snapshotItems) {
            for (SnapshotItem si : subLevelItems) {
                if (item.getSourceId().equals(si.getSourceId())) {
                    crossCheckArray[subLevelItems.indexOf(si)] = item.getMeasuredValues()[i];
                    break;
                }
            }
        }
        return crossCheckArray;
    }

    /**
     * fetches the location names from a given site name
     *
     * @param siteName site name to be considered
     * @return list of locationstring
     */
    public List<String> getLocationNamesFromClassifier(String siteName) {
        Set<String> locationList = new HashSet<>();
        Gson gson = new GsonBuilder().create();
        try {

            LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>>>
                    response = (LinkedTreeMap) gson.fromJson(getClassifier(siteName, "0", null), Map.class);
            LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>> spectralCluster
                    = response.get("spectralCluster");
            for (Map.Entry<String, LinkedTreeMap<String, ArrayList<String>>> entry :
                    spectralCluster.entrySet()) {
                for (Map.Entry<String, ArrayList<String>> innerEntry : entry.getValue()
                        .entrySet()) {
                    locationList.addAll(innerEntry.getValue());
                }
            }

        } catch (Exception e) {
            logger.error("", "", e);
        }
        return new ArrayList<>(locationList);
    }

    /**
     * fetches the location names from subCluster ID
     *
     * @param siteName site name to be considered
     * @param subCellId id of the sub cluster to be considered
     * @return list of locationstring
     */

    public List<String> getLocationNamesFromClassifier(String siteName, String subCellId) {
        Set<String> locationList = new HashSet<>();
        Gson gson = new GsonBuilder().create();
        try {

            LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>>>
                    response = (LinkedTreeMap) gson.fromJson(getClassifier(siteName, "0", null), Map.class);
            LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>> spectralCluster
                    = response.get("spectralCluster");
            for (Map.Entry<String, LinkedTreeMap<String, ArrayList<String>>> entry :
                    spectralCluster.entrySet()) {
                for (Map.Entry<String, ArrayList<String>> innerEntry : entry.getValue()
                        .entrySet()) {
                    if (innerEntry.getKey().equals(subCellId)) {
                        locationList.addAll(innerEntry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("", "", e);
        }

        return new ArrayList<>(locationList);
    }

    /**
     * fetches the location names from subCluster ID
     *
     * @param siteName site name to be considered
     * @param cellId   id of the cell to be considered
     * @param subCellId id of the sub cluster to be considered
     * @return list of locationstring
     */

    public List<String> getListOfSubsiteLocations(String siteName, String cellId, String subCellId) {
        Set<String> locationList = new HashSet<>();
        Gson gson = new GsonBuilder().create();
        try {
            LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap<String,
                    ArrayList<String>>>> response = (LinkedTreeMap) gson.fromJson(getClassifier(siteName, "0", null),
                    Map.class);
            LinkedTreeMap<String, LinkedTreeMap<String, ArrayList<String>>> spectralCluster
                    = response.get("spectralCluster");
            LinkedTreeMap<String, ArrayList<String>> prevEntryVal = spectralCluster.get(cellId);
            ArrayList<String> confirmedList = prevEntryVal.get(subCellId);
            locationList.addAll(confirmedList);
        } catch (Exception e) {
            logger.error("", "", e);
        }
        return new ArrayList<>(locationList);
    }

    /**
     * Method to regularize fingerPrint data.
     *
     * @param siteName Site name for which snapshot file has to be read, and compared with
     *                 fingerPrint data
     */
    public void updateFingerPrintData(String siteName) {
        PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
        // For file store
        SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
        List<SnapshotObservation> snapshotObservationList = persistenceHandler.readSnapShot
                (siteName).getSensors();
        List<SnapshotItem> snapshotItems = snapshotItemManager.
                getCombinedWifiBleMagnetoSnapshotItems(snapshotObservationList);

        List<String> accessPointsSnapshot = new LinkedList<>();

        for (SnapshotItem snapshotItem : snapshotItems) {
            if (snapshotItem.getSourceId() != null) {
                accessPointsSnapshot.add(snapshotItem.getSourceId());
            }
        }

        Set<String> locations = persistenceHandler.getLocationNames(siteName, BearingConfiguration.Approach.FINGERPRINT);
        for (String location : locations) {
            updateCSV(siteName, location, accessPointsSnapshot);
        }
    }

    /**
     * Updates CSV on fingerPrint folder according to Snapshot
     *
     * @param siteName           Name of the site to which snapshot data is to be compared with.
     * @param csvName            Name of the CSV file.
     * @param accessPointsSnapshot Snapshot items present in the site snapshot file.
     */
    private void updateCSV(String siteName, String csvName, List<String> accessPointsSnapshot) {
        if (accessPointsSnapshot.isEmpty()) {
            return;
        }
        String filePath = Util.getStoragePath() + siteName + File.separator + csvName + ".csv";
        File fileLocal = new File(filePath);
        List<String[]> csvBody = getUpdatedData(readCSV(fileLocal), accessPointsSnapshot);
        // An unreadable file gives no rows and is left as it is.
        if (csvBody.isEmpty()) {
            return;
        }
        writeCSV(fileLocal, csvBody);
    }

    public String readLocationFingerPrintDataIos(Long locationId) {
        return dataStore.readRawFingerPrintLocationData(new String[]{locationId.toString(), DataStore.DataType.LOCATION_DATA.toString()});
    }

    /**
     * Path where files will be read and written from Server
     *
     * @param siteName Name of the site.
     * @return File path containing the site name
     */
    public String getServerFilePathForSite(String siteName) {
        String basePath = "."
                + File.separator + "BearingData" + File.separator + "DataStore"
                + File.separator;
        String filePath = basePath + siteName + File.separator;
        return filePath;
    }

    /**
     * Deletes the folder which containes the data for site and sub-site
     *
     * @param siteName      Name of the site for which data has to be deleted.
     * @return Boolean value telling the success or failure status of the deletion.
     */
    public boolean deleteDataPersistenceSpaceOnServer(String siteName) {
        String pathToBeDeleted = getServerFilePathForSite(siteName);
        if (!isInsideDirectory(getServerFilePathForSite(""), pathToBeDeleted)) {
            return false;
        }
        boolean isDeleted = dataStore.deletePersistenceOnServer(pathToBeDeleted);
        return isDeleted;
    }

    /**
     * Checks whether the target path lies below the given base directory.
     *
     * @param baseDir Base directory.
     * @param target  Path to be checked.
     * @return True if the target is located below the base directory.
     */
    private static boolean isInsideDirectory(String baseDir, String target) {
        try {
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return new File(target).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This method reads from CSV and returns a List containing String array.
     *
     * @param fileLocal CSV file for a particular location.
     * @return List containing String array which has data. Empty list if error occurs.
     */
    private List<String[]> readCSV(File fileLocal) {
        FileReader inputStream = null;
        CSVReader reader = null;
        List<String[]> csvBody = null;
        try {
            inputStream = new FileReader(fileLocal);
            reader = new CSVReader(inputStream);
            csvBody = reader.readAll();
            return csvBody;
        } catch (IOException e) {
            logger.error("Err reading from file", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                logger.error("Error closing reader", e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * This method appends the CSV with values.
     *
     * @param fileLocal CSV file for a particular location.
     * @param csvBody   Updated data to be written to the fingerPrint file.
     */
    private void writeCSV(File fileLocal, List<String[]> csvBody) {
        FileWriter fileWriter = null;
        CSVWriter writer = null;
        try {
            fileWriter = new FileWriter(fileLocal);
            writer = new CSVWriter(fileWriter);
            if (csvBody != null) {
                writer.writeAll(csvBody);
            }
            writer.flush();
        } catch (IOException e) {
            logger.error("Err writing to file", e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                logger.error("Error closing writer", e);
            }
        }
    }

    /**
     * Updates CSV according to Snapshot file
     *
     * @param fileData             CSV file list for a particular location.
     * @param accessPointsSnapshot Snapshot items present in the site snapshot file.
     */
    private List<String[]> getUpdatedData(List<String[]> fileData, List<String> accessPointsSnapshot) {

        if (fileData.isEmpty()) {
            return new ArrayList<>();
        }

        int oldHeaderLength = fileData.get(0).length;

        Set<String> headerUpdated = new LinkedHashSet<>();

        for (String s : fileData.get(0)) {
            headerUpdated.add(s.trim());
        }

        headerUpdated.addAll(accessPointsSnapshot);

        fileData.remove(0);

        String[] headerUpdatedTemp = new String[headerUpdated.size()];
        headerUpdated.toArray(headerUpdatedTemp);

        fileData.add(0, headerUpdatedTemp);

        for (int j = 1; j < fileData.size(); j++) {
            List<String> currentLine = new LinkedList<>(Arrays.asList(fileData.get(j)));

            for (int i = oldHeaderLength; i < fileData.get(0).length; i++) {
                currentLine.add(oldHeaderLength, String.valueOf(-100));
            }

            fileData.remove(j);

            String[] currentLineTemp = new String[currentLine.size()];
            currentLine.toArray(currentLineTemp);

            fileData.add(j, currentLineTemp);

        }
        return getSortedCSVBody(fileData);
    }

    /**
     * Method to rearrange columns to have X,Y,Z values at the end of the data.
     *
     * @param fileData CSV file list for a particular location.
     * @return Sorted data list.
     */
    private List<String[]> getSortedCSVBody(List<String[]> fileData) {
        List<String[]> csvBodyRearranged = new LinkedList<>();
        int[] xyzIndices = new int[3];
        if (!fileData.isEmpty()) {
            LinkedList<String> referenceHeader = new LinkedList<>(Arrays.asList(fileData.get(0)));
            xyzIndices[0] = referenceHeader.indexOf("X");
            xyzIndices[1] = referenceHeader.indexOf("Y");
            xyzIndices[2] = referenceHeader.indexOf("Z");

            if (xyzIndices[0] == -1 || xyzIndices[1] == -1 || xyzIndices[2] == -1) {
                return fileData;
            }
            referenceHeader.remove("X");
            referenceHeader.addLast("X");
            referenceHeader.remove("Y");
            referenceHeader.addLast("Y");
            referenceHeader.remove("Z");
            referenceHeader.addLast("Z");
            csvBodyRearranged.add(referenceHeader.toArray(new String[referenceHeader.size()]));
            fileData.remove(0);
            for (String[] columnEntries : fileData) {
                LinkedList<String> temp = new LinkedList<>();
                temp.addAll(Arrays.asList(columnEntries));
                temp.addLast(temp.get(xyzIndices[0]));
                temp.addLast(temp.get(xyzIndices[1]));
                temp.addLast(temp.get(xyzIndices[2]));
                temp.subList(xyzIndices[0], xyzIndices[2] + 1).clear();
                csvBodyRearranged.add(temp.toArray(new String[temp.size()]));
            }
        }
        return csvBodyRearranged;
    }

    public boolean updateSiteSnapshot(String siteName, Snapshot modifiedSnapshot) {
        // Delete old site record from store
        deleteDataPersistenceSpace(siteName, siteName);

        // Write the modified snapshot to store.
        PersistenceResult result = writeSnapShot(siteName, modifiedSnapshot);
        return PersistenceResult.RESULT_OK == result;
    }

    /**
     * Store source id with site map in database
     *
     * @param sourceIdSiteMap Source id with site details map
     */
    public boolean saveSourceIdMapWithSiteConfiguration(Map<String, Set<SiteDetectionConfiguration>> sourceIdSiteMap) {
        String content = new SnapshotItemManager().convertSourceIdMapToJSON(sourceIdSiteMap);
        dataStore.deleteDataPersistenceSpace(new String[]{DataStore.DataType.SOURCE_ID_MAP
                .toString()});
        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]
                {DataStore.DataType.SOURCE_ID_MAP.toString()}, content);
        return persistenceResult == PersistenceResult.RESULT_OK;
    }

    /**
     * This method reads sourceIdMap with configuration from the database
     *
     * @return sourceId map contains configuration details
     */
    public Map<String, Set<SiteDetectionConfiguration>> readSourceIdMapWithConfiguration() {

        String jsonResponse = dataStore.readDataFromPersistence(new String[]{DataStore.DataType
                .SOURCE_ID_MAP.toString()});

        SnapshotItemManager mgr = new SnapshotItemManager();

        return mgr.convertJSONToSourceIdMap(jsonResponse);
    }

    /**
     * Reads from local the document version.
     *
     * @param siteName Name of the site.
     * @return Document version.
     */
    public long getDocVersionAvailableLocally(String siteName) {
        Map<String, Set<SiteDetectionConfiguration>> sourceIdMap = readSourceIdMapWithConfiguration();
        for (Set<SiteDetectionConfiguration> siteDetectionConfigurations : sourceIdMap.values())  {
            for (SiteDetectionConfiguration configuration : siteDetectionConfigurations) {
                if (siteName.equals(configuration.getSiteName())) {
                    return configuration.getClassifierVersion();
                }
            }
        }
        return 1L;
    }

    /**
     * Delete cluster info if present
     *
     * @param siteName site name
     * @return success status
     */
    public boolean deletePreviousClusterData(String siteName) {
        return dataStore.deleteDataPersistenceSpace(new String[]{siteName});
    }

    /**
     * Reads Thresh Data for the site
     *
     *
     * @param siteName name of the site from which data is read.
     * @return A  readable ThreshData.
     */

    public ThreshData getThreshDataForSite(String siteName) {

        ThreshData threshData = new ThreshData();
        threshData.setSiteName(siteName);

        Map<String, Map<Double, List<String>>> sourceIdThreshMap =
                readThreshSourceIdMap(siteName);

        SnapshotItemManager mgr = new SnapshotItemManager();
        threshData.setThreshContent(mgr.threshSourceIdMapToJSONString(sourceIdThreshMap));
        return threshData;
    }

    /**
     * Saves Thresh Data for the site
     *
     * @param siteName   name of the site for which data is saved.
     * @param threshData thresh data to be saved.
     * @return True if the data was saved successfully else false.
     */

    public boolean saveSiteThreshData(String siteName, ThreshData threshData) {

        if (siteName == null || threshData == null || threshData.getThreshContent() == null) {
            return false;
        }

        dataStore.deleteDataPersistenceSpace(new String[]{siteName, siteName, DataStore.DataType
                .THRESH_SOURCE_ID_MAP.toString()});

        PersistenceResult persistenceResult = dataStore.writeDataToPersistence(new String[]{
                siteName, siteName, DataStore.DataType.THRESH_SOURCE_ID_MAP.toString()}, threshData.getThreshContent());
        return persistenceResult == PersistenceResult.RESULT_OK;
    }

    /**
     * Gets thresh location names for the site
     *
     * @return A  readable location list.
     */
    public List<String> getThreshLocationNames(String siteName) {
        Map<String, Map<Double, List<String>>> locationNames = readThreshSourceIdMap(siteName);
        Set<String> locNames = new HashSet<>();
        for (Map.Entry<String, Map<Double, List<String>>> par : locationNames.entrySet()) {
            for (Map.Entry<Double, List<String>> innerEntry : par.getValue().entrySet()) {
                locNames.addAll(innerEntry.getValue());
            }
        }
        return new ArrayList<>(locNames);
    }

    /**
     * Return mapping between identifier and location
     *
     * @param siteName sitename
     */
    public Map<String, String> getBeaconIdToLocationMap(String siteName) {
        Map<String, Map<Double, List<String>>> sourceIdThresLocListMap = readThreshSourceIdMap(siteName);

        if (sourceIdThresLocListMap.isEmpty()) {
            return Collections.emptyMap();
        } else {
            Map<String, String> sourceIdToLocMap = new HashMap<>();
            for (Map.Entry<String, Map<Double, List<String>>> outerEntry : sourceIdThresLocListMap.entrySet
                    ()) {
                for (Map.Entry<Double, List<String>> innerEntry : outerEntry.getValue().entrySet()) {
                    if (Math.abs(innerEntry.getKey()) > 1) {
                        if (!innerEntry.getValue().isEmpty()) {
                            sourceIdToLocMap.put(outerEntry.getKey(), innerEntry.getValue().get(0));
                        }
                    }
                }
            }
            return sourceIdToLocMap;
        }
    }
}
