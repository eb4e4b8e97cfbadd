// Stand-in for the phone's JSR-179 location API: provider selection criteria.
// The values are only stored; LocationProvider.getInstance ignores them.
package javax.microedition.location;

public class Criteria {
    private int powerConsumption;
    private int horizontalAccuracy = -1;

    public Criteria() {
    }

    public void setPreferredPowerConsumption(int level) {
        powerConsumption = level;
    }

    /** @param accuracy wanted accuracy in metres */
    public void setHorizontalAccuracy(int accuracy) {
        horizontalAccuracy = accuracy;
    }
}
