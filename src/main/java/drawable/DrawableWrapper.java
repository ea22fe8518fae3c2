/*
 * Wraps a single drawable and passes its drawing, sizing, state, level, tint, hotspot and
 * visibility calls straight through to it. The wrapper also registers itself as the inner
 * drawable's callback. The inner drawable's invalidate and schedule requests therefore come back
 * in through this class and are re-raised as the wrapper's own, reaching whatever view or callback
 * holds the wrapper.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable
    implements Drawable.Callback {

    /**
     * Target of all forwarding; the overrides below read it without a null check, so it must be
     * non-null whenever they run.
     */
    private Drawable wrappedDrawable;

    public DrawableWrapper(Drawable wrappedDrawable) {
        // Goes through the setter so this wrapper is registered as the new drawable's callback
        // from the start.
        setWrappedDrawable(wrappedDrawable);
    }

    /**
     * Returns the wrapped drawable.
     *
     * @return The wrapped drawable or null.
     */
    public Drawable getWrappedDrawable() {
        return wrappedDrawable;
    }

    /**
     * Sets the wrapped drawable, detaching this wrapper as callback from the old one.
     *
     * @param drawable The drawable to wrap or null.
     */
    public void setWrappedDrawable(Drawable drawable) {
        if (wrappedDrawable != null) {
            // Detaching the old drawable stops its later invalidate or schedule requests from
            // reaching this wrapper once it has been replaced.
            wrappedDrawable.setCallback(null);
        }

        wrappedDrawable = drawable;

        if (wrappedDrawable != null) {
            // With this wrapper as callback, invalidateDrawable, scheduleDrawable and
            // unscheduleDrawable below receive the inner drawable's requests.
            wrappedDrawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        // Returns the inner drawable's current drawable, not this wrapper, so callers may get a
        // different object than the one they hold.
        return wrappedDrawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return wrappedDrawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The who argument is ignored; the wrapper invalidates itself so that whoever holds it
        // redraws.
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrappedDrawable);
    }

    @Override
    public boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(wrappedDrawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Drawable.setBounds calls this after the wrapper's bounds change, keeping the inner
        // drawable on the same rectangle.
        wrappedDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The inner result is passed back so Drawable.setLevel can report whether a redraw is
        // needed.
        return wrappedDrawable.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // The inner runnable and its time are handed to the wrapper's own callback unchanged.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrappedDrawable, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrappedDrawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrappedDrawable, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Both setState and getState go to the inner drawable, so the wrapper keeps no state set
        // of its own.
        return wrappedDrawable.setState(stateSet);
    }

    @Override
    public void setTint(int tint) {
        DrawableCompat.setTint(wrappedDrawable, tint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrappedDrawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | runs both calls every time; the result is true if either one
        // changed, e.g. wrapper already visible (false) with inner hidden (true) gives true.
        return super.setVisible(visible, restart) | wrappedDrawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

}
