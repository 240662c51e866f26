/*
 * Buffers a few readings from six device sensor types as formatted strings for later retrieval.
 * Events arrive through onSensorChanged. It throttles each sensor type by that type's own
 * last-sample timestamp and appends at most five entries per type to static lists. The static
 * getters render a list with List.toString, and clearData empties every list so collection can
 * start again. Because the lists and timestamps are static, every registered instance feeds the
 * same buffers.
 */
package cn.zenbedex.android.sensor.collector;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SensorCollector implements SensorEventListener {
    /**
     * Each list holds at most five entries; CopyOnWriteArrayList lets the getters read while the
     * sensor thread appends.
     */
    private static List gravityList; // 重力感測器
    private static List accelerationList; // 加速度字串列表
    private static List magneticList; // 地磁振感器
    private static List gyroList; // 迴轉儀振感器
    private static List lightList; // 環境光線字串列表
    private static List orientationList; // 方向感測器
    /**
     * Each timestamp is the wall-clock millisecond of the last accepted sample for its sensor.
     * They start at zero, so the first event of each type passes its interval check.
     */
    private static long gravityTime; // 重力感測器取樣時間
    private static long accelerationTime; // 加速度參數字串取樣時間
    private static long magneticTime; // 地磁感測器取樣時間
    private static long gyroTime; // 迴轉儀取樣時間
    private static long lightTime; // 環境光線參數字串取樣時間
    private static long orientationTime; // 方向感測器取樣時間
    private final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    /**
     * The Locale.US symbols keep the formatted numbers independent of the device locale.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat(decode("67474a4a545454", 108), symbols);

    static {
        SensorCollector.gravityList = new CopyOnWriteArrayList();
        SensorCollector.accelerationList = new CopyOnWriteArrayList();
        SensorCollector.magneticList = new CopyOnWriteArrayList();
        SensorCollector.gyroList = new CopyOnWriteArrayList();
        SensorCollector.lightList = new CopyOnWriteArrayList();
        SensorCollector.orientationList = new CopyOnWriteArrayList();
    }

    /**
     * Events from sensor types not handled in the switch are ignored.
     */
    public final void onSensorChanged(final SensorEvent event) {
        // Events with fewer than three values are dropped, except light, which uses only the first
        // value.
        if(event.values.length < 3 && event.sensor.getType() != Sensor.TYPE_LIGHT) {
            return;
        }

        try {
            long now = System.currentTimeMillis();
            switch(event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER: {
                    // Accepts a sample only if more than 40 ms have passed since the last accepted
                    // one: with accelerationTime at 1000, an event at 1040 is skipped and one at
                    // 1041 is taken. The timestamp is refreshed even when the list is full, so the
                    // interval keeps running after the cap is reached.
                    if(now - SensorCollector.accelerationTime > 40L) {
                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];
                        // Once five entries exist, further samples are dropped until clearData
                        // empties the list.
                        if(SensorCollector.accelerationList.size() < 5) {
                            // The three axis values are formatted by decimalFormat and joined with
                            // opening, separator and closing strings produced by decode.
                            SensorCollector.accelerationList.add(decode("6c", 67) + this.decimalFormat.format(x) + decode("68", 15) + this.decimalFormat.format(y) + decode("68", 32) + this.decimalFormat.format(z) + decode("6d", 44));
                        }

                        SensorCollector.accelerationTime = System.currentTimeMillis();
                    }

                    break;
                }
                case Sensor.TYPE_MAGNETIC_FIELD: {
                    // Magnetic, gyroscope, light and gravity samples use an 80 ms interval, and
                    // orientation uses 50 ms.
                    if(now - SensorCollector.magneticTime > 80L) {
                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];
                        if(SensorCollector.magneticList.size() < 5) {
                            SensorCollector.magneticList.add(decode("6c", 37) + this.decimalFormat.format(x) + decode("68", 38) + this.decimalFormat.format(y) + decode("68", 62) + this.decimalFormat.format(z) + decode("6d", 36));
                        }

                        SensorCollector.magneticTime = System.currentTimeMillis();
                    }

                    break;
                }
                case Sensor.TYPE_ORIENTATION: {
                    if(now - SensorCollector.orientationTime > 50L) {
                        double x = event.values[0];
                        double y = event.values[1];
                        double z = event.values[2];
                        if(SensorCollector.orientationList.size() < 5) {
                            SensorCollector.orientationList.add(decode("6c", 125) + this.decimalFormat.format(x) + decode("68", 107) + this.decimalFormat.format(y) + decode("68", 55) + this.decimalFormat.format(z) + decode("6d", 97));
                        }

                        SensorCollector.orientationTime = System.currentTimeMillis();
                    }

                    break;
                }
                case Sensor.TYPE_GYROSCOPE: {
                    if(now - SensorCollector.gyroTime > 80L) {
                        double x = event.values[0];
                        double y = event.values[1];
                        double z = event.values[2];
                        if(SensorCollector.gyroList.size() < 5) {
                            SensorCollector.gyroList.add(decode("6c", 85) + this.decimalFormat.format(x) + decode("68", 113) + this.decimalFormat.format(y) + decode("68", 39) + this.decimalFormat.format(z) + decode("6d", 92));
                        }

                        SensorCollector.gyroTime = System.currentTimeMillis();
                    }

                    break;
                }
                case Sensor.TYPE_LIGHT: {
                    if(now - SensorCollector.lightTime > 80L) {
                        // The light value is truncated toward zero, so 123.9 is stored as "123".
                        int i = ((int)event.values[0]);
                        if(SensorCollector.lightList.size() < 5) {
                            SensorCollector.lightList.add(String.valueOf(i));
                        }

                        SensorCollector.lightTime = System.currentTimeMillis();
                    }

                    break;
                }
                case Sensor.TYPE_GRAVITY: {
                    if(now - SensorCollector.gravityTime > 80L) {
                        double x = event.values[0];
                        double y = event.values[1];
                        double z = event.values[2];
                        if(SensorCollector.gravityList.size() < 5) {
                            SensorCollector.gravityList.add(decode("6c", 22) + this.decimalFormat.format(x) + decode("68", 58) + this.decimalFormat.format(y) + decode("68", 47) + this.decimalFormat.format(z) + decode("6d", 31));
                        }

                        SensorCollector.gravityTime = System.currentTimeMillis();
                    }

                    break;
                }
            }
        }
        catch(Throwable ignored) {
            // Any exception while reading or formatting discards this sample without a trace. If
            // the failure came before the timestamp was written, the timestamp is left unchanged.
            return;
        }
    }

    /**
     * Accuracy changes are not tracked; the empty body only satisfies SensorEventListener.
     */
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    /**
     * Returns the bracketed, comma-separated form produced by List.toString, which is "[]" when
     * nothing has been collected.
     */
    public static synchronized String getGyroData() {
        return SensorCollector.gyroList.toString();
    }

    public static synchronized String getAccelerationData() {
        return SensorCollector.accelerationList.toString();
    }

    public static synchronized String getMagneticData() {
        return SensorCollector.magneticList.toString();
    }

    public static synchronized String getOrientationData() {
        return SensorCollector.orientationList.toString();
    }

    public static synchronized String getLightData() {
        return SensorCollector.lightList.toString();
    }

    /**
     * Resets all six buffers, including gravity. The timestamps are kept, so the next sample of
     * each type still has to wait out its interval.
     */
    public static void clearData() {
        SensorCollector.accelerationList.clear();
        SensorCollector.gravityList.clear();
        SensorCollector.magneticList.clear();
        SensorCollector.gyroList.clear();
        SensorCollector.lightList.clear();
        SensorCollector.orientationList.clear();
    }

    // 解碼混淆的十六進位字串
    private static String decode(final String s, final int key) {
        try {
            // Each pair of hex digits becomes one byte, so a trailing odd character is ignored.
            final int s_len = s.length() / 2;
            final char[] ch = s.toCharArray();
            final byte[] data = new byte[s_len];

            for (int i = 0; i < s_len; i++) {
                final int index = i * 2;
                // The high digit is shifted into the upper four bits and ORed with the low digit.
                data[i] = (byte) ((byte) "0123456789abcdef".indexOf(ch[index]) << 4 | (byte) "0123456789abcdef".indexOf(ch[index + 1]));
            }

            // The per-call key is combined with a fixed constant and narrowed to one byte.
            byte k = (byte) (key ^ 56);

            // The first byte is unmasked with a fixed value only, not with the key.
            data[0] = (byte) (data[0] ^ 68);

            byte tmp = data[0];
            // Each later byte is XORed with the previous decoded byte and the key. Every output
            // byte therefore depends on all the ones before it, and decoding must run front to
            // back.
            for (int index = 1; index < data.length; index++) {
                data[index] = (byte) (data[index] ^ tmp ^ k);
                tmp = data[index];
            }

            return new String(data, "UTF-8");
        } catch (Exception e) {
            // On any failure the stack trace is printed and an empty string is returned, so
            // callers that concatenate the result never receive null.
            e.printStackTrace();

            return "";
        }
    }
}
