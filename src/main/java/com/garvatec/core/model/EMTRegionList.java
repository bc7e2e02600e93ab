package com.garvatec.core.model;

import java.util.List;

/**
 * EMTRegionList is an object that carries region list from server
 */
public class EMTRegionList {

    /**
     * Holds the regions in one list; this class adds no lookup or sorting.
     */
    public List<EMTRegion> regions;

}
