package com.jalmeto.cadrage.viewfinder.util;

import android.graphics.RectF;

public class HitRect
{

    public RectF rect;


    /**
     * Arguments come as left, right, top, bottom, not in RectF's left, top, right, bottom order.
     */
    public HitRect(float left, float right, float top, float bottom)
    {
        this.rect = new RectF(left, top, right, bottom);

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
        // A hit needs right <= x <= left, so left holds the larger x value.
        return ((po.x <= rect.left)&(po.x >= rect.right))
                & ((po.y >= rect.top) & (po.y <= rect.bottom));
    }

    // mirrored check for points on the negative side
    private boolean PointInRectNegtive(PointGL po)
    {
        return ((po.x >= -rect.left)&(po.x <= -rect.right))
                & ((po.y <= -rect.top) & (po.y >= -rect.bottom));
    }
}
