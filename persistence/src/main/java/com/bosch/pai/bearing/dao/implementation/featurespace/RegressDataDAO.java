/*
 * Creates, lists and removes RegressData entities keyed by dataId; new ids come from the sequence
 * named after the RegressData class, and listing matches the name field exactly.
 */
package com.bosch.pai.bearing.dao.implementation.featurespace;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.entity.featurespace.RegressData;

import java.util.List;

/**
 * Regression data, kept by site name.
 */
public class RegressDataDAO extends BaseDao<RegressData> {

    public RegressDataDAO(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager) {
        super(dbSeqValueFinder, dbConnectionManager, RegressData.class, "dataId");
    }

    public long create(RegressData regressData, Entity.Platform platform) {
        long id = nextId();
        regressData.setDataId((int) id);
        return save(regressData, id);
    }

    public List<RegressData> getAllEntitiesByName(String name, Entity.Platform platform) {
        // Every entity with that name is returned, in the order the server yields them; an empty
        // list when none match.
        return findAll(byField("name", name));
    }

    public void deleteRegressDataById(int dataId, Entity.Platform platform) {
        removeById(dataId);
    }
}
