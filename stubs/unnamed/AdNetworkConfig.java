/*
 * Stand-in for the ad mediation layer's network settings: one network's name, type, id and
 * priority.
 */
package unnamed;

public class AdNetworkConfig {
    public final String name;
    public final String type;
    public final String id;
    public final int priority;

    public AdNetworkConfig(String name, String type, String id, int priority) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.priority = priority;
    }
}
