package com.evdelor.android.content;

/*
 * Stands in for the app's content server: a small loopback HTTP server that answers UpdateService's
 * table requests from stubs/content/data.json and serves the files in stubs/content/images.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContentServer {

	private final HttpServer server;
	private final JsonObject data;
	private final File images;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * Starts listening on the loopback port. dataDir holds data.json, an object of tables keyed by
	 * the name the app asks for, each an array of rows in the key order the importer reads, and the
	 * folder images/.
	 */
	public ContentServer(int port, File dataDir) throws IOException {
		Reader r = Files.newBufferedReader(new File(dataDir, "data.json").toPath(), StandardCharsets.UTF_8);
		data = JsonParser.parseReader(r).getAsJsonObject();
		r.close();
		images = new File(dataDir, "images");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/json/updatec.php", this::table);
		server.createContext("/images/", this::image);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Answers {"iguide":[{"tname":[rows whose actionid > seq]}]}. The value "TODAY" becomes today's
	 * date as yyyy-MM-dd.
	 */
	private void table(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getQuery();
		if (query != null) {
			for (String p : query.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) q.put(p.substring(0, i), p.substring(i + 1));
			}
		}
		String tname = q.get("tname");
		int seq = q.containsKey("seq") ? Integer.parseInt(q.get("seq")) : 0;
		JsonArray rows = new JsonArray();
		if (data.has(tname)) {
			for (JsonElement e : data.getAsJsonArray(tname)) {
				if (Integer.parseInt(e.getAsJsonObject().get("actionid").getAsString()) > seq) rows.add(e);
			}
		}
		JsonObject table = new JsonObject();
		table.add(tname, rows);
		JsonArray iguide = new JsonArray();
		iguide.add(table);
		JsonObject body = new JsonObject();
		body.add("iguide", iguide);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		send(ex, 200, "application/json; charset=UTF-8",
				gson.toJson(body).replace("\"TODAY\"", "\"" + today + "\"").getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange ex) throws IOException {
		File f = new File(images, ex.getRequestURI().getPath().substring("/images/".length()));
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, f.getName().endsWith(".mp3") ? "audio/mpeg" : "image/png", Files.readAllBytes(f.toPath()));
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		if (!head) os.write(body);
		os.close();
	}

	/** Starts the server on port 8765, or on args[0], with the data in stubs/content. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new ContentServer(port, new File("stubs/content"));
		System.out.println("Content server on http://127.0.0.1:" + port + "/");
	}
}
