package com.bosch.pai.api.licenseX.handler.impl.license4j;

/**
 * License handler for the client side, on the license4j runtime.
 */
public class ClientLicenseAPIHandler extends License4jAPIHandler {
}
