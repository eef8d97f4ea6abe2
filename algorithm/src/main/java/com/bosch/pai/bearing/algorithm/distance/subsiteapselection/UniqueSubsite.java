/*
 * Holds up to three location names as an unordered group, filling unused slots with empty strings.
 * Equality and hashing both compare the sorted names, so the same names in any constructor order
 * are equal and hash alike. Null names make equals and hashCode throw, since sorting compares
 * them.
 */
package com.bosch.pai.bearing.algorithm.distance.subsiteapselection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UniqueSubsite {
    private String location1;
    private String location2;
    private String location3;

    public UniqueSubsite(String location1, String location2, String location3) {
        this.location1 = location1;
        this.location2 = location2;
        this.location3 = location3;
    }

    /**
     * Location3 becomes the empty string, so this equals a three-name instance only if that
     * instance also has an empty name.
     */
    public UniqueSubsite(String location1, String location2) {
        this.location1 = location1;
        this.location2 = location2;
        this.location3 = "";
    }


    public UniqueSubsite(String location1) {
        this.location1 = location1;
        this.location2 = "";
        this.location3 = "";
    }

    public String getLocation1() {
        return location1;
    }

    public String getLocation2() {
        return location2;
    }

    public String getLocation3() {
        return location3;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final UniqueSubsite that = (UniqueSubsite) o;
        String[] thatLocations = new String[]{that.getLocation1(), that.getLocation2(), that.getLocation3()};
        String[] thisLocations = new String[]{this.getLocation1(), this.getLocation2(), this.getLocation3()};
        // The same three names in any order, as hashCode takes them.
        Arrays.sort(thatLocations);
        Arrays.sort(thisLocations);
        return Arrays.equals(thatLocations, thisLocations);
    }

    @Override
    public int hashCode() {

        List<String> listOfLocations = new ArrayList<>();
        listOfLocations.add(location1);
        listOfLocations.add(location2);
        listOfLocations.add(location3);
        Collections.sort(listOfLocations);

        // Concatenation of the sorted names; e.g. ("b", "a") sorts to "", "a", "b" and hashes
        // "ab", the same as ("ab"), which is allowed since unequal objects may share a hash.
        String resultString = listOfLocations.get(0) + listOfLocations.get(1) + listOfLocations.get(2);

        if (resultString != null) {
            return resultString.hashCode();
        } else {
            return 0;
        }
    }

}
