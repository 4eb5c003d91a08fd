package com.Calvibex.Leader.entrys;

/**
 * A class in the session's attendance class lists.
 */
public class MultipleClassEntryCheck {
}
