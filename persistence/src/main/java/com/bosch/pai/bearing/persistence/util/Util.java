package com.bosch.pai.bearing.persistence.util;

import com.bosch.pai.bearing.config.ConfigurationSettings;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.entity.Sensor;
import com.bosch.pai.bearing.entity.SnapShotItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class that holds utility methods that are used across various modules.
 */
public class Util {
    private static final Logger LOGGER = LoggerFactory.getLogger(Util.class);
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES";
    // A 16-byte key from the bearing.data.key setting; without it the built-in default.
    private static final String BEARING_DATA_KEY = System.getProperty("bearing.data.key", "CHANGE_ME_16BYTE");
    private static boolean isEncryptionEnabled = true;
    private static String internalStoragePath, externalStoragePath;

    /**
     * To check whether encryption of save files are enabled or not.
     *
     * @return boolean whether encryption of save files are enabled or not.
     */
    public static boolean isEncryptionEnabled() {
        return isEncryptionEnabled;
    }

    /**
     * To enable/disable the encryption of save files.
     *
     * @param encryptionEnabled Flag if encryption is enabled or not.
     */
    public static void setEncryptionEnabled(boolean encryptionEnabled) {
        isEncryptionEnabled = encryptionEnabled;
    }

    /**
     * To get the current storage preference user has chosen.
     *
     * @return {@link String} storage path
     */

    public static String getStoragePath() {
        String storageFilePath;
        ConfigurationSettings.DataStorePathPreference dataStorePathPreference = ConfigurationSettings.getConfiguration().getDataStorePathPreference();
        if (ConfigurationSettings.DataStorePathPreference.INTERNAL.equals(dataStorePathPreference)) {
            storageFilePath = getInternalStoragePath();
        } else {
            storageFilePath = getExternalStoragePath();
        }
        return storageFilePath;
    }

    /**
     * To set the Internal storage path.
     *
     * @param internalStoragePath path of the internal storage.
     */
    public static void setInternalStoragePath(String internalStoragePath) {
        Util.internalStoragePath = internalStoragePath;
    }

    /**
     * Internal storage path.
     *
     * @return internal storage path, or an empty string if not set.
     */
    private static String getInternalStoragePath() {
        if (internalStoragePath == null) {
            return "";
        }
        return internalStoragePath;
    }

    /**
     * To set the External storage path.
     *
     * @param externalStoragePath path of the External storage.
     */
    public static void setExternalStoragePath(String externalStoragePath) {
        Util.externalStoragePath = externalStoragePath;
    }

    /**
     * External storage path.
     *
     * @return external storage path, or an empty string if not set.
     */
    private static String getExternalStoragePath() {
        if (externalStoragePath == null) {
            return "";
        }
        return externalStoragePath;
    }


    /**
     * To get Wifi signal level for each access point using the sample data
     *
     * @param readData sample data
     * @return Map of sample data for each AP
     */
    public Map<String, double[]> getFingerPrintData(String readData) {
        Map<String, double[]> accessPointToSignalLevelArrayMap = new LinkedHashMap<>();
        //Checking for Empty data
        if (readData.isEmpty()) {
            return accessPointToSignalLevelArrayMap;
        }
        // A header with no line break is read as a header with no samples.
        if (readData.indexOf('\n') < 0) {
            readData += "\n";
        }
        //Fetch the Access Points
        List<String> accessPointList = new LinkedList<>(Arrays.asList(getAccessPoints(readData.substring(0, readData.indexOf('\n')).trim())));
        //Process each sample
        List<String[]> sampleDataList = getSampleData(readData.substring(readData.indexOf('\n') + 1));
        for (String accessPoint : accessPointList) {
            accessPointToSignalLevelArrayMap.put(accessPoint.replaceAll("\"", "").trim(), new double[sampleDataList.size()]);
        }
        int rowCount = -1, columnCount = 0;
        for (String[] sampleData : sampleDataList) {
            rowCount++;
            columnCount = 0;
            for (String accessPoint : accessPointList) {
                columnCount++;
                accessPointToSignalLevelArrayMap.get(accessPoint.replaceAll("\"", "").trim())[rowCount] = Double.parseDouble(sampleData[columnCount].replaceAll("\"", "").trim());
            }
        }
        return accessPointToSignalLevelArrayMap;
    }

    private String[] getAccessPoints(String readData) {
        String[] strings = readData.split(",");
        return Arrays.copyOfRange(strings, 1, strings.length);
    }

    private List<String[]> getSampleData(String sampleData) {
        List<String[]> sampleDataList = new LinkedList<>();
        for (String sampleRow : sampleData.split("\n")) {
            // Only text with no samples at all splits into an empty row.
            if (!sampleRow.isEmpty()) {
                sampleDataList.add(sampleRow.split(","));
            }
        }
        return sampleDataList;
    }

