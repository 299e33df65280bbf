package com.graphhopper.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A typed annotation of an instruction: its type is "surface", "speed" or "way",
 * read from the annotation that the valvinix vehicle gives for the first edge of the instruction.
 */
public class ValvinixAnnotation {
	private String type;
	private String message;

	private ValvinixAnnotation(String type, String message) {
		this.type = type;
		this.message = message;
	}

	public static List<ValvinixAnnotation> getAnnotations(Instruction instruction) {
		List<ValvinixAnnotation> annotations = new ArrayList<ValvinixAnnotation>();
		// Parts without '=' or starting with it are skipped, including the single empty part that
		// an empty message splits into. A value may be empty.
		for(String part : instruction.getAnnotation().getMessage().split(";")) {
			int i = part.indexOf('=');
			if(i > 0) annotations.add(new ValvinixAnnotation(part.substring(0, i), part.substring(i + 1)));
		}
		return annotations;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
