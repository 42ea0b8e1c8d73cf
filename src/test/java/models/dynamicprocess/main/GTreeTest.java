package models.dynamicprocess.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		assertEquals(2.7, efficient.get(0).getValue(), 1e-9);
		assertPatterns("1|1|1|3", tree.findEfficientStableNetworks());
		assertPatterns("1|1|1|3", tree.findStochasticStableNetworks());
		assertPatterns("1|1|1|3", tree.findStochasticPWStableNetworks());
		assertEquals(0.7, tree.getMaxIndividualUtility(), 1e-9);
		assertTrue(tree.findPWStableNetworks().containsAll(efficient));
	}

	@Test
	public void completeNetworkForLowCost() {
		GTree tree = new GTree(4, 0.5, 0.12);
		tree.buildGraph();

		assertPatterns("3|3|3|3", tree.findEfficientNetworks());
		assertPatterns("3|3|3|3", tree.findPWStableNetworks());
	}

	@Test
	public void emptyNetworkAloneForHighCost() {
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

		assertEquals(8, tree.getInBreadthNodes().size());
		assertEquals(3, tree.getMaxLevel());
	}
}
