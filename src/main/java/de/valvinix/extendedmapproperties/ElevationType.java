package de.valvinix.extendedmapproperties;

/**
 * Elevation only handles GMAPS; every other constant yields NaN there.
 */
public enum ElevationType { 
	HGT, 
	/**
	 * Use google maps' elevation service. 
	 * It might be necessary to add apiKey.
	 * 
	 */
	GMAPS, 
	GOOGLE, 
	OVERPASS}
