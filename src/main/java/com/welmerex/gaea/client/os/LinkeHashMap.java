package com.welmerex.gaea.client.os;

import java.util.ArrayList;

/**
 * Insertion-ordered String map used for request parameters, form data and HTTP headers. add()
 * allows repeated keys; put() replaces the first entry with that key or appends. A missing key
 * reads as "" (callers dereference the result without a null check). A key is matched exactly
 * first, then ignoring case, since reply headers are stored lower-cased and read as e.g.
 * "Secretflag".
 */
public class LinkeHashMap {

	private ArrayList<String> keys_ = new ArrayList<String>();
	private ArrayList<String> values_ = new ArrayList<String>();

	private int indexOf(String key) {
		int idx = keys_.indexOf(key);
		if (idx < 0 && key != null) {
			for (int i = 0; i < keys_.size(); i++) {
				if (key.equalsIgnoreCase(keys_.get(i))) {
					return i;
				}
			}
		}
		return idx;
	}

	public String get(String key) {
		int idx = indexOf(key);
		return idx < 0 ? "" : values_.get(idx);
	}

	public void put(String key, String value) {
		int idx = indexOf(key);
		if (idx < 0) {
			add(key, value);
		} else {
			values_.set(idx, value);
		}
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	public void add(String key, String value) {
		keys_.add(key);
		values_.add(value);
	}

	public boolean containsKey(String key) {
		return indexOf(key) >= 0;
	}

	public int size() {
		return keys_.size();
	}

	public String keyAt(int i) {
		return keys_.get(i);
	}

	public String valueAt(int i) {
		return values_.get(i);
	}

	public String getKey(int i) {
		return keyAt(i);
	}

	public String getValue(int i) {
		return valueAt(i);
	}

	public void remove(int index) {
		keys_.remove(index);
		values_.remove(index);
	}
}