    /**
     * To write to file
     *
     * @param storageFile    {@link File} to store the information
     * @param writeData      {@link String} information to store
     * @param appendStatus   {@link boolean} to append or not
     * @return               {@link boolean} status of writing file
     */
    public boolean writeToFile(File storageFile, String writeData, boolean appendStatus) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(storageFile, appendStatus);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(writeData);
        } catch (IOException e) {
            LOGGER.error("Error", e);
            return false;
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                LOGGER.error("Error", e);
            }
        }
        return true;
    }

    private void getFileList(File directory, List<String> fileList) {
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    fileList.add(file.getAbsolutePath());
                } else {
                    getFileList(file, fileList);
                }
            }
        }
    }

    /**
     * To update CSV data for location fingerprint, ordered by the source ids of the
     * WIFI, MAGNETO and BLE sensors; ids missing from the CSV data get default values.
     *
     * @param sensorList   {@link List < Sensor >} to refer while updating CSV data
     * @param stringMap    {@link double[]} of access points
     * @return Map <String, double[]> updated CSV data
     */
    public Map<String, double[]> getUpdatedDataForLocationFingerprint(List<Sensor> sensorList
            , Map<String, double[]> stringMap) {
        if (stringMap.isEmpty() || sensorList.isEmpty()) {
            return Collections.emptyMap();
        }

        List<String> updatedSourceIdList = new LinkedList<>();
        List<SnapShotItem> snapshotItems = new LinkedList<>();
        List<SnapShotItem> wifiItems = new LinkedList<>();
        List<SnapShotItem> magnetoItems = new LinkedList<>();
        List<SnapShotItem> bleItems = new LinkedList<>();
        for (Sensor sensor : sensorList) {
            if (sensor.getSensorType() == BearingConfiguration.SensorType.ST_WIFI) {
                wifiItems.addAll(sensor.getSnapShotItemList());
            }
            if (sensor.getSensorType() == BearingConfiguration.SensorType.ST_MAGNETO) {
                magnetoItems.addAll(sensor.getSnapShotItemList());
            }
            if (sensor.getSensorType() == BearingConfiguration.SensorType.ST_BLE) {
                bleItems.addAll(sensor.getSnapShotItemList());
            }
        }
        snapshotItems.addAll(wifiItems);
        snapshotItems.addAll(magnetoItems);
        snapshotItems.addAll(bleItems);

        for (SnapShotItem snapshotItem : snapshotItems) {
            updatedSourceIdList.add(snapshotItem.getSourceId());
        }

        //Sample count taken from the first entry
        int sizeOfSamples = stringMap.values().iterator().next().length;
        double[] defaultValueDoubleArray = new double[sizeOfSamples];
        for (int i = 0; i < sizeOfSamples; i++) {
            defaultValueDoubleArray[i] = -100.0;
        }
        Set<String> keySet = stringMap.keySet();

        Map<String, double[]> updatedCSVDataMap = new LinkedHashMap<>();
        for (String id : updatedSourceIdList) {
            if (keySet.contains(id)) {
                updatedCSVDataMap.put(id, stringMap.get(id));
            } else {
                updatedCSVDataMap.put(id, defaultValueDoubleArray);
            }
        }
        return updatedCSVDataMap;
    }

    /**
     * Encrypts the content of the inputFile and creates the encrypted file as outputFile.
     *
     * @param inputFile  Input file to encrypt
     * @param outputFile Output file to encrypt to
     * @throws CryptoException if encryption fails
     */
    public static void encrypt(File inputFile, File outputFile)
            throws CryptoException {
        doCrypto(Cipher.ENCRYPT_MODE, BEARING_DATA_KEY, inputFile, outputFile);
    }

    /**
     * Decrypts the encrypted content of the inputFile and creates the decrypted file as outputFile.
     *
     * @param inputFile  Input file to decrypt
     * @param outputFile Output file to decrypt to
     * @throws CryptoException if decryption fails
     */
    public static void decrypt(File inputFile, File outputFile)
            throws CryptoException {
        doCrypto(Cipher.DECRYPT_MODE, BEARING_DATA_KEY, inputFile, outputFile);
    }

    private static void doCrypto(int cipherMode, String key, File inputFile,
                                 File outputFile) throws CryptoException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {

            Key secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(cipherMode, secretKey);

            inputStream = new FileInputStream(inputFile);
            byte[] inputBytes = new byte[(int) inputFile.length()];
            int readBytes = inputStream.read(inputBytes);
            LOGGER.debug("Read bytes " + readBytes);
            byte[] outputBytes = cipher.doFinal(inputBytes);

            outputStream = new FileOutputStream(outputFile);
            outputStream.write(outputBytes);

            inputStream.close();
            outputStream.close();

        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            throw new CryptoException("Error encrypting/decrypting file", ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LOGGER.error("Error closing stream", e);
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LOGGER.error("Error closing stream", e);
                }
            }
        }
    }
}
