package graphs.network;

import java.util.ArrayList;

/**
 * A node that keeps its out and in edges as they are added
 */
public class DefaultNode implements Node {

	private String label;

	/**
	 * Edges are appended with no check, so an edge added twice counts twice in the out degree.
	 */
	private ArrayList<DefaultEdge> outEdges = new ArrayList<DefaultEdge>();

	private ArrayList<DefaultEdge> inEdges = new ArrayList<DefaultEdge>();

	public DefaultNode() {

	}

	public DefaultNode(String label) {
		this.label = label;
	}

	public void addInEdge(DefaultEdge edge) {
		inEdges.add(edge);
	}

	public void addOutEdge(DefaultEdge edge) {
		outEdges.add(edge);
	}

	/**
	 * Returns the live list, so a caller's changes alter this node.
	 */
	public ArrayList<DefaultEdge> getInEdges() {
		return inEdges;
	}

	public String getNodeLabel() {
		return label;
	}

	public int getOutDegree() {
		return outEdges.size();
	}

	public ArrayList<DefaultEdge> getOutEdges() {
		return outEdges;
	}

	/**
	 * The nodes that the out edges lead to
	 * 
	 * @return
	 */
	public ArrayList<Node> getToNodes() {
		// A new list on each call, in the order the out edges were added, duplicates kept.
		ArrayList<Node> toNodes = new ArrayList<Node>();
		for (DefaultEdge edge : outEdges) {
			toNodes.add(edge.getTo());
		}
		return toNodes;
	}
}
