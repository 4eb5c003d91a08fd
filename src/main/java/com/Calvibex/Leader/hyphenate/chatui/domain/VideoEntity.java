/*
 * Plain data holder for a video's size, title, ID, duration and file path.
 */
package com.Calvibex.Leader.hyphenate.chatui.domain;

public class VideoEntity {
    public int size;
    public String title;
    public int ID;
    public int duration;
    public String filePath;
}
