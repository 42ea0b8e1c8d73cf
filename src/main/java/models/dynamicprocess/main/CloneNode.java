package models.dynamicprocess.main;

import graphs.network.DefaultEdge;
import graphs.network.DefaultNode;

import java.util.ArrayList;

public class CloneNode extends DefaultNode implements Cloneable {

	public CloneNode() {
		super();
	}

	public CloneNode(String name) {
		super(name);
	}

	@Override
	public Object clone() {
		CloneNode newNode = new CloneNode(this.getNodeLabel());
		for (DefaultEdge edge : (ArrayList<DefaultEdge>) (ArrayList) getOutEdges()) {
			CloneNode from = (CloneNode) edge.getFrom();
			CloneNode to = (CloneNode) edge.getTo();
			if (!edge.getTo().getNodeLabel()
					.equals(newNode.getNodeLabel())) {
				CloneNode other = (CloneNode) (((CloneNode) edge.getTo()).clone());
				newNode.addOutEdge(new DefaultEdge(newNode, other));
				newNode.addInEdge(new DefaultEdge(other, newNode));
			} else {
				CloneNode other = (CloneNode) (((CloneNode) edge.getFrom()).clone());
				newNode.addInEdge(new DefaultEdge(other, newNode));
				newNode.addOutEdge(new DefaultEdge(newNode, other));
			}

		}
		return newNode;
	}

}
