package com.bosch.pai.bearing.dao.implementation.featurespace;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.entity.featurespace.Snapshot;

/**
 * Cell snapshots (sensor type to source ids), each kept under the id of the cell that owns it.
 */
public class SnapshotDAO extends BaseDao<Snapshot> {

    public SnapshotDAO(DbConnectionManager dbConnectionManager) {
        super(null, dbConnectionManager, Snapshot.class, "snapshotID");
    }

    public long create(Snapshot snapshot, Entity.Platform platform) {
        return save(snapshot, snapshot.getSnapshotID());
    }

    public Snapshot getEntityById(long snapshotId, Entity.Platform platform) {
        return findById(snapshotId);
    }

    public void deleteSnapshotById(int snapshotId, Entity.Platform platform) {
        removeById(snapshotId);
    }
}
