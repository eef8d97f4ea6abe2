/*
 * Selects the storage backend, file or MongoDB, whose handler factory is created.
 */
package com.bosch.pai.api.licenseX.common;

public enum PersistenceType {
	FILE,
	MONGODB;
}
