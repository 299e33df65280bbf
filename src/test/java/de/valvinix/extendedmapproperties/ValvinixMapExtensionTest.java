/*
 * Tests that a map extension imports a bundled OSM file into a temporary folder and then routes
 * between coordinate pairs, giving street attributes and elevations. SrtmTiles stubs supply the
 * ground heights once for the whole class, and WAYS holds the expected attribute string for each
 * way id. Each test builds a fresh instance through load, which waits for storage to be ready
 * before any calcRoute call, and closes that instance at the end.
 */
package de.valvinix.extendedmapproperties;

import de.valvinix.extendedmapproperties.ValvinixMapExtension.LoadingScheme;
import de.valvinix.extendedmapproperties.stubs.SrtmTiles;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.*;

public class ValvinixMapExtensionTest {
	static final String OSM = ValvinixMapExtensionTest.class.getResource("/test.osm").getPath();
	static final double[] POINTS = {49.95, 11.5625, 49.9598, 11.5749};
	/**
	 * Each value is the name, type, maximum speed and surface joined by single spaces, as
	 * importAndRoute builds them. An empty name leaves a leading space, as for way 103.
	 */
	private static final Map<Long, String> WAYS = new HashMap<Long, String>();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void writeTile() throws Exception {
		SrtmTiles.install();
		WAYS.put(101L, "Hauptstraße primary 50 asphalt");
		WAYS.put(102L, "Bergstraße residential 30 cobblestone");
		WAYS.put(103L, " service 0 gravel");
		// two ways of the same name
		WAYS.put(104L, "Talweg secondary 100 paved");
		WAYS.put(105L, "Talweg secondary 100 paved");
	}

	/**
	 * join blocks until the import or load has finished, so that routing never starts before the
	 * storage is ready.
	 */
	private ValvinixMapExtension load(LoadingScheme scheme) throws Exception {
		ValvinixMapExtension map = new ValvinixMapExtension(OSM, folder.getRoot().getPath());
		map.initStorage(scheme).join();
		return map;
	}

	@Test
	public void importAndRoute() throws Exception {
		ValvinixMapExtension map = load(LoadingScheme.LOADORIMPORT);
		// with a via point on Bergstraße, so that the streets after it come from the second leg
		Route route = map.calcRoute(new double[]{POINTS[0], POINTS[1], 49.95, 11.5675, POINTS[2], POINTS[3]});
		assertSame(route, map.getLatestCalculatedRoute());
		List<Street> streets = route.getStreets();
		Set<Long> wayIds = new HashSet<Long>();
		// the last point is the finish, which has no street
		for(Street s : streets.subList(0, streets.size() - 1)) {
			wayIds.add(s.getWayId());
			// The joined attributes must match WAYS exactly. For the elevation check below, a
			// street at longitude 11.5625 must sit at 200 + round(0.5625 × 1200) = 875.
			assertEquals(WAYS.get(s.getWayId()), s.getName() + " " + s.getStreetType() + " " + s.getMaxSpeed() + " " + s.getSurface());
			// the tile's ground: 200 m and one metre a column to the east
			assertEquals(200 + Math.round((s.getLongitude() - 11) * 1200), s.getElevation(), 0.01);
		}
		// Equal sets mean every way lies on the route, including both Talweg ways, which share a
		// name but are told apart by id.
		assertEquals(WAYS.keySet(), wayIds);
		assertTrue(route.getDistancee() > 0 && route.getTime() > 0);
		map.close();
	}

	@Test
	public void loadGivesTheSameRoute() throws Exception {
		ValvinixMapExtension map = load(LoadingScheme.LOADORIMPORT);
		String imported = map.calcRoute(POINTS).getStreets().toString();
		map.close();
		// This second instance uses the same folder and must read the storage the first one wrote,
		// without importing again.
		map = load(LoadingScheme.LOAD);
		assertEquals(imported, map.calcRoute(POINTS).getStreets().toString());
		map.close();
	}

	@Test
	public void otherVersionIsClearedAndImportedAgain() throws Exception {
		// A version file with a different value makes LOADORIMPORT clear the folder, which removes
		// the stale file. It then imports again and writes the current version.
		Files.write(folder.newFile("version").toPath(), "0.0.1".getBytes());
		File stale = folder.newFile("stale");
		ValvinixMapExtension map = load(LoadingScheme.LOADORIMPORT);
		assertFalse(stale.exists());
		assertEquals("0.1.1", new String(Files.readAllBytes(new File(folder.getRoot(), "version").toPath())));
		assertFalse(map.calcRoute(POINTS).getStreets().isEmpty());
		map.close();
	}

	@Test
	public void pointOffTheMapGivesAnEmptyRoute() throws Exception {
		ValvinixMapExtension map = load(LoadingScheme.LOADORIMPORT);
		// The finish lies outside the imported data, and calcRoute then returns a route with no
		// streets instead of failing.
		assertTrue(map.calcRoute(new double[]{49.95, 11.5625, 48.0, 10.0}).getStreets().isEmpty());
		map.close();
	}
}
