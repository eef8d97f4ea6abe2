/*
 * Common contract for entities: JSON and XML text, plus a platform enum.
 */
package com.bosch.pai.bearing.entity.api;

public interface Entity {

    String toJSON();

    String toXML();

    enum Platform{
        ANDROID, IOS
    }
}
