package com.bosch.pai.bearing.entity;

/**
 * Version record of a site's classifiers, kept as JSON beside them (".classifierVersion").
 */
public class ClassifierVersion {
}
