package de.valvinix.extendedmapproperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

/**
 * Each Street stored here is one point of the route, grouped by its name.
 */
public class Route {
	
	private Map<String, List<Street>> streets;
	private double time = 0.0;
	private double distance = 0.0;
	
	public Route() {
		// Keys are compared by reference, so two equal names held as different String instances
		// form separate groups.
		streets = new IdentityHashMap<String, List<Street>>();
	}
	
	/**
	 * Returns all points which describes the route
	 */
	public double[] getPoints() {
		// Sized from getStreets so every stored point gets one lat,lon slot. The order follows the
		// map's iteration order, not insertion order.
		double[] points = new double[getStreets().size()*2];
		// A one-element array so the lambdas can advance the index.
		int i[] = {0};
		streets.values().forEach(streetList -> {
			streetList.forEach(street -> {
				points[i[0]] = street.getLatitude();
				points[i[0]+1] = street.getLongitude();
				i[0]+=2;
			});
		});
		return points;
	}
	
	/**
	 * Returns all points which describes the route as a List<Double>
	 */
	public List<Double> getPointsAsList(){
		return DoubleStream.of(getPoints()).boxed().collect(Collectors.toList());
	}
	
	/**
	 * Add a street object to the route
	 * @param s
	 */
	protected void addStreet(Street s) {
		// Changes the passed Street itself; an empty name is stored as "No Name".
		if(s.getName().equals("")) s.setName("No Name");
		streets.computeIfAbsent(s.getName(), k -> new ArrayList<Street>());
		streets.get(s.getName()).add(s);
	}
	
	/**
	 * finds the street (Street-object) which contains the lat lon coords given in the arguments
	 * returns null if not found
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	protected Street getStreet(double latitude, double longitude) {
		for(Street s:getStreets()) {
			// Exact double equality: only coordinates identical to stored ones match.
			if(s.getLatitude() == latitude && s.getLongitude() == longitude) return s;
		}
		return null;
	}
	
	protected List<Street> getStreetsByName(String name){
		// An empty name on either side counts as "No Name". Never returns null; the list may be
		// empty.
		if(name.equals("")) name = "No Name";
		List<Street> found = new ArrayList<Street>();
		for(Street s:getStreets()) {
			if(name.equals(s.getName().equals("") ? "No Name" : s.getName())) found.add(s);
		}
		return found;
	}
	
	public List<Street> getStreets(){
		return streets.values().stream().flatMap(Collection::stream)
	             .collect(Collectors.toList());
	}
	
	protected void setTime(double time) {
		this.time = time;
	}
	
	public double getTime() {
		return time;
	}
	
	protected void setDistance(double distance) {
		this.distance = distance;
	}
	
	public double getDistancee() {
		return distance;
	}

}
