/*
 * Creates, finds and removes Fingerprint entities keyed by fingerprintID, drawing each new id from
 * the sequence named after the Fingerprint class.
 */
package com.bosch.pai.bearing.dao.implementation.featurespace;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.entity.featurespace.Fingerprint;

/**
 * Fingerprints of cells.
 */
public class FingerPrintDAO extends BaseDao<Fingerprint> {

    public FingerPrintDAO(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager) {
        super(dbSeqValueFinder, dbConnectionManager, Fingerprint.class, "fingerprintID");
    }

    public long create(Fingerprint fingerprint, Entity.Platform platform) {
        long id = nextId();
        // The id goes onto the entity before save so the stored document matches the id that save
        // removes by and returns.
        fingerprint.setFingerprintID((int) id);
        return save(fingerprint, id);
    }

    public Fingerprint getEntityById(long fingerprintId, Entity.Platform platform) {
        return findById(fingerprintId);
    }

    public void deleteFingerPrintById(int fingerprintId, Entity.Platform platform) {
        removeById(fingerprintId);
    }
}
