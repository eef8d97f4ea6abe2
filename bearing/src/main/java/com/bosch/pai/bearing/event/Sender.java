package com.bosch.pai.bearing.event;

import java.io.Serializable;

/**
 * At present, Sender doesn't define any methods.
 * It is just a marker interface to initialize Event's sender member.
 */
public interface Sender extends Serializable {
}
