package com.Calvibex.Leader.entrys;

import java.io.Serializable;

/**
 * A piece of a camera's recording, from and to in seconds since 1970.
 */
public class Camera360VideoListEntry implements Serializable {
	public long from;
	public long to;
}
