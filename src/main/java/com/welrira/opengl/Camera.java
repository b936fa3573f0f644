/*
 * Holds a map camera's center, bearing, distance and tilt, and turns them into a view-projection
 * matrix that converts between geographic coordinates and screen pixels. setDistance derives tilt,
 * scale and focus offset from the distance and the animators, then calls setCenter, which clamps
 * the center and calls updateMatrices to rebuild the matrix and its inverse. The matrix is only
 * built once setViewport has supplied a viewport. project and toScreenPoint use the forward
 * matrix, while unproject and toGeoPoint use the inverse. animate advances inertia, panning and
 * the ping-pong animators each frame and reapplies the distance when any of them moved.
 */
package com.welrira.opengl;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.MathUtils;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.easing.CurveAnimation;
import com.welrira.easing.AngleInterpolationCurve;
import com.welrira.easing.ClampCurve;
import com.welrira.easing.PingPongAnimator;
import com.welrira.geo.Degrees;
import com.welrira.ui.mapview.renderer.CameraFocus;

import java.util.Arrays;

public class Camera implements Parcelable {

	final float initialZoom;

	public Viewport viewport;

	public GeoLocation center;

	/**
	 * Largest tilt angle: setDistance rotates the view by this times the tilt coefficient.
	 */
	private static final double fovRadians = Math.toRadians(65.);

	private AngleInterpolationCurve bearingAngle;

	/**
	 * Capped at 15000 by setDistance; anything beyond is kept as the overzoom factor, and
	 * getDistance returns the product of the two.
	 */
	private double distance;

	private double overzoom;

	/**
	 * Column-major view matrix: rotation by bearing and tilt in the upper 3x3 and a translation of
	 * minus distance along z, filled by updateMatrices.
	 */
	private final float[] projectionMatrix;
	/**
	 * Two 4x4 matrices: viewport projection times projectionMatrix at offset 0, and its inverse at
	 * offset 16 for unproject.
	 */
	private final float[] viewProjection;
	/**
	 * Degrees.latitudeDegreeLength times 1000; with lonMeters it turns degree offsets into map
	 * units in fillModelMatrix and back in unproject.
	 */
	final double latitudeMeters;
	/**
	 * Same for longitude, recomputed by setCenter from the clamped latitude because the length
	 * depends on latitude.
	 */
	double lonMeters;

	/**
	 * Scratch space for project and toScreenPoint: model matrix at 0, input point at 16, projected
	 * point at 20.
	 */
	private final float[] clipCoords;
	/**
	 * Result of the last inversion of viewProjection; unproject returns false while it is false.
	 */
	private boolean matrixValid;

	/**
	 * Value 1 means no tilt, since setDistance uses one minus it, so autoTilt runs it backward
	 * toward 0 to tilt the view.
	 */
	private final PingPongAnimator tiltAnim;
	/**
	 * Started forward while overzoomed and backward otherwise; its value is the parameter at which
	 * updateSinCos evaluates the bearing curve.
	 */
	private final PingPongAnimator distanceAnim;
	/**
	 * Started forward while focus is not CENTER; its value scales the vertical offset computed in
	 * setDistance.
	 */
	private final PingPongAnimator heightAnim;
	/**
	 * Its value blends that vertical offset between -0.6 and -0.8.
	 */
	private final PingPongAnimator offsetAnim;

	private double sinTilt;
	private double cosTilt;

	float scale = 1;

	public TextLayoutState panAnimation;
	public CurveAnimation inertia;
	boolean autoTilt;
	private boolean autoTiltPending;
	CameraFocus focus;
	/**
	 * Equals 1 - 0.65 times the tilt coefficient; getScaledDistance multiplies it with overzoom.
	 */
	double tiltScale;
	private double cosBearing;
	private double sinBearing;
	private float offsetX;
	private float offsetY;
	float pitchAmount;
	public boolean locked;

	/**
	 * Leaves center, bearing and viewport unset; viewProjection stays empty until setViewport
	 * runs.
	 */
	private Camera(float zoom) {
		this.initialZoom = zoom;

		projectionMatrix = new float[16];
		viewProjection = new float[8 * 4];
		clipCoords = new float[4 * 6];

		latitudeMeters = 1000 * Degrees.latitudeDegreeLength();

		this.tiltAnim = new PingPongAnimator(ClampCurve.getInstance(), 1);
		this.distanceAnim = new PingPongAnimator(ClampCurve.getInstance(), 2);
		this.heightAnim = new PingPongAnimator(ClampCurve.getInstance(), 1);
		this.offsetAnim = new PingPongAnimator(ClampCurve.getInstance(), 1);

		this.focus = CameraFocus.CENTER;
		this.tiltAnim.ensureStarted();
	}

