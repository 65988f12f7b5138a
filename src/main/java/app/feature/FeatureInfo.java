/*
 * Holds a name, an integer version and a list of Feature objects, all set by the constructor.
 */
package app.feature;

import com.coloros.ocs.base.common.Feature;

import java.util.List;

public class FeatureInfo {
    private String name;
    private int version;
    private List<Feature> features;

    public FeatureInfo(String name, int version, List<Feature> features) {
        this.name = name;
        this.version = version;
        this.features = features;
    }

}
