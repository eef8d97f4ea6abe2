/*
 * Regression record with an integer id, a name and the regression content kept as one string, read
 * and written only through plain accessors; JAXB can use it as an XML root element.
 */
package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.entity.api.Entity;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modeling the regression data entity.
 */
@XmlRootElement
public class RegressData implements Entity{

    private Integer dataId;
    private String name;
    private String regresssData;

    public void setDataId(Integer dataId) {
        this.dataId = dataId;
    }

    public Integer getDataId() {
        return dataId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRegresssData(String regresssData) {
        this.regresssData = regresssData;
    }

    public String getRegresssData() {
        return regresssData;
    }

    /**
     * Returns null; neither this nor toXML builds text.
     */
    @Override
    public String toJSON() {
        return null;
    }

    @Override
    public String toXML() {
        return null;
    }
}
