/*
 * Stores and reads a tree of feature-space cells for a site, behind the DataStore interface, using
 * a document database reached through Spring's MongoOperations. One lazily built instance wires a
 * DAO per entity around a shared connection manager and sequence finder. The entities are sites,
 * locations, sensors, cells, classifiers, snapshots, fingerprints, source-id value maps and
 * regress data. Read and write requests arrive as path arrays whose last element names a DataType,
 * and the dispatchers choose a helper from that type and the array length. Cells link to children
 * through contained-cell id lists, each snapshot is stored under its cell's id, and fingerprints
 * point back to their cell. Every DAO call passes the platform field, which stays null until
 * setPlatform runs.
 */
package com.bosch.pai.bearing.persistence.datastore.database;

import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.implementation.LocationDao;
import com.bosch.pai.bearing.dao.implementation.SensorDao;
import com.bosch.pai.bearing.dao.implementation.SiteDao;
import com.bosch.pai.bearing.dao.implementation.featurespace.CellDAO;
import com.bosch.pai.bearing.dao.implementation.featurespace.ClassifierDAO;
import com.bosch.pai.bearing.dao.implementation.featurespace.FeatureSpaceSelectionDAO;
import com.bosch.pai.bearing.dao.implementation.featurespace.FingerPrintDAO;
import com.bosch.pai.bearing.dao.implementation.featurespace.RegressDataDAO;
import com.bosch.pai.bearing.dao.implementation.featurespace.SnapshotDAO;
import com.bosch.pai.bearing.dao.implementation.featurespace.SourceIdToValueDAO;
import com.bosch.pai.bearing.dao.ios.SubSiteiOSDao;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.entity.Location;
import com.bosch.pai.bearing.entity.Sensor;
import com.bosch.pai.bearing.entity.Site;
import com.bosch.pai.bearing.entity.SnapShotItem;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.entity.featurespace.Cell;
import com.bosch.pai.bearing.entity.featurespace.CellLevel;
import com.bosch.pai.bearing.entity.featurespace.Classifier;
import com.bosch.pai.bearing.entity.featurespace.Fingerprint;
import com.bosch.pai.bearing.entity.featurespace.RegressData;
import com.bosch.pai.bearing.entity.featurespace.Snapshot;
import com.bosch.pai.bearing.entity.featurespace.SourceIdToValue;
import com.bosch.pai.bearing.enums.FeatureSpaceEnum;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.datastore.DataStoreInfo;
import com.bosch.pai.bearing.persistence.util.MongoDBHelper;
import com.bosch.pai.bearing.persistence.util.PersistenceResult;
import com.bosch.pai.bearing.persistence.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoOperations;

/**
 * Final with a private constructor, so getInstance is the only way to get an instance, and all
 * DAOs and settings live in that one object.
 */
public final class DatabaseDAO implements DataStore {


	private static final Logger logger = LoggerFactory.getLogger(DatabaseDAO.class);

	/**
	 * Taken from MongoDBHelper during init and shared by every DAO; setCompanyId also pushes the
	 * company id into it.
	 */
	private DbConnectionManager dbConnectionManager;
	private SiteDao siteDao;
	private LocationDao locationDao;
	private SensorDao sensorDao;
	private CellDAO cellDAO;
	private ClassifierDAO classifierDAO;
	private SnapshotDAO snapshotDAO;
	private FingerPrintDAO fingerPrintDAO;
	private SourceIdToValueDAO sourceIdToValueDAO;
	private RegressDataDAO regressDataDAO;
	private FeatureSpaceSelectionDAO featureSpaceSelectionDAO;
	private SubSiteiOSDao subSiteiOSDao;
	/**
	 * Passed to nearly every DAO call; it is null until setPlatform copies it from MongoDBHelper.
	 */
	private Entity.Platform platform;

	/**
	 * Holds the last value given to setCompanyId, only so getCompanyId can return it; the DAOs
	 * keep their own copies.
	 */
	private String companyId;

	private static DatabaseDAO databaseDAO;

	private DatabaseDAO() {

	}

	/**
	 * The first call constructs the object and runs init before storing it, so later calls reuse
	 * the same DAOs. setPlatform and setCompanyId are separate steps the caller still has to take.
	 */
	public static DatabaseDAO getInstance() {
		if (databaseDAO == null) {
			databaseDAO = new DatabaseDAO();
			databaseDAO.init();
		}
		return databaseDAO;
	}

	/**
	 * Builds every DAO over the same connection manager. The DAOs whose constructors take a
	 * DBSeqValueFinder all share the one finder built on the manager's MongoOperations; the
	 * classifier, snapshot and feature-space-selection DAOs are built without it.
	 */
	private void init() {
		dbConnectionManager = MongoDBHelper.getInstance().getDbConnectionManager();
		MongoOperations mongoOperations = dbConnectionManager.getOperationInstance();
		DBSeqValueFinder dbSeqValueFinder = new DBSeqValueFinder(mongoOperations);
		siteDao = new SiteDao(dbSeqValueFinder, dbConnectionManager);
		locationDao = new LocationDao(dbSeqValueFinder, dbConnectionManager);
		sensorDao = new SensorDao(dbSeqValueFinder, dbConnectionManager);
		cellDAO = new CellDAO(dbSeqValueFinder, dbConnectionManager);
		classifierDAO = new ClassifierDAO(dbConnectionManager);
		snapshotDAO = new SnapshotDAO(dbConnectionManager);
		fingerPrintDAO = new FingerPrintDAO(dbSeqValueFinder, dbConnectionManager);
		sourceIdToValueDAO = new SourceIdToValueDAO(dbSeqValueFinder, dbConnectionManager);
		regressDataDAO = new RegressDataDAO(dbSeqValueFinder, dbConnectionManager);
		featureSpaceSelectionDAO = new FeatureSpaceSelectionDAO(dbConnectionManager);
		subSiteiOSDao = new SubSiteiOSDao(dbSeqValueFinder, dbConnectionManager);
	}

	/**
	 * Has to run after getInstance and before any read or write so that DAO calls carry a platform
	 * value.
	 */
	public void setPlatform() {
		this.platform = MongoDBHelper.getInstance().getPlatform();
	}

	/**
	 * Propagates the id to the connection manager and to the seven feature-space DAOs; the site,
	 * location, sensor and sub-site DAOs get no direct call here.
	 */
	@Override
	public void setCompanyId(String companyId) {
		dbConnectionManager.setCompanyId(companyId);
		cellDAO.setCompanyId(companyId);
		classifierDAO.setCompanyId(companyId);
		snapshotDAO.setCompanyId(companyId);
		fingerPrintDAO.setCompanyId(companyId);
		sourceIdToValueDAO.setCompanyId(companyId);
		regressDataDAO.setCompanyId(companyId);
		featureSpaceSelectionDAO.setCompanyId(companyId);
		this.companyId = companyId;
	}

	@Override
	public String getCompanyId() {
		return companyId;
	}

