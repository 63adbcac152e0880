package com.almevio.module.camera.view;

/**
 * Told the camera's photo mode (0 = 4:3, 1 = square, 2 = full view) once it has changed.
 */
public interface ModeChangeListener {
    void onModeChanged(int mode);
}
