package com.jalmeto.cadrage.viewfinder.util;

import android.graphics.RectF;

public class HitRect
{

    public RectF rect;


    /**
     * Arguments are two opposite corners, x1, y1, x2, y2, as the GL overlays pass them (scaled by
     * their orientation factor +1 or -1). The rectangle is sorted, so left <= right, top <= bottom.
     */
    public HitRect(float left, float top, float right, float bottom)
    {
        this.rect = new RectF(left, top, right, bottom);
        this.rect.sort();
    }

    /**
     * A negative side tests against the rectangle mirrored through the origin. Zero or a positive
     * side uses it as given.
     */
    public boolean PointInRect(PointGL po, int side)
    {

        if (side < 0)
            return PointInRectNegtive(po);
        else
            return PointInRectNormal(po);

    }

    private boolean PointInRectNormal(PointGL po)
    {
        return ((po.x >= rect.left)&(po.x <= rect.right))
                & ((po.y >= rect.top) & (po.y <= rect.bottom));
    }

    // mirrored check for points on the negative side
    private boolean PointInRectNegtive(PointGL po)
    {
        return ((po.x >= -rect.right)&(po.x <= -rect.left))
                & ((po.y >= -rect.bottom) & (po.y <= -rect.top));
    }
}
