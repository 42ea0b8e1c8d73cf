/*
 * Builds the tree from GTree(3, 0.5, 0.8), hands each set of networks it finds to
 * GTreeGraph.buildDisplay and then reads the text shown in the window's text area.
 */
package models.dynamicprocess.main;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Test;

public class GTreeGraphTest {

	/**
	 * Depth-first search that returns the first JTextArea it meets, or null if there is none; a
	 * component is checked before its children.
	 */
	private static JTextArea findText(Component component) {
		if (component instanceof JTextArea) {
			return (JTextArea) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTextArea text = findText(child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	@Test
	public void displayListsThePatterns() {
		GTree tree = new GTree(3, 0.5, 0.8);
		tree.buildGraph();
		// The pairwise stable list is computed once because both buildDisplay and
		// findStronglyStableNetworks take it.
		List<GNode> pwStable = tree.findPWStableNetworks();

		GTreeGraph graph = new GTreeGraph();
		try {
			graph.buildDisplay(tree.getRoot(), tree.findStochasticStableNetworks(),
					tree.findStochasticPWStableNetworks(), tree.findEfficientNetworks(),
					tree.findEfficientStableNetworks(), pwStable,
					tree.findEfficientStochasticStableNetworks(), 0,
					tree.findStronglyStableNetworks(tree.getRoot(), pwStable));

			String text = findText(graph.getContentPane()).getText();
			// Each assert carries the whole text as its message, so a failure shows what was
			// displayed.
			assertTrue(text, text.startsWith("Efficient patterns:\n0|0|0\n"));
			assertTrue(text, text.contains("Strongly stable patterns:\n0|0|0\n"));
		} finally {
			// The window is disposed even when an assert fails, so no frame outlives the test.
			graph.dispose();
		}
	}
}
