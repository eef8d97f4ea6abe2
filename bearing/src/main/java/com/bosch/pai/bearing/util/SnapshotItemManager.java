/*
 * Converts snapshots, classifier data and source-id maps to and from JSON with Gson, and merges,
 * filters and diffs lists of snapshot observations grouped by sensor type. The parsers log Gson
 * parse errors instead of throwing. On null or malformed input they return an empty value, except
 * the classifier parsers, which return null. Merging goes through the existingSnapshotObservation
 * field: mergeSnapshotData seeds it, then each per-sensor merge copies it, changes the copy and
 * writes it back, and the final state is returned. The delta method instead compares its two
 * argument lists directly and does not touch that field.
 */
package com.bosch.pai.bearing.util;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration.DetectionLevel;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration.SensorType;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.SiteDetectionConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SvmClassifierData;
import com.bosch.pai.bearing.entity.ClassifierVersion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnapshotItemManager {

  private static final Logger logger =
      LoggerFactory.getLogger(SnapshotItemManager.class);

  /**
   * Working list used by mergeSnapshotData; the setter always replaces it with a new copy, and the
   * getter exposes it only as an unmodifiable view.
   */
  private List<SnapshotObservation> existingSnapshotObservation = new ArrayList<>();

  /**
   * Convert Snapshot to JSON string
   *
   * @param snapshot A SnapShot Object
   * @return Snapshot object converted to JSON string
   */
  public String snapshotToJSONString(Snapshot snapshot) {
    // A new default Gson is built on every call, as in the other converters here; default Gson
    // leaves null fields out of the output.
    GsonBuilder builder = new GsonBuilder();
    Gson gson = builder.create();
    return gson.toJson(snapshot);
  }

  /**
   * Method to parse JSON string to {@link Snapshot}
   *
   * @param jsonString JSON string to be parsed
   * @return parsed Snapshot
   */
  public Snapshot jsonStringToSnapshot(String jsonString) {
    // Null input gives a fresh empty Snapshot rather than null. Malformed JSON raises
    // JsonSyntaxException, a subclass of JsonParseException, so it is logged and also ends in an
    // empty Snapshot.
    if (jsonString == null) {
      return new Snapshot();
    }
    try {
      Gson gson = new GsonBuilder().create();

      Type arrayType = new TypeToken<Snapshot>() {
      }.getType();
      Snapshot snapshotResults = gson.fromJson(jsonString, arrayType);
      return snapshotResults;
    } catch (JsonParseException e) {
      logger.error("Err parsing json", e);
    }
    return new Snapshot();
  }

  /**
   * Convert List of Snapshot Observation to JSON string
   *
   * @param snapshotObservations A List of Snapshot Observation Object
   * @return List of Snapshot Observation converted to JSON string
   */
  public String snapshotObservationListToJSONString(List<SnapshotObservation> snapshotObservations) {
    GsonBuilder builder = new GsonBuilder();
    Gson gson = builder.create();
    return gson.toJson(snapshotObservations);
  }

  /**
   * Method to parse JSON string to a list of SnapshotObservation
   * @param jsonString JSON string to be parsed
   * @return List of SnapshotObservation
   */
  public List<SnapshotObservation> jsonStringToSnapshotObservationList(String jsonString) {
    // Null and malformed input both yield an immutable empty list, so a caller that wants to add
    // to the result must copy it first.
    if (jsonString == null) {
      return Collections.emptyList();
    }
    try {
      Gson gson = new GsonBuilder().create();

      Type arrayType = new TypeToken<List<SnapshotObservation>>() {
      }.getType();
      List<SnapshotObservation> snapshotResults = gson.fromJson(jsonString, arrayType);
      return snapshotResults;
    } catch (JsonParseException e) {
      logger.error("Err parsing json", e);
    }
    return Collections.emptyList();
  }

  /**
   * Compare the existing snapshot items with newly captured snapshot items
   *
   * @param existingObservations snapshot items that are previously created and stored
   * @param appendObservation          snapshot items that are being captured
   * @return combined list of snapshot items that are previously stored and being recaptured
   */
  public List<SnapshotObservation> mergeSnapshotData(List<SnapshotObservation> existingObservations,
      List<SnapshotObservation> appendObservation) {
    // If either list is null, the result is an immutable empty list. If the existing list is
    // empty, the append list itself is returned, not a copy.
    if (existingObservations != null && appendObservation != null) {
      if (existingObservations.isEmpty()) {
        logger.info("No data in existingObservation, appending captured data");
        return appendObservation;
      }

      // The setter makes only a shallow copy, so the observation objects are still shared with the
      // caller's list, and merged item lists are set on the caller's own objects.
      setExistingSnapshotObservation(existingObservations);
      // Merge SnapshotObservation by SensorType
      for (SnapshotObservation snapshotObservationToAppend : appendObservation) {
        //Check if observation exists in the existing list
        //if present then check if snapshot items need to be merged for that sensortype
        //if both already exist then append new item if any
        mergeSnapshotObservationForSensor(snapshotObservationToAppend);
      }
      // Returns an unmodifiable view. Observations whose sensor type was new appear at the end, in
      // the order they had in the append list.
      return getExistingSnapshotObservation();
    }
    return Collections.emptyList();
  }

  private void mergeSnapshotObservationForSensor(
      SnapshotObservation snapshotObservationToAppend) {
    // position starts at -1 and is incremented before the test, so after the loop it holds the
    // index of the first observation whose enum sensor type matches.
    int position = -1;
    boolean isPresent = false;
    List<SnapshotObservation> existingObservations = new ArrayList<>(
        getExistingSnapshotObservation());
    for (SnapshotObservation observation : existingObservations) {
      position = position + 1;
      if(observation.getSensorType()==snapshotObservationToAppend.getSensorType()){
        isPresent = true;
        break;
      }
    }

    // No observation of this sensor type exists yet, so the whole observation is appended
    // unchanged, with no item-level comparison.
    if(!isPresent){
      //New snapshot observation data
      logger.trace("Snapshot observation is NEW, add it to file!!");
      existingObservations.add(snapshotObservationToAppend);
    } else {
      //get existing list of snapshot items for the current sensor type
      BearingConfiguration.SensorType sensorType = snapshotObservationToAppend.getSensorType();
      // getSnapshotItemList gathers the items of every existing observation of this type into a
      // new list, and that combined list is later set on the first such observation only.
      List<SnapshotItem> existingSnapShotItems = getSnapshotItemList(existingObservations,sensorType);
      List<SnapshotItem> appendSnapshotItems = new ArrayList<>(snapshotObservationToAppend.getSnapShotItemList());
      List<SnapshotItem> tempList = new ArrayList<>();
      // Every existing item is compared with every new item. A new item matching at least one
      // existing item goes into tempList. Example for WIFI: existing source ids A and B, new b and
      // C; b matches B ignoring case, so only C is added, giving A, B, C.
      for(SnapshotItem item1 : existingSnapShotItems ){
        for(SnapshotItem item2 : appendSnapshotItems ){
          compareAppendingData(item1, item2,tempList,sensorType);
        }
      }
      // removeAll drops every append item equal to a marked one according to SnapshotItem.equals.
      // Only the remainder is appended, and the logged size counts just those new items.
      appendSnapshotItems.removeAll(tempList);
      existingSnapShotItems.addAll(appendSnapshotItems);
      SnapshotObservation snapshotObservation = existingObservations.get(position);
      snapshotObservation.setSnapShotItemList(existingSnapShotItems);
      logger.info("Append data size: {}",appendSnapshotItems.size());
    }
    //existingObservations<SnapshotObservation> contains all observations including new
    setExistingSnapshotObservation(existingObservations);

  }

  /**
   * GPS items count as duplicates when their measured-value arrays are equal element by element.
   * Other sensors compare source ids ignoring case, so item1 must have a non-null source id.
   */
  private void compareAppendingData(SnapshotItem item1, SnapshotItem item2, List<SnapshotItem> tempList, BearingConfiguration.SensorType sensorType) {
    if (sensorType == BearingConfiguration.SensorType.ST_GPS) {
      if (Arrays.equals(item1.getMeasuredValues(), item2.getMeasuredValues())) {
        tempList.add(item2);
      }
    } else {
      if (item1.getSourceId().equalsIgnoreCase(item2.getSourceId())) {
        tempList.add(item2);
      }
    }
  }

  /**
   * Combine the existing snapshot items with newly captured snapshot items
   *
   * @param firstObservation  snapshot items that are previously created and stored
   * @param secondObservation snapshot items that are being captured
   * @return combined list of snapshot items that are previously stored and being recaptured
   */
  public List<SnapshotObservation> combineExistingObservations(
      List<SnapshotObservation> firstObservation, List<SnapshotObservation> secondObservation) {
    // If either list is null or the second list is empty, the result is an immutable empty list.
    // If the first list is empty, the second list itself is returned.
    if (firstObservation != null && secondObservation != null && !secondObservation.isEmpty()) {
      if (firstObservation.isEmpty()) {
        logger.info("No data in existingObservation, appending captured data");
        return secondObservation;
      }
      boolean mergeObservation = true;
      List<SnapshotObservation> mergedCollection = new ArrayList<>(firstObservation);

      // Only the first element of the second list is considered. Example: first holds WIFI, second
      // holds BLE then GPS; the result is WIFI, BLE, and GPS is ignored.
      for (SnapshotObservation snapshotObservation : mergedCollection) {
        if (snapshotObservation.getSensorType() == secondObservation.get(0).getSensorType()) {
          mergeObservation = false;
        }
      }
      if (mergeObservation) {
        SnapshotObservation snapshotObservationToCombine = secondObservation.get(0);
        mergedCollection.add(snapshotObservationToCombine);
      }

      return mergedCollection;
    }
    return Collections.emptyList();
  }


  /**
   * Collect the snapshot items of all observations with the given sensor type
   *
   * @param snapshotObservations observations to collect the snapshot items from
   * @param sensorType    sensor type of the observations to collect
   * @return list of snapshot items of the given sensor type
   */
  public List<SnapshotItem> getSnapshotItemList(
      List<SnapshotObservation> snapshotObservations, SensorType sensorType) {
    // A null list or sensor type yields an immutable empty list. Otherwise the result is a new
    // list joining the items of every matching observation, in list order.
    if (snapshotObservations != null && sensorType != null) {
      List<SnapshotItem> snapshotItemList = new ArrayList<>();

      for (SnapshotObservation snapshotObservation : snapshotObservations) {
        if (snapshotObservation.getSensorType() == sensorType) {
          snapshotItemList.addAll(snapshotObservation.getSnapShotItemList());
        }
      }
      return snapshotItemList;
    }
    return Collections.emptyList();
  }

  public List<SnapshotItem> getCombinedSnapshotItems(
      List<SnapshotObservation> snapshotObservations) {
    // Keeps the WIFI, BLE and MAGNETO items in the order their observations appear and skips any
    // other sensor type. Null or empty input yields an immutable empty list.
    if (snapshotObservations != null && !snapshotObservations.isEmpty()) {
      List<SnapshotItem> snapshotItems = new ArrayList<>();

      for (SnapshotObservation snapshotObservation : snapshotObservations) {
        if (SensorType.ST_WIFI.equals(snapshotObservation.getSensorType()) || SensorType.ST_BLE
            .equals(snapshotObservation.getSensorType()) || SensorType.ST_MAGNETO
            .equals(snapshotObservation.getSensorType())) {
          snapshotItems.addAll(snapshotObservation.getSnapShotItemList());
        }
      }
      return snapshotItems;
    }
    return Collections.emptyList();
  }

  public List<SnapshotItem> getCombinedWifiBleMagnetoSnapshotItems(
      List<SnapshotObservation> snapshotObservations) {

    if (snapshotObservations != null && !snapshotObservations.isEmpty()) {
      List<SnapshotItem> snapshotItems = new ArrayList<>();
      List<SnapshotItem> wifiItems = new ArrayList<>();
      List<SnapshotItem> magnetoItems = new ArrayList<>();
      List<SnapshotItem> bleItems = new ArrayList<>();

      // Items are bucketed by type so the result is always WIFI, then MAGNETO, then BLE, whatever
      // the input order. Example: input BLE{x} then WIFI{y} gives y, x.
      for (SnapshotObservation snapshotObservation : snapshotObservations) {
        if (SensorType.ST_WIFI.equals(snapshotObservation.getSensorType())) {
          wifiItems.addAll(snapshotObservation.getSnapShotItemList());
        } else if (SensorType.ST_MAGNETO.equals(snapshotObservation.getSensorType())) {
          magnetoItems.addAll(snapshotObservation.getSnapShotItemList());
        } else if (SensorType.ST_BLE.equals(snapshotObservation.getSensorType())) {
          bleItems.addAll(snapshotObservation.getSnapShotItemList());
        }
      }
      snapshotItems.addAll(wifiItems);
      snapshotItems.addAll(magnetoItems);
      snapshotItems.addAll(bleItems);
      return snapshotItems;
    }
    return Collections.emptyList();
  }

  public List<SnapshotItem> getCombinedWifiBleSnapshotItems(
      List<SnapshotObservation> snapshotObservationList) {
    if (snapshotObservationList != null && !snapshotObservationList.isEmpty()) {
      List<SnapshotItem> snapshotItemList = new ArrayList<>();

      // Same as getCombinedSnapshotItems but limited to WIFI and BLE.
      for (SnapshotObservation snapshotObservation : snapshotObservationList) {
        if (SensorType.ST_WIFI.equals(snapshotObservation.getSensorType()) || SensorType.ST_BLE
            .equals(snapshotObservation.getSensorType())) {
          snapshotItemList.addAll(snapshotObservation.getSnapShotItemList());
        }
      }
      return snapshotItemList;
    }
    return Collections.emptyList();
  }

  public String sourceIdMapToJSONString(Map<String, Set<String>> stringSetMap) {
    GsonBuilder builder = new GsonBuilder();
    Gson gson = builder.create();
    return gson.toJson(stringSetMap);
  }

  /**
   * Parses the same shape as jsonStringToThreshSourceIdMap. Gson reads the inner map keys, which
   * are JSON strings, as Double values. A parse error yields an immutable empty map.
   */
  public Map<String,Map<Double,List<String>>> JSONStringToThreshSourceIdMap(String persistThreshSourceIdMap) {
    try {
      Gson gson = new GsonBuilder().create();

      Type dataType = new TypeToken<Map<String, Map<Double, List<String>>>>() {
      }.getType();
      Map<String, Map<Double, List<String>>> threshSourceIdMap = gson
          .fromJson(persistThreshSourceIdMap, dataType);
      return threshSourceIdMap;
    } catch (JsonParseException e) {
      logger.error("Err parsing json", e);
    }
    return Collections.emptyMap();
  }

  public String threshSourceIdMapToJSONString(Map<String, Map<Double, List<String>>> threshSourceIdMap) {
    GsonBuilder builder = new GsonBuilder();
    Gson gson = builder.create();
    return gson.toJson(threshSourceIdMap);
  }

  /**
   * Method to parse JSON string to a Map of String and Set<String>
   * @param readData JSON string to be parsed
   * @return Map of source ids
   */
  public Map<String, Set<String>> jsonToSourceIdMap(String readData) {
    // A parse error is logged and yields an immutable empty map.
    try {
      Gson gson = new GsonBuilder().create();

      Type dataType = new TypeToken<Map<String, Set<String>>>() {
      }.getType();
      Map<String, Set<String>> sourceIdMap = gson.fromJson(readData, dataType);
      return sourceIdMap;
    } catch (JsonParseException e) {
      logger.error("Err parsing json", e);
    }
    return Collections.emptyMap();
  }

  public Map<String, Map<Double, List<String>>> jsonStringToThreshSourceIdMap(
      String readData) {
    try {
      Gson gson = new GsonBuilder().create();

      Type dataType = new TypeToken<Map<String, Map<Double, List<String>>>>() {
      }.getType();
      Map<String, Map<Double, List<String>>> sourceIdMap = gson.fromJson(readData, dataType);
      return sourceIdMap;
    } catch (JsonParseException e) {
      logger.error("Err parsing json", e);
    }
    return Collections.emptyMap();

  }

  public String svmtDataTojsonString(SvmClassifierData svmClassifierData) {
    GsonBuilder builder = new GsonBuilder();
    Gson gson = builder.create();
    return gson.toJson(svmClassifierData);
  }

  public String classifierVersionTojsonString(ClassifierVersion classifierVersion) {
    GsonBuilder builder = new GsonBuilder();
    Gson gson = builder.create();
    return gson.toJson(classifierVersion);
  }

  /**
   * Unlike the snapshot parsers, this returns null both for null input and for malformed JSON, so
   * callers must check for null.
   */
  public SvmClassifierData jsonToSVMTData(String jsonString) {
    if (jsonString == null) {
      return null;
    }

    Gson gson = new GsonBuilder().create();

    Type arrayType = new TypeToken<SvmClassifierData>() {
    }.getType();
    try {
      SvmClassifierData svmClassifierData = gson.fromJson(jsonString, arrayType);
      return svmClassifierData;
    } catch (JsonParseException e) {
      logger.error("Err parsing json", e);
    }
    return null;
  }

  /**
   * Detection level is set only for WIFI (INTERMEDIATE) and BLE (MICRO); other types keep whatever
   * the constructor sets. sensorType must be non-null because equals is called on it. The item
   * list is stored as given, and the result is a new one-element mutable list.
   */
  public List<SnapshotObservation> createSnapshotObservationListFromSnapshotItems(SensorType sensorType, List<SnapshotItem> snapshotItemList ){
    SnapshotObservation snapshotObservation = new SnapshotObservation();
    if ( sensorType.equals(SensorType.ST_WIFI)){
      snapshotObservation.setDetectionLevel(DetectionLevel.INTERMEDIATE);
    } else if(sensorType.equals(SensorType.ST_BLE)){
      snapshotObservation.setDetectionLevel(DetectionLevel.MICRO);
    }
    snapshotObservation.setSensorType(sensorType);
    snapshotObservation.setSnapShotItemList(snapshotItemList);

    List<SnapshotObservation> snapshotObservationList = new ArrayList<SnapshotObservation>();
    snapshotObservationList.add(snapshotObservation);

    return snapshotObservationList;

  }

  /**
   * Same null contract as jsonToSVMTData: null is returned for null input and for a parse error.
   */
  public ClassifierVersion jsonToClassifierVersion(String jsonString) {
    if (jsonString == null) {
      return null;
    }

    Gson gson = new GsonBuilder().create();

    Type arrayType = new TypeToken<ClassifierVersion>() {
    }.getType();
    try {
      ClassifierVersion classifierVersion = gson.fromJson(jsonString, arrayType);
      return classifierVersion;
    } catch (JsonParseException e) {
      logger.error("Err parsing json", e);
    }
    return null;
  }

  /**
   * The view wraps the list current at call time. Because the setter replaces the field, a view
   * obtained earlier keeps showing the old list.
   */
  public List<SnapshotObservation> getExistingSnapshotObservation() {
    return Collections.unmodifiableList(existingSnapshotObservation);
  }

  public void setExistingSnapshotObservation(
      List<SnapshotObservation> existingSnapshotObservation) {
    // Copying means later changes to the caller's list do not reach the working list. Null resets
    // it to an empty mutable list.
    this.existingSnapshotObservation = existingSnapshotObservation != null ?
        new ArrayList<>(existingSnapshotObservation) :
        new ArrayList<>();
  }

  /**
   * existingObservations must not be null. When it is empty, newObservations itself is returned.
   */
  public List<SnapshotObservation> computeSnapshotObservationDelta(List<SnapshotObservation> existingObservations,
      List<SnapshotObservation> newObservations) {
    if(existingObservations.isEmpty()) {
      return newObservations;
    }
    List<SnapshotObservation> snapshotObservationsAfterCheck = new ArrayList<>();
    boolean anyMatchFromExistingData = false;
    // For each existing observation the new observations are scanned. A BLE observation is added
    // whole without an item diff and ends the scan for that existing observation. An observation
    // of the same type gets an item-level delta.
    for (SnapshotObservation existingObservation : existingObservations) {
      for (SnapshotObservation newObservation : newObservations) {
        if (SensorType.ST_BLE == (newObservation.getSensorType())) {
          snapshotObservationsAfterCheck.add(newObservation);
          break;
        }
        if (existingObservation.getSensorType().equals(newObservation.getSensorType())) {
          anyMatchFromExistingData = true;
          List<SnapshotItem> snapshotItemList = computeSnapshotItemsDelta(
              existingObservation.getSnapShotItemList(), newObservation.getSnapShotItemList());
          // An empty delta adds nothing and stops scanning the remaining new observations for this
          // existing observation.
          if(snapshotItemList.isEmpty()){
            break;
          }
          // The delta is wrapped in a fresh observation that takes its type and detection level
          // from the existing one. Example: existing WIFI{A,B} and new WIFI{B,C} give WIFI{C}.
          SnapshotObservation snapshotObservation = new SnapshotObservation();
          snapshotObservation.setSensorType(existingObservation.getSensorType());
          snapshotObservation.setDetectionLevel(existingObservation.getDetectionLevel());
          snapshotObservation.setSnapShotItemList(snapshotItemList);
          snapshotObservationsAfterCheck.add(snapshotObservation);
        }
      }
    }

    // If no sensor type matched and nothing was collected, all new observations are returned; for
    // example, existing WIFI and new GPS give GPS. If types matched but every delta was empty, the
    // result is empty.
    if (!anyMatchFromExistingData && snapshotObservationsAfterCheck.isEmpty()) {
      snapshotObservationsAfterCheck.addAll(newObservations);
    }

    return snapshotObservationsAfterCheck;
  }

  private List<SnapshotItem> computeSnapshotItemsDelta(
      List<SnapshotItem> existingSnapshotItems, List<SnapshotItem> newSnapshotItems) {

    // Keeps the new items not contained in the existing list, per SnapshotItem.equals, in new-list
    // order. Repeats inside the new list are each kept.
    List<SnapshotItem> deltaSnapshotItems = new ArrayList<>();
    for(SnapshotItem newSnapshotItem: newSnapshotItems){
      if(!existingSnapshotItems.contains(newSnapshotItem)){
        deltaSnapshotItems.add(newSnapshotItem);
      }
    }

    return deltaSnapshotItems;
  }


  /**
   * Method to convert Map<String,Set<SiteDetectionConfiguration>> to JSON<String>
   * @param setMap map of source ids with their configurations
   * @return JSON string of the map
   */
  public String convertSourceIdMapToJSON(Map<String, Set<SiteDetectionConfiguration>> setMap) {
    Gson gson = new GsonBuilder().create();
    // The explicit type token makes Gson serialize using the declared generic map type.
    Type type = new TypeToken<Map<String, Set<SiteDetectionConfiguration>>>() {
    }.getType();

    return gson.toJson(setMap, type);
  }

  /**
   * Method to convert JSON to Map<String, Set<SiteDetectionConfiguration>>.
   * Falls back to parsing Map<String, Set<String>> with default configurations.
   *
   * @param json JSON string to be parsed
   * @return map of source ids with their configurations
   */
  public Map<String, Set<SiteDetectionConfiguration>> convertJSONToSourceIdMap(String json) {
    // json must not be null, since trim is called on it. A blank string yields an immutable empty
    // map.
    if (json.trim().isEmpty()) {
      return Collections.emptyMap();
    }

    Gson gson = new GsonBuilder().create();
    Type type = new TypeToken<Map<String, Set<SiteDetectionConfiguration>>>() {
    }.getType();

    Type sourceIdToSitesType = new TypeToken<Map<String, Set<String>>>() {
    }.getType();
    try {
      // This parse expects each set element to be a JSON object. A list of plain strings raises
      // JsonSyntaxException, which is handled below.
      Map<String, Set<SiteDetectionConfiguration>> setMap = gson.fromJson(json, type);
      return setMap;
    } catch (JsonSyntaxException syntaxException) {
      logger.error("Error parsing json", syntaxException);
      try {
        Map<String, Set<SiteDetectionConfiguration>> setMap = new HashMap<>();
        // Fallback for the string form: each string is wrapped in a SiteDetectionConfiguration
        // with the same fixed extra arguments used by convertToSourceIdMapWithConfiguration.
        // Example: {"s1":["x","y"]} maps s1 to two configurations built from x and y.
        Map<String, Set<String>> map = gson.fromJson(json, sourceIdToSitesType);
        for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
          Set<SiteDetectionConfiguration> temp = new HashSet<>();
          for (String s : entry.getValue()) {
            SiteDetectionConfiguration siteDetectionConfiguration = new SiteDetectionConfiguration(
                s, -100, 0, -1L);
            temp.add(siteDetectionConfiguration);
          }
          setMap.put(entry.getKey(), temp);
        }
        return setMap;
      } catch (JsonSyntaxException e) {
        logger.error("Error parsing json", e);
      } catch (Exception e) {
        logger.error("Error reading sourceIdMap", e);
      }
      return Collections.emptyMap();
    }
  }

  public Map<String, Set<SiteDetectionConfiguration>> convertToSourceIdMapWithConfiguration(
      Map<String, Set<String>> stringSetMap) {
    // Returns a new mutable HashMap even for null or empty input, unlike the immutable empty maps
    // returned elsewhere in this class.
    Map<String, Set<SiteDetectionConfiguration>> map = new HashMap<>();
    if (stringSetMap == null || stringSetMap.isEmpty()) {
      return map;
    }

    for (Map.Entry<String, Set<String>> entry : stringSetMap.entrySet()) {
      Set<SiteDetectionConfiguration> set = new HashSet<>();
      for (String s : entry.getValue()) {
        SiteDetectionConfiguration sD = new SiteDetectionConfiguration(s, -100, 0, -1L);
        set.add(sD);
      }
      map.put(entry.getKey(), set);
    }
    return map;
  }

  /**
   * sensors must not be null. Only the first BLE observation is used, and its own item list is
   * returned, not a copy. If that list is null, an immutable empty list is returned.
   */
  public List<SnapshotItem> getBLESnapshotItems(List<SnapshotObservation> sensors) {
    for(SnapshotObservation snapshotObservation : sensors) {
      if(SensorType.ST_BLE == snapshotObservation.getSensorType()){
        return snapshotObservation.getSnapShotItemList() == null ? Collections.emptyList() : snapshotObservation.getSnapShotItemList();
      }
    }
    return Collections.emptyList();
  }
}