	/**
	 * Builds new viewport, curve, array, animator and animation objects from the source's and
	 * copies the primitive state; focus is shared as the same enum constant.
	 */
	public Camera(Camera o) {
		this.scale = 1;
		this.initialZoom = o.initialZoom;
		this.viewport = o.viewport == null ? null : new Viewport(o.viewport);
		this.center = o.center == null ? null : o.center.copy();
		this.bearingAngle = o.bearingAngle == null ? null : new AngleInterpolationCurve(
				o.bearingAngle);
		this.distance = o.distance;
		this.overzoom = o.overzoom;
		this.projectionMatrix = o.projectionMatrix == null ? null : Arrays.copyOf(
				o.projectionMatrix, o.projectionMatrix.length);
		this.viewProjection = o.viewProjection == null ? null : Arrays.copyOf(
				o.viewProjection, o.viewProjection.length);
		this.clipCoords = o.clipCoords == null ? null : Arrays.copyOf(o.clipCoords,
				o.clipCoords.length);
		this.matrixValid = o.matrixValid;
		this.sinTilt = o.sinTilt;
		this.cosTilt = o.cosTilt;
		this.sinBearing = o.sinBearing;
		this.cosBearing = o.cosBearing;
		this.latitudeMeters = o.latitudeMeters;
		this.lonMeters = o.lonMeters;
		this.offsetX = o.offsetX;
		this.offsetY = o.offsetY;
		this.scale = o.scale;
		this.tiltAnim = o.tiltAnim == null ? null : new PingPongAnimator(o.tiltAnim);
		this.distanceAnim = o.distanceAnim == null ? null : new PingPongAnimator(o.distanceAnim);
		this.heightAnim = o.heightAnim == null ? null : new PingPongAnimator(o.heightAnim);
		this.offsetAnim = o.offsetAnim == null ? null : new PingPongAnimator(o.offsetAnim);
		this.locked = o.locked;
		this.panAnimation = o.panAnimation == null ? null : new TextLayoutState(o.panAnimation);
		this.inertia = o.inertia == null ? null : new CurveAnimation(o.inertia);
		this.autoTilt = o.autoTilt;
		this.autoTiltPending = o.autoTiltPending;
		this.focus = o.focus;
		this.tiltScale = o.tiltScale;
		this.pitchAmount = o.pitchAmount;
	}

