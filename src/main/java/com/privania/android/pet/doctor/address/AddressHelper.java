/*
 * Loads the nested province, city and district array from assets into one static field on the
 * first construction. The getters answer index-based lookups by walking that tree. A helper must
 * be constructed before any getter is used, because the getters read the static field directly.
 * The indexes are positions in the lists the getters return, so a picker's selected rows map
 * straight onto getCityDatas, getDistrictDatas and getAddress.
 */
package com.privania.android.pet.doctor.address;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Province → city → district names from assets/address.json, an array of
 * {"name", "city": [{"name", "district": [names]}]}. Every province has at least one city and
 * every city at least one district. The file is read once per process; every getter returns a
 * new list.
 */
public class AddressHelper {

	private static final String ADDRESS_FILE = "address.json";

	private static JSONArray sProvinces;

	public AddressHelper(Context context) {
		load(context.getApplicationContext());
	}

	/**
	 * The method is synchronized around the null check, so concurrent first constructions read the
	 * file only once.
	 */
	private static synchronized void load(Context context) {
		if (sProvinces != null) {
			return;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(ADDRESS_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// The whole file is buffered before decoding, so UTF-8 characters split across
			// 4096-byte reads stay intact.
			sProvinces = new JSONArray(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			// Failure is unchecked and leaves sProvinces null, so a later construction tries the
			// read again.
			throw new IllegalStateException("cannot read assets/" + ADDRESS_FILE, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static ArrayList<String> names(JSONArray array, String key) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// A null key reads a plain string array, the district level. Otherwise each element is
			// an object and its key field is taken.
			list.add(key == null ? array.optString(i) : array.optJSONObject(i).optString(key));
		}
		return list;
	}

	private static JSONArray cities(int provinceIndex) {
		return sProvinces.optJSONObject(provinceIndex).optJSONArray("city");
	}

	private static JSONArray districts(int provinceIndex, int cityIndex) {
		return cities(provinceIndex).optJSONObject(cityIndex).optJSONArray("district");
	}

	public ArrayList<String> getProvinceDatas() {
		return names(sProvinces, "name");
	}

	public ArrayList<String> getCityDatas(int provinceIndex) {
		return names(cities(provinceIndex), "name");
	}

	public ArrayList<String> getDistrictDatas(int provinceIndex, int cityIndex) {
		return names(districts(provinceIndex, cityIndex), null);
	}

	/** "province#city#district", e.g. "广东省#广州市#天河区". */
	public String getAddress(int provinceIndex, int cityIndex, int districtIndex) {
		return sProvinces.optJSONObject(provinceIndex).optString("name") + "#"
				+ cities(provinceIndex).optJSONObject(cityIndex).optString("name") + "#"
				+ districts(provinceIndex, cityIndex).optString(districtIndex);
	}
}
