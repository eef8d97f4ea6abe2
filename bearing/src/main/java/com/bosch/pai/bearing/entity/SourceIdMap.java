/*
 * Pairs two maps keyed by strings: SSID maps to sets of strings and BSSID to sets of site
 * detection configurations. Getters and setters pass the map references through uncopied, so
 * callers share and can mutate the stored maps.
 */
package com.bosch.pai.bearing.entity;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.SiteDetectionConfiguration;
import com.bosch.pai.bearing.entity.api.Entity;

import java.util.Map;
import java.util.Set;

public class SourceIdMap implements Entity{

    private Map<String, Set<String>> SSID;
    // maps a mac address to the site detection configurations it belongs to
    private Map<String, Set<SiteDetectionConfiguration>> BSSID;

    public Map<String, Set<String>> getSSID() {
        return SSID;
    }

    public void setSSID(Map<String, Set<String>> SSID) {
        this.SSID = SSID;
    }

    public Map<String, Set<SiteDetectionConfiguration>> getBSSID() {
        return BSSID;
    }

    public void setBSSID(Map<String, Set<SiteDetectionConfiguration>> BSSID) {
        this.BSSID = BSSID;
    }

    @Override
    public String toJSON() {
        return null;
    }

    @Override
    public String toXML() {
        return null;
    }

    /**
     * Null-safe comparison of both maps; map equality compares entries, so two instances holding
     * equal contents are equal whatever map implementation each uses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SourceIdMap that = (SourceIdMap) o;

        if (SSID != null ? !SSID.equals(that.SSID) : that.SSID != null) return false;
        return BSSID != null ? BSSID.equals(that.BSSID) : that.BSSID == null;

    }

    /**
     * Combines SSID's hash times 31 with BSSID's, each null as 0.
     */
    @Override
    public int hashCode() {
        int result = SSID != null ? SSID.hashCode() : 0;
        result = 31 * result + (BSSID != null ? BSSID.hashCode() : 0);
        return result;
    }
}
