/*
 * Tests SensorFacade's private static methods by calling them through reflection on Robolectric's
 * SensorManager, whose shadow adds fake sensors, delivers events to registered listeners and
 * exposes those listeners for checks. State survives from one test to the next, so setUp calls n0
 * with null and then waits past the throttle. Each test adds sensors, calls n0 with the manager,
 * sends events and compares the strings from n2 to n7 with expected text. The timing between sends
 * decides which samples are kept.
 */
package cn.zenbedex.android.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Calls SensorFacade's private methods by name, as its caller does, on Robolectric's SensorManager. */
@RunWith(RobolectricTestRunner.class)
public class SensorFacadeTest {
    private SensorManager manager;
    private ShadowSensorManager shadow;

    @Before
    public void setUp() throws Exception {
        manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadow = Shadows.shadowOf(manager);
        // The collector's lists and timestamps are static: empty the lists and let every throttle window pass.
        call("n0", (Object) null);
        // 90 ms is longer than the 80 ms throttle, so the first event of every test is accepted.
        Thread.sleep(90);
    }

    /**
     * Takes the first declared method with the given name and ignores parameter types, so args
     * must fit that method's signature; the null receiver requires a static method.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : SensorFacade.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadow.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    private SensorEventListener collector() {
        List<SensorEventListener> listeners = shadow.getListeners();
        // The test expects a single listener to be registered for every sensor type, so exactly
        // one must be present.
        assertEquals(1, listeners.size());
        return listeners.get(0);
    }

    @Test
    public void startListensToEachPresentTypeAndSkipsAbsentOnes() throws Exception {
        // The gyroscope is left out to check that a missing type does not stop the other types
        // from being registered.
        int[] present = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_LIGHT,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION};
        for (int type : present) {
            add(type);
        }
        call("n0", manager);
        SensorEventListener collector = collector();
        for (int type : present) {
            assertTrue("type " + type, shadow.hasListener(collector, manager.getDefaultSensor(type)));
        }
    }

    @Test
    public void secondStartEmptiesTheTags() throws Exception {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor light = add(Sensor.TYPE_LIGHT);
        call("n0", manager);
        send(accelerometer, 1f, 2f, 3f);
        send(light, 7f, 0f, 0f);
        // Light samples print without decimals, so 7f reads as 7.
        assertEquals("[7]", call("n6"));
        call("n0", manager);
        assertEquals("[]", call("n3"));
        assertEquals("[]", call("n6"));
    }

    @Test
    public void startWithoutManagerRegistersNothingAndEmptiesTheTags() throws Exception {
        Sensor light = add(Sensor.TYPE_LIGHT);
        call("n0", manager);
        send(light, 7f, 0f, 0f);
        // Unregistering first keeps the collector from the earlier n0 out of the listener list
        // that is checked below.
        call("n1", manager);
        call("n0", (Object) null);
        assertTrue(shadow.getListeners().isEmpty());
        assertEquals("[]", call("n6"));
    }

    @Test
    public void tagsReturnEachTypesSamples() throws Exception {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor gravity = add(Sensor.TYPE_GRAVITY);
        Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroscope = add(Sensor.TYPE_GYROSCOPE);
        Sensor light = add(Sensor.TYPE_LIGHT);
        Sensor orientation = add(Sensor.TYPE_ORIENTATION);
        call("n0", manager);
        for (int round = 1; round <= 2; round++) {
            send(accelerometer, round + 0.12345f, 2.34567f, 3.45678f);
            send(gravity, round + 0.5555f, -9.80665f, 0.12344f);
            send(magnetic, round + 0.25f, 40.5f, -12.34561f);
            send(gyroscope, round + 0.0001f, 0.00004f, -0.33336f);
            send(light, round * 100 + 23.9f, 0f, 0f);
            send(orientation, round * 90f, -45f, 10f);
            // Waiting 90 ms puts round two past the throttle window, so each type keeps two
            // samples.
            Thread.sleep(90);
        }
        // Gravity is collected, but no tag reads it.
        assertEquals("[(1.0001,0.0000,-0.3334), (2.0001,0.0000,-0.3334)]", call("n2"));
        // Three-value samples print with four decimals: 1.12345 becomes 1.1235, and -0.33336 above
        // becomes -0.3334.
        assertEquals("[(1.1235,2.3457,3.4568), (2.1235,2.3457,3.4568)]", call("n3"));
        assertEquals("[(1.2500,40.5000,-12.3456), (2.2500,40.5000,-12.3456)]", call("n4"));
        assertEquals("[(90.0000,-45.0000,10.0000), (180.0000,-45.0000,10.0000)]", call("n5"));
        // Light drops the fraction: 123.9 reads as 123 and 223.9 reads as 223.
        assertEquals("[123, 223]", call("n6"));
    }

    @Test
    public void collectorKeepsFiveSpacedSamplesOfThreeValuesOrLight() throws Exception {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor light = add(Sensor.TYPE_LIGHT);
        call("n0", manager);

        // Inside the window: dropped at once, and 50 ms later only the accelerometer's 40 ms have passed.
        send(accelerometer, 1f, 0f, 0f);
        send(magnetic, 1f, 0f, 0f);
        send(accelerometer, 9f, 0f, 0f);
        Thread.sleep(50);
        send(accelerometer, 2f, 0f, 0f);
        send(magnetic, 2f, 0f, 0f);
        assertEquals("[(1.0000,0.0000,0.0000)]", call("n4"));

        // Only the first five samples are kept.
        for (int i = 3; i <= 6; i++) {
            // Each 45 ms sleep clears the accelerometer's window, so 3, 4 and 5 are kept, and 6 is
            // dropped because the list already holds five.
            Thread.sleep(45);
            send(accelerometer, i, 0f, 0f);
        }
        assertEquals("[(1.0000,0.0000,0.0000), (2.0000,0.0000,0.0000), (3.0000,0.0000,0.0000),"
                + " (4.0000,0.0000,0.0000), (5.0000,0.0000,0.0000)]", call("n3"));

        // A light event carries one value, and is kept.
        send(light, 500f);
        assertEquals("[500]", call("n6"));
    }

    @Test
    public void stopUnregistersAndKeepsTheSamples() throws Exception {
        Sensor light = add(Sensor.TYPE_LIGHT);
        call("n0", manager);
        send(light, 5f, 0f, 0f);
        SensorEventListener collector = collector();
        call("n1", manager);
        // The listener captured before n1 must no longer be registered, while the light sample
        // stays readable.
        assertFalse(shadow.hasListener(collector));
        assertEquals("[5]", call("n6"));
    }

    @Test
    public void listReturnsSensorsOfAllTypes() throws Exception {
        Sensor light = add(Sensor.TYPE_LIGHT);
        Sensor pressure = add(Sensor.TYPE_PRESSURE);
        // No tag collects pressure, yet n7 returns it, in the order the sensors were added.
        assertEquals(List.of(light, pressure), call("n7", manager));
    }
}
