/*
 * Runs the map extension from the command line. It loads or imports the OSM file into the working
 * directory and waits for that to finish, routes through the given coordinate pairs, prints each
 * street, the distance, time and elevations, and closes the map.
 */
package de.valvinix.extendedmapproperties;

/**
 * Imports an OSM file, calculates a route and prints its streets and elevations.
 * Arguments: osmFile workingDirectory lat lon lat lon ...
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ValvinixMapExtension map = new ValvinixMapExtension(args[0], args[1]);
		map.initStorage(ValvinixMapExtension.LoadingScheme.LOADORIMPORT).join();
		// Every argument after the two paths is read as a coordinate, so 4 extra arguments give 2
		// points.
		double[] points = new double[args.length - 2];
		for(int i = 0; i < points.length; i++) {
			points[i] = Double.parseDouble(args[i + 2]);
		}
		Route route = map.calcRoute(points);
		for(Street street : route.getStreets()) {
			System.out.println(street);
		}
		System.out.println("distance = " + route.getDistancee() + " m; time = " + route.getTime() + " ms");
		double[] routePoints = route.getPoints();
		System.out.println("elevation of the route's start = " + map.getElevation(routePoints[0], routePoints[1]));
		System.out.println("elevation of " + points[0] + ", " + points[1] + " = " + map.getElevation(points[0], points[1]));
		System.out.println("total elevation = " + Elevation.getTotalElevation(routePoints));
		map.close();
	}
}
