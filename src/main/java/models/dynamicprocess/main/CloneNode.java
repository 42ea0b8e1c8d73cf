/*
 * Deep-copies a graph of linked nodes by following each node's outgoing edges recursively. A map
 * from originals to clones is threaded through the recursion, so each reachable node is copied
 * once and cycles terminate. Every edge endpoint is cast to CloneNode, so a graph mixing in other
 * DefaultNode types throws ClassCastException.
 */
package models.dynamicprocess.main;

import graphs.network.DefaultEdge;
import graphs.network.DefaultNode;

import java.util.HashMap;

public class CloneNode extends DefaultNode implements Cloneable {

	public CloneNode() {
		super();
	}

	public CloneNode(String name) {
		super(name);
	}

	@Override
	public Object clone() {
		return clone(new HashMap<CloneNode, CloneNode>());
	}

	/**
	 * Clone this node and, once each, the nodes it links to
	 * 
	 * @param clones
	 *            the clones made so far, by their originals
	 * @return
	 */
	private CloneNode clone(HashMap<CloneNode, CloneNode> clones) {
		// Returning the existing clone is what stops infinite recursion when edges loop back.
		if (clones.containsKey(this)) {
			return clones.get(this);
		}
		CloneNode newNode = new CloneNode(this.getNodeLabel());
		// The clone is registered before recursing, so any edge leading back here reuses it.
		clones.put(this, newNode);
		for (DefaultEdge edge : getOutEdges()) {
			CloneNode from = (CloneNode) edge.getFrom();
			CloneNode to = (CloneNode) edge.getTo();
			// When the edge's target has this node's label, the source end is cloned instead, and
			// newNode is linked to it in both directions.
			if (!to.getNodeLabel()
					.equals(newNode.getNodeLabel())) {
				CloneNode other = to.clone(clones);
				newNode.addOutEdge(new DefaultEdge(newNode, other));
				other.addInEdge(new DefaultEdge(newNode, other));
			} else {
				CloneNode other = from.clone(clones);
				newNode.addInEdge(new DefaultEdge(other, newNode));
				newNode.addOutEdge(new DefaultEdge(newNode, other));
			}

		}
		return newNode;
	}

}
