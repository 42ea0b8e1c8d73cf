package graphs.network;

import java.util.List;

/**
 * The nodes of one path, source and target included
 */
public class NetworkPath {

	private List<Node> nodes;

	public NetworkPath(List<Node> nodes) {
		// Keeps the given list without copying, so later changes to it show here.
		this.nodes = nodes;
	}

	public int size() {
		return nodes.size();
	}
}
