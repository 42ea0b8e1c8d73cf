package graphs.network;

/**
 * A node of a network
 */
public interface Node {

	/**
	 * ShortestNetworkPath tells nodes apart by identity, not by this label.
	 */
	public String getNodeLabel();
}
