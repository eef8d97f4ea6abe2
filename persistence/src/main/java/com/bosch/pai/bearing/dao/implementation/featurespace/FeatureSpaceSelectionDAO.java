/*
 * Exposes BaseDao's findById for FeatureSpaceSelection entities keyed by featurespaceSelectionID;
 * no sequence finder is given.
 */
package com.bosch.pai.bearing.dao.implementation.featurespace;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.entity.featurespace.FeatureSpaceSelection;

/**
 * Feature space selections.
 */
public class FeatureSpaceSelectionDAO extends BaseDao<FeatureSpaceSelection> {

    public FeatureSpaceSelectionDAO(DbConnectionManager dbConnectionManager) {
        super(null, dbConnectionManager, FeatureSpaceSelection.class, "featurespaceSelectionID");
    }
}
