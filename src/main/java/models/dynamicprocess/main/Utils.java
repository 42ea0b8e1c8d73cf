/*
 * Linear search returning the first CloneNode whose label equals key, or null when none matches.
 */
package models.dynamicprocess.main;

import java.util.List;

public class Utils {
	public static CloneNode findInNetwork(List<CloneNode> network, String key) {
		for (CloneNode cloneNode : network) {
			if (cloneNode.getNodeLabel().equals(key)) {
				return cloneNode;
			}
		}
		return null;
	}
}
