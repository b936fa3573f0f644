/*
 * Draws the overlay over the camera preview: a filled area below a shifted origin, icons of ranked
 * points placed by bearing, bearing labels and a center marker, all rotated by roll and shifted by
 * pitchOffset. OrientationTracker writes the angles and supported, LocationUpdateListener writes
 * the position and locationFixed, and onDraw reads them. Nothing is drawn until both flags are
 * true, and pointRanker, labels and pathPaint must be set before then.
 */
package com.welrira.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.graphics.DrawableKey;

import java.util.ArrayList;

public class AugmentedRealityView extends View {
    public PointRanker pointRanker;
    public boolean supported;
    public boolean locationFixed = false;
    float azimuth = 0.0f;
    float roll = 0.0f;
    float pitchOffset = 0.0f;
    public Paint backgroundPaint = new Paint();
    double latitude = 0.0d;
    double longitude = 0.0d;
    public Toast statusToast = null;
    private float pixelsPerDegree = 0.0f;
    private DrawableFactory imageCache = null;
    public Paint pathPaint = null;
    /**
     * Keys are bearings in degrees, and each text is placed by the same bearing math as the icons.
     */
    public SparseArray<Pair<String, Paint>> labels;
    private Rect boundsRect = new Rect();
    public AugmentedRealityViewListener listener = null;

    public AugmentedRealityView(Context context) {
        super(context);
    }

    public AugmentedRealityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AugmentedRealityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(AugmentedRealityViewListener listener) {
        this.listener = listener;
    }

    // Angle between the view direction and a bearing, corrected for wrap-around near north
    private float relativeBearing(float bearing) {
        // With azimuth 350 and bearing 10, the plain difference of 340 would put the point far off
        // screen, so this branch gives -360 - 10 + 350 = -20. With azimuth 10 and bearing 350, the
        // next branch gives 360 - 350 + 10 = 20.
        if ((this.azimuth > 332.5f || this.azimuth < 27.5f) && bearing < 90.0f && 180.0f <= this.azimuth && this.azimuth < 360.0f) {
            return (-360.0f) - bearing + this.azimuth;
        }
        if ((this.azimuth > 332.5f || this.azimuth < 27.5f) && !(bearing < 90.0f) && 0.0f <= this.azimuth && this.azimuth < 180.0f) {
            return 360.0f - bearing + this.azimuth;
        }
        return this.azimuth - bearing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.supported && this.locationFixed) {
            // The width covers 55 degrees. A width of 1100 pixels gives 20 pixels per degree, so a
            // relative bearing of -20 sits 400 pixels right of center.
            this.pixelsPerDegree = getWidth() / 55.0f;
            canvas.rotate((-1.0f) * this.roll, getWidth() / 2, getHeight() / 2);
            canvas.translate(0.0f, this.pitchOffset);
            // The rect reaches past both sides and four heights down so that the area below the
            // origin stays filled after the canvas is rotated.
            canvas.drawRect(-getWidth(), 0.0f, getWidth() * 2, getHeight() * 4, this.backgroundPaint);
            if (!this.pointRanker.rankedPoints.isEmpty()) {
                // Farthest points come first, so nearer icons are painted over them.
                for (RankedPoint rp : this.pointRanker.getRankedPoints()) {
                    DrawableKey iconKey = rp.point.icon;
                    if (iconKey != null && this.imageCache != null) {
                        Drawable icon = this.imageCache.createDrawable(iconKey);
                        if (icon != null) {
                            float Distance = rp.distance;
                            // Points further than 10 are hidden, nearer ones are drawn larger
                            float scale = Distance > 10.0f ? 0.0f : Math.max(0.5f, ((10.0f - Distance) / 10.0f) * 1.5f);
                            if (scale > 0.0f) {
                                float f = relativeBearing(rp.bearing);
                                float width = icon.getIntrinsicWidth() * scale;
                                float left = ((getWidth() - width) / 2.0f) - (f * this.pixelsPerDegree);
                                // A point is reported when its icon overlaps the view and the
                                // azimuth is within one degree of its bearing. Several points can
                                // report in one frame.
                                if (0.0f <= left + width && left - width < getWidth() && rp.bearing - 1.0f <= this.azimuth && this.azimuth <= rp.bearing + 1.0f && this.listener != null) {
                                    this.listener.onPointVisible(rp.point.title, rp.point.subtitle, rp.distance);
                                }
                                // The old bounds are restored after drawing. While drawn, the
                                // icon's bottom sits on y = 0 and it grows upward by its scaled
                                // height.
                                icon.copyBounds(this.boundsRect);
                                icon.setFilterBitmap(true);
                                icon.setBounds((int) left, (int) ((-icon.getIntrinsicHeight()) * scale), (int) (left + width), 0);
                                icon.draw(canvas);
                                icon.setBounds(this.boundsRect);
                            }
                        }
                    }
                }
            } else if (this.listener != null) {
                // An empty ranking sends the no-data text on each frame.
                this.listener.onPointVisible(getContext().getString(R.string.ar_no_data), "", 0.0d);
            }
            for (int i = 0; i < this.labels.size(); i++) {
                int key = this.labels.keyAt(i);
                float f2 = relativeBearing(key);
                int x = (int) ((getWidth() * 0.5f) - (this.pixelsPerDegree * f2));
                canvas.drawText(this.labels.get(key).first, x, 20.0f, this.labels.get(key).second);
            }
            final Path path = new Path();
            path.moveTo(getWidth() / 2, -10.0f);
            path.lineTo((getWidth() / 2) + 5, 5.0f);
            path.lineTo((getWidth() / 2) - 5, 5.0f);
            path.lineTo(getWidth() / 2, -10.0f);
            canvas.drawPath(path, this.pathPaint);
        } else if (!this.supported) {
            // The not-supported text is sent on every draw until OrientationTracker sets
            // supported. With support but no fix, nothing is drawn.
            this.listener.onPointVisible(getContext().getString(R.string.option_not_supported), "", 0.0d);
        }
    }

    public void setImageCache(DrawableFactory cache) {
        this.imageCache = cache;
    }

    public ArrayList<ARPoint> getPoints() {
        return this.pointRanker.points;
    }
}
