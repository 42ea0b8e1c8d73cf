package graphs.network;

import java.util.List;

public class NetUtilities {

	/**
	 * The number of links on a shortest path from i to j along out edges
	 * 
	 * @return the length, or infinity where j can't be reached
	 */
	public static double getIJShortPathLength(List nodes, Node i, Node j) {
		NetworkPath path = new ShortestNetworkPath(nodes, i).getPath(j);
		if (path == null) {
			return Double.POSITIVE_INFINITY;
		}
		// A path lists nodes, so it has one link fewer than nodes; from i to itself gives 0.
		return path.size() - 1;
	}
}
