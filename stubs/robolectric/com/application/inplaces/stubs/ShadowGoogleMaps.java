/*
 * Stand-in, for the Robolectric host only, for the map that Google Play services renders, which is not
 * on this machine. Registered for every run in robolectric.properties, these shadows let the app's own
 * map code run: SupportMapFragment.getMapAsync hands its callback, on the main looper, a GoogleMap that
 * keeps what the app gives it (markers, the my-location flag, the camera, the info-window click
 * listener), a Marker keeps its tag and whether its info window is shown, and CameraUpdateFactory and
 * BitmapDescriptorFactory work without Play services. Nothing is drawn. A test reads the map back
 * through ShadowSupportMapFragment.getMap() and clicks an info window with clickInfoWindow(marker).
 * The app keeps the real play-services-maps library.
 */
package com.application.inplaces.stubs;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShadowGoogleMaps {
    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class ShadowSupportMapFragment {
        private GoogleMap map;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) {
                map = new GoogleMap(null);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }

        /** The map handed to the callbacks, or null before the first getMapAsync. */
        public GoogleMap getMap() {
            return map;
        }
    }

    @Implements(value = GoogleMap.class, isInAndroidSdk = false)
    public static class ShadowGoogleMap {
        private final List<Marker> markers = new ArrayList<>();
        private boolean myLocationEnabled;
        private CameraPosition camera;
        private GoogleMap.OnInfoWindowClickListener infoWindowClickListener;

        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate) {
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = new Marker(null);
            ((ShadowMarker) Shadow.extract(marker)).options = options;
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected void clear() {
            markers.clear();
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            myLocationEnabled = enabled;
        }

        @Implementation
        protected boolean isMyLocationEnabled() {
            return myLocationEnabled;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            // zza() is the library's own getter of the wrapped update that newLatLngZoom made below.
            camera = ObjectWrapper.unwrap(update.zza());
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return camera;
        }

        @Implementation
        protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
            infoWindowClickListener = listener;
        }

        /** The markers on the map, in the order they were added. */
        public List<Marker> getMarkers() {
            return Collections.unmodifiableList(markers);
        }

        /** A click on the marker's info window, as the map reports one. */
        public void clickInfoWindow(Marker marker) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    @Implements(value = Marker.class, isInAndroidSdk = false)
    public static class ShadowMarker {
        private MarkerOptions options;
        private Object tag;
        private boolean infoWindowShown;

        @Implementation
        protected void __constructor__(@ClassName("com.google.android.gms.internal.maps.zzx") Object delegate) {
        }

        @Implementation
        protected void setTag(Object tag) {
            this.tag = tag;
        }

        @Implementation
        protected Object getTag() {
            return tag;
        }

        @Implementation
        protected void showInfoWindow() {
            infoWindowShown = true;
        }

        @Implementation
        protected boolean isInfoWindowShown() {
            return infoWindowShown;
        }

        /** The drawable resource of the marker's icon, or null for the default icon. */
        public Integer getIconResource() {
            BitmapDescriptor icon = options.getIcon();
            // zza() is the library's own getter of what fromResource below wrapped.
            return icon == null ? null : ObjectWrapper.unwrap(icon.zza());
        }
    }

    @Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
            return ReflectionHelpers.callConstructor(CameraUpdate.class,
                    ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(latLng, zoom))));
        }
    }

    @Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromResource(int resourceId) {
            return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
        }
    }
}
