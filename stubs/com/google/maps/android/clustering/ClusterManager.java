// Stand-in for Google Maps' marker clustering (com.google.maps.android, on Google Play services).
// The app only names this type (CustomClusterRenderer's constructor); it calls none of its members.
package com.google.maps.android.clustering;

public class ClusterManager<T extends ClusterItem> {
}
