package com.bosch.pai.bearing.enums;

/**
 * Constants carry no fields, so their name is the only text form.
 */
public enum BearingMode {
    //this mode it is used to train a new site.
    SITE,
    // this mode it is used to obtain new sensor data or just used to collect data.
    LEARNING_DATA,
    // this mode it is used to determine the location of a device with the help of a sub-site.
    LOCATION,
    // this mode is used to read the data from one sensor.
    READ_DATA;
}
