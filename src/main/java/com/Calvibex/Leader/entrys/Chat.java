package com.Calvibex.Leader.entrys;

/**
 * A chat message kept in the database (its table is made when the group list opens).
 */
public class Chat {

	private int _id;
}
