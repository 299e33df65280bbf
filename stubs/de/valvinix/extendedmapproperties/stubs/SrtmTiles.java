package de.valvinix.extendedmapproperties.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the SRTM download server, which this machine cannot reach: writes one synthetic
 * SRTM3 tile, N49E011, into SRTMProvider's default cache folder, named as the download would be.
 * Its ground rises to the east, one metre a cell: height = 200 + column.
 * GraphHopper's SRTMProvider then reads it as a downloaded tile.
 */
public class SrtmTiles {
	public static final File TILE = new File("/tmp/srtm/N49E011.hgt.zip");
	private static final int WIDTH = 1201;

	public static void install() throws IOException {
		if(TILE.exists()) return;
		TILE.getParentFile().mkdirs();
		byte[] heights = new byte[WIDTH * WIDTH * 2];
		for(int row = 0; row < WIDTH; row++) {
			for(int column = 0; column < WIDTH; column++) {
				int height = 200 + column;
				heights[(row * WIDTH + column) * 2] = (byte) (height >> 8);
				heights[(row * WIDTH + column) * 2 + 1] = (byte) height;
			}
		}
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(TILE))) {
			zip.putNextEntry(new ZipEntry("N49E011.hgt"));
			zip.write(heights);
			zip.closeEntry();
		}
	}
}
