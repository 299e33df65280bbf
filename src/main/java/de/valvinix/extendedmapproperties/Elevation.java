/*
 * Looks up terrain elevation for coordinates through an HTTP JSON elevation service at GMAPS_URL,
 * with overloads that default to ElevationType.GMAPS and an empty API key. getEvelation asks for
 * one point and returns its elevation. getTotalEvelation sends only the first and last points of a
 * flat lat/lon array and returns the end elevation minus the start elevation. Any failure returns
 * Double.NaN instead of throwing.
 */
package de.valvinix.extendedmapproperties;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

public class Elevation {
	/**
	 * Read once at class load from the system property valvinix.gmaps.url. Request paths are
	 * appended directly, so a custom value needs a trailing slash.
	 */
	public static String GMAPS_URL = System.getProperty("valvinix.gmaps.url", "https://maps.googleapis.com/");
	
	/**
	 * Returns the elevation of a position
	 * @param latitude
	 * @param longitude
	 */
	
	public static double getEvelation(Double latitude, Double longitude) {
		return getEvelation(latitude, longitude, ElevationType.GMAPS, "");
	}
	
	public static double getEvelation(Double latitude, Double longitude, ElevationType from) {
		return getEvelation(latitude, longitude, from, "");
	}

	public static double getEvelation(Double latitude, Double longitude, ElevationType from, String apiKey) {
		switch(from) {
		
		case GMAPS:
			try {
				JsonValue result;
				// Builds "…maps/api/elevation/json?locations=lat,lon&key=apiKey". With the default
				// empty key the URL ends in "&key=".
				result = UriHandler.getJsonValueFromUrl(GMAPS_URL + "maps/api/elevation/json?locations=" + latitude + "," + longitude + "&key=" + apiKey);
				// Takes results[0].elevation. A network error, a missing field or an empty results
				// array throws, and the catch turns it into NaN.
				return result.asObject().get("results").asArray().get(0).asObject().get("elevation").asDouble();
			} catch (Exception e) {
				return Double.NaN;
			}
		//Die Methode für die anderen Typen hier -> "case TYPE"/"case HGT"...
		
		default:
			// Every type except GMAPS has no lookup and yields NaN.
			return Double.NaN;
		}
	}
	
	public static double getTotalElevation(double[] route) {
		return getTotalEvelation(route, ElevationType.GMAPS, "");
	}
	
	public static double getTotalElevation(double[] route, ElevationType from) {
		return getTotalEvelation(route, from, "");
	}
	
	public static double getTotalEvelation(double[] route, ElevationType from, String apiKey) {
		try {
			// route is flat [lat0, lon0, lat1, lon1, …] and needs an even length of at least 4,
			// which means two or more points. Length 6, for example, is 3 points.
			if(route.length%2!=0 || route.length==0 || route.length==2) throw new Exception("route Array hat falsche Länge!");
			int count = route.length/2;
			double totalElevation = 0;
			switch(from) {
			case GMAPS:
				// Only the endpoints are sent, joined by '|'. For [48.1, 11.5, 48.2, 11.6, 48.3,
				// 11.7] this gives "48.1,11.5|48.3,11.7".
				String locations = route[0]+","+route[1]+"|"+route[route.length-2]+","+route[route.length-1];
				JsonValue result = UriHandler.getJsonValueFromUrl(GMAPS_URL + "maps/api/elevation/json?locations=" + locations + "&key=" + apiKey);
				JsonArray ja = result.asObject().get("results").asArray();
				// Computes first minus last, and the negation below turns it into last minus
				// first. A start at 500 and an end at 520 returns 20, the net change rather than
				// the sum of climbs.
				totalElevation = ja.get(0).asObject().get("elevation").asDouble() - ja.get(ja.size()-1).asObject().get("elevation").asDouble();
				return -1.0*totalElevation;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return Double.NaN;
		}
	// Reached only by types other than GMAPS, which fall out of the switch.
	return Double.NaN;
	}

}
