package com.welderia.airscan.sensor;

/**
 * <p/>
 * This interface can be used for anyone who wants to register their class to interact with
 * the values supplied by android gyroscope sensor.
 */
public interface FusedGyroscopeSensorListener {

    /**
     * This interface must implement this method and will be called and
     * supplied with values of current x,y,z axis of android gyroscope sensor.
     * @param axisValuesGyro float value of x,y,z angular velocities
     * @param timeStamp timestamp of the sensor values.
     */
    void onAngularVelocitySensorChanged(float[] axisValuesGyro, long timeStamp);

}
