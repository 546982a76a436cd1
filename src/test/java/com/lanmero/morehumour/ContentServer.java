/*
 * Serves fixed byte bodies over HTTP on the loopback interface for tests, keyed by request path.
 * The constructor starts the server at once; put fills files, base builds the URL prefix the app
 * code is given, and stop shuts it down. waitUntil lets a test drive the paused Robolectric main
 * looper while background tasks talk to this server.
 */
package com.lanmero.morehumour;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The content server for tests, in process on 127.0.0.1: answers each path put in files, 404 for
 * the others, and counts the requests.
 */
class ContentServer {
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	volatile int requests;
	final HttpServer server;

	/**
	 * Port 0 picks a free port; passing an earlier port lets a test restart the server at the same
	 * address.
	 */
	ContentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			requests++;
			String path = exchange.getRequestURI().getPath();
			byte[] body = files.get(path);
			if (body == null) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// Only .json paths get a content type; every other body is sent without one.
				if (path.endsWith(".json"))
					exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	void put(String path, String text) {
		files.put(path, text.getBytes(StandardCharsets.UTF_8));
	}

	void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static boolean waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			// Idling the main looper runs posted callbacks such as onPostExecute; without it the
			// condition could never change.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}
}
