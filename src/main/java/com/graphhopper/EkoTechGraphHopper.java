package com.graphhopper;

import com.graphhopper.reader.DataReader;
import com.graphhopper.reader.osm.GraphHopperOSM;
import com.graphhopper.reader.osm.OSMReader;
import com.graphhopper.storage.DataAccess;
import com.graphhopper.storage.GraphHopperStorage;

/**
 * A GraphHopperOSM which keeps the OSM way id of each edge while the OSM file is imported
 * and stores them in the graph folder with the rest of the graph.
 */
public class EkoTechGraphHopper extends GraphHopperOSM {
	private DataAccess osmWayIds;

	@Override
	public boolean load(String graphHopperFolder) {
		boolean loaded = super.load(graphHopperFolder);
		osmWayIds = getGraphHopperStorage().getDirectory().find("osm_way_ids");
		// A graph that failed to load, or one without a stored way-id file, starts with an empty
		// 1000-byte file that grows as edges are stored.
		if(!loaded || !osmWayIds.loadExisting()) {
			osmWayIds.create(1000);
		}
		return loaded;
	}

	@Override
	protected DataReader createReader(GraphHopperStorage ghStorage) {
		return initDataReader(new OSMReader(ghStorage) {
			@Override
			protected void storeOsmWayID(int edgeId, long osmWayId) {
				super.storeOsmWayID(edgeId, osmWayId);
				// Each edge takes 8 bytes: the low 32 bits at 8 * edgeId and the high 32 at 4
				// bytes further. For example, edge 3 uses bytes 24 to 31. The 8L keeps large edge
				// ids from overflowing int.
				long pointer = 8L * edgeId;
				osmWayIds.ensureCapacity(pointer + 8);
				osmWayIds.setInt(pointer, (int) osmWayId);
				osmWayIds.setInt(pointer + 4, (int) (osmWayId >>> 32));
			}
		});
	}

	@Override
	protected void flush() {
		super.flush();
		osmWayIds.flush();
	}

	/**
	 * Returns the OSM way id of an edge
	 * @param edgeId
	 */
	public long getOSMWay(int edgeId) {
		long pointer = 8L * edgeId;
		// Masking the low half keeps its sign bit from spreading into the high half.
		return ((long) osmWayIds.getInt(pointer + 4) << 32) | (osmWayIds.getInt(pointer) & 0xFFFFFFFFL);
	}
}
