package graphs.network;

/**
 * A directed link between two nodes of a network
 */
public interface Edge {

	/**
	 * DefaultEdge always returns 1, so every plain link weighs the same.
	 */
	public double getStrength();
}
