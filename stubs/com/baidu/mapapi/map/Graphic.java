// Stand-in for the Baidu map SDK's Graphic (the SDK can't be had here).
package com.baidu.mapapi.map;

/**
 * A geometry with its symbol, under an id unique in the process.
 */
public class Graphic {
	private static long nextId = 1;
	private final long id;
	final Geometry geometry;
	final Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
		synchronized (Graphic.class) {
			id = nextId++;
		}
	}

	public long getID() {
		return id;
	}
}
