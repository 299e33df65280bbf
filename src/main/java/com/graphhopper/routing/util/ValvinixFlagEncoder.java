/*
 * Extends the car encoder with 17 more bits per edge: a 4-bit surface index, a 5-bit highway index
 * and an 8-bit maxspeed. They are filled from the way tags at import and read back into a
 * semicolon-separated annotation. defineWayBits must run before handleWayTags or getAnnotation,
 * because it creates the three encoders that both of them use.
 */
package com.graphhopper.routing.util;

import com.graphhopper.reader.ReaderWay;
import com.graphhopper.util.InstructionAnnotation;
import com.graphhopper.util.Translation;

import java.util.Arrays;
import java.util.List;

/**
 * The vehicle "valvinix": a car which also keeps the surface, highway and maxspeed tags of each way
 * in its edge flags and gives them in the annotation of an instruction ("surface=...;speed=...;way=...").
 */
public class ValvinixFlagEncoder extends CarFlagEncoder {
	/**
	 * Index 0 is the empty string, so a surface that is missing or not listed stores 0 and is left
	 * out of the annotation; the 16 entries fill 4 bits exactly.
	 */
	private static final List<String> SURFACES = Arrays.asList("", "asphalt", "paved", "concrete", "paving_stones", "sett",
			"cobblestone", "compacted", "unpaved", "fine_gravel", "gravel", "ground", "dirt", "grass", "sand", "wood");
	/**
	 * The 17 entries need the 5 bits given to this field.
	 */
	private static final List<String> WAYS = Arrays.asList("", "motorway", "motorway_link", "trunk", "trunk_link", "primary",
			"primary_link", "secondary", "secondary_link", "tertiary", "tertiary_link", "unclassified", "residential",
			"living_street", "service", "road", "track");
	private EncodedValue surfaceEncoder;
	private EncodedValue wayEncoder;
	private EncodedValue maxSpeedEncoder;

	@Override
	public int defineWayBits(int index, int shift) {
		shift = super.defineWayBits(index, shift);
		surfaceEncoder = new EncodedValue("surface", shift, 4, 1, 0, SURFACES.size() - 1);
		wayEncoder = new EncodedValue("way", shift + 4, 5, 1, 0, WAYS.size() - 1);
		maxSpeedEncoder = new EncodedValue("maxspeed", shift + 9, 8, 1, 0, 255);
		// After the car bits, surface takes shift..shift+3, highway takes shift+4..shift+8 and
		// maxspeed takes shift+9..shift+16, so 4+5+8 = 17 bits are consumed.
		return shift + 17;
	}

	@Override
	public long handleWayTags(ReaderWay way, long allowed, long relationFlags) {
		long flags = super.handleWayTags(way, allowed, relationFlags);
		// Ways the car does not accept keep only the car flags, and their extra fields stay 0.
		if(!isAccept(allowed)) return flags;
		// indexOf gives -1 for a value not in the list, and max turns that into 0, the empty
		// entry; for example surface=mud stores 0.
		flags = surfaceEncoder.setValue(flags, Math.max(0, SURFACES.indexOf(way.getTag("surface"))));
		flags = wayEncoder.setValue(flags, Math.max(0, WAYS.indexOf(way.getTag("highway"))));
		double maxSpeed = parseSpeed(way.getTag("maxspeed"));
		// The speed is clamped to 0..255 to fit 8 bits, so a parsed 300 stores 255 and a negative
		// value stores 0.
		return maxSpeedEncoder.setValue(flags, (long) Math.min(Math.max(0, maxSpeed), 255));
	}

	@Override
	public InstructionAnnotation getAnnotation(long flags, Translation tr) {
		int surface = (int) surfaceEncoder.getValue(flags);
		long maxSpeed = maxSpeedEncoder.getValue(flags);
		int way = (int) wayEncoder.getValue(flags);
		String message = "";
		if(surface > 0) message += "surface=" + SURFACES.get(surface) + ";";
		if(maxSpeed > 0) message += "speed=" + maxSpeed + ";";
		if(way > 0) message += "way=" + WAYS.get(way) + ";";
		// Fields are appended in the order surface, speed, way, each ended by ';'. For example,
		// surface 1, speed 50 and way 5 give "surface=asphalt;speed=50;way=primary;". When all
		// three are 0, the empty annotation is returned.
		return message.isEmpty() ? InstructionAnnotation.EMPTY : new InstructionAnnotation(0, message);
	}

	@Override
	public String toString() {
		return "valvinix";
	}
}
