/*
 * One sampled point of a calculated route, holding its coordinates and elevation together with
 * attributes of the road it lies on: name, way type, speed limit, surface and OSM way id. The
 * no-argument constructor is used first and the protected setters fill the fields in later, so
 * only code in this package can change a Street.
 */
package de.valvinix.extendedmapproperties;

public class Street {

	private int maxSpeed;
	private String streetType;
	private String surface;
	/**
	 * Latitude and longitude act as the lookup key in Route.getStreet, which compares doubles
	 * exactly, so they must keep the values copied from the routing points.
	 */
	private double latitude;
	private double longitude;
	private double elevation;
	private long wayId;
	/**
	 * An empty name is replaced with "No Name" when Route.addStreet stores the street.
	 */
	private String name;

	Street() {
		// Placeholders: "nothing" for type and surface, speed 0, way id 0, coordinates 0/0 and an
		// empty name. The NaN elevation lets ValvinixMapExtension.getElevation recognise a missing
		// value and fall back to the web lookup.
		this("nothing", 0, "nothing", Double.NaN, 0, 0, 0, "");
	}

	Street(String type, int maxSpeed, String surface, double elevation, double latitude, double longitude, long wayId, String name) {
		streetType = type;
		this.maxSpeed = maxSpeed;
		this.surface = surface;
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = elevation;
		this.wayId = wayId;
		this.name = name;
	}

	public String getStreetType() {
		return streetType;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public String getSurface() {
		return surface;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	protected void setStreetType(String streetType) {
		this.streetType = streetType;
	}

	protected void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	protected void setSurface(String surface) {
		this.surface = surface;
	}

	protected void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	protected void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getElevation() {
		return elevation;
	}

	protected void setElevation(double elevation) {
		this.elevation = elevation;
	}
	
	public long getWayId() {
		return wayId;
	}
	
	protected void setWayId(long wayId) {
		this.wayId = wayId;
	}
	
	public String getName() {
		return name;
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return "Street(name = " + getName() +
				"; wayid = " + getWayId() +
				"; type = " + getStreetType() +
				"; maxspeed = " + getMaxSpeed() +
				"; surface = " + getSurface() +
				"; elevation = " + getElevation() +
				"; latitude = " + getLatitude() +
				"; longitude = " + getLongitude() + ")";
	}
	
}
