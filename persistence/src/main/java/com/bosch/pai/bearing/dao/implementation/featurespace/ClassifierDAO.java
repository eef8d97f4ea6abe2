/*
 * Stores Classifier entities under the id each already carries, so no sequence finder is given and
 * nextId is not called here. Creating under an existing id replaces that classifier, and
 * checkIfEntityExist counts documents with the id, 0 when absent.
 */
package com.bosch.pai.bearing.dao.implementation.featurespace;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.entity.featurespace.Classifier;

/**
 * Classifiers, each kept under the id of the cell that owns it.
 */
public class ClassifierDAO extends BaseDao<Classifier> {

    public ClassifierDAO(DbConnectionManager dbConnectionManager) {
        super(null, dbConnectionManager, Classifier.class, "classifierID");
    }

    public long create(Classifier classifier, Entity.Platform platform) {
        return save(classifier, classifier.getClassifierID());
    }

    public Classifier getEntityById(long classifierId, Entity.Platform platform) {
        return findById(classifierId);
    }

    public int update(Classifier classifier, Entity.Platform platform) {
        return replace(classifier, classifier.getClassifierID());
    }

    public long checkIfEntityExist(long classifierId, Entity.Platform platform) {
        // Counts instead of loading, so no document is mapped just to test presence.
        return operations().count(byId(classifierId), Classifier.class);
    }

    public void deleteClassifierById(int classifierId, Entity.Platform platform) {
        removeById(classifierId);
    }
}