	@Override
	public PersistenceResult writeDataToPersistence(String[] pathArgs, String writeData) {

		// With no path, writeData is a site name. The existing cell tree is removed first, by
		// the site cell's id, so the level-0 data is rebuilt from scratch. This path always
		// reports RESULT_OK; saveInitialCellData only logs when no site matches.
		if (pathArgs == null) {
			logger.debug("Initializing cell level one data");
			Cell siteCell = cellDAO.getEntityByName(writeData, platform);
			if (siteCell != null) {
				deletePreviousExistingData(String.valueOf(siteCell.getCellID()));
			}
			saveInitialCellData(writeData);
			return PersistenceResult.RESULT_OK;
		}

		PersistenceResult persistenceResult;
		logger.debug("Write data to DB");
		// The last path element must spell a DataType constant exactly, otherwise valueOf throws
		// IllegalArgumentException; an empty array fails on the index before that.
		DataType dataType = DataType.valueOf(pathArgs[pathArgs.length - 1]);

		switch (dataType) {
		case SITE_DATA: {
			String siteName;
			// Length 2, e.g. {"siteA", "SITE_DATA"}, creates a level-0 site cell. Length 4 with
			// "--arbitrary" anywhere in the joined text creates an arbitrary cluster. Any other
			// length treats the second-to-last element as a sub-site name.
			if (pathArgs.length == 2) {
				siteName = pathArgs[0];
				persistenceResult = saveSiteCell(siteName, writeData);
			} else if (pathArgs.length == 4 && Arrays.toString(pathArgs).contains("--arbitrary")) {
				siteName = pathArgs[0];
				String clusterName = pathArgs[1];
				// writeData is expected to be a JSON object with "locations" and
				// "macAddressesToBeConsidered" arrays; Gson turns JSON arrays into lists, so the
				// casts hold when both keys carry string arrays.
				Map<String, Object> stringObjectMap = new GsonBuilder().create().fromJson(writeData, Map.class);
				List<String> locations = (List<String>) stringObjectMap.get("locations");
				List<String> macToBeConsidered = (List<String>) stringObjectMap.get("macAddressesToBeConsidered");
				persistenceResult = saveArbitraryClusters(siteName, clusterName, locations, macToBeConsidered);
			} else {
				siteName = pathArgs[0];
				// For {"siteA", "floor1", "SITE_DATA"}, length - 2 is index 1, so the sub-site
				// name is "floor1".
				String subSiteName = pathArgs[pathArgs.length - 2];
				persistenceResult = saveSiteCell(siteName, subSiteName, writeData);
			}
			break;

		}
		case LOCATION_DATA: {
			String siteName;
			String subSiteName;
			// Three elements, e.g. {"siteA", "loc1", "LOCATION_DATA"}, attach a fingerprint named
			// "loc1" to the site cell. Longer paths take the sub-site cell from length - 3 and the
			// fingerprint name from length - 2.
			if (pathArgs.length == 3) {
				siteName = pathArgs[0];
				subSiteName = pathArgs[pathArgs.length - 2];
				// A non-null site name makes saveLocationFingerPrintData resolve the cell by that
				// name directly, skipping its child search.
				persistenceResult = saveLocationFingerPrintData(siteName, null, subSiteName, writeData);
			} else {
				siteName = pathArgs[0];
				String siteNameWithLocation = pathArgs[pathArgs.length - 3];
				subSiteName = pathArgs[pathArgs.length - 2];
				persistenceResult = saveSubSiteLocations(siteName, siteNameWithLocation, subSiteName, writeData);
			}
			break;

		}
		case SUBSITE_DATA: {
			String siteName = pathArgs[0];
			String subSiteClassifierName = pathArgs[pathArgs.length - 2];
			// Merges the parsed writeData into the site cell's classifier content under the given
			// key instead of creating a separate cell.
			persistenceResult = saveSubSiteClassifier(siteName, subSiteClassifierName, writeData);
			break;
		}

		case LEARNING_DATA: {
			String siteName;
			String siteNameWithSubSite;
			String subSiteName;
			// Length 2 stores a classifier on the site cell. Length 3 picks the site cell when
			// element 1 contains "-subsite-mean" and the named child cell otherwise. Length 4 with
			// "--arbitrary" adds a cluster entry to the site classifier. Anything else goes to a
			// SUB_SITE cell.
			if (pathArgs.length == 2) {
				siteName = pathArgs[0];
				persistenceResult = saveArbitraryClassifier(siteName, writeData);
			} else if (pathArgs.length == 3) {
				siteName = pathArgs[0];
				siteNameWithSubSite = pathArgs[1];
				if (siteNameWithSubSite.contains("-subsite-mean")) {
					persistenceResult = saveClassifierData(siteName, null, writeData);
				} else {
					persistenceResult = saveClassifierData(siteName, siteNameWithSubSite, writeData);
				}
			} else if (pathArgs.length == 4 && Arrays.toString(pathArgs).contains("--arbitrary")) {
				siteName = pathArgs[0];
				// Unlike the SITE_DATA cluster route, which takes the cluster name from index 1,
				// this route reads it from index 2.
				String clusterName = pathArgs[2];
				persistenceResult = saveClusterClassifier(siteName, clusterName, writeData);
			} else {
				siteName = pathArgs[0];
				subSiteName = pathArgs[pathArgs.length - 2];
				persistenceResult = saveSVMTData(siteName, subSiteName, writeData);
			}
			break;

		}

		case REGRESS_DATA: {
			String siteName = pathArgs[0];
			// Each call creates a new RegressData record, so repeated writes for one site
			// accumulate until deleteRegressData removes them by name.
			persistenceResult = saveRegressData(siteName, writeData);
			break;
		}
		default: {

			logger.debug("No data type match found!!");
			return PersistenceResult.RESULT_CANCEL;

		}
		}
		return persistenceResult;
	}

	/**
	 * Stores writeData unparsed under the site name; the long id from create is narrowed to int,
	 * and only a positive id counts as success.
	 */
	private PersistenceResult saveRegressData(String siteName, String writeData) {

		RegressData regressData = new RegressData();
		regressData.setName(siteName);
		regressData.setRegresssData(writeData);
		int id = (int) regressDataDAO.create(regressData, platform);
		return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
	}

	/**
	 * Attaches a fingerprint to the SUB_SITE cell named siteNameWithLocation. The fingerprint
	 * takes its name from the subSiteName argument, which the dispatcher fills with the location
	 * element of the path. With no such cell nothing is written and CANCEL is returned.
	 */
	private PersistenceResult saveSubSiteLocations(String siteName, String siteNameWithLocation, String subSiteName,
			String writeData) {
		Cell cell = cellDAO.getEntityByNameAndType(siteName, siteNameWithLocation,
				FeatureSpaceEnum.CellType.SUB_SITE.toString(), platform);
		int id;
		if (cell != null) {
			Fingerprint fingerprint = new Fingerprint();
			fingerprint.setSnapshotID(cell.getCellID());
			fingerprint.setFingerPrintName(subSiteName);
			List<Integer> sourceIdToValueIds = new LinkedList<>();
			// Util parses the fingerprint text into a map from source id to measured values, and
			// the whole map becomes one SourceIdToValue record.
			Map<String, double[]> stringMap = new Util().getFingerPrintData(writeData);
			SourceIdToValue sourceIdToValue = new SourceIdToValue();
			sourceIdToValue.setAccessPointToValuesMap(stringMap);
			sourceIdToValueIds.add((int) sourceIdToValueDAO.create(sourceIdToValue, platform));
			fingerprint.setSourceIDToValueIDs(sourceIdToValueIds);
			List<Integer> fingerPrintIds;
			// The cell's existing ids are copied into a new list so the new fingerprint id is
			// appended without changing the loaded list in place before setFingerprintIDs replaces
			// it.
			if (cell.getFingerprintIDs() == null) {
				fingerPrintIds = new ArrayList<>();
			} else {
				fingerPrintIds = new ArrayList<>(cell.getFingerprintIDs());
			}
			id = (int) fingerPrintDAO.create(fingerprint, platform);
			fingerPrintIds.add(id);
			cell.setFingerprintIDs(fingerPrintIds);
			cellDAO.update(cell, platform);
			// Only the fingerprint id decides the result; the return value of the cell update is
			// not checked.
			return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
		}
		return PersistenceResult.RESULT_CANCEL;

	}

