// Stand-in for Play services' CameraUpdate (in -maps, left out): the plain map has no camera, so it holds nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
