package com.mellero.bse.mobile.interfaces;

/**
 * This interface is used to listen for fetching response and request  for sensex heat map.
 */
public
interface SensexHeatMapListener {
    /**
     * No arguments are passed, so the implementer reads the heat map data itself.
     */
    void initPagerForSensexHeatMap();

}
