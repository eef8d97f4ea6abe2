/*
 * Keeps one shared DbConnectionManager and Entity.Platform for the whole process. Callers store
 * them through the setters on the instance from getInstance and read them back there.
 */
package com.bosch.pai.bearing.persistence.util;

import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.entity.api.Entity;

public class MongoDBHelper {
    private static MongoDBHelper mongoDBHelper;
    /**
     * Stays null until setDbConnectionManager runs, and the same holds for platform with
     * setPlatform, so both getters return null before setup.
     */
    private DbConnectionManager dbConnectionManager;
    private Entity.Platform platform;

    private MongoDBHelper(){

    }

    public static MongoDBHelper getInstance() {
        // Creates the instance on the first call only; later calls return that same object.
        if (mongoDBHelper == null) {
            mongoDBHelper = new MongoDBHelper();
        }
        return mongoDBHelper;
    }

    public void setDbConnectionManager(DbConnectionManager dbConnectionManager){
        this.dbConnectionManager = dbConnectionManager;
    }

    public void setPlatform(Entity.Platform platform){
        this.platform = platform;
    }

    public Entity.Platform getPlatform() {
        return platform;
    }

    public DbConnectionManager getDbConnectionManager(){
        return dbConnectionManager;
    }
}
