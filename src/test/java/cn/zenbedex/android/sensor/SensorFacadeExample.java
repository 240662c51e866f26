/*
 * Drives SensorFacade end to end on Robolectric's sensor service. It installs six sensor types,
 * calls n0 with the manager, feeds three rounds of events to every sensor, prints the strings
 * returned by n2 to n7, and then calls n1 with the manager. Every call goes through reflection, so
 * the facade's methods must be static and must match the declared parameter types exactly.
 */
package cn.zenbedex.android.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The caller's part, run with: mvn -q test -Dtest=SensorFacadeExample
 * Robolectric's SensorManager, its sensors and events stand in for a device's sensors.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorFacadeExample {
    /**
     * getDeclaredMethod matches on the exact parameter types, and invoke with a null receiver
     * works only for static methods.
     */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = SensorFacade.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    @Test
    public void run() throws Exception {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager device = Shadows.shadowOf(manager);
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_LIGHT,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ORIENTATION};
        for (int type : types) {
            // The sensors are added before n0 is called, and getDefaultSensor below finds each one
            // of them.
            device.addSensor(ShadowSensor.newInstance(type));
        }
        Class<?>[] byManager = {SensorManager.class};
        Class<?>[] none = {};

        call("n0", byManager, manager);
        for (int i = 1; i <= 3; i++) {
            for (int type : types) {
                Sensor sensor = manager.getDefaultSensor(type);
                // The values differ per round and per type: round 2 sends 3.0, -0.5, and the type
                // constant plus 0.123456.
                float[] values = {i * 1.5f, -i * 0.25f, type + 0.123456f};
                device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
            }
            Thread.sleep(100); // past the collector's 80 ms throttle
        }
        for (String tag : new String[] {"n2", "n3", "n4", "n5", "n6"}) {
            System.out.println(tag + ": " + call(tag, none));
        }
        System.out.println("n7: " + call("n7", byManager, manager));
        call("n1", byManager, manager);
    }
}
