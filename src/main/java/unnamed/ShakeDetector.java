/*
 * Tells its listener about a shake whenever a single sensor reading's magnitude exceeds 2.3 times
 * Earth's gravity.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener{
    private ShakeListener listener;


    public void setListener(ShakeListener listener){
        this.listener=listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        /**
         * 1,x,y,z重力感应器
         */
        if(listener!=null){
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
//            计算加速度向量以重力加速度为单位的长度
            double gx = x / SensorManager.GRAVITY_EARTH;
            double gy = y / SensorManager.GRAVITY_EARTH;
            double gz = z / SensorManager.GRAVITY_EARTH;
            // The magnitude is in g, about 1 at rest. For example, a reading of (0, 0, 9.81) gives
            // 1.0, and only a magnitude above about 22.6 m/s² triggers. Each qualifying event
            // fires separately, with no debounce.
            double sqrt = Math.sqrt(gx * gx + gy * gy + gz * gz);

//            大于 2.3 震动
            if (sqrt > 2.3f) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface ShakeListener{
        void onShake();
    }



}
