/*
 * Stores fingerprint maps from source id to measured values. Each new record takes its id from
 * nextId(), writes that id into the entity and is saved under the same id, so the stored object
 * and its key always agree.
 */
package com.bosch.pai.bearing.dao.implementation.featurespace;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.entity.featurespace.SourceIdToValue;

/**
 * Source id to measured values maps of fingerprints.
 */
public class SourceIdToValueDAO extends BaseDao<SourceIdToValue> {

    public SourceIdToValueDAO(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager) {
        super(dbSeqValueFinder, dbConnectionManager, SourceIdToValue.class, "sourceIDToValueID");
    }

    /**
     * The id is set on the entity before save, so the saved document carries it, and the same
     * value is returned to the caller.
     */
    public long create(SourceIdToValue sourceIdToValue, Entity.Platform platform) {
        long id = nextId();
        sourceIdToValue.setSourceIDToValueID((int) id);
        return save(sourceIdToValue, id);
    }

    public void deleteSourceIdValueById(int sourceIdToValueId, Entity.Platform platform) {
        removeById(sourceIdToValueId);
    }
}
