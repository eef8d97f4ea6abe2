package com.bosch.pai.bearing.dao;

import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;

import java.util.List;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * Common work of the DAOs: entities of one class, kept in its collection and found by their own
 * id field (the entities have no MongoDB id of their own).
 */
public abstract class BaseDao<T> {

    private final DBSeqValueFinder dbSeqValueFinder;
    private final DbConnectionManager dbConnectionManager;
    private final Class<T> entityClass;
    private final String idField;

    protected BaseDao(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager,
                      Class<T> entityClass, String idField) {
        this.dbSeqValueFinder = dbSeqValueFinder;
        this.dbConnectionManager = dbConnectionManager;
        this.entityClass = entityClass;
        this.idField = idField;
    }

    public void setCompanyId(String companyId) {
        dbConnectionManager.setCompanyId(companyId);
    }

    protected MongoOperations operations() {
        return dbConnectionManager.getOperationInstance();
    }

    protected long nextId() {
        return dbSeqValueFinder.getNextSequenceId(entityClass.getSimpleName());
    }

    protected Query byField(String field, Object value) {
        return Query.query(Criteria.where(field).is(value));
    }

    protected Query byId(long id) {
        return byField(idField, id);
    }

    /**
     * Stores the entity under the given id, replacing one stored under it before.
     */
    protected long save(T entity, long id) {
        operations().remove(byId(id), entityClass);
        operations().insert(entity);
        return id;
    }

    /**
     * Replaces the stored entity with the same id; 0 when there is none.
     */
    protected int replace(T entity, Integer id) {
        if (id == null || operations().findAndReplace(byId(id), entity) == null) {
            return 0;
        }
        return id;
    }

    public T findById(long id) {
        return operations().findOne(byId(id), entityClass);
    }

    protected List<T> findAll(Query query) {
        return operations().find(query, entityClass);
    }

    protected void removeById(long id) {
        operations().remove(byId(id), entityClass);
    }
}
