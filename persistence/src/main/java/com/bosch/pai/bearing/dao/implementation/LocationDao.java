/*
 * Reads Location entities through BaseDao, keyed by locationId: all of a site's locations by
 * equality on siteId, and a location's fingerprint file from GridFS in the current company's
 * database. getDocument first loads the location to learn the file name, then streams the GridFS
 * file with that name into memory.
 */
package com.bosch.pai.bearing.dao.implementation;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.entity.Location;
import com.bosch.pai.bearing.entity.api.Entity;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Filters;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Location records of a site. A location's recorded fingerprint (CSV "S.NO,ap1,..") is a GridFS
 * file named by the location's locationDataFileName.
 */
public class LocationDao extends BaseDao<Location> {

    public LocationDao(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager) {
        super(dbSeqValueFinder, dbConnectionManager, Location.class, "locationId");
    }

    public List<Location> getAllEntities(Long siteId, Entity.Platform platform) {
        return findAll(byField("siteId", siteId));
    }

    /**
     * The location's fingerprint file; empty when the location or its file is missing.
     */
    public byte[] getDocument(Long locationId, Entity.Platform platform) {
        // Unboxing a null locationId throws NullPointerException, so callers must pass an id.
        Location location = findById(locationId);
        if (location == null || location.getLocationDataFileName() == null) {
            return new byte[0];
        }
        // execute hands the callback the MongoDatabase behind the current template, so the bucket
        // is the default GridFS bucket of the database chosen by setCompanyId.
        return operations().execute(db -> {
            GridFSBucket bucket = GridFSBuckets.create(db);
            // Only the first file the server returns for that name is read; a missing one leaves
            // the stream empty.
            GridFSFile file = bucket.find(Filters.eq("filename", location.getLocationDataFileName())).first();
            ByteArrayOutputStream document = new ByteArrayOutputStream();
            if (file != null) {
                bucket.downloadToStream(file.getObjectId(), document);
            }
            return document.toByteArray();
        });
    }
}
