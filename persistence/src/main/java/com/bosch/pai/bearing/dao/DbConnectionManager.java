package com.bosch.pai.bearing.dao;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.HashMap;
import java.util.Map;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDbFactory;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;

/**
 * Connection to the MongoDB server that keeps the positioning data. Each company's data lives in a
 * database of its own, named "<databaseName>_<companyId>"; without a company id it is
 * "<databaseName>". Host and port come from the caller.
 */
public class DbConnectionManager {

    /**
     * Stands for "." in map keys, which MongoDB does not take in field names (source ids do
     * contain dots).
     */
    public static final String MAP_KEY_DOT_REPLACEMENT = "\uff0e";

    private final MongoClient mongoClient;
    private final String databaseName;
    private final Map<String, MongoOperations> operationsByDatabase = new HashMap<>();
    private MongoOperations mongoOperations;

    public DbConnectionManager(String host, int port, String databaseName) {
        this.mongoClient = MongoClients.create("mongodb://" + host + ":" + port);
        this.databaseName = databaseName;
        setCompanyId(null);
    }

    public MongoOperations getOperationInstance() {
        return mongoOperations;
    }

    public void setCompanyId(String companyId) {
        mongoOperations = operationsByDatabase.computeIfAbsent(
                companyId == null ? databaseName : databaseName + "_" + companyId, name -> {
                    MongoDbFactory factory = new SimpleMongoClientDbFactory(mongoClient, name);
                    MappingMongoConverter converter = new MappingMongoConverter(
                            new DefaultDbRefResolver(factory), new MongoMappingContext());
                    converter.setMapKeyDotReplacement(MAP_KEY_DOT_REPLACEMENT);
                    converter.afterPropertiesSet();
                    return new MongoTemplate(factory, converter);
                });
    }
}
