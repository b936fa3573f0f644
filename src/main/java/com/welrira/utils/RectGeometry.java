/*
 * Rectangle relations on android.graphics.Rect: strict overlap, containment measured as the share
 * of one rect covered by another, and a size measure taken from the diagonal.
 */
package com.welrira.utils;

import static java.lang.Math.ceil;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;

import android.graphics.Rect;

import com.welrira.utils.rect.RectRelation;

public final class RectGeometry implements RectRelation {

    @Override
    public boolean intersects(Rect a, Rect b) {
        // Strict comparisons: rects that only share an edge do not intersect.
        return a.left < b.right && a.right > b.left && a.top < b.bottom && a.bottom > b.top;
    }

    @Override
    public boolean contains(Rect big, Rect small) {
        double bX = max(small.left, big.left);
        double bY = max(small.top, big.top);
        double bW = min(small.left + small.width(), big.left + big.width()) - bX;
        double bH = min(small.top + small.height(), big.top + big.height()) - bY;
        // Percentage of small covered by the overlap, rounded up; an empty overlap or an empty
        // small rect gives 0. Because of ceil, 99.01% coverage already counts as 100.
        int coverage = (bW <= 0 || bH <= 0) ? 0 : (int) ceil(bW * bH / (small.width() * small.height()) * 100);

        return coverage == 100;
    }

    @Override
    public float area(Rect a) {
        // Diagonal length: a 3x4 rect gives 5.
        return (float) sqrt(a.width() * a.width() + a.height() * a.height());
    }

}
