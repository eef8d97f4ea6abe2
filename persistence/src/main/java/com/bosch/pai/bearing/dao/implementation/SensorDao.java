/*
 * Lists the Sensor entities of one site by equality on their siteId field, with sensorId as the id
 * BaseDao looks them up by.
 */
package com.bosch.pai.bearing.dao.implementation;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.entity.Sensor;
import com.bosch.pai.bearing.entity.api.Entity;

import java.util.List;

/**
 * Sensor records of a site, with the sources each sensor sees.
 */
public class SensorDao extends BaseDao<Sensor> {

    public SensorDao(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager) {
        super(dbSeqValueFinder, dbConnectionManager, Sensor.class, "sensorId");
    }

    public List<Sensor> getAllEntities(Long siteId, Entity.Platform platform) {
        // An empty list when no sensor has that siteId.
        return findAll(byField("siteId", siteId));
    }
}