	/**
	 * Each call creates a new classifier whose own id is set to the sub-site cell's id, and the
	 * cell is then pointed at the id returned by create.
	 */
	private PersistenceResult saveSVMTData(String siteName, String subSiteName, String writeData) {
		Cell cell = cellDAO.getEntityByNameAndType(siteName, subSiteName,
				FeatureSpaceEnum.CellType.SUB_SITE.toString(), platform);
		Classifier classifier = new Classifier();
		classifier.setClassifierID(cell.getCellID());
		classifier.setContent(writeData);
		int id = (int) classifierDAO.create(classifier, platform);
		cell.setClassifierID(id);
		cellDAO.update(cell, platform);
		return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
	}

	/**
	 * Reads the site cell's classifier, parses its content as a JSON object and sets clusterName
	 * to writeData as a string value. For example {"a":"x"} with cluster "c" becomes
	 * {"a":"x","c":"<writeData>"}, with writeData escaped as a JSON string. Null or empty content
	 * returns CANCEL and writes nothing.
	 */
	private PersistenceResult saveClusterClassifier(String siteName, String clusterName, String writeData) {

		Classifier classifier = classifierDAO
				.getEntityById((cellDAO.getEntityByName(siteName, platform)).getClassifierID(), platform);
		String content = classifier.getContent();
		if (content != null && !content.isEmpty()) {
			Gson gson = new GsonBuilder().create();
			Map<String, String> stringStringMap = gson.fromJson(content, Map.class);
			stringStringMap.put(clusterName, writeData);
			classifier.setContent(gson.toJson(stringStringMap));
			int id = classifierDAO.update(classifier, platform);
			return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
		} else {
			return PersistenceResult.RESULT_CANCEL;
		}

	}

	/**
	 * Like saveSVMTData but on the cell found by site name alone, and the cell is only re-linked
	 * when the classifier id is positive.
	 */
	private PersistenceResult saveArbitraryClassifier(String siteName, String writeData) {

		Cell cell = cellDAO.getEntityByName(siteName, platform);
		Classifier classifier = new Classifier();
		classifier.setClassifierID(cell.getCellID());
		classifier.setContent(writeData);
		int id = (int) classifierDAO.create(classifier, platform);
		if (id > 0) {
			cell.setClassifierID(id);
			cellDAO.update(cell, platform);
			return PersistenceResult.RESULT_OK;
		} else {
			return PersistenceResult.RESULT_CANCEL;
		}

	}

	/**
	 * Removes a cell subtree depth first: child subtrees first, then this cell's fingerprints with
	 * their value records, then the snapshot stored under the cell id, the classifier if one is
	 * linked, and finally the cell. An unknown id or name returns without deleting anything.
	 */
	private void deletePreviousExistingData(String writeData) {

		Cell cell;
		// Callers pass cell ids as strings, so any value that parses as a number is treated as a
		// cell id.
		if (isNumeric(writeData)) {  // if name or id
			cell = cellDAO.getEntityById(Long.valueOf(writeData), platform);
		} else {
			cell = cellDAO.getEntityByName(writeData, platform);
		}
		if (cell == null) {
			return;
		}
		List<Integer> containsCell = cell.getContainsCell();
		if (containsCell != null && !containsCell.isEmpty()) {
			// Each child is handled by a recursive call with its id as text, so the numeric branch
			// above resolves it by id.
			for (int cellId : containsCell) {
				deletePreviousExistingData(String.valueOf(cellId));
			}
		}
		List<Integer> fingerPrintIds = cell.getFingerprintIDs(); //finger prints under cell list
		if (fingerPrintIds != null && !fingerPrintIds.isEmpty()) {
			for (int fingerPrintId : fingerPrintIds) {
				Fingerprint fingerprint = fingerPrintDAO.getEntityById(fingerPrintId, platform);
				// The value records are deleted before their fingerprint.
				for (int sourceIdToValueId : fingerprint.getSourceIDToValueIDs()) {
					sourceIdToValueDAO.deleteSourceIdValueById(sourceIdToValueId, platform);
				}
				fingerPrintDAO.deleteFingerPrintById(fingerPrintId, platform);
			}
		}
		// Snapshots are created with the cell id as their id, so the cell id is enough to remove
		// the matching snapshot.
		snapshotDAO.deleteSnapshotById(cell.getCellID().intValue(), platform);
		// A null or zero classifier id means no classifier is linked to the cell.
		if (cell.getClassifierID() != null && !(cell.getClassifierID() == 0)){
			classifierDAO.deleteClassifierById(cell.getClassifierID().intValue(), platform);
		}
		cellDAO.deleteCellById(cell.getCellID().intValue(), platform);
	}

