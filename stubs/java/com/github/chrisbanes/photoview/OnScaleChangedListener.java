package com.github.chrisbanes.photoview;

/** Told the factor of each pinch step and its focus point. */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
