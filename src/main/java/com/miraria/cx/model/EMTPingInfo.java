/*
 * Measures how long a TCP connection to the panel server's host takes, and keeps the result with
 * the host and sample time so it can be stored as one ping sample. EMCollectTrafficService sets
 * the static target URL from its config.
 */
package com.miraria.cx.model;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * One network check: how long it takes to open a connection to the panel server.
 */
public class EMTPingInfo {

	/** The panel server's URL; the meter sets it from its config. */
	public static volatile String sTargetUrl;

	/** The host checked, as stored with the sample. */
	public String last_line;
	/** Milliseconds to connect, or -1 when the server could not be reached. */
	public long ping_result = -1;
	/** When the sample was taken (ms since the epoch). */
	public long time;
	/** Bytes the check sent. */
	public long num_bytes;

	public void executePing() {
		// The time is taken before anything can fail, so even a failed sample carries its time.
		time = System.currentTimeMillis();
		try {
			URL url = new URL(sTargetUrl);
			last_line = url.getHost();
			// A URL with no explicit port uses its protocol's default, for example 443 for https.
			int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			long start = System.nanoTime();
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(url.getHost(), port), 5000);
				// nanoTime is monotonic, so wall-clock changes can't skew the result; dividing by
				// 1,000,000 turns nanoseconds into milliseconds.
				ping_result = (System.nanoTime() - start) / 1000000L;
			}
		} catch (IOException | NullPointerException e) {
			// A missing or malformed URL, a refused connection or the 5-second connect timeout all
			// leave -1.
			ping_result = -1;
		}
	}
}
