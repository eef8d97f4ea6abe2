package com.bosch.pai.bearing.datamodel.apimodels.output.header;

import com.bosch.pai.bearing.enums.BearingMode;

/**
 * Header.
 *
 * bearingMode : based on the operation performed Eg : Site detection, Location detection etc.
 * statusCode : This can be used to check for errors.
 *
 */
public class Header
{
    private BearingMode bearingMode;
    private StatusCode statusCode;

    public BearingMode getBearingMode()
    {
        return bearingMode;
    }

    public void setBearingMode(final BearingMode bearingMode)
    {
        this.bearingMode = bearingMode;
    }

    public StatusCode getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(final StatusCode statusCode)
    {
        this.statusCode = statusCode;
    }
}
