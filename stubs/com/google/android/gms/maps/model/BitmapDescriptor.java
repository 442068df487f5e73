// Stand-in for Play services' BitmapDescriptor (in -maps, left out): the plain map draws no icons, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
