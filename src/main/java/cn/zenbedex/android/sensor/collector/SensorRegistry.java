/*
 * Keeps one static SensorCollector, attaches it as the listener for up to six hardware sensors,
 * and exposes its readings as strings. register has to run before the getters return live data,
 * because each getter checks only whether the collector field is set. Until then, each getter
 * returns a fixed fallback string decoded from a short hex constant. unregister detaches the same
 * instance, and getSensorList goes straight to the SensorManager without the collector.
 */
package cn.zenbedex.android.sensor.collector;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

public final class SensorRegistry {

    /**
     * Stays null until the first register call and is never reset, so it is created once and
     * reused on every later call.
     */
    private static SensorCollector sensorCollector = null;

    /**
     * Resets collector state and keeps one collector across calls, so unregister still reaches it.
     * A null manager still installs the collector, so the getters stop returning defaults.
     */
    public static void register(SensorManager sensorManager) {
        SensorCollector.clearData();
        if (sensorCollector == null) {
            sensorCollector = new SensorCollector();
        }
        if (sensorManager == null || sensorCollector == null) {
            return;
        }

        // From API 31 the normal rate is used, since faster rates
        // there need an extra permission.
        int sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
        }

        // Each type is looked up on its own and skipped when the device lacks it. An exception
        // stops the remaining registrations silently, while listeners already attached stay
        // active.
        try {
            Sensor sensorA = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensorA != null) {
                sensorManager.registerListener(sensorCollector, sensorA, sensorDelay);
            }
            Sensor sensorG = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (sensorG != null) {
                sensorManager.registerListener(sensorCollector, sensorG, sensorDelay);
            }
            Sensor sensorL = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensorL != null) {
                sensorManager.registerListener(sensorCollector, sensorL, sensorDelay);
            }
            Sensor sensorM = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensorM != null) {
                sensorManager.registerListener(sensorCollector, sensorM, sensorDelay);
            }
            Sensor sensorGy = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensorGy != null) {
                sensorManager.registerListener(sensorCollector, sensorGy, sensorDelay);
            }
            Sensor sensorO = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensorO != null) {
                sensorManager.registerListener(sensorCollector, sensorO, sensorDelay);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Leaves the collector field set, so the getters keep returning collector data after this
     * call.
     */
    public static void unregister(SensorManager sensorManager) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorCollector);
        }
    }


    /**
     * The fallback is decoded on every call and then replaced by gyroscope data once register has
     * set the collector. The other four getters follow the same pattern for their own sensor
     * types.
     */
    public static String getFirstTag() {
        String firstTag = "";
        firstTag = decode("4001", 78);
        if (sensorCollector != null) {
            firstTag = SensorCollector.getGyroData();
        }
        return firstTag;
    }

    public static String getSecondTag() {
        String secondTag="";
        secondTag=decode("405d", 18);
        if (sensorCollector != null) {
            secondTag=SensorCollector.getAccelerationData();
        }
        return secondTag;

    }

    public static String getThirdTag() {
        String thirdTag = "";
        thirdTag=decode("404d", 2);
        if (sensorCollector != null) {
            thirdTag=SensorCollector.getMagneticData();
        }
        return thirdTag;
    }

    public static String getFourthTag() {
        String fourthTag = "";
        fourthTag=decode("4000", 79);
        if (sensorCollector != null) {
            fourthTag=SensorCollector.getOrientationData();
        }
        return fourthTag;
    }

    public static String getFifthTag() {
        String fifthTag = "";
        fifthTag=decode("4058", 23);
        if (sensorCollector != null) {
            fifthTag=SensorCollector.getLightData();
        }
        return fifthTag;
    }


    /**
     * There is no null check here, so a null manager throws NullPointerException.
     */
    public static List getSensorList(SensorManager sensorManager) {
        return sensorManager.getSensorList(Sensor.TYPE_ALL);
    }

    // 将十六进制字符串按链式异或解码为 UTF-8 字符串，失败时返回空串
    private static String decode(String hex, int key2) {
        try {
            // Two hex digits make one byte, so an odd-length input drops its last digit. The
            // four-digit constants used above give two bytes.
            int count = hex.length() / 2;
            char[] chs = hex.toCharArray();
            byte[] bytes = new byte[count];
            String temp = "0123456789abcdef";

            // Only lowercase hex digits are found in the table. Any other character gives -1 from
            // indexOf instead of an error.
            for (int i = 0; i < count; i++)
                bytes[i] = (byte) (temp.indexOf(chs[i << 1]) << 4 | temp.indexOf(chs[(i << 1) + 1]));

            // The first byte is XORed with a constant only. Each later byte is XORed with the
            // previous decoded byte and this key, so changing one encoded byte alters every
            // decoded byte after it.
            int key = 0x49 ^ key2;
            // An empty input leaves the array empty, so this index throws and the method ends in
            // the catch.
            bytes[0] = (byte) (bytes[0] ^ 0x1B);
            byte last = bytes[0];
            for (int i = 1; i < count; i++) {
                bytes[i] = (byte) (bytes[i] ^ last ^ key);
                last = bytes[i];
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // After printing the trace, control falls through to return an empty string.
            e.printStackTrace();

        }
        return "";
    }
}
