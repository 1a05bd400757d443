/*
 * Small replacement for fr.quentinklein.slt.TrackerSettings (not served by any registry):
 * which providers LocationTracker listens to, how often, and how long it waits.
 */
package fr.quentinklein.slt;

public class TrackerSettings {

    boolean useGPS = true;
    boolean useNetwork = true;
    boolean usePassive = true;
    long timeout = -1;
    long timeBetweenUpdates = 5 * 60 * 1000;
    float metersBetweenUpdates = 100;

    public TrackerSettings setUseGPS(boolean useGPS) {
        this.useGPS = useGPS;
        return this;
    }

    public TrackerSettings setUseNetwork(boolean useNetwork) {
        this.useNetwork = useNetwork;
        return this;
    }

    public TrackerSettings setUsePassive(boolean usePassive) {
        this.usePassive = usePassive;
        return this;
    }

    public TrackerSettings setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public TrackerSettings setTimeBetweenUpdates(long timeBetweenUpdates) {
        this.timeBetweenUpdates = timeBetweenUpdates;
        return this;
    }

    public TrackerSettings setMetersBetweenUpdates(float metersBetweenUpdates) {
        this.metersBetweenUpdates = metersBetweenUpdates;
        return this;
    }
}
