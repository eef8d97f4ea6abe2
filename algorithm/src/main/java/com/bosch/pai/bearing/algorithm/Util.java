package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.util.SnapshotItemManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods relevant to the bearing algorithm
 */
public enum Util {

	/**
	 * Single shared instance, so the store type set here applies to every caller.
	 */
	INSTANCE;

	/**
	 * server properties keys
	 */
	public enum SERVER_PROPERTY {
		/**
		 * Names are used verbatim as keys in the properties file, e.g. "PATH".
		 */
		NUMBER_OF_CLUSTERS, PATH, CMD
	}

	/**
	 * Logger for this class
	 */
	private final Logger logger = LoggerFactory.getLogger(Util.class);

	/**
	 * bearing web boot version
	 */
	private String bearingWebBootversion = "bearing_web_boot-3.0.1.jar";

	/**
	 * OS name
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();

	/**
	 * Holds the storage type used
	 */
	private DataStore.StoreType storeType;

	/**
	 * Setter for Store type
	 *
	 * @param storeType
	 *            the storetype
	 */
	void setStoreType(final DataStore.StoreType storeType) {
		this.storeType = storeType;
	}

	/**
	 * Getter for storetype
	 *
	 * @return storetype
	 */
	public DataStore.StoreType getStoreType() {

		// Falls back to FILE storage when no type was set.
		if (storeType == null) {
			return DataStore.StoreType.FILE;
		}

		return storeType;
	}

	/**
	 * convert header in the map to CSV format
	 *
	 * @param fingerPrintData
	 *            finger print data
	 * @return header data as string array[]
	 */
	private String[] parseHeaderfromMap(final Map<String, double[]> fingerPrintData) {

		final List<double[]> entryList = new LinkedList<>(fingerPrintData.values());
		// One column per entry plus the serial number column
		final int size = entryList.size() + 1;
		final String[] rawFingerPrintData = new String[size];

		final Set<String> accessHeaders = fingerPrintData.keySet();

		// Column order follows keySet, which for the same unmodified map matches the values()
		// order used for the data rows, so headers line up.
		rawFingerPrintData[0] = "S.NO";

		for (int i = 1; i < accessHeaders.size() + 1; i++) {
			rawFingerPrintData[i] = (String) fingerPrintData.keySet().toArray()[i - 1];
		}
		return rawFingerPrintData;
	}

	/**
	 * get the fingerprint of a location in CSV format for displaying in the UI
	 *
	 * @param companyId
	 *            - companyId
	 * @param siteName
	 *            - siteName
	 * @param clusterName
	 *            - clusterName
	 * @param locationName
	 *            - locationName
	 * @return list of String[] containing all the rows in the format shown by CSV.
	 */
	public List<String[]> getLocationDataInCSVFormat(final String companyId, final String siteName,
			final String clusterName, final String locationName) {

		final PersistenceHandler persistenceHandler = new PersistenceHandler(getStoreType());
		persistenceHandler.setCompanyId(companyId);

		final List<String> strings = new ArrayList<>();
		// clusterName must be non-null; an empty name keeps the location's own order.
		if (!clusterName.isEmpty()) {
			final Snapshot snapshot = persistenceHandler.readClusterSnapshot(siteName, clusterName);
			final List<SnapshotItem> snapshotItems =
					new SnapshotItemManager().getCombinedWifiBleMagnetoSnapshotItems(snapshot.getSensors());

			for (final SnapshotItem snapshotItem : snapshotItems) {
				strings.add(snapshotItem.getSourceId());
			}
		}

		final Map<String, double[]> accessPointMap =
				persistenceHandler.readLocationFingerPrintData(siteName, locationName);

		// Reorders columns to the snapshot's source order. MACs not in the snapshot are dropped, and
		// so are sources the location did not record.
		if (!strings.isEmpty()) {
			final Map<String, double[]> temp = new LinkedHashMap<>();
			for (final String s : strings) {
				final double[] values = accessPointMap.get(s);
				if (values != null) {
					temp.put(s, values);
				}
			}
			accessPointMap.clear();
			accessPointMap.putAll(temp);
		}

		final List<String[]> rssiStrings = parseCSVFromMap(accessPointMap);
		final String[] accessHeader = parseHeaderfromMap(accessPointMap);

		final List<String[]> csvContent = new LinkedList<>();
		csvContent.add(accessHeader);

		for (final String[] rssiStringArray : rssiStrings) {
			csvContent.add(rssiStringArray);
		}
		return csvContent;
	}

