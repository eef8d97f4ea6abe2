package com.bosch.pai.bearing.dao.implementation;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.entity.Site;
import com.bosch.pai.bearing.entity.api.Entity;

import java.util.List;

import org.springframework.data.mongodb.core.query.Query;

/**
 * Site records, as the program that records sites keeps them.
 */
public class SiteDao extends BaseDao<Site> {

    public SiteDao(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager) {
        super(dbSeqValueFinder, dbConnectionManager, Site.class, "siteId");
    }

    /**
     * Sites have no parent: every site is returned.
     */
    public List<Site> getAllEntities(Long parentId, Entity.Platform platform) {
        return findAll(new Query());
    }

    public Site getEntityById(long siteId, Entity.Platform platform) {
        return findById(siteId);
    }
}
