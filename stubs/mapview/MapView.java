/*
 * Draws markers, one route and one circle over a plain background, placing each position with an
 * equirectangular projection around the centre whose scale in metres per pixel follows the zoom
 * level and the centre's latitude. On a touch release, the screen point is turned back into a
 * position by the inverse of that projection and passed to the tap listener.
 */
package mapview;

// Stand-in for a map SDK's map view (a renderer, which cannot be had here): it draws the positions it
// is given, projected around its centre, on a plain background, and tells a tap's position back.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Positions are ints in millionths of a degree, radii in metres. The projection is a plain
 * equirectangular one around the centre, at the scale of the zoom level (zoom 15 is about 4.8 m
 * per pixel at the equator).
 */
public class MapView extends View {

    public interface OnTapListener {
        void onTap(int latitude, int longitude);
    }

    private static final double METRES_PER_DEGREE = 111320.0;

    private int _centerLatitude;
    private int _centerLongitude;
    private int _zoom = 15;
    private final ArrayList<int[]> _markers = new ArrayList<>();
    private final ArrayList<int[]> _route = new ArrayList<>();
    private int _routeColor;
    private int[] _circle;
    private OnTapListener _tapListener;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenter(int latitude, int longitude) {
        _centerLatitude = latitude;
        _centerLongitude = longitude;
        invalidate();
    }

    public void setZoom(int zoom) {
        _zoom = zoom;
        invalidate();
    }

    public void addMarker(int latitude, int longitude, int color) {
        _markers.add(new int[] { latitude, longitude, color });
        invalidate();
    }

    /** Replaces the route by these positions, drawn as one line in the given colour. */
    public void setRoute(int[] latitudes, int[] longitudes, int color) {
        _route.clear();
        for (int i = 0; i < latitudes.length; i++) _route.add(new int[] { latitudes[i], longitudes[i] });
        _routeColor = color;
        invalidate();
    }

    public void setCircle(int latitude, int longitude, int radius, int fillColor, int edgeColor) {
        _circle = new int[] { latitude, longitude, radius, fillColor, edgeColor };
        invalidate();
    }

    public void setOnTapListener(OnTapListener listener) {
        _tapListener = listener;
    }

    private double metresPerPixel() {
        return 156543.03 * Math.cos(Math.toRadians(_centerLatitude / 1e6)) / Math.pow(2, _zoom);
    }

    private float x(int longitude) {
        double metres = (longitude - _centerLongitude) / 1e6 * METRES_PER_DEGREE * Math.cos(Math.toRadians(_centerLatitude / 1e6));
        return (float) (getWidth() / 2.0 + metres / metresPerPixel());
    }

    private float y(int latitude) {
        return (float) (getHeight() / 2.0 - (latitude - _centerLatitude) / 1e6 * METRES_PER_DEGREE / metresPerPixel());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 236, 224));
        if (_circle != null) {
            float radius = (float) (_circle[2] / metresPerPixel());
            _paint.setStyle(Paint.Style.FILL);
            _paint.setColor(_circle[3]);
            canvas.drawCircle(x(_circle[1]), y(_circle[0]), radius, _paint);
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(3);
            _paint.setColor(_circle[4]);
            canvas.drawCircle(x(_circle[1]), y(_circle[0]), radius, _paint);
        }
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(5);
        _paint.setColor(_routeColor);
        for (int i = 1; i < _route.size(); i++) {
            int[] a = _route.get(i - 1);
            int[] b = _route.get(i);
            canvas.drawLine(x(a[1]), y(a[0]), x(b[1]), y(b[0]), _paint);
        }
        _paint.setStyle(Paint.Style.FILL);
        for (int[] marker : _markers) {
            _paint.setColor(marker[2]);
            canvas.drawCircle(x(marker[1]), y(marker[0]), 14, _paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && _tapListener != null) {
            double metresPerPixel = metresPerPixel();
            double north = (getHeight() / 2.0 - event.getY()) * metresPerPixel;
            double east = (event.getX() - getWidth() / 2.0) * metresPerPixel;
            int latitude = _centerLatitude + (int) Math.round(north / METRES_PER_DEGREE * 1e6);
            int longitude = _centerLongitude + (int) Math.round(east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(_centerLatitude / 1e6))) * 1e6);
            _tapListener.onTap(latitude, longitude);
        }
        return true;
    }
}