	/**
	 * convert data from the map into CSV format
	 *
	 * @param fingerPrintData
	 *            - finger print data
	 * @return data for each index for each access point as string[]
	 */
	private List<String[]> parseCSVFromMap(final Map<String, double[]> fingerPrintData) {

		final ArrayList<String[]> rawFingerPrintData = new ArrayList<>();

		final List<double[]> entryList = new LinkedList<>(fingerPrintData.values());
		// Number of entries in the map
		final int size = entryList.size();
		// Get the number of samples being collected by the acess point, it is the size of the each array
		final int numOfSamples = entryList.get(0).length;

		// The row array holds each row data
		int rowCount = 0;

		for (int columnCount = 0; columnCount < numOfSamples; columnCount++) {

			// RSSi values holds all the values for an index collected from various access points
			String[] tempDoubleArray = new String[size + 1];
			// Serial numbers come out as "1.0", "2.0", ...
			tempDoubleArray[0] = String.valueOf(1.0 + rowCount);

			int i = 1;
			for (final double[] doubles : entryList) {
				tempDoubleArray[i] = String.valueOf(doubles[rowCount]);
				i++;
			}
			rawFingerPrintData.add(tempDoubleArray);
			rowCount++;
		}
		return rawFingerPrintData;
	}

	/**
	 * get properties from bearing-server.properties properties file
	 *
	 * @return map of server property and value
	 * @throws IOException
	 *             - file not found exception
	 */
	public Map<SERVER_PROPERTY, String> getProperties() throws IOException {
		String numberOfClusters = null;
		String pathProperty = null;
		String command = null;
		final Properties mainProperties = new Properties();
		// Location of the running code. The text before the jar name is taken as the folder
		// holding bearing-server.properties.
		final File jarPath = new File(Util.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		String propertiesPath = null;
		if (isWindows()) {
			// Check if Windows
			propertiesPath = jarPath.getAbsolutePath().split(bearingWebBootversion)[0];
			// The path must contain "file:\" or indexing [1] throws
			// ArrayIndexOutOfBoundsException.
			propertiesPath = propertiesPath.split("file:\\\\")[1];
			logger.trace(" propertiesPath-" + propertiesPath);
			try (FileReader reader = new FileReader(propertiesPath + "bearing-server.properties")) {
				mainProperties.load(reader);
			}
		} else if (isUnix()) {
			// Unix/Linux/AIX
			propertiesPath = jarPath.getAbsolutePath().split(bearingWebBootversion)[0];
			// Same rule with "file:" on Unix-like systems.
			propertiesPath = propertiesPath.split("file:")[1];
			logger.trace(" propertiesPath-" + propertiesPath);
			try (FileInputStream stream = new FileInputStream(propertiesPath + "bearing-server.properties")) {
				mainProperties.load(stream);
			}
		}
		// On an OS matching neither check, nothing is loaded and every value is null; missing keys
		// are null too.
		numberOfClusters = mainProperties.getProperty(SERVER_PROPERTY.NUMBER_OF_CLUSTERS.toString());
		pathProperty = mainProperties.getProperty(SERVER_PROPERTY.PATH.toString());
		command = mainProperties.getProperty(SERVER_PROPERTY.CMD.toString());
		final Map<SERVER_PROPERTY, String> propertyStringMap = new HashMap<>();
		propertyStringMap.put(SERVER_PROPERTY.CMD, command);
		propertyStringMap.put(SERVER_PROPERTY.NUMBER_OF_CLUSTERS, numberOfClusters);
		propertyStringMap.put(SERVER_PROPERTY.PATH, pathProperty);
		propertyStringMap.put(SERVER_PROPERTY.CMD, command);
		return propertyStringMap;
	}

	/**
	 * check of opp. system is windows
	 *
	 * @return true if Windows else false
	 */
	public static boolean isWindows() {
		return OS.indexOf("win") >= 0;
	}

	/**
	 * check of opp. system is unix
	 *
	 * @return true if unix else false
	 */
	public static boolean isUnix() {
		// Plain substring checks on the lower-cased os.name.
		return OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") >= 0;
	}

}
