package com.bosch.pai.bearing.datamodel.apimodels.output.header;

/**
 * StatusCode :
 * <li>OK -- 200</li>
 * <li>BAD_REQUEST -- 400</li>
 * <li>INTERNAL_ERROR -- 500</li>
 * <li>MULTIPLE_RESPONSE -- multiple detection output. </li>
 *
 */
public enum StatusCode
{
    OK, BAD_REQUEST, INTERNAL_ERROR, MULTIPLE_RESPONSE, UN_AUTHORISED
}
