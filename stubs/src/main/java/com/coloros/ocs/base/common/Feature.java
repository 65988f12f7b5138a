// Stand-in for the ColorOS open-capability SDK (com.coloros.ocs), which no registry serves: the feature type,
// only held by the app.
package com.coloros.ocs.base.common;

public class Feature {
}
