/*
 * Stores text records as files under the root returned by Util.getStoragePath(), and reads them
 * back. Each public operation first turns its array of path arguments into one file path through
 * getRecordName, where data-type tokens pick the file name and suffix, and then writes, appends,
 * reads, deletes or renames that file. Reads choose between a plain file and a ".encrypted" file
 * that is decrypted into a temporary file. A separate pair of server methods works under a fixed
 * relative "./BearingData/DataStore/" base and refuses any path whose canonical form falls outside
 * it. Write, read and append lock on the instance, so they do not interleave with each other on
 * the same object.
 */
package com.bosch.pai.bearing.persistence.datastore.filesystem;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.datastore.DataStoreInfo;
import com.bosch.pai.bearing.persistence.util.CryptoException;
import com.bosch.pai.bearing.persistence.util.PersistenceResult;
import com.bosch.pai.bearing.persistence.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileSystemDAO implements DataStore {

    private final Logger logger = LoggerFactory.getLogger(FileSystemDAO.class);


    private String companyId;

    /**
     * Exposes the fingerprint-location suffix so that callers can build or recognise ".csv" record
     * names without reaching the private enum.
     */
    public static String getLocationFileExtension() {
        return Extension.LOCATION_FILE_EXTENSION.toString();
    }

    public static String getThreshFileExtension() {
        return Extension.THRESHOLD_EXTENSION.toString();
    }

    /**
     * Maps each kind of record to the text added to its path; some constants are whole file names
     * rather than suffixes, for example the two source-id map files, and getRecordName appends
     * them directly after a directory.
     */
    private enum Extension {
        SITE_FILE_EXTENSION(".snapshot"),
        LOCATION_FILE_EXTENSION(".csv"),
        SVMT_FILE_EXTENSION(".svmt"),
        CLUSTER_LEARNING_DATA(".classifier"),
        SUB_SITE_INFORMATION(".txt"),
        THRESHOLD_EXTENSION(".thresh"),
        THRESHOLD_SOURCE_ID_MAP("thresh_sourceIdMap.txt"),
        CLASSIFIER_VERSION(".classifierVersion"),
        REGRESS_DATA(".regressdata"),
        SOURCE_ID_MAP_FILE("sourceIdMap.txt");

        private String extension;

        Extension(String extension) {
            this.extension = extension;
        }

        /**
         * Returning the raw suffix lets the constants be concatenated or passed to
         * StringBuilder.append and produce the file text rather than the constant name.
         */
        @Override
        public String toString() {
            return this.extension;
        }
    }

    @Override
    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    @Override
    public String getCompanyId() {
        return this.companyId;
    }

    @Override
    public PersistenceResult writeDataToPersistence(String[] pathArgs, String writeData) {
        // Checking that the file does not exist and then creating it happen under the same lock,
        // so two writers on this instance cannot both pass the check for one path.
        synchronized (this) {
            if (pathArgs == null || pathArgs.length == 0) {
                logger.error("Path args are either null or empty");
                return PersistenceResult.RESULT_CANCEL;
            }
            String writeFilePath = getRecordName(pathArgs);
            File writeFile = new File(writeFilePath);
            // Existing records are never overwritten here; changing a record means deleting it
            // first, or using appendDataToPersistence.
            if (writeFile.exists()) {
                logger.info("Data exists with this path !!");
                return PersistenceResult.RESULT_CANCEL;
            }
            // Keeps everything up to and including the last separator, so "/root/A/A.snapshot"
            // gives the directory "/root/A/". mkdirs returns false when the directory already
            // exists, so its result is only logged and does not stop the write.
            File storageDir = new File(writeFilePath.substring(0, writeFilePath.lastIndexOf(File.separator) + 1));
            boolean isDirCreated = storageDir.mkdirs();
            logger.debug("Dir created :: " + isDirCreated);
            return writeToFile(writeFile, writeData, false);
        }
    }

    /**
     * Opens with append or truncate as asked, writes the whole string and flushes. Any IOException
     * from opening or writing is reported as PERMISSION_DENIED, whatever its real cause.
     */
    private PersistenceResult writeToFile(File storageFile, String writeData, boolean appendStatus) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(storageFile, appendStatus);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(writeData);
            bufferedWriter.flush();
            logger.info("Writing data to file persistence space :: " + storageFile.getPath());
        } catch (IOException e) {
            logger.error("Error writing to file persistence space", e);
            return PersistenceResult.PERMISSION_DENIED;
        } finally {
            // The data was flushed above, so a failure while closing is only logged and does not
            // change the result.
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                logger.error("writeToFile: ERROR:", e);
            }
        }
        return PersistenceResult.RESULT_OK;
    }

    @Override
    public String readDataFromPersistence(String[] pathArgs) {
        synchronized (this) {
            // An empty string is returned both for bad arguments and for a missing file, so
            // callers cannot tell "no record" from "empty record".
            String readData = "";
            if (pathArgs == null || pathArgs.length == 0) {
                return readData;
            }
            String readFilePath = getRecordName(pathArgs);

            // With encryption enabled, only the listed plain-text types are read as is;
            // everything else is read from its ".encrypted" counterpart.
            // Snapshots fall back to their ".encrypted" file when the plain one is missing.
            File readFile;
            File encryptedSnapshotFile = null;

            // The ".encrypted" snapshot path is prepared whether or not encryption is enabled, so
            // a snapshot stored only in encrypted form is still found, e.g. a read of "A.snapshot"
            // with only "A.snapshot.encrypted" on disk decrypts the latter.
            if (readFilePath.endsWith(Extension.SITE_FILE_EXTENSION.toString())) {
                encryptedSnapshotFile = new File(readFilePath + ".encrypted");
            }

            if (!Util.isEncryptionEnabled()) {
                readFile = new File(readFilePath);
            } else if (readFilePath.endsWith(Extension.SOURCE_ID_MAP_FILE.toString())
                    || readFilePath.endsWith(Extension.SITE_FILE_EXTENSION.toString())
                    || readFilePath.endsWith(Extension.LOCATION_FILE_EXTENSION.toString())
                    || readFilePath.endsWith(Extension.THRESHOLD_EXTENSION.toString())
                    || readFilePath.endsWith(Extension.THRESHOLD_SOURCE_ID_MAP.toString())) {
                readFile = new File(readFilePath);
            } else {
                readFile = new File(readFilePath + ".encrypted");
            }


            if (!readFile.exists()) {
                if (encryptedSnapshotFile != null && encryptedSnapshotFile.exists()) {
                    return readEncryptedFile(encryptedSnapshotFile);
                }
                logger.error("File not exists to read data!!");
                return readData;
            }

            // If there is a ".encrypted" file, decrypt it for reading
            // Else read the file as is
            if (readFile.getName().endsWith(".encrypted")) {
                readData = readEncryptedFile(readFile);
            } else {
                readData = readFromFile(readFile);
            }

            return readData;
        }
    }


    /**
     * Decrypts into a sibling "<name>.tmp" file, reads it line by line and deletes it in the
     * finally block, so the clear text stays on disk only while this method runs, also on failure.
     * Errors are logged and whatever was read so far is returned, which can be an empty string.
     */
    private String readEncryptedFile(File readFile) {

        StringBuilder stringBuilder = new StringBuilder();
        FileReader fileReader = null;
        BufferedReader br = null;

        File decryptFile = new File(readFile.getPath() + ".tmp");

        try {
            boolean createStatus = decryptFile.createNewFile();
            logger.debug("Decrypted file create status: {}", createStatus);

            Util.decrypt(readFile, decryptFile);

            fileReader = new FileReader(decryptFile);
            br = new BufferedReader(fileReader);
            String line;
            // readLine drops the line terminators and each line is given back a "\n", so the
            // result always ends with a newline when the file is not empty, and "\r\n" endings
            // come back as "\n".
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        } catch (IOException e) {
            logger.error("Error reading access points from file", e);
        } catch (CryptoException e) {
            logger.error("Error decrypting file", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                logger.error("writeToFile: ERROR:", e);
            }
            boolean deleted = decryptFile.delete();
            logger.debug("Deleted after reading {}", deleted);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads a plain file with the same line handling as readEncryptedFile; an IOException is
     * logged and the text read up to that point is returned.
     */
    private String readFromFile(File readFile) {
        StringBuilder stringBuilder = new StringBuilder();
        FileReader fileReader = null;
        BufferedReader br = null;

        try {
            fileReader = new FileReader(readFile);
            br = new BufferedReader(fileReader);
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        } catch (IOException e) {
            logger.error("Error reading access points from file", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                logger.error("writeToFile: ERROR:", e);
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public PersistenceResult appendDataToPersistence(String[] pathArgs, String appendData) {
        // Append never creates anything: the record must already exist, so the first write of a
        // record has to go through writeDataToPersistence.
        synchronized (this) {
            if (pathArgs == null || pathArgs.length == 0) {
                logger.error("Path args are either null or empty");
                return PersistenceResult.RESULT_CANCEL;
            }
            String appendFilePath = getRecordName(pathArgs);
            File appendFile = new File(appendFilePath);
            if (!appendFile.exists()) {
                logger.info("No File exists with this path to append data !!\nPath :: " + appendFilePath);
                return PersistenceResult.RESULT_CANCEL;
            }

            return writeToFile(appendFile, appendData, true);
        }
    }

    @Override
    public boolean deleteDataPersistenceSpace(String[] pathArgs) {
        if (pathArgs == null || pathArgs.length == 0) {
            logger.error("Path args are either null or empty");
            return false;
        }
        String deleteFilePath = getRecordName(pathArgs);
        File deleteFile = new File(deleteFilePath);
        boolean isDeleted = false;
        // A directory is removed together with its whole tree; the result reflects only whether
        // the top directory itself was removed. For a plain file, File.delete also returns false
        // when the file is missing.
        if (deleteFile.isDirectory()) {
            isDeleted = deleteFilesInDirectory(deleteFile);
            logger.debug("Records delete status :: " + isDeleted);
        } else {
            isDeleted = deleteFile.delete();
            logger.debug("Record delete status :: " + isDeleted);
        }
        return isDeleted;
    }

    /**
     * Depth first, files are deleted before their directory. The result of each nested call is
     * ignored, but any leftover entry makes the final dir.delete fail, so a partial failure still
     * shows up as false at the top.
     */
    private boolean deleteFilesInDirectory(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                deleteFilesInDirectory(file);
            } else {
                boolean isDeleted = file.delete();
                logger.debug("File deleted" + isDeleted);
            }
        }
        return dir.delete();
    }

    /**
     * Starts from the storage root and walks the arguments in order: plain arguments become
     * directories ending in a separator, and data-type tokens turn the path so far into a file
     * name. With root "/root/", {"A", SITE_DATA} gives "/root/A/" then "/root/A/A.snapshot". {"A",
     * "L", LOCATION_DATA} gives "/root/A/L/", then the text after the last separator is cut off
     * and ".csv" is added, giving "/root/A/L.csv".
     */
    private String getRecordName(String[] pathArgs) {
        StringBuilder recordName = new StringBuilder(Util.getStoragePath());
        // Every argument is checked against the tokens, not just the last one, so a token anywhere
        // in the array changes the path from that point on.
        for (String pathArg : pathArgs) {
            if (pathArg.equals(DataStore.DataType.SITE_DATA.toString())) {
                // Uses the argument before the last one as the file's base name, so the token is
                // expected last and at least two arguments are needed; with a single argument the
                // index is -1 and an ArrayIndexOutOfBoundsException is thrown.
                recordName.append(pathArgs[pathArgs.length - 2]).append(Extension.SITE_FILE_EXTENSION);
            } else if (pathArg.equals(DataStore.DataType.LOCATION_DATA.toString())) {
                // Removes the trailing separator left by the previous argument and puts the suffix
                // in its place, so the last directory name becomes the file's base name.
                recordName.replace(0, recordName.length(),
                        recordName.substring(0, recordName.lastIndexOf(File.separator))
                                + Extension.LOCATION_FILE_EXTENSION);
            } else if (pathArg.equals(DataStore.DataType.LEARNING_DATA.toString())) {
                recordName.append(pathArgs[pathArgs.length - 2]).append(Extension.SVMT_FILE_EXTENSION);
                logger.debug("Path Argument: " + recordName);
            } else if (pathArg.equals(DataStore.DataType.LEARNING_DATA_VERSION.toString())) {
                recordName.append(pathArgs[pathArgs.length - 2]).append(Extension.CLASSIFIER_VERSION);
            } else if (pathArg.equals(DataStore.DataType.SUBSITE_DATA.toString())) {
                recordName.replace(0, recordName.length(),
                        recordName.substring(0, recordName.lastIndexOf(File.separator)) + Extension.SUB_SITE_INFORMATION);
            } else if (pathArg.equals(DataStore.DataType.SOURCE_ID_MAP.toString())) {
                recordName.append(Extension.SOURCE_ID_MAP_FILE);
            } else if (ALL_SITES.equals(pathArg)) {
                logger.debug("getRecordName: returning root data folder");
            } else if (pathArg.equals(DataStore.DataType.THRESH_DATA.toString())) {
                recordName.replace(0, recordName.length(),
                        recordName.substring(0, recordName.lastIndexOf(File.separator)) + Extension.THRESHOLD_EXTENSION);
            } else if (pathArg.equals(DataStore.DataType.THRESH_SOURCE_ID_MAP.toString())) {
                recordName.replace(0, recordName.length(),
                        recordName.substring(0, recordName.lastIndexOf(File.separator))
                                + Extension.THRESHOLD_SOURCE_ID_MAP);
            } else if (pathArg.equals(DataStore.DataType.CLUSTER_LEARNING_DATA.toString())) {
                recordName.append(pathArgs[pathArgs.length - 2]).append(Extension.CLUSTER_LEARNING_DATA);
            } else if (pathArg.endsWith(DataStore.DataType.CLUSTER_LEARNING_DATA.toString())) {
                recordName.append(pathArg.replace(DataStore.DataType.CLUSTER_LEARNING_DATA.toString(), Extension.CLUSTER_LEARNING_DATA.toString()));
            } else if (pathArg.equals(DataStore.DataType.REGRESS_DATA.toString())) {
                recordName.append(pathArgs[pathArgs.length - 2]).append(Extension.REGRESS_DATA);
            } else if (pathArg.endsWith(DataStore.DataType.REGRESS_DATA.toString())) {
                recordName.append(pathArg.replace(DataStore.DataType.REGRESS_DATA.toString(), Extension.REGRESS_DATA.toString()));
            }
            else {
                recordName.append(pathArg).append(File.separator);
            }
        }
        return recordName.toString();
    }


    @Override
    public DataStoreInfo getPersistenceSpaceInfo(String persistenceSpaceName, BearingConfiguration.Approach approach) {
        // The record count is the size of the name set, so duplicate names are counted once.
        DataStoreInfo dataStoreInfo = new DataStoreInfo(DataStore.StoreType.FILE);
        Set<String> recordsName = getRecordsInfo(persistenceSpaceName, approach);
        dataStoreInfo.setNumOfRecords(recordsName.size());
        dataStoreInfo.setRecordNames(recordsName);
        return dataStoreInfo;
    }

    private Set<String> getRecordsInfo(String persistenceSpaceName, BearingConfiguration.Approach approach) {
        Set<String> recordSet = new LinkedHashSet<>();
        // For ALL_SITES, each entry under the root counts as a site only if it holds
        // "<name>/<name>.snapshot" or that file with ".encrypted" added. The LinkedHashSet stores
        // a site once when both files exist and keeps the order of the directory listing.
        if (persistenceSpaceName.equals(ALL_SITES)) {
            File file = new File(Util.getStoragePath());

            if (file.exists()) {
                File[] records = file.listFiles();
                if (records != null) {
                    for (File record : records) {
                        String recordName = record.getName();
                        String siteRecordPath = Util.getStoragePath() + recordName
                                + File.separator + recordName + Extension.SITE_FILE_EXTENSION;
                        String siteRecordEncryptFilePath = Util.getStoragePath() + recordName
                                + File.separator + recordName + Extension.SITE_FILE_EXTENSION + ".encrypted";

                        File siteRecord = new File(siteRecordPath);
                        File siteRecordEncrypted = new File(siteRecordEncryptFilePath);

                        if (siteRecord.exists()) {
                            recordSet.add(recordName);
                        }

                        if (siteRecordEncrypted.exists()) {
                            recordSet.add(recordName);
                        }
                    }
                }
            }

        } else {
            // Otherwise lists one site folder and keeps only the files that match the approach,
            // giving names up to the first dot, e.g. "Kitchen.csv" becomes "Kitchen". Approaches
            // other than THRESHOLDING and FINGERPRINT give an empty set.
            File file = new File(Util.getStoragePath() + persistenceSpaceName + File.separator);

            if (file.exists()) {
                File[] records = file.listFiles();
                if (records != null) {
                    for (File record : records) {
                        String recordName = record.getName();
                        if (approach.equals(BearingConfiguration.Approach.THRESHOLDING)) {
                            if (recordName.endsWith(Extension.THRESHOLD_EXTENSION.toString())) {
                                recordSet.add(recordName.substring(0, recordName.indexOf('.')));
                            }
                        } else if (approach.equals(BearingConfiguration.Approach.FINGERPRINT)) {
                            if (recordName.endsWith(Extension.LOCATION_FILE_EXTENSION.toString())) {
                                recordSet.add(recordName.substring(0, recordName.indexOf('.')));
                            }
                        }
                    }
                }

            }
        }
        return recordSet;
    }


    @Override
    public PersistenceResult updateDataPersistenceName(String[] pathArgs, String oldName, String newName) {
        String dataSpacePath = getRecordName(pathArgs);

        File file = new File(dataSpacePath);

        PersistenceResult isSuccess = PersistenceResult.RESULT_CANCEL;
        // Blank names, or names that are equal, stop the call before anything on disk changes.
        if (oldName.trim().isEmpty() || newName.trim().isEmpty() || oldName.equals(newName)) {
            logger.debug("OldName :: " + oldName + "NewName :: " + newName);
            return isSuccess;
        }

        // For a directory, the path built from pathArgs only decides the branch;
        // renameFolderAndFiles works on root + oldName, whatever pathArgs pointed at.
        if (file.isDirectory()) {
            isSuccess = renameFolderAndFiles(oldName, newName);
        } else {
            isSuccess = renameFile(file, oldName, newName) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
        }

        return isSuccess;
    }

    @Override
    public String readRawFingerPrintLocationData(String[] pathArgs) {
        return null;
    }

    @Override
    public PersistenceResult writeFingerprintDataToPersistenceAtServer(String[] pathArgs, String locationName, String writeData) {
        synchronized (this) {
            if (pathArgs == null || pathArgs.length == 0) {
                logger.error("Path args are either null or empty");
                return PersistenceResult.RESULT_CANCEL;
            }
            String folderPath = getFileStoragePath(pathArgs);
            String writeFilePath = folderPath.concat(locationName+Extension.LOCATION_FILE_EXTENSION);
            File writeFile = new File(writeFilePath);
            // The check runs on the canonical path, so arguments or a location name with ".." that
            // would climb out of the base are refused before any delete or write.
            if (!isInsideServerStorage(writeFile)) {
                logger.error("Path is outside the data store :: " + writeFilePath);
                return PersistenceResult.RESULT_CANCEL;
            }
            if (writeFile.exists()) {
                logger.info("Data exists with this path !!");
                boolean isDeleted = writeFile.delete();
                logger.debug("File deleted :: %d", isDeleted);
            }
            File storageDir = new File(writeFilePath.substring(0, writeFilePath.lastIndexOf(File.separator) + 1));
            boolean isDirCreated = storageDir.mkdirs();
            logger.debug("Dir created :: " + isDirCreated);
            return writeToFile(writeFile, writeData, false);
        }
    }

    @Override
    public boolean deletePersistenceOnServer(String path) {
        synchronized (this) {
            File storagePath = new File(path);
            if (!isInsideServerStorage(storagePath)) {
                logger.error("Path is outside the data store :: " + path);
                return false;
            }
            if (storagePath.isDirectory()) {
                return deleteFilesInDirectory(storagePath);
            }
            return false;
        }
    }

    /**
     * The base is relative, so it resolves against the process working directory, not the storage
     * root used by the other methods. With no arguments the base itself is returned, which
     * isInsideServerStorage relies on.
     */
    private String getFileStoragePath(String[] pathArgs) {
        String baseDirectoryPath = "."+File.separator+"BearingData"+File.separator+"DataStore"+File.separator;
        StringBuilder recordName = new StringBuilder(baseDirectoryPath);

        for (String pathArg : pathArgs) {
            recordName.append(pathArg).append(File.separator);
        }
        return recordName.toString();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the check. Requiring base + separator
     * as prefix keeps a sibling such as "DataStore2" from passing. If a path cannot be resolved,
     * the answer is false.
     */
    private boolean isInsideServerStorage(File file) {
        try {
            String base = new File(getFileStoragePath(new String[0])).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            logger.error("Unable to resolve path", e);
            return false;
        }
    }

    /**
     * Renames only the .snapshot and .svmt files inside root + oldName, then the directory itself;
     * other files move with the directory but keep their old names. listFiles returns null when
     * the directory is missing, which cancels before anything is renamed.
     */
    private PersistenceResult renameFolderAndFiles(String oldName, String newName) {
        File dirToRename = new File(Util.getStoragePath() + oldName);
        File[] files = dirToRename.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(Extension.SITE_FILE_EXTENSION.toString()) || file.getName().endsWith(Extension.SVMT_FILE_EXTENSION.toString());
            }
        });

        if (files == null) {
            logger.debug("No file(s) exists in the path!! PATH :: " + dirToRename.getPath());
            return PersistenceResult.RESULT_CANCEL;
        }
        boolean areFilesRenameSuccess = true;
        for (File file : files) {
            // Every file's rename must succeed. With no matching files only the directory
            // rename counts.
            areFilesRenameSuccess = renameFile(file, oldName, newName) && areFilesRenameSuccess;
        }

        // The directory is renamed even when a file rename failed, so a CANCEL result can still
        // leave the directory under its new name.
        boolean isDirRenameSuccess = dirToRename.renameTo(new File(Util.getStoragePath() + newName));

        return (areFilesRenameSuccess && isDirRenameSuccess) ? PersistenceResult.RESULT_OK : PersistenceResult.RESULT_CANCEL;
    }

    /**
     * Renames only when the text before the first dot equals oldName, e.g. "Lab.snapshot" with
     * oldName "Lab" and newName "Hall" becomes "Hall.snapshot". A name with no dot makes indexOf
     * return -1 and substring throw a StringIndexOutOfBoundsException.
     */
    private boolean renameFile(File file, String oldName, String newName) {
        boolean isRenameSuccess = false;
        String baseName = file.getName().substring(0, file.getName().indexOf('.'));
        if (baseName.equals(oldName)) {
            logger.debug("File renaming :: " + file.getName());
            String filePath = file.getPath();
            String fileName = file.getName();
            String newFileName = fileName.replace(oldName, newName);
            // Every occurrence of the old file name in the full path is replaced, as plain text.
            String newPath = filePath.replace(fileName, newFileName);
            logger.debug("Renamed path :: " + newPath);
            isRenameSuccess = file.renameTo(new File(newPath));
        }
        logger.debug("Rename status for file :: " + oldName + " to :: " + newName + " :: " + isRenameSuccess);
        return isRenameSuccess;
    }
}
