/*
 * Builds trees of three and four nodes at several values and checks which degree patterns (each
 * node's link count, in ascending order and joined by |) come out as efficient, pairwise stable,
 * stochastically stable and strongly stable. assertPatterns requires a list that is not empty and
 * in which every network has the one pattern. The file also checks the tree of all networks built
 * without resistances, its breadth-first size and its depth. Last, it checks that CloneNode.clone
 * copies a small cyclic graph with each link only once.
 */
package models.dynamicprocess.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import graphs.network.DefaultEdge;

import java.util.List;

import org.junit.Test;

public class GTreeTest {

	private static void assertPatterns(String pattern, List<GNode> networks) {
		assertFalse(networks.isEmpty());
		for (GNode network : networks) {
			assertEquals(pattern, network.getNetworkPattern());
		}
	}

	@Test
	public void starIsEfficientAndStochasticallyStableForMiddleCost() {
		GTree tree = new GTree(4, 0.5, 0.3);
		tree.buildGraph();

		List<GNode> efficient = tree.findEfficientNetworks();
		assertPatterns("1|1|1|3", efficient);
		// The 2.7 fits the star's value: the six ordered pairs one link apart at 0.5 and the six
		// pairs two links apart at 0.25 give 4.5, less 0.3 for each of the six link ends.
		assertEquals(2.7, efficient.get(0).getValue(), 1e-9);
		assertPatterns("1|1|1|3", tree.findEfficientStableNetworks());
		assertPatterns("1|1|1|3", tree.findStochasticStableNetworks());
		assertPatterns("1|1|1|3", tree.findStochasticPWStableNetworks());
		// A leaf gets 0.5 from the centre and 0.25 from each of the other two leaves, less 0.3,
		// which is 0.7; the centre gets only 1.5 less 0.9.
		assertEquals(0.7, tree.getMaxIndividualUtility(), 1e-9);
		assertTrue(tree.findPWStableNetworks().containsAll(efficient));
		// the four stars and the three cycles; in a triangle with a pendant a
		// player of the triangle gains by cutting a link
		assertEquals(7, tree.findPWStableNetworks().size());
	}

	@Test
	public void completeNetworkForLowCost() {
		// Cost 0.12 is below 0.5 less 0.25, so the complete network is the only pattern expected,
		// both as efficient and as pairwise stable.
		GTree tree = new GTree(4, 0.5, 0.12);
		tree.buildGraph();

		assertPatterns("3|3|3|3", tree.findEfficientNetworks());
		assertPatterns("3|3|3|3", tree.findPWStableNetworks());
	}

	@Test
	public void emptyNetworkAloneForHighCost() {
		// Cost 0.8 is above 0.5, so a single link costs each of its ends more than it brings; only
		// the empty network remains.
		GTree tree = new GTree(3, 0.5, 0.8);
		tree.buildGraph();

		assertPatterns("0|0|0", tree.findEfficientNetworks());
		assertPatterns("0|0|0", tree.findPWStableNetworks());
		assertPatterns("0|0|0", tree.findStronglyStableNetworks(tree.getRoot(),
				tree.findPWStableNetworks()));
	}

	@Test
	public void allNetworksAndDepthWithoutResistances() {
		GTree tree = new GTree(3, 0.5, 0.8);
		tree.buildOnlyAllPossibleNetworks();

		// Three nodes have three possible links, which gives 2^3 = 8 link sets; the deepest level
		// holds all three links.
		assertEquals(8, tree.getInBreadthNodes().size());
		assertEquals(3, tree.getMaxLevel());
		GNode root = tree.getRoot();
		// The root's first neighbour is a one-link network, and that network's first neighbour is
		// the root object itself, so the links between networks go both ways.
		GNode oneLink = root.getAdjacentNetworks().get(0).getAdjacentNetwork();
		assertTrue(root.existsAdjacentNetwork(oneLink.getNetworkNodes()));
		assertSame(root, oneLink.getAdjacentNetworks().get(0).getAdjacentNetwork());

		// networks whose players have the same degrees, such as 0-1 2-3 and 0-2 1-3
		GTree four = new GTree(4, 0.5, 0.8);
		four.buildOnlyAllPossibleNetworks();
		// Each of the 2^6 link sets is a node of its own, even when sets share a degree pattern.
		assertEquals(64, four.getInBreadthNodes().size());
	}

	@Test
	public void emptyNetworkIsNotStronglyStableWhereALinePaysEveryone() {
		// At cost 0.6, one link alone leaves each end 0.1 short, so the empty network is pairwise
		// stable. A line of four gives its ends 0.875 and its middle nodes 1.25, less costs of 0.6
		// and 1.2, so all four gain by forming it together.
		GTree tree = new GTree(4, 0.5, 0.6);
		tree.buildGraph();
		List<GNode> pwStable = tree.findPWStableNetworks();

		assertTrue(pwStable.contains(tree.getRoot()));
		assertFalse(tree.findStronglyStableNetworks(tree.getRoot(), pwStable).contains(tree.getRoot()));
	}

	@Test
	public void cloneCopiesEachLinkOnce() {
		CloneNode a = new CloneNode("0");
		CloneNode b = new CloneNode("1");
		CloneNode c = new CloneNode("2");
		// Three directed edges: a to b, b to a and b to c. Each is added to its source's out list
		// and to its target's in list.
		for (CloneNode[] link : new CloneNode[][] { { a, b }, { b, a }, { b, c } }) {
			DefaultEdge edge = new DefaultEdge(link[0], link[1]);
			link[0].addOutEdge(edge);
			link[1].addInEdge(edge);
		}

		CloneNode a2 = (CloneNode) a.clone();
		CloneNode b2 = (CloneNode) a2.getOutEdges().get(0).getTo();
		// Following the way back from b2 lands on a2 itself, so the cycle is copied once and not
		// cloned again.
		assertSame(a2, b2.getOutEdges().get(0).getTo());
		assertEquals(1, a2.getInEdges().size());
		// One in edge each shows that no edge was added twice while the cycle was walked.
		assertEquals(1, b2.getInEdges().size());
		CloneNode c2 = (CloneNode) b2.getOutEdges().get(1).getTo();
		assertEquals("2", c2.getNodeLabel());
		assertEquals(0, c2.getOutDegree());
		assertEquals(1, c2.getInEdges().size());
	}
}
