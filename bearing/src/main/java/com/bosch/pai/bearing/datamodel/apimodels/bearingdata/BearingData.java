/*
 * Wraps one SiteMetaData given at construction; the final reference is returned as is by the
 * getter, not copied.
 */
package com.bosch.pai.bearing.datamodel.apimodels.bearingdata;

/**
 * BearingData holds the site metadata.
 *
 */
public class BearingData
{
    private final SiteMetaData siteMetaData;

    public BearingData(final SiteMetaData siteMetaData)
    {
        this.siteMetaData = siteMetaData;
    }

    public SiteMetaData getSiteMetaData()
    {
        return siteMetaData;
    }
}
