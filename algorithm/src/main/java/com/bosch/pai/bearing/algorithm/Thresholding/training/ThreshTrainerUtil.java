/*
 * Stores threshold training data for one location of a site and reports each outcome as a JSON
 * ThreshTrainOutput, keyed by transaction id, through the sender of the event given to the
 * constructor. addLocation first creates the location's storage, then checks that the site
 * snapshot has sensors and that items were given; it then converts the items to observations for
 * the sensor type and writes them. retrainLocation skips creation and the site check and updates
 * storage instead. Failed validation deletes the location's threshold file before replying, while
 * a persistence result outside the three handled ones is only logged and gets no reply.
 */
package com.bosch.pai.bearing.algorithm.Thresholding.training;

import com.bosch.pai.bearing.algorithm.event.ThreshDataEntryAlgoEvent;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.event.EventSender;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.util.PersistenceResult;
import com.bosch.pai.bearing.util.SnapshotItemManager;
import com.google.gson.Gson;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreshTrainerUtil {

    private final Logger logger = LoggerFactory.getLogger(ThreshTrainerUtil.class);

    /**
     * Supplies the sender for every reply this instance makes, so one instance answers one event.
     */
    private ThreshDataEntryAlgoEvent threshDataEntryAlgoEvent;

    public ThreshTrainerUtil(ThreshDataEntryAlgoEvent threshDataEntryAlgoEvent) {
        this.threshDataEntryAlgoEvent = threshDataEntryAlgoEvent;
    }

    /**
     * Order matters: storage is created before the site check because that check deletes the
     * location's threshold file when the site has no sensors. If creation fails, the check never
     * runs.
     */
    public void addLocation(String companyId, String transactionId, BearingConfiguration.SensorType sensorType, String siteName,
                            final String locationName, List<SnapshotItem> thresholdSnapshotList) {

        // Continues only when the storage was created and the site snapshot holds sensors; each
        // check has replied when it stops here.
        if (!createPersistenceSpaceForLocation(companyId, transactionId, siteName, locationName) ||
                !checkIfValidSiteDataPersists(companyId, transactionId, siteName, locationName)) {
            return;
        }

        final PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
        persistenceHandler.setCompanyId(companyId);

        // The site snapshot is read again through this handler and held to the same conditions; on
        // failure the file created above is removed and SITE_DATA_NOT_EXIST is sent.
        Snapshot snapshotForSite = persistenceHandler.readSnapShot(siteName);

        if (snapshotForSite == null || snapshotForSite.getSensors() == null ||
                snapshotForSite.getSensors().isEmpty()) {

            persistenceHandler.readThreshDataForLocationFile(siteName, locationName).delete();
            errorCallbackOnThreshDataPersist(transactionId, locationName, "SITE_DATA_NOT_EXIST");
            return;
        }

        // A null list and an empty list are treated alike: the threshold file created above is
        // removed before the error reply.
        if (thresholdSnapshotList == null || thresholdSnapshotList.isEmpty()) {
            persistenceHandler.readThreshDataForLocationFile(siteName, locationName).delete();
            errorCallbackOnThreshDataPersist(transactionId, locationName, "INVALID_TRAINING_DATA_FOR_LOCATION");
            return;
        }

        SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
        // Items are grouped into observations tagged with the given sensor type before writing;
        // ThresholdDataEntry always passes ST_BLE.
        List<SnapshotObservation> thresholdSnapshotObservation = snapshotItemManager
                .createSnapshotObservationListFromSnapshotItems(sensorType, thresholdSnapshotList);

        PersistenceResult threshDataPersisted = persistenceHandler.writeToThresholdDataStorage(siteName,
                locationName, thresholdSnapshotObservation);

        // RESULT_CANCEL replies LOCATION_NOT_EXIST, PERMISSION_DENIED replies
        // LOCATION_ALREADY_EXISTS and RESULT_OK sends the success reply. Any other result is only
        // logged at debug level, and the caller hears nothing. The created file is kept on these
        // write failures.
        switch (threshDataPersisted) {
            case RESULT_CANCEL:
                errorCallbackOnThreshDataPersist(transactionId, locationName,
                        "LOCATION_NOT_EXIST");
                break;
            case PERMISSION_DENIED:
                errorCallbackOnThreshDataPersist(transactionId, locationName,
                        "LOCATION_ALREADY_EXISTS");
                break;
            case RESULT_OK:
                successCallbackOnThreshDataPersist(transactionId, locationName,
                        "LOCATION_ADDED_SUCCESSFULLY");
                break;
            default:
                logger.debug("addLocation: Unsupported Persistence Operation");
                break;
        }
    }


    /**
     * Method creates the threshold data storage for the location within the site
     *
     * @param locationName locationName
     */
    private boolean createPersistenceSpaceForLocation(String companyId, String transactionId,
                                                      String siteName, String locationName) {
        PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
        persistenceHandler.setCompanyId(companyId);
        PersistenceResult isCreated = persistenceHandler.createThresholdDataStorage(siteName,
                locationName);
        // Only RESULT_OK yields true. RESULT_CANCEL replies SITE_NOT_EXIST and PERMISSION_DENIED
        // replies LOCATION_ALREADY_EXISTS; any other result returns false with no reply, which
        // also ends addLocation silently.
        switch (isCreated) {
            case RESULT_CANCEL:
                errorCallbackOnThreshDataPersist(transactionId, locationName,
                        "SITE_NOT_EXIST");
                return false;
            case PERMISSION_DENIED:
                errorCallbackOnThreshDataPersist(transactionId, locationName,
                        "LOCATION_ALREADY_EXISTS");
                return false;
            case RESULT_OK:
                return true;
            default:
                logger.debug("createPersistenceSpaceForLocation: Unsupported Persistence Type");
                return false;
        }

    }

    /**
     * True when the site snapshot exists and lists at least one sensor. Otherwise it deletes the
     * threshold file addLocation just created, replies SITE_DATA_NOT_EXIST and returns false, so
     * the caller must not reply again.
     */
    private boolean checkIfValidSiteDataPersists(String companyId, String transactionId, String siteName,
                                                 String locationName) {

        final PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
        persistenceHandler.setCompanyId(companyId);
        Snapshot persistSiteSnapshot = persistenceHandler.readSnapShot(siteName);

        if (persistSiteSnapshot == null || persistSiteSnapshot.getSensors() == null ||
                persistSiteSnapshot.getSensors().isEmpty()) {

            persistenceHandler.readThreshDataForLocationFile(siteName, locationName).delete();
            errorCallbackOnThreshDataPersist(transactionId, locationName, "SITE_DATA_NOT_EXIST");
            return false;
        }
        return true;

    }

    /**
     * Replies with the code and a false flag as JSON under the transaction id; without a sender
     * the code and location are only logged.
     */
    private void errorCallbackOnThreshDataPersist(String transactionId, String locationName, String codes) {
        logger.error("Err training the location " + codes);
        EventSender eventSender = (EventSender) threshDataEntryAlgoEvent.getSender();
        if (eventSender != null) {

            ThreshTrainOutput threshTrainOutput = new ThreshTrainOutput(codes, false);
            String threshError = new Gson().toJson(threshTrainOutput);
            eventSender.reply(transactionId, threshError);
        } else {
            logger.error("Register callback to get train locale callbacks");
            logger.error("Err training the location :: " + locationName + " :: " + codes);
        }
    }

    /**
     * Same reply shape as the error path but with a true flag; without a sender it only logs.
     */
    private void successCallbackOnThreshDataPersist(String transactionId, String locationName, String codes) {
        logger.error("Successfully added location :" + locationName);
        EventSender eventSender = (EventSender) threshDataEntryAlgoEvent.getSender();
        if (eventSender != null) {

            ThreshTrainOutput threshTrainOutput = new ThreshTrainOutput(codes, true);
            String threshSuccess = new Gson().toJson(threshTrainOutput);
            eventSender.reply(transactionId, threshSuccess);

        } else {
            logger.error("Register callback to get train locale callbacks");
            logger.info("Error on location addition callback success :  Location name : " + locationName);
        }
    }

    /**
     * Replaces the stored observations of an existing location. Unlike addLocation it neither
     * creates storage nor checks the site snapshot, so missing storage is left for
     * updateThresholdDataStorage to report through its result.
     */
    protected void retrainLocation(String companyId, String transactionId, BearingConfiguration.SensorType sensorType,
                                   String siteName, String locationName, List<SnapshotItem> snapshotItems) {

        final PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
        persistenceHandler.setCompanyId(companyId);


        // Retraining with a null or empty list deletes the location's current threshold file
        // rather than only rejecting the request.
        if (snapshotItems == null || snapshotItems.isEmpty()) {

            persistenceHandler.readThreshDataForLocationFile(siteName, locationName).delete();
            errorCallbackOnThreshDataPersist(transactionId, locationName, "INVALID_TRAINING_DATA_FOR_LOCATION");
            return;
        }

        SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
        List<SnapshotObservation> thresholdSnapshotObservation = snapshotItemManager
                .createSnapshotObservationListFromSnapshotItems(sensorType, snapshotItems);

        PersistenceResult threshDataPersisted = persistenceHandler.updateThresholdDataStorage(siteName,
                locationName, thresholdSnapshotObservation);

        // Uses the same code mapping as addLocation, including the LOCATION_ADDED_SUCCESSFULLY
        // text on a successful retrain.
        switch (threshDataPersisted) {
            case RESULT_CANCEL:
                errorCallbackOnThreshDataPersist(transactionId, locationName, "LOCATION_NOT_EXIST");
                break;
            case PERMISSION_DENIED:
                errorCallbackOnThreshDataPersist(transactionId, locationName,
                        "LOCATION_ALREADY_EXISTS");
                break;
            case RESULT_OK:
                successCallbackOnThreshDataPersist(transactionId, locationName,
                        "LOCATION_ADDED_SUCCESSFULLY");
                break;
            default:
                logger.debug("addLocation: Unsupported Persistence Operation");
                break;
        }
    }

}
