/*
 * Mutable result holder pairing a location name with a probability; equals and hashCode use both
 * fields, so equal pairs collide in sets and maps.
 */
package com.bosch.pai.bearing.entity;

import com.bosch.pai.bearing.entity.api.Entity;

public class DetectionResponse implements Entity {

    private String locationName;
    private double probability;

    public DetectionResponse() {
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getProbability() {
        return probability;
    }

    public void setProbability(double probability) {
        this.probability = probability;
    }

    /**
     * Uses Double.compare rather than ==, so two NaN probabilities count as equal while 0.0 and
     * -0.0 do not; a null name matches only another null name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DetectionResponse that = (DetectionResponse) o;

        if (Double.compare(that.probability, probability) != 0) return false;
        return locationName != null ? locationName.equals(that.locationName) : that.locationName == null;

    }

    /**
     * Folds the 64-bit probability bits into 32 by XOR of the high and low halves; with a null
     * name and probability 0.0 the hash is 0.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = locationName != null ? locationName.hashCode() : 0;
        temp = Double.doubleToLongBits(probability);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toJSON() {
        return null;
    }

    @Override
    public String toXML() {
        return null;
    }
}
