/*
 * Extends Site with a sub-site id, a list of SubSiteSensoriOS entries and a mapping from strings
 * to sets of strings. The sensor list is copied on set and exposed only as a read-only view, while
 * the mapping is stored and returned as given. equals and hashCode use only the sub-site id, so
 * fields inherited from Site play no part in them.
 */
package com.bosch.pai.bearing.entity.ios;

import com.bosch.pai.bearing.entity.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SubSiteiOS extends Site {
    private Map<String, Set<String>> siteZoneMapping;

    private Long subSiteId;

    private List<SubSiteSensoriOS> subSiteSensors;

    public SubSiteiOS() {
        subSiteSensors = new ArrayList<>();
    }

    public Long getSubSiteId() {
        return subSiteId;
    }

    public void setSubSiteId(final Long subSiteId) {
        this.subSiteId = subSiteId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        // Consider two objects are equals if sub site id matches.
        if (obj == null || this.subSiteId == null || ((SubSiteiOS) obj).getSubSiteId() == null) {
            return false;
        }
        return this.subSiteId.equals(((SubSiteiOS) obj).getSubSiteId());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For subSiteId 5 the result is 31*1+5 = 36; a null id gives 31.
        result = prime * result + ((subSiteId == null) ? 0 : subSiteId.hashCode());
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

    public List<SubSiteSensoriOS> getSubSiteSensors() {
        return Collections.unmodifiableList(subSiteSensors);
    }

    public void setSubSiteSensors(final List<SubSiteSensoriOS> subSiteSensors) {
        // Copies the input and turns null into an empty list, matching the empty list the
        // constructor starts with.
        this.subSiteSensors = subSiteSensors != null ? new ArrayList<>(subSiteSensors) : new ArrayList<SubSiteSensoriOS>();
    }

    public Map<String, Set<String>> getSiteZoneMapping() {
        return siteZoneMapping;
    }

    public void setSiteZoneMapping(final Map<String, Set<String>> siteZoneMapping) {
        this.siteZoneMapping = siteZoneMapping;
    }
}
