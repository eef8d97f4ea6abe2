/*
 * Keeps one counter document per sequence name in the MongoDB collection named sequence, with the
 * current value in its seq field.
 */
package com.bosch.pai.bearing.dao.util;

import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

import org.bson.Document;
import org.springframework.data.mongodb.core.MongoOperations;

/**
 * Hands out ids from named sequences kept in the "sequence" collection: 1, 2, 3, ...
 */
public class DBSeqValueFinder {

    private final MongoOperations mongoOperations;

    public DBSeqValueFinder(MongoOperations mongoOperations) {
        this.mongoOperations = mongoOperations;
    }

    public long getNextSequenceId(String sequenceName) {
        // Upsert creates the counter on first use, and the increment is one atomic document
        // update, so two callers never get the same value; returning the AFTER document gives the
        // new count, e.g. a fresh name yields 1.
        Document sequence = mongoOperations.getCollection("sequence").findOneAndUpdate(
                Filters.eq("_id", sequenceName), Updates.inc("seq", 1L),
                new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
        // Read through Number so the value converts whether it is stored as an int or a long.
        return ((Number) sequence.get("seq")).longValue();
    }
}
