package graphs.network;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shortest paths in links from a source node, following out edges within the
 * given nodes. Nodes are told apart by identity, not by label or equals.
 */
public class ShortestNetworkPath {

	/**
	 * Each reached node maps to the node it was first reached from; the source maps to null, which
	 * ends the walk back in getPath.
	 */
	private Map<Node, Node> previous = new IdentityHashMap<Node, Node>();

	public ShortestNetworkPath(List nodes, Node source) {
		Set<Node> network = Collections
				.newSetFromMap(new IdentityHashMap<Node, Boolean>());
		network.addAll(nodes);
		LinkedList<Node> queue = new LinkedList<Node>();
		previous.put(source, null);
		queue.add(source);
		while (!queue.isEmpty()) {
			// Breadth first: nodes leave in order of distance, so the first parent recorded lies
			// on a shortest path. Every queued node must be a DefaultNode, or this cast fails.
			DefaultNode node = (DefaultNode) queue.removeFirst();
			for (Node to : node.getToNodes()) {
				// Nodes outside the given list are skipped; the containsKey check keeps cycles
				// from looping.
				if (network.contains(to) && !previous.containsKey(to)) {
					previous.put(to, node);
					queue.add(to);
				}
			}
		}
	}

	/**
	 * @param target
	 * @return a shortest path to the target, or null where it can't be
	 *         reached
	 */
	public NetworkPath getPath(Node target) {
		if (!previous.containsKey(target)) {
			return null;
		}
		LinkedList<Node> path = new LinkedList<Node>();
		for (Node node = target; node != null; node = previous.get(node)) {
			path.addFirst(node);
		}
		return new NetworkPath(path);
	}
}