	/**
	 * setBearing must run before setScale because setScale reaches updateSinCos, which reads
	 * bearingAngle, and setCenter must run before it because setDistance re-applies this.center.
	 */
	public Camera(float initialZoom, GeoLocation mapCenter, double scale) {
		this(initialZoom);
		this.setCenter(mapCenter);
		this.setBearing(0);
		this.setScale(scale);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.initialZoom);
		dest.writeLong(FixedPointLocation.fromLocation(this.center).toKey());
		dest.writeDouble(this.getBearing());
		dest.writeDouble(this.getHeight());
		dest.writeByte((byte) (this.autoTilt ? 1 : 0));
		dest.writeByte((byte) (this.autoTiltPending ? 1 : 0));
		dest.writeSerializable(this.focus);
	}

	/**
	 * Reads the values in exactly the order writeToParcel wrote them, with the same constructor
	 * ordering constraints as the public one.
	 */
	protected Camera(Parcel in) {
		this(in.readFloat());

		this.setCenter(FixedPointLocation.fromKey(in.readLong()));
		this.setBearing(in.readDouble());
		this.setScale(in.readDouble());
		this.autoTilt = in.readByte() != 0;
		this.autoTiltPending = in.readByte() != 0;
		this.focus = (CameraFocus) in.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Camera> CREATOR = new Creator<Camera>() {

		@Override
		public Camera createFromParcel(Parcel source) {
			return new Camera(source);
		}

		@Override
		public Camera[] newArray(int size) {
			return new Camera[size];
		}
	};

	public final void setViewport(int viewWidth, int viewHeight) {
		this.viewport = new Viewport(viewWidth, viewHeight);
		// GLES20 calls need a current GL context on the calling thread.
		GLES20.glViewport(0, 0, this.viewport.viewWidth, this.viewport.viewHeight);

		final float scale = this.viewport.getAspectRatio();
		// Frustum with near plane 3 and far plane 50000, x spanning plus or minus the aspect ratio
		// and y plus or minus one; its inverse goes to offset 16 of the same array, and dirty
		// records whether inversion succeeded.
		Matrix.frustumM(this.viewport.projection, 0, -scale, +scale, -1, +1, 3, 50000);
		Matrix.orthoM(this.viewport.modelView, 0, -scale, scale, -1, 1, -1, 1);
		this.viewport.dirty = Matrix.invertM(this.viewport.projection, 16, this.viewport
				.projection, 0);

		this.updateMatrices();
	}

	public final void setCenter(GeoLocation center) {
		// The latitude limit is 85 minus the height converted to degrees of latitude, so height 0
		// allows ±85.
		final double maxLat = 85 - this.getHeight()
				/ (Degrees.latitudeDegreeLength() * 1000.);
		final double lat = MathUtils.clamp(center.getLatitude(), -maxLat, +maxLat);

		this.lonMeters = Degrees.longitudeDegreeLength(lat) * 1000.;
		// The longitude limit subtracts from 180 the height times the aspect ratio (1 without a
		// viewport), converted to degrees of longitude.
		final double maxLon = 180 - this.getHeight()
				* (this.viewport != null ? this.viewport.getAspectRatio() : 1) / this.lonMeters;
		final double lon = MathUtils.clamp(center.getLongitude(), -maxLon, +maxLon);

		this.center = new FixedPointLocation(lat, lon);
		this.updateMatrices();
	}

	public final double getBearing() {
		// Evaluates the bearing curve at parameter 0, whereas updateSinCos evaluates it at the
		// distance animator's value.
		return this.bearingAngle.apply(0);
	}

	public final void setBearing(double newBearing) {
		this.bearingAngle = new AngleInterpolationCurve(newBearing, 0);

		this.updateSinCos();
		this.updateMatrices();
	}

	private void updateSinCos() {
		double bearing;
		// While overzoomed and once the distance animation has stopped, the bearing is forced to
		// 0; the result goes straight into sin and cos, so it is in radians.
		if (this.overzoom <= 1 || this.distanceAnim.animation.isRunning()) {
			bearing = this.bearingAngle.apply(this.distanceAnim.animation.value);
		} else {
			bearing = 0;
		}

		this.sinBearing = Math.sin(bearing);
		this.cosBearing = Math.cos(bearing);
	}

	public final double getHeight() {
		// getHeight and setScale are inverses: scale 100 sets distance 300, and getHeight returns
		// 100 again.
		return this.getDistance() / 3;
	}

	private void setScale(double scale) {
		this.setDistance(3 * scale);
	}

	public final double getDistance() {
		return this.distance * this.overzoom;
	}

	public final void setDistance(double distance) {
		double tilt = this.tiltAnim.animation.value;
		double overzoom;

		// Distance 30000 gives overzoom 2, stores 15000 and forces tilt to 1, which removes all
		// tilt; at or below 15000 overzoom is 1.
		if (distance > 15000) {
			overzoom = distance / 15000;
			this.distanceAnim.startForward();
			distance = 15000;
			tilt = 1;
		} else {
			this.distanceAnim.startBackward();
			overzoom = 1;
		}

		this.overzoom = overzoom;
		this.distance = distance;

		this.updateSinCos();

		final double t = 1 - tilt;
		// Distance 7500 with tilt value 0 gives coeff 0.75, a tilt of -48.75 degrees, tiltScale
		// 0.5125 and scale 0.875; at distance 15000 coeff is 0.
		final double coeff = (1 - (distance / 15000) * (distance / 15000)) * t;
		this.sinTilt = Math.sin(fovRadians * -coeff);
		this.cosTilt = Math.cos(fovRadians * -coeff);
		this.tiltScale = 1 - 0.65f * coeff;

		this.scale = Math.min(1, (float) (1.4 - 0.7 * coeff));

		{
			// The same falloff makes the vertical offset vanish at 15000; with offset value 0,
			// height value 1 and distance 0, offsetY is -0.6.
			final double dimming = 1 - (distance / 15000) * (distance / 15000);
			final double forward = MathUtils.lerp(-0.6, -0.8, this.offsetAnim.animation.value)
					* dimming;
			this.offsetY = (float) (forward * this.heightAnim.animation.value);
		}

		this.pitchAmount = (float) coeff;

		// Re-applies the center so its clamp uses the new height and the matrices pick up the new
		// tilt and bearing.
		this.setCenter(this.center);
	}

	/**
	 * Scales degree offsets from the center into map units, places them as a translation, then
	 * premultiplies viewProjection so the result maps straight to clip space.
	 */
	public final void fillModelMatrix(double latitude, double longitude, final float matrix[]) {
		final double scaleExt = this.getScaledDistance();
		final double ys = this.latitudeMeters / scaleExt;
		final double xs = this.lonMeters / scaleExt;

		Matrix.setIdentityM(matrix, 0);
		matrix[0 * 4 + 0] = (float) xs;
		matrix[1 * 4 + 1] = (float) ys;
		matrix[3 * 4 + 0] = (float) (xs * (longitude - this.center.getLongitude()));
		matrix[3 * 4 + 1] = (float) (ys * (latitude - this.center.getLatitude()));
		Matrix.multiplyMM(matrix, 0, this.viewProjection, 0, matrix, 0);
	}

	private void updateMatrices() {
		// Upper 3x3 is a rotation about z by the bearing followed by one about x by the tilt;
		// index 8 and the bottom row stay 0 from allocation.
		this.projectionMatrix[0 * 4 + 0] = (float) this.cosBearing;
		this.projectionMatrix[0 * 4 + 1] = (float) (this.sinBearing * this.cosTilt);
		this.projectionMatrix[0 * 4 + 2] = (float) (this.sinBearing * this.sinTilt);

		this.projectionMatrix[1 * 4 + 0] = (float) -this.sinBearing;
		this.projectionMatrix[1 * 4 + 1] = (float) (this.cosTilt * this.cosBearing);
		this.projectionMatrix[1 * 4 + 2] = (float) (this.sinTilt * this.cosBearing);

		this.projectionMatrix[2 * 4 + 1] = (float) -this.sinTilt;
		this.projectionMatrix[2 * 4 + 2] = (float) this.cosTilt;

		if (this.viewport != null) {
			// viewport.setTilt may fill the x and y translation; when it returns false, or there
			// is no viewport, the translation is zeroed.
			if (!this.viewport.setTilt(this.projectionMatrix, this.offsetX, this.offsetY, this.distance)) {
				this.projectionMatrix[3 * 4 + 0] = 0;
				this.projectionMatrix[3 * 4 + 1] = 0;
			}
		} else {
			this.projectionMatrix[3 * 4 + 0] = 0;
			this.projectionMatrix[3 * 4 + 1] = 0;
		}

		this.projectionMatrix[3 * 4 + 2] = (float) -this.distance;
		this.projectionMatrix[3 * 4 + 3] = 1;

		// Without a viewport, viewProjection and matrixValid keep their previous values.
		if (this.viewport != null) {
			Matrix.multiplyMM(this.viewProjection, 0, this.viewport.projection, 0, this.projectionMatrix,
					0);
			this.matrixValid = Matrix.invertM(this.viewProjection, 16, this.viewProjection, 0);
		}
	}

	public final boolean unproject(float sx, float sy, final double[] out, int outOffset) {
		if (!this.matrixValid) {
			return false;
		}

		// unprojectin:
		final float[] in = {sx, sy, -1, 1};

		// Unprojects the NDC point at near depth -1 and far depth +1 through the inverse matrix,
		// giving a ray in map space.
		final float[] result = new float[4];
		Matrix.multiplyMV(result, 0, this.viewProjection, 16, in, 0);

		final double iscale1 = 1 / result[3];
		final double rx1 = iscale1 * result[0];
		final double ry1 = iscale1 * result[1];
		final double rz1 = iscale1 * result[2];

		in[2] = 1;
		Matrix.multiplyMV(result, 0, this.viewProjection, 16, in, 0);

		final double iscale2 = 1 / result[3];
		final double rx2 = iscale2 * result[0];
		final double ry2 = iscale2 * result[1];
		final double rz2 = iscale2 * result[2];

		// Intersects the ray with the ground plane z = 0: z1 = 2 and z2 = -6 give t = 0.25, a
		// quarter of the way from near to far.
		final double t = rz1 / (rz1 - rz2);

		final double rx = rx1 + t * (rx2 - rx1);
		final double ry = ry1 + t * (ry2 - ry1);

		final double scaleExt = this.getScaledDistance();
		// Inverts fillModelMatrix's scaling back into degrees; longitude goes to out[outOffset]
		// and latitude to the next slot.
		out[outOffset + 0] = this.center.getLongitude() + (rx * (scaleExt / this.lonMeters));
		out[outOffset + 1] = this.center.getLatitude() + (ry * (scaleExt / this.latitudeMeters));

		return true;
	}

	public final GeoLocation toGeoPoint(float x, float y) {
		if (this.viewport != null) {
			x = this.viewport.toNdcX(x);
			y = this.viewport.toNdcY(y);

			final double[] result = new double[2];
			if (this.unproject(x, y, result, 0)) {
				// FixedPointLocation takes latitude first, while unproject writes longitude first.
				return new FixedPointLocation(result[1], result[0]);
			}
		}
		return null;
	}

	public final void panBy(float offsetX, float offsetY) {
		// Pixel of the focus point, the view center shifted by the NDC offsets, plus the pan
		// delta; a 1000x800 view with zero offsets panned by (10, 0) makes the location under
		// (510, 400) the new center.
		final float x = this.viewport.viewWidth * (this.offsetX + 1) / 2 + offsetX;
		final float y = this.viewport.viewHeight * (1 - this.offsetY) / 2 + offsetY;

		final GeoLocation target = this.toGeoPoint(x, y);
		if (target != null) {
			this.setCenter(target);
		}
	}

	public final void animate(double deltaTime) {
		boolean invalidate = false;

		if (this.inertia != null) {
			final boolean running = this.inertia.advance(deltaTime);

			// setScale already rebuilds everything through setDistance, so inertia does not set
			// invalidate.
			this.setScale(this.inertia.value);

			if (!running) {
				this.inertia = null;
			}
		}

		if (this.panAnimation != null) {
			final boolean running = this.panAnimation.animate(deltaTime);

			this.panBy(this.panAnimation.velocityX, this.panAnimation.velocityY);

			if (!running) {
				this.panAnimation = null;
			}
			invalidate = true;
		}

		// When idle, the tilt animator is started toward the direction autoTilt selects; when a
		// run ends, autoTiltPending copies autoTilt.
		if (this.tiltAnim.animation.isRunning()) {
			invalidate = true;
			this.tiltAnim.advance(deltaTime);
			if (!this.tiltAnim.animation.isRunning()) {
				this.autoTiltPending = this.autoTilt;
			}
		} else {
			if (this.autoTilt) {
				this.tiltAnim.startBackward();
			} else {
				this.tiltAnim.startForward();
			}
		}

		if (this.heightAnim.animation.isRunning()) {
			invalidate = true;
			this.heightAnim.advance(deltaTime);
		} else {
			if (this.focus != CameraFocus.CENTER) {
				this.heightAnim.startForward();
			} else {
				this.heightAnim.startBackward();
			}
		}

		if (this.offsetAnim.animation.isRunning()) {
			invalidate = true;
			this.offsetAnim.advance(deltaTime);
		} else {
			// Only the two bottom focuses start the offset animator; any other focus leaves its
			// last value.
			if (this.focus == CameraFocus.BOTTOM_LOWER) {
				this.offsetAnim.startForward();
			} else if (this.focus == CameraFocus.BOTTOM_UPPER) {
				this.offsetAnim.startBackward();
			}
		}

		// Only setDistance starts this animator; here it is only advanced.
		if (this.distanceAnim.animation.isRunning()) {
			invalidate = true;
			this.distanceAnim.advance(deltaTime);
		}

		if (invalidate) {
			// Reapplying the current distance recomputes tilt, offset, bearing and matrices from
			// the advanced animator values.
			this.setDistance(this.getDistance());
		}
	}

	private double getScaledDistance() {
		return this.overzoom * this.tiltScale;
	}

	final double getLonPixelScale() {
		// Degrees of longitude per map unit; getLatPixelScale is the latitude counterpart.
		return this.getScaledDistance() / this.lonMeters;
	}

	final double getLatPixelScale() {
		return this.getScaledDistance() / this.latitudeMeters;
	}

	// map-space directions of the screen axes; the second one is written at offset 3
	public final void getScreenAxes(final float[] xAxis, final float[] yAxis) {
		final double lonScale = this.getLonPixelScale();
		final double latScale = this.getLatPixelScale();
		// xAxis is the bearing-rotated degrees per map unit; yAxis adds cosTilt foreshortening and
		// a vertical component of minus sinTilt.
		xAxis[0] = (float) (this.cosBearing * lonScale);
		xAxis[1] = (float) (-latScale * this.sinBearing);
		xAxis[2] = 0;
		yAxis[3] = (float) (lonScale * this.cosTilt * this.sinBearing);
		yAxis[4] = (float) (latScale * this.cosTilt * this.cosBearing);
		yAxis[5] = (float) -this.sinTilt;
	}

	/**
	 * Normalized screen height of the horizon, where the tilted ground meets the sky; infinite
	 * while the camera looks straight down. Values of 1 and more lie above the view.
	 */
	final float getHorizonPosition() {
		// The ground's forward direction seen through the tilt is (0, cosTilt, sinTilt) in eye space;
		// the frustum's near plane at 3 spans one unit, so it lands at 3 cosTilt / -sinTilt.
		return this.sinTilt < 0 ? (float) (3 * this.cosTilt / -this.sinTilt) : Float.POSITIVE_INFINITY;
	}

	public static double toMapUnits(float meters) {
		// Fixed conversion factor: 3 meters give 2000 map units.
		return meters * (2000. / 3);
	}

	public final boolean project(final float[] out, GeoLocation geoPoint) {
		if (this.viewport == null)
			return false;

		// Uses the model origin, since fillModelMatrix already puts the location's offset into the
		// translation.
		this.clipCoords[4 * 4 + 0] = 0;
		this.clipCoords[4 * 4 + 1] = 0;
		this.clipCoords[4 * 4 + 2] = 0;
		this.clipCoords[4 * 4 + 3] = 1;

		this.fillModelMatrix(geoPoint.getLatitude(), geoPoint.getLongitude(), this.clipCoords);
		Matrix.multiplyMV(this.clipCoords, 5 * 4, this.clipCoords, 0, this.clipCoords, 16);

		final float w = this.clipCoords[5 * 4 + 3];
		// w at or below 0 lies behind the camera, and |x| or |y| beyond w lies outside the view;
		// both return false before dividing.
		if (w <= 0) {
			return false;
		}

		final float x = this.clipCoords[5 * 4 + 0];
		final float y = this.clipCoords[5 * 4 + 1];

		if (Math.abs(x) > w || Math.abs(y) > w) {
			return false;
		}

		final float v = 1 / w;
		out[0] = this.viewport.toScreenX(x * v);
		out[1] = this.viewport.toScreenY(y * v);

		return true;
	}

	public final boolean projectToPoint(GeoLocation geoPoint, Point target) {
		final float[] out = new float[2];
		if (this.project(out, geoPoint)) {
			// Rounds to the nearest pixel; target is left unchanged when project fails.
			target.set(Math.round(out[0]), Math.round(out[1]));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same transform as project but without the viewport, w and bounds checks, so it returns a
	 * Point even for locations outside the view.
	 */
	public final Point toScreenPoint(GeoLocation geoPoint) {
		this.clipCoords[4 * 4 + 0] = 0;
		this.clipCoords[4 * 4 + 1] = 0;
		this.clipCoords[4 * 4 + 2] = 0;
		this.clipCoords[4 * 4 + 3] = 1;

		this.fillModelMatrix(geoPoint.getLatitude(), geoPoint.getLongitude(), this.clipCoords);
		Matrix.multiplyMV(this.clipCoords, 5 * 4, this.clipCoords, 0, this.clipCoords, 16);

		final float w = this.clipCoords[5 * 4 + 3];
		final float x = this.clipCoords[5 * 4 + 0];
		final float y = this.clipCoords[5 * 4 + 1];

		final float v = 1 / w;
		final int screenX = Math.round(this.viewport.toScreenX(x * v));
		final int screenY = Math.round(this.viewport.toScreenY(y * v));

		return new Point(screenX, screenY);
	}

}
