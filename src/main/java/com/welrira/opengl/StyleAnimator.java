/*
 * Animates one route's style. Each update advances a ping-pong animation, or starts it toward the
 * highlighted or plain state, then maps its value into the colour and alpha of params.
 */
package com.welrira.opengl;

import com.welrira.MathUtils;
import com.welrira.easing.ClampCurve;

final class StyleAnimator {
  final com.welrira.easing.PingPongAnimator animation = new com.welrira.easing.PingPongAnimator(ClampCurve.getInstance(), 0.2);
  final RouteShaderProgram.ShaderParams params = new RouteShaderProgram.ShaderParams();
  boolean highlighted;

  final void update(double value, boolean grayscale, boolean hasAnyHighlight) {
    // If no animation is running, it is restarted forward when highlighted and backward otherwise.
    if (animation.animation.isRunning()) {
      animation.advance(value);
    } else if (highlighted) {
      animation.startForward();
    } else {
      animation.startBackward();
    }

    float r;
    float g;
    float b;
    double a;

    value = animation.animation.value;

    // Greyscale fades from white to blue at full alpha. Colour mode goes from (0.1, 0.1, 0.2) to
    // blue with alpha rising from 0.75 to 1, so a value of 0.5 gives alpha 0.875.
    if (grayscale) {
      r = (float) MathUtils.lerp(1.0, .0, value);
      g = (float) MathUtils.lerp(1.0, .0, value);
      b = (float) MathUtils.lerp(1.0, 1.0, value);
      a = 1.0;
    } else {
      r = (float) MathUtils.lerp(.1f, .0f, value);
      g = (float) MathUtils.lerp(.1f, .0f, value);
      b = (float) MathUtils.lerp(.2f, 1.0f, value);
      a = 3.0 / 4.0 + (1.0 / 4.0) * value;
    }

    params.highlighted = hasAnyHighlight;
    params.alpha = (float) a;
    // A new array is made on each call, so an array obtained earlier keeps its old values.
    params.color = new float[3];
    params.color[0] = r;
    params.color[1] = g;
    params.color[2] = b;
  }
}
