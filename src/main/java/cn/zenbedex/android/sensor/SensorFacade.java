/*
 * Wraps each public SensorRegistry method in a private static method of its own: two pass a
 * SensorManager through to attach or detach the listeners, five return the collected readings as
 * strings, and one returns the device's sensor list. The class keeps no state and adds no checks
 * of its own.
 */
package cn.zenbedex.android.sensor;

import android.hardware.SensorManager;

import cn.zenbedex.android.sensor.collector.SensorRegistry;

import java.util.List;

/**
 * 该类是门面类，将调用转发到 SensorRegistry；私有方法保持原名以便按名称调用
 */

public class SensorFacade {
    private static void n0(SensorManager sensorManager) {
        SensorRegistry.register(sensorManager);
    }

    private static void n1(SensorManager sensorManager) {
        SensorRegistry.unregister(sensorManager);
    }

    private static String n2() {
        return SensorRegistry.getFirstTag();
    }

    private static String n3() {
        return SensorRegistry.getSecondTag();
    }

    private static String n4() {
        return SensorRegistry.getThirdTag();
    }

    private static String n5() {
        return SensorRegistry.getFourthTag();
    }

    private static String n6() {
        return SensorRegistry.getFifthTag();
    }

    private static List n7(SensorManager sensorManager) {
        return SensorRegistry.getSensorList(sensorManager);
    }
}
