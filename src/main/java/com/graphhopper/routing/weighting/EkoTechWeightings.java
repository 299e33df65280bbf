package com.graphhopper.routing.weighting;

/**
 * The weightings a route can be calculated with, each by its GraphHopper name
 */
public enum EkoTechWeightings {
	/**
	 * Each value must be a weighting name that GraphHopper accepts.
	 */
	SHORTEST("shortest");

	private String value;

	EkoTechWeightings(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
