// Stand-in for Google Places, which needs Google's servers.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
