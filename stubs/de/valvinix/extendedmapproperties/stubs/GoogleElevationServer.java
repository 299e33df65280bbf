/*
 * Serves elevation answers in Google's JSON form from a local HTTP server, taking every height
 * from SRTMProvider. It ignores the key parameter, unlike Google's service, which rejects a
 * request without a valid key, and its results lack the resolution field that Google gives.
 */
package de.valvinix.extendedmapproperties.stubs;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.graphhopper.reader.dem.SRTMProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google's elevation service, which this machine cannot reach: an HTTP server on 127.0.0.1
 * that answers maps/api/elevation/json?locations=lat,lon|lat,lon&key=... in Google's JSON form,
 * each elevation computed by GraphHopper's SRTMProvider from the tiles that SrtmTiles writes.
 */
public class GoogleElevationServer {
	private static final SRTMProvider SRTM = new SRTMProvider();

	/**
	 * Starts the server on a port (0 for a free one), see getAddress().getPort()
	 */
	public static HttpServer start(int port) throws IOException {
		SrtmTiles.install();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/maps/api/elevation/json", GoogleElevationServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String locations = null;
		for(String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
			if(parameter.startsWith("locations=")) locations = URLDecoder.decode(parameter.substring(10), "UTF-8");
		}
		JsonObject answer = Json.object();
		JsonArray results = new JsonArray();
		if(locations != null) {
			for(String location : locations.split("\\|")) {
				String[] latLon = location.split(",");
				double lat = Double.parseDouble(latLon[0]);
				double lon = Double.parseDouble(latLon[1]);
				results.add(Json.object().add("elevation", SRTM.getEle(lat, lon))
						.add("location", Json.object().add("lat", lat).add("lng", lon)));
			}
		}
		answer.add("results", results).add("status", locations == null ? "INVALID_REQUEST" : "OK");
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(locations == null ? 400 : 200, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Elevation service on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
