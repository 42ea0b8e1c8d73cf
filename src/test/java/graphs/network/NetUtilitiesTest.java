/*
 * Checks breadth-first shortest paths on a small directed graph of five nodes; link records each
 * edge both as an out edge of its source and as an in edge of its target, the way DefaultNode
 * keeps them.
 */
package graphs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NetUtilitiesTest {

	private static void link(DefaultNode from, DefaultNode to) {
		DefaultEdge edge = new DefaultEdge(from, to);
		from.addOutEdge(edge);
		to.addInEdge(edge);
	}

	@Test
	public void shortestPathCountsLinksAndMissesNodesOutOfReach() {
		DefaultNode a = new DefaultNode("a");
		DefaultNode b = new DefaultNode("b");
		DefaultNode c = new DefaultNode("c");
		DefaultNode d = new DefaultNode("d");
		DefaultNode alone = new DefaultNode("e");
		List<DefaultNode> nodes = Arrays.asList(a, b, c, d, alone);
		link(a, b);
		link(b, c);
		link(c, d);
		link(a, c);
		link(d, a);

		// a reaches d in two links by a to c to d, shorter than a to b to c to d; that path holds
		// three nodes, and the length is its size less one.
		assertEquals(2.0, NetUtilities.getIJShortPathLength(nodes, a, d), 0);
		// Links run one way, so b gets back to a only through c and d, which is three links.
		assertEquals(3.0, NetUtilities.getIJShortPathLength(nodes, b, a), 0);
		// alone has no edges, so the search never reaches it and getPath gives null.
		assertNull(new ShortestNetworkPath(nodes, a).getPath(alone));
	}
}
