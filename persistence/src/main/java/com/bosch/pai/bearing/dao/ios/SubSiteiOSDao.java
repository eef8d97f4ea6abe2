/*
 * Data access for iOS sub site records; it declares no methods of its own, so every operation it
 * offers is inherited from BaseDao with the sequence finder given here.
 */
package com.bosch.pai.bearing.dao.ios;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.entity.ios.SubSiteiOS;

/**
 * iOS sub sites.
 */
public class SubSiteiOSDao extends BaseDao<SubSiteiOS> {

    public SubSiteiOSDao(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager) {
        super(dbSeqValueFinder, dbConnectionManager, SubSiteiOS.class, "subSiteId");
    }
}
