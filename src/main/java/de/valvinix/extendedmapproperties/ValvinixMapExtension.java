/*
 * Wraps a GraphHopper instance to route over an OSM file and return routes of Street points
 * carrying road attributes. The constructor configures the hopper (contraction hierarchies for one
 * weighting, SRTM elevation, custom flag encoder). initStorage must then load or import the graph
 * on a background thread, and that thread must finish before calcRoute is called. calcRoute stores
 * its result in the shared field route, which getLatestCalculatedRoute returns and getElevation
 * consults before calling the Elevation web lookup.
 */
package de.valvinix.extendedmapproperties;

import com.graphhopper.EkoTechGraphHopper;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.PathWrapper;
import com.graphhopper.reader.dem.SRTMProvider;
import com.graphhopper.routing.Path;
import com.graphhopper.routing.VirtualEdgeIteratorState;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.routing.util.ValvinixFlagEncoder;
import com.graphhopper.routing.weighting.EkoTechWeightings;
import com.graphhopper.util.EdgeIteratorState;
import com.graphhopper.util.Instruction;
import com.graphhopper.util.ValvinixAnnotation;
import com.graphhopper.util.shapes.GHPoint;
import com.graphhopper.util.shapes.GHPoint3D;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public class ValvinixMapExtension {
	public enum LoadingScheme{LOAD, LOADORIMPORT};
	/**
	 * Default working directory ~/.valvinix/, ending with a separator.
	 */
	public static String USER_HOME = System.getProperty("user.home") + System.getProperty("file.separator") + ".valvinix" + System.getProperty("file.separator");
	/**
	 * Written to the "version" file in the working directory. Stored graph files made under a
	 * different value are wiped before loading.
	 */
	private static final String VERSION = "0.1.1";
	private EkoTechGraphHopper graphHopper;
	private Route route;
	private EkoTechWeightings weighting;
	

	
	
	public ValvinixMapExtension(String filename, String workindDirectory, EkoTechWeightings weighting) throws IOException {
		//create Workingdirectory
		File f = new File(workindDirectory);
		// mkdir creates only the last path level, so a missing parent directory causes the
		// IOException.
		if(!f.exists() && !f.mkdir()) {
			throw new IOException("Arbeitsordner kann nicht erstellt werden!");
		}
		init(filename, workindDirectory, weighting);
	}
	
	
	public ValvinixMapExtension(String filename, String workindDirectory) throws IOException {
		this(filename, workindDirectory, EkoTechWeightings.SHORTEST);
	}
	
	
	public ValvinixMapExtension(String filename, EkoTechWeightings weighting) throws IOException {
		this(filename, USER_HOME,  weighting);
	}
	
	
	public ValvinixMapExtension(String filename) throws IOException {
		this(filename, EkoTechWeightings.SHORTEST);
	}
	
	
	/**
	 * Also called by LoadingThread after a failed load, replacing graphHopper with a fresh
	 * instance. Contraction is prepared only for this weighting, and calcRoute requests the same
	 * one.
	 */
	private void init(String filename, String workingDirectory, EkoTechWeightings weighting) {
		this.weighting = weighting;
		graphHopper = (EkoTechGraphHopper) new EkoTechGraphHopper().forDesktop();
		graphHopper.setCHEnable(true);
		graphHopper.getCHFactoryDecorator().setWeightingsAsStrings(new String[]{weighting.getValue()});
		graphHopper.setDataReaderFile(filename);
		graphHopper.setGraphHopperLocation(workingDirectory);
		graphHopper.setElevation(true);
		graphHopper.setElevationProvider(new SRTMProvider());
		graphHopper.setEncodingManager(new EncodingManager(new ValvinixFlagEncoder()));
	}
	
	
	/**
	 * The caller should join the returned thread before routing, because loading, plus any wipe
	 * and retry, runs inside it.
	 */
	public Thread initStorage(LoadingScheme scheme) {
		if(graphHopper != null) {
			LoadingThread thread = new LoadingThread(scheme);
			thread.start();
			return thread;
		}
		
		return null;
	}
	
	
	public void close() {
		graphHopper.close();
	}
	
	
	public Route calcRoute(double[] points) {
		return calcRoute(points, "dijkstrabi", "valvinix");
	}
	
	
	/**
	 * points is a flat lat/lon array. An odd length throws ArrayIndexOutOfBoundsException at
	 * points[i+1]. route is replaced first, so when routing reports errors an empty Route is both
	 * returned and kept.
	 */
	private Route calcRoute(double[] points, String algorithm, String vehicle) {
		if(graphHopper != null) {
			route = new Route();
			GHRequest req = new GHRequest();
			req.setWeighting(weighting.getValue()).setVehicle(vehicle).setAlgorithm(algorithm).setLocale(Locale.GERMAN);
	        for(int i=0; i<points.length; i+=2) {
	        	req.addPoint(new GHPoint(points[i], points[i+1]));
	        }
	        GHResponse rsp = new GHResponse();
	        List<Path> paths = graphHopper.calcPaths(req, rsp);
			if (rsp.hasErrors()) {
				System.out.println(rsp.getErrors().toString());
				return route;
			}
	        PathWrapper bestPath = rsp.getBest();
	        // Creates one Street per path point with coordinates and elevation. The loops below
	        // find these again by exact coordinates.
	        bestPath.getPoints().forEach(point -> {
	        	Street s = new Street();
	        	s.setLatitude(point.getLat());
	        	s.setLongitude(point.getLon());
	        	s.setElevation(point.getElevation());
	        	route.addStreet(s);
	        });
	        //Daten zu den Strecken aus der OSM rausziehen
	        for(Instruction ins:bestPath.getInstructions()) {
	        	// Defaults used when an instruction has no matching annotation.
	        	String surface = "_default";
	    		String way = "default";
	    		Integer speed = 0;
	    		String name = ins.getName();
	        	for(ValvinixAnnotation ia:ValvinixAnnotation.getAnnotations(ins)) {
	        		if(ia.getType().equals("surface")) surface = ia.getMessage();
	        		// For example "50.0" becomes 50, and text that is not numeric becomes 0.
	        		if(ia.getType().equals("speed")) speed = convertString(ia.getMessage());
	        		if(ia.getType().equals("way")) way = ia.getMessage();
	        	}
	        	for(GHPoint3D ghPoint3D:ins.getPoints()) {
	        		// Depends on each instruction point matching a path point exactly. When
	        		// coordinates repeat, only the first matching Street is updated.
	        		Street s = route.getStreet(ghPoint3D.getLat(), ghPoint3D.getLon());
	        		s.setName(name);
	        		s.setStreetType(way);
	        		s.setMaxSpeed(speed);
	        		s.setSurface(surface);
	        	}
	        }
	        //Wayid's der Strecken finden
			for (Path path : paths) for (EdgeIteratorState edge : path.calcEdges()) {
				int[] edgeId = { edge.getEdge() };
				if (edge instanceof VirtualEdgeIteratorState) {
					VirtualEdgeIteratorState vEdge = (VirtualEdgeIteratorState) edge;
					// A virtual edge is created where a query point splits an edge. Halving its
					// traversal key gives the original edge id, so key 14 maps to edge 7.
					edgeId[0] = vEdge.getOriginalTraversalKey() / 2;
				}
				// Mode 3 returns the edge geometry including both end nodes.
				for(GHPoint3D ghPoint3D:edge.fetchWayGeometry(3)) {
					Street s = route.getStreet(ghPoint3D.getLat(), ghPoint3D.getLon());
					// Geometry points outside the route's points are skipped.
					if(s != null) s.setWayId(graphHopper.getOSMWay(edgeId[0]));
				}
			}
			// GraphHopper reports distance in metres and time in milliseconds.
			route.setDistance(bestPath.getDistance());
			route.setTime(bestPath.getTime());
	        return route;
		}
		// Without a graph, prints a stack trace and returns the previous route, which may be null.
		try {
			throw new Exception("Speicher nicht initialisiert!");
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return route;
	}
	
	
	public Route getLatestCalculatedRoute() {
		// Returns null after printing a trace if calcRoute has not run yet.
		if(route == null) {
			try {
				throw new Exception("Die Route ist noch nicht berechnet worden!");
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return route;
	}
	
	
	/**
	 * Returns the elevation of a position
	 * @param latitude
	 * @param longitude
	 */
	 
	public double getElevation(double latitude, double longitude) {
		// Prüfen, ob der Punkt in den Strecken vorhanden ist
		if (route != null) {
			// Only an exact coordinate match counts, and a NaN elevation falls through to the web
			// lookup.
			Street s = route.getStreet(latitude, longitude);
			if(s != null && !Double.isNaN(s.getElevation())) {
				return s.getElevation();
			}
		}
		// Uses GMAPS with an empty key and returns NaN on failure.
		return Elevation.getEvelation(latitude, longitude);
	}
	
	private int convertString(String i) {
		int o = 0;
		try {
			o = Double.valueOf(i).intValue();
			return o;
		}catch(Exception e) {
			return o;
		}
	}
	
	class ExceptionHandler implements Thread.UncaughtExceptionHandler{
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// Marks a FailThread as failed so that startNewThread reports the failure.
			if(t instanceof FailThread) {
				((FailThread) t).setFailed(true);
			}
			t.interrupt();
			e.printStackTrace();
		}
	}
	
	
	private class Task implements Runnable{
		private LoadingScheme scheme;
		
		public Task(LoadingScheme scheme) {
			this.scheme = scheme;
		}
		@Override
		public void run() {
			try {
				// Installed from inside the worker itself, so it covers exceptions thrown from
				// this point on, including those from load and importOrLoad.
				Thread.currentThread().setUncaughtExceptionHandler(new ExceptionHandler());
				String workingDirectory = graphHopper.getGraphHopperLocation();
				File versionFile = new File(workingDirectory + "/version");
				if(versionFile.exists()) {
					BufferedReader br = new BufferedReader(new FileReader(versionFile));
					String ver = br.readLine();
					br.close();
					// Deletes every regular file under the working directory, including the
					// version file, while keeping directories, then rewrites the file with the
					// current version.
					if( !ver.equals(VERSION) ) {
						try(Stream<java.nio.file.Path> walk = Files.walk(Paths.get(workingDirectory))) {
							walk.filter(path -> Files.isRegularFile(path)).map(java.nio.file.Path::toFile).forEach(File::delete);
						}
						BufferedWriter bw = new BufferedWriter(new FileWriter(versionFile));
						bw.write(VERSION);
						bw.close();
					}
				}else {
					// With no version file the stored data counts as unknown and is wiped the same
					// way.
					try(Stream<java.nio.file.Path> walk = Files.walk(Paths.get(workingDirectory))) {
						walk.filter(path -> Files.isRegularFile(path)).map(java.nio.file.Path::toFile).forEach(File::delete);
					}
					BufferedWriter bw = new BufferedWriter(new FileWriter(versionFile));
					bw.write(VERSION);
					bw.close();
				}
			}catch(IOException e) {}
			switch(scheme) {
			// LOAD reads only existing files. LOADORIMPORT and the default case import from the
			// OSM file when nothing is stored.
			case LOAD:
				graphHopper.load(graphHopper.getGraphHopperLocation());
				break;
			case LOADORIMPORT:
				graphHopper.importOrLoad();
				break;
			default:
				graphHopper.importOrLoad();
			}	
		}
		
	}
	
	private class LoadingThread extends Thread{
		private LoadingScheme scheme;
		
		public LoadingThread(LoadingScheme scheme) {
			this.scheme = scheme;
		}
		
		@Override
		public void run() {
				//Version Check
				if(!startNewThread(scheme)) {
					try {
						//delete the stored graph files
						String filename = graphHopper.getDataReaderFile();
						String workingDirectory = graphHopper.getGraphHopperLocation();
						try(Stream<java.nio.file.Path> walk = Files.walk(Paths.get(workingDirectory))) {
							walk.filter(path -> Files.isRegularFile(path))
									.map(java.nio.file.Path::toFile).forEach(File::delete);
						}
						//renew the instance
						init(filename, workingDirectory, weighting);
						startNewThread(scheme);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}
		
	}
	
	/**
	 * Busy-waits until the worker ends. Because this runs on LoadingThread, the caller of
	 * initStorage is not blocked. failed is read only after the thread has died.
	 */
	private boolean startNewThread(LoadingScheme scheme) {
		FailThread t = new FailThread(new Task(scheme));
		t.start();
		while(t.isAlive()) {};
		return !t.getFailed();
	}
	
	private class FailThread extends Thread{
		/**
		 * Set by ExceptionHandler on the worker thread and read by startNewThread once the worker
		 * has ended.
		 */
		private boolean failed = false;
		
		public FailThread(Runnable r) {
			super(r);
		}
		
		public boolean getFailed() {
			return failed;
		}
		
		public void setFailed(boolean failed) {
			this.failed = failed;
		}
	}
	
}