	/**
	 * True for any text Double.parseDouble accepts, e.g. "42" or "3.5" gives true and "Site A"
	 * gives false; the parsed value is only logged.
	 */
	private static boolean isNumeric(String str) {
		try {
			Double d = Double.parseDouble(str);
			logger.debug("Double parse value :: "+ d);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the level-0 tree for a site from its raw data. The site cell is created first
	 * because each fingerprint and the snapshot need its id. Then one fingerprint is made per
	 * location document and one snapshot from every sensor's source ids. Last, the stored cell is
	 * re-read and given the fingerprint ids. An unknown site name only logs an error.
	 */
	private void saveInitialCellData(String writeData) {

		Site currentSite = null;
		List<Site> sites = siteDao.getAllEntities(null, platform);
		// Site names are compared exactly with equals, with no trimming, and the first match wins.
		for (Site site : sites) {
			if (site.getSiteName().equals(writeData)) {
				currentSite = site;
				break;
			}
		}
		if (currentSite != null) {
			CellLevel cellLevel = new CellLevel(0, "Site");

			Cell cell = DataConverter.INSTANCE.getCellWithNameTypeLevel(currentSite.getSiteName(),
					currentSite.getSiteName(), FeatureSpaceEnum.CellType.SITE, cellLevel);
			int cellId = (int) cellDAO.create(cell, platform);

			List<Integer> fingerPrintIds = new LinkedList<>();

			List<Location> locations = locationDao.getAllEntities(currentSite.getSiteId(), platform);
			for (Location location : locations) {
				Fingerprint fingerprint = new Fingerprint();
				List<Integer> sourceIdToValuesIds = new LinkedList<>();
				Map<String, double[]> stringMap = new Util()
						.getFingerPrintData(new String(locationDao.getDocument(location.getLocationId(), platform)));
				SourceIdToValue sourceIdToValue = new SourceIdToValue();
				sourceIdToValue.setAccessPointToValuesMap(stringMap);
				// Each location produces one value record and one fingerprint named after the
				// location; the ids returned by create are narrowed to int.
				sourceIdToValuesIds.add((int) sourceIdToValueDAO.create(sourceIdToValue, platform));
				fingerprint.setSourceIDToValueIDs(sourceIdToValuesIds);
				fingerprint.setFingerPrintName(location.getLocationName());
				fingerprint.setSnapshotID(cellId);
				fingerPrintIds.add((int) fingerPrintDAO.create(fingerprint, platform));
			}

			List<Sensor> sensors = sensorDao.getAllEntities(currentSite.getSiteId(), platform);
			Snapshot snapshot = new Snapshot();
			snapshot.setSnapshotID(cellId);
			// A LinkedHashMap keeps sensor order; two sensors of the same type leave only the
			// later sensor's source ids.
			Map<BearingConfiguration.SensorType, List<String>> sensorTypeListMap = new LinkedHashMap<>();
			for (Sensor sensor : sensors) {
				sensorTypeListMap.put(sensor.getSensorType(),
						DataConverter.INSTANCE.convertSnapshotItemListToSourceIdList(sensor.getSnapShotItemList()));
			}
			snapshot.setSensorTypeToSourceIDs(sensorTypeListMap);
			int snapshotId = (int) snapshotDAO.create(snapshot, platform);
			logger.debug("Snapshot created : {}", snapshotId);

			// The cell is re-read by id because it was created before the fingerprints existed,
			// and only its fingerprint list is replaced before the update.
			Cell storedCell = cellDAO.getEntityById(cellId, platform);
			storedCell.setFingerprintIDs(fingerPrintIds);
			int updatedCellId = cellDAO.update(storedCell, platform);
			logger.debug("Updated cell with fingerPrintIds : {}", updatedCellId);

		} else {
			logger.error("No site data found to populate featureSpaceData : {}", writeData);
		}

	}

	/**
	 * With both names, the child of the site cell whose name equals siteNameWithSubSite gets the
	 * classifier, and CANCEL is returned if none matches. With one name, that name's cell is used
	 * directly. Every path creates a new classifier with the cell id as its own id and links the
	 * returned id to the cell.
	 */
	private PersistenceResult saveClassifierData(String siteName, String siteNameWithSubSite, String writeData) {

		Cell cell;
		if (siteName != null && siteNameWithSubSite != null) {
			Cell upperCell = cellDAO.getEntityByName(siteName, platform);
			List<Integer> containsCell = upperCell.getContainsCell();
			cell = null;
			for (Integer i : containsCell) {
				// Each child is fetched by id to compare names, and the match is fetched a second
				// time to obtain the cell that gets updated.
				if (siteNameWithSubSite.equals(cellDAO.getEntityById(i, platform).getCellName())) {
					cell = cellDAO.getEntityById(i, platform);
					break;
				}
			}
			if (cell != null) {
				Classifier classifier = new Classifier();
				classifier.setClassifierID(cell.getCellID());
				classifier.setContent(writeData);
				int id = (int) classifierDAO.create(classifier, platform);
				cell.setClassifierID(id);
				cellDAO.update(cell, platform);
				return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
			} else {
				return PersistenceResult.RESULT_CANCEL;
			}

		} else if (siteName != null) {
			cell = cellDAO.getEntityByName(siteName, platform);
		} else {
			cell = cellDAO.getEntityByName(siteNameWithSubSite, platform);
		}

		Classifier classifier = new Classifier();
		classifier.setClassifierID(cell.getCellID());
		classifier.setContent(writeData);
		int id = (int) classifierDAO.create(classifier, platform);
		cell.setClassifierID(id);
		cellDAO.update(cell, platform);
		return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
	}

	/**
	 * With a site name, the fingerprint goes on that cell. Otherwise the cell named
	 * siteNameWithSubSite is resolved: when it has children, the last child carrying that same
	 * name is chosen, so with no such child the result is CANCEL. When it has no children, the
	 * cell itself is used.
	 */
	private PersistenceResult saveLocationFingerPrintData(String siteName, String siteNameWithSubSite,
			String subSiteName, String writeData) {

		Cell cell = null;
		if (siteName != null) {
			cell = cellDAO.getEntityByName(siteName, platform);
		} else {
			Cell temp = cellDAO.getEntityByName(siteNameWithSubSite, platform);
			if (temp.getContainsCell() != null && !temp.getContainsCell().isEmpty()) {
				// The loop has no break, so with several children of the same name the last one
				// found wins.
				for (Integer id : temp.getContainsCell()) {
					Cell temp1 = cellDAO.getEntityById(id, platform);
					if (temp1.getCellName().equals(siteNameWithSubSite)) {
						cell = temp1;
					}
				}
			} else {
				cell = temp;
			}
		}

		if (cell != null) {
			Fingerprint fingerprint = new Fingerprint();
			fingerprint.setSnapshotID(cell.getCellID());
			fingerprint.setFingerPrintName(subSiteName);
			List<Integer> sourceIdToValueIds = new LinkedList<>();
			Map<String, double[]> stringMap = new Util().getFingerPrintData(writeData);
			SourceIdToValue sourceIdToValue = new SourceIdToValue();
			sourceIdToValue.setAccessPointToValuesMap(stringMap);
			sourceIdToValueIds.add((int) sourceIdToValueDAO.create(sourceIdToValue, platform));
			fingerprint.setSourceIDToValueIDs(sourceIdToValueIds);
			List<Integer> fingerPrintIds;
			if (cell.getFingerprintIDs() == null) {
				fingerPrintIds = new ArrayList<>();
			} else {
				fingerPrintIds = new ArrayList<>(cell.getFingerprintIDs());
			}
			int id = (int) fingerPrintDAO.create(fingerprint, platform);
			fingerPrintIds.add(id);
			cell.setFingerprintIDs(fingerPrintIds);
			cellDAO.update(cell, platform);
			// As in saveSubSiteLocations, success depends only on the new fingerprint id, not on
			// the cell update.
			return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
		} else {

			return PersistenceResult.RESULT_CANCEL;
		}
	}

	/**
	 * Keeps one classifier per site cell whose content maps sub-site names to JSON objects. With a
	 * linked classifier the stored map is parsed, the new entry is merged in and the result is
	 * updated. Otherwise a new classifier is created and linked. For example, stored {"a":{...}}
	 * plus name "b" gives {"a":{...},"b":{...}}, while reusing "a" replaces that entry.
	 */
	private PersistenceResult saveSubSiteClassifier(String siteName, String subSiteClassifierName, String writeData) {

		int id;
		Gson gson = new GsonBuilder().create();
		Cell cell = cellDAO.getEntityByName(siteName, platform);
		Map<String, Map<Object, Object>> stringMapMap = new LinkedHashMap<>();
		stringMapMap.put(subSiteClassifierName, gson.fromJson(writeData, Map.class));
		Classifier classifier = new Classifier();
		classifier.setClassifierID(cell.getCellID());
		// The update reuses a fresh Classifier object carrying the cell id as its classifier id,
		// so only its id and content reach classifierDAO.update.
		if (cell.getClassifierID() != null) {
			Classifier existingClassifier = classifierDAO.getEntityById(cell.getClassifierID(), platform);
			Map<String, Map<Object, Object>> tempMapMap = gson.fromJson(existingClassifier.getContent(), Map.class);
			tempMapMap.putAll(stringMapMap);
			classifier.setContent(gson.toJson(tempMapMap));
			id = classifierDAO.update(classifier, platform);
		} else {
			classifier.setContent(gson.toJson(stringMapMap));
			id = (int) classifierDAO.create(classifier, platform);
			cell.setClassifierID(id);
			cellDAO.update(cell, platform);
		}
		return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
	}

	/**
	 * Creates a level-1 ARBITRARY_CLUSTER cell named clusterName under the site cell, fills it
	 * with fingerprints and a snapshot, and then appends its id to the site cell's child list. The
	 * result reflects only the update of the site cell.
	 */
	private PersistenceResult saveArbitraryClusters(String siteName, String clusterName, List<String> locations,
			List<String> macToBeConsidered) {
		Cell upperCell = cellDAO.getEntityByName(siteName, platform);

		// Existing child ids are copied into a new list, so the site cell keeps its old list until
		// setContainsCell.
		List<Integer> containsCellIds = new LinkedList<>();
		if (upperCell.getContainsCell() != null && !upperCell.getContainsCell().isEmpty()) {
			containsCellIds.addAll(upperCell.getContainsCell());
		}

		CellLevel cellLevel = new CellLevel(1, FeatureSpaceEnum.CellType.ARBITRARY_CLUSTER.toString());

		Cell cell = DataConverter.INSTANCE.getCellWithNameTypeLevel(siteName, clusterName,
				FeatureSpaceEnum.CellType.ARBITRARY_CLUSTER, cellLevel);

		int cellId = (int) cellDAO.create(cell, platform);
		containsCellIds.add(cellId);

		addFingerPrintDataAndUpdateCell(siteName, locations, cellId, macToBeConsidered);

		upperCell.setContainsCell(containsCellIds);
		int id = cellDAO.update(upperCell, platform);
		return (id > 0) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
	}

	/**
	 * Fills a cluster cell with one fingerprint per requested location and one snapshot limited to
	 * the given source ids, then re-reads the cell to store the fingerprint ids. If no site has
	 * this exact name it returns at once, leaving the cell without fingerprints or snapshot.
	 */
	private void addFingerPrintDataAndUpdateCell(String siteName, List<String> locations, int cellId,
			List<String> macToBeConsidered) {
		List<Site> sites = siteDao.getAllEntities(null, platform);
		Site currentSite = null;
		for (Site site : sites) {
			if (siteName.equals(site.getSiteName())) {
				currentSite = site;
				break;
			}
		}
		if (currentSite == null) {
			return;
		}

		List<Location> locationsList = locationDao.getAllEntities(currentSite.getSiteId(), platform);
		List<Location> selectedLocations = new LinkedList<>();

		// Request order is kept and only the first location whose trimmed name matches is taken;
		// names with no match are skipped, and a name listed twice yields two fingerprints.
		for (String locationName : locations) {
			for (Location location : locationsList) {
				if (location.getLocationName().trim().equals(locationName.trim())) {
					selectedLocations.add(location);
					break;
				}
			}
		}

		List<Integer> fingerPrintIds = new LinkedList<>();

		for (Location location : selectedLocations) {
			Fingerprint fingerprint = new Fingerprint();
			List<Integer> sourceIdToValuesIds = new LinkedList<>();
			Map<String, double[]> stringMap = new Util()
					.getFingerPrintData(new String(locationDao.getDocument(location.getLocationId(), platform)));

			// An empty source-id list keeps every reading. Otherwise readings are kept only for
			// keys whose trimmed form is in the list, but when nothing matches, the full map is
			// kept. For example, keys {A,B,C} with list [B] keep {B}, while list [Z] keeps
			// {A,B,C}.
			if (!macToBeConsidered.isEmpty()) {
				Map<String, double[]> temp = new LinkedHashMap<>();
				for (Map.Entry<String, double[]> entry : stringMap.entrySet()) {
					if (macToBeConsidered.contains(entry.getKey().trim())) {
						temp.put(entry.getKey(), entry.getValue());
					}
				}
				if (!temp.isEmpty()) {
					stringMap.clear();
					stringMap.putAll(temp);
				}
			}
			SourceIdToValue sourceIdToValue = new SourceIdToValue();
			sourceIdToValue.setAccessPointToValuesMap(stringMap);
			sourceIdToValuesIds.add((int) sourceIdToValueDAO.create(sourceIdToValue, platform));
			fingerprint.setSourceIDToValueIDs(sourceIdToValuesIds);
			fingerprint.setFingerPrintName(location.getLocationName());
			fingerprint.setSnapshotID(cellId);
			fingerPrintIds.add((int) fingerPrintDAO.create(fingerprint, platform));
		}

		List<Sensor> sensors = sensorDao.getAllEntities(currentSite.getSiteId(), platform);
		Snapshot snapshot = new Snapshot();
		snapshot.setSnapshotID(cellId);
		Map<BearingConfiguration.SensorType, List<String>> sensorTypeListMap = new LinkedHashMap<>();
		// Two fresh lists give the intersection in sensor order: for items [A,B,C] and list [B,Z],
		// the first becomes [A,C] after removeAll and the second then drops those, leaving [B].
		// With an empty list, every source id is removed, so each sensor type maps to an empty
		// list, unlike the fingerprint fallback above.
		for (Sensor sensor : sensors) {
			List<String> toBeRemovedElements = DataConverter.INSTANCE
					.convertSnapshotItemListToSourceIdList(sensor.getSnapShotItemList());
			toBeRemovedElements.removeAll(macToBeConsidered);
			List<String> consideredElements = DataConverter.INSTANCE
					.convertSnapshotItemListToSourceIdList(sensor.getSnapShotItemList());
			consideredElements.removeAll(toBeRemovedElements);
			sensorTypeListMap.put(sensor.getSensorType(), consideredElements);
		}
		snapshot.setSensorTypeToSourceIDs(sensorTypeListMap);
		int snapshotId = (int) snapshotDAO.create(snapshot, platform);
		logger.debug("Snapshot created : {}", snapshotId);

		Cell storedCell = cellDAO.getEntityById(cellId, platform);
		storedCell.setFingerprintIDs(fingerPrintIds);
		int updatedCellId = cellDAO.update(storedCell, platform);
		logger.debug("Updated cell with fingerPrintIds : {}", updatedCellId);

	}

	/**
	 * Parses writeData into a datamodel Snapshot and places a new SUB_SITE cell. The site's
	 * children are scanned in order. A child with a linked classifier whose JSON content has
	 * subSiteName as a key gets a level-2 cell beneath it. A child with no linked classifier ends
	 * the scan with a level-1 cell under the site. A child whose classifier lacks the key is
	 * passed over.
	 */
	private PersistenceResult saveSiteCell(String siteName, String subSiteName, String writeData) {

		Gson gson = new GsonBuilder().create();
		com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot snapshot = gson.fromJson(writeData,
				com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot.class);

		Cell upperCell = cellDAO.getEntityByName(siteName, platform);
		if (upperCell.getContainsCell() != null && !upperCell.getContainsCell().isEmpty()) {
			for (int id : upperCell.getContainsCell()) {
				Cell interimCell = cellDAO.getEntityById(id, platform);
				if (interimCell.getClassifierID() != null) {
					// The classifier is fetched by the child's cell id, since classifiers are
					// created with their cell's id as their own id.
					Classifier classifier = classifierDAO.getEntityById(id, platform);
					Map<String, Object> stringObjectMap = new GsonBuilder().create().fromJson(classifier.getContent(),
							Map.class);
					if (stringObjectMap.keySet().contains(subSiteName)) {
						CellLevel cellLevel = new CellLevel(2, FeatureSpaceEnum.CellType.SUB_SITE.toString());
						Cell lowerCell = DataConverter.INSTANCE.getCellWithNameTypeLevel(siteName, subSiteName,
								FeatureSpaceEnum.CellType.SUB_SITE, cellLevel);
						logger.debug("Creating SUB-SITE cell");
						long cellId = cellDAO.create(lowerCell, platform);
						List<Integer> lowerCellIds;
						if (interimCell.getContainsCell() != null && !interimCell.getContainsCell().isEmpty()) {
							// A copy of the child's list gets the new id, so the level-2 cell
							// becomes one more child of that cluster or sub-site cell.
							lowerCellIds = new LinkedList<>(interimCell.getContainsCell());
							lowerCellIds.add((int) cellId);
						} else {
							lowerCellIds = new LinkedList<>();
							lowerCellIds.add((int) cellId);
						}
						interimCell.setContainsCell(lowerCellIds);
						cellDAO.update(interimCell, platform);

						// The new cell's snapshot is built from the sensors parsed out of
						// writeData and stored under the new cell id.
						Snapshot siteSnapshot = DataConverter.INSTANCE.getFeatureSpaceSnapshot((int) cellId,
								snapshot.getSensors());
						long snapshotId = snapshotDAO.create(siteSnapshot, platform);
						// Success needs both the cell id and the snapshot id to be positive.
						return (cellId > 0) && snapshotId > 0 ? PersistenceResult.RESULT_OK
								: PersistenceResult.RESULT_CANCEL;
					}
				} else {
					CellLevel cellLevel = new CellLevel(1, FeatureSpaceEnum.CellType.SUB_SITE.toString());
					Cell lowerCell = DataConverter.INSTANCE.getCellWithNameTypeLevel(siteName, subSiteName,
							FeatureSpaceEnum.CellType.SUB_SITE, cellLevel);
					logger.debug("Creating SUB-SITE cell");
					long cellId = cellDAO.create(lowerCell, platform);
					List<Integer> lowerCellIds;
					if (upperCell.getContainsCell() != null && !upperCell.getContainsCell().isEmpty()) {
						lowerCellIds = new LinkedList<>(upperCell.getContainsCell());
						lowerCellIds.add((int) cellId);
					} else {
						lowerCellIds = new LinkedList<>();
						lowerCellIds.add((int) cellId);
					}
					upperCell.setContainsCell(lowerCellIds);
					cellDAO.update(upperCell, platform);

					Snapshot siteSnapshot = DataConverter.INSTANCE.getFeatureSpaceSnapshot((int) cellId,
							snapshot.getSensors());
					long snapshotId = snapshotDAO.create(siteSnapshot, platform);
					return (cellId > 0) && snapshotId > 0 ? PersistenceResult.RESULT_OK
							: PersistenceResult.RESULT_CANCEL;
				}
			}

		} else {
			// No children yet, so the sub-site becomes a level-1 child of the site cell.
			CellLevel cellLevel = new CellLevel(1, FeatureSpaceEnum.CellType.SUB_SITE.toString());
			Cell lowerCell = DataConverter.INSTANCE.getCellWithNameTypeLevel(siteName, subSiteName,
					FeatureSpaceEnum.CellType.SUB_SITE, cellLevel);
			logger.debug("Creating SUB-SITE cell");
			long cellId = cellDAO.create(lowerCell, platform);
			List<Integer> lowerCellIds;
			if (upperCell.getContainsCell() != null && !upperCell.getContainsCell().isEmpty()) {
				lowerCellIds = upperCell.getContainsCell();
				lowerCellIds.add((int) cellId);
			} else {
				lowerCellIds = new LinkedList<>();
				lowerCellIds.add((int) cellId);
			}
			upperCell.setContainsCell(lowerCellIds);
			cellDAO.update(upperCell, platform);

			Snapshot siteSnapshot = DataConverter.INSTANCE.getFeatureSpaceSnapshot((int) cellId,
					snapshot.getSensors());
			long snapshotId = snapshotDAO.create(siteSnapshot, platform);
			return (cellId > 0) && snapshotId > 0 ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;

		}
		// Reached only when every child had a linked classifier and none of their contents listed
		// subSiteName; nothing is created in that case.
		return PersistenceResult.RESULT_CANCEL;

	}

	/**
	 * Creates a level-0 SITE cell named after the site and a snapshot from the parsed sensors,
	 * without checking for an existing cell of the same name.
	 */
	private PersistenceResult saveSiteCell(String siteName, String writeData) {

		Gson gson = new GsonBuilder().create();
		com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot snapshot = gson.fromJson(writeData,
				com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot.class);
		CellLevel cellLevel = new CellLevel(0, FeatureSpaceEnum.CellType.SITE.toString());

		Cell cell = DataConverter.INSTANCE.getCellWithNameTypeLevel(siteName, siteName, FeatureSpaceEnum.CellType.SITE,
				cellLevel);
		logger.debug("Creating SITE cell");
		long cellId = cellDAO.create(cell, platform);

		Snapshot siteSnapshot = DataConverter.INSTANCE.getFeatureSpaceSnapshot((int) cellId, snapshot.getSensors());
		long snapshotId = snapshotDAO.create(siteSnapshot, platform);

		return (cellId > 0) && snapshotId > 0 ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
	}

	@Override
	public String readDataFromPersistence(String[] pathArgs) {

		logger.debug("Read data from DB");
		String readData;
		Gson gson = new GsonBuilder().create();
		DataType dataType = DataType.valueOf(pathArgs[pathArgs.length - 1]);
		switch (dataType) {
		case SITE_DATA: {
			String siteName;
			if (pathArgs.length == 2) {
				siteName = pathArgs[0];
				com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot snapshot = getSiteSnapshotData(siteName);
				readData = gson.toJson(snapshot);
			} else if (pathArgs.length == 4 && Arrays.toString(pathArgs).contains("--arbitrary")) {
				siteName = pathArgs[0];
				String clusterName = pathArgs[1];
				com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot snapshot = getClusterSnapshot(siteName,
						clusterName);
				readData = gson.toJson(snapshot);
			} else {
				siteName = pathArgs[0];
				String subSiteName = pathArgs[pathArgs.length - 2];
				com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot snapshot = getSiteSnapshotData(siteName,
						subSiteName);
				readData = gson.toJson(snapshot);
			}
			break;

		}
		case LOCATION_DATA: {
			String siteName;
			String subSiteName;
			// A three-element path filters the location's readings by the site cell's snapshot;
			// longer paths filter by the named SUB_SITE cell's snapshot.
			if (pathArgs.length == 3) {
				siteName = pathArgs[0];
				String subSiteNameWithSiteName = pathArgs[pathArgs.length - 2];
				readData = getLocationFingerPrintData(siteName, null, subSiteNameWithSiteName);
			}else{
				siteName = pathArgs[0];
				String siteNameWithsubSite = pathArgs[pathArgs.length - 3];
				subSiteName = pathArgs[pathArgs.length - 2];
				readData = getLocationFingerPrintData(siteName, siteNameWithsubSite, subSiteName);
			}
			break;

		}
		case SUBSITE_DATA: {
			readData = "";
			break;
		}
		case LEARNING_DATA: {
			String siteName;
			String subSiteName;
			// Two elements read the site cell's classifier; otherwise the child of the site cell
			// named by element length - 2 is used, and "" comes back when no child has that name.
			if (pathArgs.length == 2) {
				siteName = pathArgs[0];
				readData = getClassifierData(siteName);
			} else {
				siteName = pathArgs[0];
				subSiteName = pathArgs[pathArgs.length - 2];
				readData = getClassifierData(siteName, subSiteName);
			}
			break;

		}

		default: {
			readData = null;
			logger.debug("No DataType match found!!");
		}
		}

		return readData;
	}

	/**
	 * Finds the ARBITRARY_CLUSTER cell by site and cluster name and converts the snapshot stored
	 * under its cell id into the datamodel form.
	 */
	private com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot getClusterSnapshot(String siteName,
			String clusterName) {

		Cell cell = cellDAO.getEntityByNameAndType(siteName, clusterName,
				FeatureSpaceEnum.CellType.ARBITRARY_CLUSTER.toString(), platform);
		com.bosch.pai.bearing.entity.featurespace.Snapshot snapshot = snapshotDAO
				.getEntityById(cell.getCellID(), platform);

		return DataConverter.INSTANCE.getSnapshot(snapshot);
	}

	/**
	 * pathArgs[0] must be a numeric site id. The map is keyed by the site cell name (site snapshot
	 * JSON), "<name>_classifier", "<cluster>-arbitrary" and
	 * "<cluster>-arbitrary<separator><sub>-subsite" for cluster children, and "<child>-subsite"
	 * for other children. A final "snapshots" entry holds per-cluster snapshots. Sensors here are
	 * always read with Entity.Platform.ANDROID, whatever the platform field holds. Without a site
	 * cell it returns Collections.emptyMap().
	 */
	public Map<String, Object> readClusterData(String[] pathArgs) {

		Gson gson = new GsonBuilder().create();
		int siteId = Integer.parseInt(pathArgs[0]);
		Site site = siteDao.getEntityById(siteId, platform);
		Cell cell = cellDAO.getEntityByName(site.getSiteName(), platform);
		Map<String, Object> keyToObjectMap = new LinkedHashMap<>();
		Map<String, com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot> stringSnapshotMap = new LinkedHashMap<>();
		if (cell != null) {
			List<Sensor> sensorList = sensorDao.getAllEntities(site.getSiteId(), Entity.Platform.ANDROID);
			com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot siteSnapshot = new com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot();
			siteSnapshot.setSchemaVersion(site.getSchemaVersion());
			siteSnapshot.setNoOfFloors(site.getNoOfFloors());
			siteSnapshot.setDocVersion(site.getDocVersion());
			siteSnapshot.setRssiThreshHold(site.getRssiThreshhold());
			siteSnapshot.setProbabilityPercentage(site.getProbabilityPercentage());
			siteSnapshot.setSensors(DataConverter.getSnapshotObservationList(sensorList));
			keyToObjectMap.put(cell.getCellName(), gson.toJson(siteSnapshot));

			Classifier classifier = classifierDAO.getEntityById(cell.getCellID(), platform);
			// toJson on a String yields a quoted, escaped string. Removing every backslash and
			// then the quotes around braces turns nested JSON strings into inline objects: content
			// {"c":"{\"k\":1}"} becomes {"c":{"k":1}}. Any backslash inside a value is dropped as
			// well.
			String classifierData = gson.toJson(classifier.getContent()).replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
			keyToObjectMap.put(cell.getCellName() + "_classifier", classifierData);

			for (int i : cell.getContainsCell()) {
				Cell temp = cellDAO.getEntityById(i, platform);
				if (FeatureSpaceEnum.CellType.ARBITRARY_CLUSTER.equals(temp.getCellType())) {
					String cellKey = temp.getCellName() + "-arbitrary";
					keyToObjectMap.put(cellKey, classifierDAO.getEntityById(temp.getCellID(), platform).getContent());
					stringSnapshotMap.put(cellKey,
							DataConverter.INSTANCE.getSnapshot(snapshotDAO.getEntityById(temp.getCellID(), platform)));
					for (int id : temp.getContainsCell()) {
						Cell temp1 = cellDAO.getEntityById(id, platform);
						// File.separator sets the key's separator, so the key text depends on the
						// operating system.
						cellKey = temp.getCellName() + "-arbitrary" + File.separator + temp1.getCellName() + "-subsite";
						// A nonzero result means a classifier exists under the child's id; only
						// then is its content added, while its snapshot is added either way.
						if (classifierDAO.checkIfEntityExist(temp1.getCellID(), platform) != 0) {
							keyToObjectMap.put(cellKey,
									classifierDAO.getEntityById(temp1.getCellID(), platform).getContent());
						}
						stringSnapshotMap.put(cellKey,
								DataConverter.INSTANCE.getSnapshot(snapshotDAO.getEntityById(temp1.getCellID(), platform)));
					}
				} else {
					keyToObjectMap.put(temp.getCellName() + "-subsite",
							classifierDAO.getEntityById(temp.getCellID(), platform).getContent());
				}
			}
			keyToObjectMap.put("snapshots", stringSnapshotMap);
			return keyToObjectMap;
		} else {
			return Collections.emptyMap();
		}
	}

	/**
	 * Returns the classifier content of the first child of the site cell whose name equals
	 * subSiteName, looked up through the child's linked classifier id, or "" when no child
	 * matches.
	 */
	private String getClassifierData(String siteName, String subSiteName) {
		Cell siteCell = cellDAO.getEntityByName(siteName, platform);
		List<Integer> containsCell = siteCell.getContainsCell();
		for (int i : containsCell) {
			Cell subSiteCell = cellDAO.getEntityById(i, platform);
			if (subSiteName.equals(subSiteCell.getCellName())) {
				Classifier classifier = classifierDAO.getEntityById(subSiteCell.getClassifierID(), platform);
				return classifier.getContent();
			}
		}
		return "";
	}

	private String getClassifierData(String siteName) {
		Cell siteCell = cellDAO.getEntityByName(siteName, platform);
		Classifier classifier = classifierDAO.getEntityById(siteCell.getClassifierID(), platform);
		return classifier.getContent();
	}

	/**
	 * Loads the document of the site's location named subSiteName, or parses empty text when none
	 * matches. It then keeps only readings whose source id appears in the chosen snapshot, which
	 * is the site cell's when siteNameWithsubSite is null and the site cell exists, else the named
	 * SUB_SITE cell's. With no snapshot or no listed ids, all readings are kept. An unknown site
	 * returns "".
	 */
	private String getLocationFingerPrintData(String siteName, String siteNameWithsubSite, String subSiteName) {
		List<Site> sites = siteDao.getAllEntities(null, platform);
		Site currentSite = null;
		for (Site site : sites) {
			if (siteName.equals(site.getSiteName())) {
				currentSite = site;
				break;
			}
		}
		if (currentSite == null) {
			return "";
		}
		List<Location> locations = locationDao.getAllEntities(currentSite.getSiteId(), platform);
		String csvContent = "";
		for (Location location : locations) {
			if (subSiteName.equals(location.getLocationName())) {
				csvContent = new String(locationDao.getDocument(location.getLocationId(), platform));
				break;
			}
		}

		Map<String, double[]> stringMap = new Util().getFingerPrintData(csvContent);
		Map<String, double[]> sourceIDToValues = new LinkedHashMap<>();
		Map<BearingConfiguration.SensorType, List<String>> sensorTypeListMap = new LinkedHashMap<>();
		if (siteNameWithsubSite == null && cellDAO.getEntityByName(siteName, platform) != null) {
			Snapshot snapshot = snapshotDAO.getEntityById(cellDAO.getEntityByName(siteName, platform).getCellID(),
					platform);
			sensorTypeListMap.putAll(snapshot.getSensorTypeToSourceIDs());
		} else if (cellDAO.getEntityByNameAndType(siteName, siteNameWithsubSite,
				FeatureSpaceEnum.CellType.SUB_SITE.toString(), platform) != null) {
			Snapshot snapshot = snapshotDAO
					.getEntityById(cellDAO.getEntityByNameAndType(siteName, siteNameWithsubSite,
							FeatureSpaceEnum.CellType.SUB_SITE.toString(), platform).getCellID(), platform);
			sensorTypeListMap.putAll(snapshot.getSensorTypeToSourceIDs());
		}
		List<String> sourceIds = getCombinedSourceIDs(sensorTypeListMap.values());
		// With no source ids the whole map is copied on the first entry and the loop ends; an
		// empty reading map leaves the result empty either way.
		for (Map.Entry<String, double[]> entry : stringMap.entrySet()) {
			if (sourceIds.isEmpty()){
				sourceIDToValues.putAll(stringMap);
				break;
			}else {
				if(sourceIds.contains(entry.getKey())){
					sourceIDToValues.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return DataConverter.INSTANCE.convertMapToCSVContent(sourceIDToValues);
	}

	/**
	 * Concatenates the per-sensor lists in map order, keeping duplicates.
	 */
	private List<String> getCombinedSourceIDs(Collection<List<String>> values) {
		List<String> sourceIDs = new LinkedList<>();
		for (List<String> strings : values) {
			sourceIDs.addAll(strings);
		}
		return sourceIDs;
	}

	/**
	 * Builds one observation per sensor of the site, keeping only items whose source id equals a
	 * trimmed entry in the SUB_SITE cell's snapshot list for that sensor type. Item order follows
	 * the snapshot list. An unknown site gives an empty Snapshot.
	 */
	private com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot getSiteSnapshotData(String siteName,
			String subSiteName) {
		List<Site> siteList = siteDao.getAllEntities(null, platform);
		Site currentSite = null;
		for (Site site : siteList) {
			if (site.getSiteName().equals(siteName)) {
				currentSite = site;
				break;
			}
		}
		if (currentSite == null) {
			return new com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot();
		}
		com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot snapshot = new com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot();
		List<SnapshotObservation> snapshotObservations = new ArrayList<>();
		List<Sensor> sensors = sensorDao.getAllEntities(currentSite.getSiteId(), platform);
		for (Sensor sensor : sensors) {

			SnapshotObservation snapshotObservation = new SnapshotObservation();
			snapshotObservation.setDetectionLevel(
					BearingConfiguration.DetectionLevel.valueOf(sensor.getDetectionLevel().toString()));
			snapshotObservation.setSensorType(sensor.getSensorType());
			// The sub-site cell and its snapshot are looked up again for every sensor, though they
			// do not depend on the sensor.
			Cell subSiteCell = cellDAO.getEntityByNameAndType(siteName, subSiteName,
					FeatureSpaceEnum.CellType.SUB_SITE.toString(), platform);
			Snapshot subSiteSnapshot = snapshotDAO.getEntityById(subSiteCell.getCellID(), platform);
			Map<BearingConfiguration.SensorType, List<String>> sensorTypeToMacMap = subSiteSnapshot.getSensorTypeToSourceIDs();
			List<String> macToBeConsidered = sensorTypeToMacMap.get(sensor.getSensorType());
			List<SnapshotItem> snapshotItemList = new LinkedList<>();
			for (String mac : macToBeConsidered) {
				for (SnapShotItem snapShotItem : sensor.getSnapShotItemList()) {
					// Only the listed id is trimmed, so a stored source id with surrounding spaces
					// never matches.
					if (mac.trim().equals(snapShotItem.getSourceId())) {
						SnapshotItem snapshotItem = new SnapshotItem();
						snapshotItem.setSourceId(snapShotItem.getSourceId());
						snapshotItem.setCustomField(snapShotItem.getCustomFields()
								.toArray(new String[snapShotItem.getCustomFields().size()]));
						snapshotItem.setMeasuredValues(DataConverter.INSTANCE
								.convertListOfDoubleTodoubleArray(snapShotItem.getMeasuredValues()));
						snapshotItemList.add(snapshotItem);
					}

				}
			}
			snapshotObservation.setSnapShotItemList(snapshotItemList);
			snapshotObservations.add(snapshotObservation);
		}
		snapshot.setSensors(snapshotObservations);
		return snapshot;
	}

	/**
	 * Builds a full site snapshot with every item of every sensor, plus the site's document
	 * version, schema version and floor count. The site is found by exact name and then re-read by
	 * id for those fields.
	 */
	private com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot getSiteSnapshotData(String siteName) {
		List<Site> siteList = siteDao.getAllEntities(null, platform);
		Site currentSite = null;
		for (Site site : siteList) {
			if (site.getSiteName().equals(siteName)) {
				currentSite = site;
				break;
			}
		}
		if (currentSite == null) {
			return new com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot();
		}
		com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot snapshot = new com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot();
		List<SnapshotObservation> snapshotObservations = new ArrayList<>();
		Site siteForEntity = siteDao.getEntityById(currentSite.getSiteId(), platform);
		List<Sensor> sensors = sensorDao.getAllEntities(currentSite.getSiteId(), platform);
		for (Sensor sensor : sensors) {

			SnapshotObservation snapshotObservation = new SnapshotObservation();
			snapshotObservation.setDetectionLevel(
					BearingConfiguration.DetectionLevel.valueOf(sensor.getDetectionLevel().toString()));
			snapshotObservation.setSensorType(sensor.getSensorType());
			List<SnapshotItem> snapshotItemList = new LinkedList<>();
			for (SnapShotItem snapShotItem : sensor.getSnapShotItemList()) {
				SnapshotItem snapshotItem = new SnapshotItem();
				snapshotItem.setSourceId(snapShotItem.getSourceId());
				snapshotItem.setCustomField(snapShotItem.getCustomFields()
						.toArray(new String[snapShotItem.getCustomFields().size()]));
				snapshotItem.setMeasuredValues(
						DataConverter.INSTANCE.convertListOfDoubleTodoubleArray(snapShotItem.getMeasuredValues()));
				snapshotItemList.add(snapshotItem);
			}
			snapshotObservation.setSnapShotItemList(snapshotItemList);
			snapshotObservations.add(snapshotObservation);
		}
		snapshot.setDocVersion(siteForEntity.getDocVersion());
		snapshot.setSchemaVersion(siteForEntity.getSchemaVersion());
		snapshot.setNoOfFloors(siteForEntity.getNoOfFloors());
		snapshot.setSensors(snapshotObservations);
		return snapshot;
	}

	@Override
	public PersistenceResult appendDataToPersistence(String[] pathArgs, String appendData) {
		// Nothing is written; the call reports RESULT_OK for any input.
		return PersistenceResult.RESULT_OK;
	}

	@Override
	public boolean deleteDataPersistenceSpace(String[] pathArgs) {

		DataType dataType = DataType.valueOf(pathArgs[pathArgs.length - 1]);
		// Only REGRESS_DATA deletes anything, removing all regress data for pathArgs[0]; that case
		// then falls through into the empty default, and the method returns false for every input.
		switch (dataType) {
		case REGRESS_DATA: {
			String siteName = pathArgs[0];
			deleteRegressData(siteName);
		}
		default:
		}
		return false;
	}

	/**
	 * Every RegressData stored under the site name is deleted one id at a time; a null list from
	 * the DAO means nothing to delete.
	 */
	private void deleteRegressData(String siteName) {
		List<RegressData> tempList = regressDataDAO.getAllEntitiesByName(siteName, platform);
		if (tempList != null) {
			for (RegressData temp : tempList) {
				regressDataDAO.deleteRegressDataById(temp.getDataId().intValue(), platform);
			}
		}
	}

	@Override
	public DataStoreInfo getPersistenceSpaceInfo(String persistenceSpaceName,
			BearingConfiguration.Approach approach) {

		List<String> locationNames = new LinkedList<>();
		// The info starts at zero records with an empty name set, which is what callers get when
		// no site matches.
		DataStoreInfo dataStoreInfo = new DataStoreInfo(StoreType.DATABASE);
		dataStoreInfo.setNumOfRecords(locationNames.size());
		dataStoreInfo.setRecordNames(new HashSet<>(locationNames));

		List<Site> sites = siteDao.getAllEntities(null, platform);
		Site currentSite = null;
		for (Site site : sites) {
			// The stored site name is trimmed but the requested name is not, so a requested name
			// with surrounding spaces never matches; the approach argument is not used.
			if (persistenceSpaceName.equals(site.getSiteName().trim())) {
				currentSite = site;
				break;
			}
		}
		if (currentSite == null) {
			return dataStoreInfo;
		}

		long siteId = currentSite.getSiteId();
		List<Location> locations = locationDao.getAllEntities(siteId, platform);
		for (Location location : locations) {
			locationNames.add(location.getLocationName());
		}
		// The count includes duplicate location names while the set collapses them: locations [A,
		// B, A] give 3 records and names {A, B}.
		dataStoreInfo.setNumOfRecords(locationNames.size());
		dataStoreInfo.setRecordNames(new HashSet<String>(locationNames));

		return dataStoreInfo;
	}

	@Override
	public PersistenceResult updateDataPersistenceName(String[] pathArgs, String oldName, String newName) {
		// No rename is performed; the result is always null.
		return null;
	}

	@Override
	public String readRawFingerPrintLocationData(String[] pathArgs) {
		// Only a LOCATION_DATA path of exactly two elements reads anything, e.g. {"17",
		// "LOCATION_DATA"} returns the stored document of location 17 as text. A non-numeric first
		// element throws NumberFormatException, and every other path returns "".
		DataType dataType = DataType.valueOf(pathArgs[pathArgs.length - 1]);
		String locationFingerPrintDataString = "";
		if (dataType == DataType.LOCATION_DATA) {
			if (pathArgs.length == 2) {
				Long locationId = Long.parseLong(pathArgs[0]);
				locationFingerPrintDataString = new String(locationDao.getDocument(locationId, platform));
			}
		}
		return locationFingerPrintDataString;
	}

	@Override
	public PersistenceResult writeFingerprintDataToPersistenceAtServer(String[] pathArgs, String locationName,
			String writeData) {
		// Nothing is stored; the result is always null.
		return null;
	}

	@Override
	public boolean deletePersistenceOnServer(String path) {
		// Nothing is deleted; the result is always false.
		return false;
	}

}
