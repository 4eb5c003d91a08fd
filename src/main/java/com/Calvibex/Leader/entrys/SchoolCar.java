package com.Calvibex.Leader.entrys;

/**
 * A school bus and its last position, as GetAllCarByComid answers it; the position stays text,
 * so a bus with none yet gives null.
 */
public class SchoolCar {

	private String id;
	private String carname;
	private String longitude;
	private String latitude;

	public String getId() {
		return id;
	}

	public String getCarname() {
		return carname;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
