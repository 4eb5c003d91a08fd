/*
 * Carries one chat message between the socket code, the database and other components. Setters
 * fill it, and the two setTime overloads take either ready text or epoch milliseconds.
 * writeToParcel and CREATOR copy every field through a Parcel, so a record can travel in an Intent
 * or Bundle.
 */
package com.Calvibex.Leader.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

/**
 * A chat message kept until it is read: from a person (rId) or from a group (q_id). type 0 text,
 * 1 image, 2 record; flag 0 unread; sendOrRecieve 0 sent, 1 received. time is "yyyy-MM-dd HH:mm:ss".
 */
public class OutlineRecord implements Parcelable {

	/**
	 * Key of the stored record; the group receiver fills it with a random UUID.
	 */
	private String _id;
	private String uid;
	/**
	 * For a received group message this holds the sender id (the sid: field), and rName holds the
	 * sender name (the sn: field).
	 */
	private String sId;
	private String rId;
	private String rName;
	private String q_id;
	private String content;
	private String imgurl;
	private String time;
	private int type;
	private int flag;
	private int sendOrRecieve;

	public OutlineRecord() {
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSId(String sId) {
		this.sId = sId;
	}

	public String getRId() {
		return rId;
	}

	public void setRId(String rId) {
		this.rId = rId;
	}

	public String getRName() {
		return rName;
	}

	public void setRName(String rName) {
		this.rName = rName;
	}

	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTime(long time) {
		// Formats epoch milliseconds in the device's default time zone, with a fresh
		// SimpleDateFormat on each call.
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getSendOrRecieve() {
		return sendOrRecieve;
	}

	public void setSendOrRecieve(int sendOrRecieve) {
		this.sendOrRecieve = sendOrRecieve;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel field for field;
		// moving or adding a field on one side only shifts every later value.
		dest.writeString(_id);
		dest.writeString(uid);
		dest.writeString(sId);
		dest.writeString(rId);
		dest.writeString(rName);
		dest.writeString(q_id);
		dest.writeString(content);
		dest.writeString(imgurl);
		dest.writeString(time);
		dest.writeInt(type);
		dest.writeInt(flag);
		dest.writeInt(sendOrRecieve);
	}

	public static final Parcelable.Creator<OutlineRecord> CREATOR = new Parcelable.Creator<OutlineRecord>() {
		@Override
		public OutlineRecord createFromParcel(Parcel in) {
			// Uses the empty constructor and assigns fields directly, so no setter logic runs on
			// the way in.
			OutlineRecord r = new OutlineRecord();
			r._id = in.readString();
			r.uid = in.readString();
			r.sId = in.readString();
			r.rId = in.readString();
			r.rName = in.readString();
			r.q_id = in.readString();
			r.content = in.readString();
			r.imgurl = in.readString();
			r.time = in.readString();
			r.type = in.readInt();
			r.flag = in.readInt();
			r.sendOrRecieve = in.readInt();
			return r;
		}

		@Override
		public OutlineRecord[] newArray(int size) {
			return new OutlineRecord[size];
		}
	};
}
