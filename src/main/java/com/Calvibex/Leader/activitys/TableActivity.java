package com.Calvibex.Leader.activitys;

// The main screen after login; its tabs come with the main-screen issue.
public class TableActivity extends android.support.v4.app.FragmentActivity {}
