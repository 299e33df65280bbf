/*
 * Tests elevation lookups against a local elevation server that is started once for the class.
 * Elevation.GMAPS_URL is pointed at that server, the shared test map is imported into a temporary
 * folder and one route is calculated, which every test reads. After all tests, the map is closed
 * and the server stopped.
 */
package de.valvinix.extendedmapproperties;

import com.sun.net.httpserver.HttpServer;
import de.valvinix.extendedmapproperties.ValvinixMapExtension.LoadingScheme;
import de.valvinix.extendedmapproperties.stubs.GoogleElevationServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import static org.junit.Assert.*;

public class ElevationTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static HttpServer server;
	private static String url;
	private static ValvinixMapExtension map;
	private static Route route;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, which the next line reads back into the URL.
		server = GoogleElevationServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Elevation.GMAPS_URL = url;
		map = new ValvinixMapExtension(ValvinixMapExtensionTest.OSM, folder.getRoot().getPath());
		map.initStorage(LoadingScheme.LOADORIMPORT).join();
		route = map.calcRoute(ValvinixMapExtensionTest.POINTS);
	}

	@AfterClass
	public static void stop() {
		map.close();
		server.stop(0);
	}

	@Test
	public void elevationOfAPoint() {
		// the tile's ground: 200 m and one metre a column to the east, 11.57 is column 684
		assertEquals(884, Elevation.getEvelation(49.95, 11.57), 0.01);
	}

	@Test
	public void totalElevationOfARoute() {
		List<Street> streets = route.getStreets();
		double rise = streets.get(streets.size() - 1).getElevation() - streets.get(0).getElevation();
		assertEquals(rise, Elevation.getTotalElevation(route.getPoints()), 0.01);
		// An array of odd length, a latitude without its longitude, is expected to give NaN.
		assertTrue(Double.isNaN(Elevation.getTotalElevation(new double[]{49.95, 11.57, 49.96})));
	}

	@Test
	public void elevationOfARoutePointAndOfAnotherPoint() {
		assertEquals(800, map.getElevation(49.5, 11.5), 0.01);
		Street street = route.getStreets().get(1);
		try {
			// a point of the route needs no service
			Elevation.GMAPS_URL = "http://127.0.0.1:1/";
			assertEquals(street.getElevation(), map.getElevation(street.getLatitude(), street.getLongitude()), 0.01);
		} finally {
			// Restoring the URL in finally keeps later tests on the local server even when the
			// assertion fails.
			Elevation.GMAPS_URL = url;
		}
	}
}
