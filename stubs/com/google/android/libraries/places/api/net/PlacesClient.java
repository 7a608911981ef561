// Stand-in for Google Places, which needs Google's servers.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
