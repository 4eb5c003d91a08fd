package com.Calvibex.Leader.entrys;

import java.io.Serializable;

/**
 * A merchant, as GetBusiness answers it; it travels to the merchant's page in a Bundle.
 */
public class Business implements Serializable {

	private String id;
	private String imgurl;
	private String name;
	private String content;
	private String type;
	private String address;
	private String distance;
	private String discount;

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getDiscount() {
		return discount;
	}
}
