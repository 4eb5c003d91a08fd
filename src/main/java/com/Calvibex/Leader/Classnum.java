/*
 * Holds a single mutable static counter, numa, shared across the process and starting at zero.
 */
package com.Calvibex.Leader;

public class Classnum {
    public static int numa=0;
}
