package graphs.network;

/**
 * A directed link from one node to another; it does not add itself to the
 * nodes
 */
public class DefaultEdge implements Edge {

	private Node from;

	private Node to;

	/**
	 * No-arg constructor leaves both ends null until setFrom and setTo are called.
	 */
	public DefaultEdge() {

	}

	public DefaultEdge(Node from, Node to) {
		this.from = from;
		this.to = to;
	}

	public Node getFrom() {
		return from;
	}

	/**
	 * A plain link has strength 1
	 * 
	 * @return
	 */
	public double getStrength() {
		return 1;
	}

	public Node getTo() {
		return to;
	}

	public void setFrom(Node from) {
		this.from = from;
	}

	public void setTo(Node to) {
		this.to = to;
	}
}
