/*
 * Carries one flagged chat message so a list can hand it to another screen inside a Parcel; the
 * four fields are read-only here.
 */
package com.Calvibex.Leader.entrys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message that holds a flagged keyword, as getLmsList answers it.
 */
public class Word implements Parcelable {

	private String sendname;
	private String uname;
	private String scontent;
	private String sendtime;

	public String getSendname() {
		return sendname;
	}

	public String getUname() {
		return uname;
	}

	public String getScontent() {
		return scontent;
	}

	public String getSendtime() {
		return sendtime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must equal the read order in createFromParcel; a mismatch puts each value
		// into the wrong field.
		dest.writeString(sendname);
		dest.writeString(uname);
		dest.writeString(scontent);
		dest.writeString(sendtime);
	}

	public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>() {
		@Override
		public Word createFromParcel(Parcel in) {
			// Built empty and filled field by field in the same order as written.
			Word w = new Word();
			w.sendname = in.readString();
			w.uname = in.readString();
			w.scontent = in.readString();
			w.sendtime = in.readString();
			return w;
		}

		@Override
		public Word[] newArray(int size) {
			return new Word[size];
		}
	};
}
