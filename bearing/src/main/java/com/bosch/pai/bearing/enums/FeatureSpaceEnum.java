/*
 * Groups two nested enums: the kind of cell a feature space covers, from a whole site down to a
 * cluster or sub-site, and a selection type.
 */
package com.bosch.pai.bearing.enums;

public class FeatureSpaceEnum {
    ////////////////////////////////////////////////////////
    // ENUMS
    ////////////////////////////////////////////////////////
    public static enum CellType {
        //entire site
        SITE,
        //cluster
        ARBITRARY_CLUSTER,
        //sub site
        SUB_SITE
    }

    public static enum SelectionType {
        VISIBILITY_PRUNING,
        AP_OVERLAY;
    }
}
