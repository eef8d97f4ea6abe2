package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation of a classifier that incorporates a model that delivers a prediction
 * in the classification case.
 * <p/>
 * <p/>
 * Realizes the {@code Entity} interface to facilitate conversion to different representations
 */
@XmlRootElement
public class Classifier implements Entity {

    /**
     * Cells refer to a classifier through their own classifierID field.
     */
    @SerializedName("classifierID")
    private Integer classifierID;
    /**
     * The model is held as one string whose format is not checked here. Instances compare by
     * identity, since there is no equals override.
     */
    @SerializedName("content")
    private String content;

    public Classifier() {
    }

    public Integer getClassifierID() {
        return classifierID;
    }

    public void setClassifierID(Integer classifierID) {
        this.classifierID = classifierID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
