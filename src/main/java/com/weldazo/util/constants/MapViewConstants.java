package com.weldazo.util.constants;

/**
 * Bounds of the map's zoom levels.
 */
public interface MapViewConstants {
	int MINIMUM_ZOOMLEVEL = 0;
	int MAXIMUM_ZOOMLEVEL = 18;
}
