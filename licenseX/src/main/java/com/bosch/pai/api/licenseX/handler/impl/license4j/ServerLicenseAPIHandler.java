package com.bosch.pai.api.licenseX.handler.impl.license4j;

/**
 * License handler for the server side, on the license4j runtime.
 */
public class ServerLicenseAPIHandler extends License4jAPIHandler {
}
