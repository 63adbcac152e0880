package unnamed;

import com.library.gpuimage.GPUImageFilter;

/**
 * The five picture adjustments as one filter, each a slider value from 0 to 100. Brightness,
 * contrast and saturation are neutral at 50, sharpness and faint (fading) at 0.
 */
public class AdjustFilter extends GPUImageFilter {

    public static final int DEFAULT_BRIGHTNESS = 50;
    public static final int DEFAULT_CONTRAST = 50;
    public static final int DEFAULT_SATURATION = 50;
    public static final int DEFAULT_SHARPNESS = 0;
    public static final int DEFAULT_FAINT = 0;

    private int brightness = DEFAULT_BRIGHTNESS;
    private int contrast = DEFAULT_CONTRAST;
    private int saturation = DEFAULT_SATURATION;
    private int sharpness = DEFAULT_SHARPNESS;
    private int faint = DEFAULT_FAINT;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getFaint() {
        return faint;
    }

    public void setFaint(int faint) {
        this.faint = faint;
    }

    /**
     * True when any value is off its neutral one.
     */
    public boolean hasChanges() {
        return brightness != DEFAULT_BRIGHTNESS || contrast != DEFAULT_CONTRAST || saturation != DEFAULT_SATURATION
                || sharpness != DEFAULT_SHARPNESS || faint != DEFAULT_FAINT;
    }
}
