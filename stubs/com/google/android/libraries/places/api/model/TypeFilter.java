// Stand-in for Google Places, which needs Google's servers.
package com.google.android.libraries.places.api.model;

public enum TypeFilter { ADDRESS }
