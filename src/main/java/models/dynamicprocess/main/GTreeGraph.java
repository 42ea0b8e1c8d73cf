/*
 * Draws a tree of GNode networks as a JGraph in a Swing window, with a text pane of node groups
 * beneath it. buildDisplay starts a fresh model and clears the attribute map. buildGraphRek then
 * lays out one vertex per distinct node label, depth first. addLinks walks the same adjacency
 * again and joins those vertices with arrowed edges. Vertices are found again only by their label
 * text (pattern/utility/pairwise-stable/resistance), so findCell and every place that builds a
 * label must format it the same way.
 */
package models.dynamicprocess.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

public class GTreeGraph extends JFrame {
		
	private static final long serialVersionUID = 1L;

	private JGraph graph;
	private GraphModel model;
	int y = 0;
	/**
	 * Size of each vertex in pixels; they also set the spacing, since children go cellH + 40 lower
	 * and siblings cellW + 10 further right.
	 */
	private int cellW = 100;
	private int cellH = 30;

	/**
	 * Maps each inserted cell or edge to its attribute map. It grows across both passes, is handed
	 * whole to every model insert, and is cleared by buildDisplay before a new build.
	 */
	private Map attributes = new Hashtable();
	
	private static Logger logger = Logger.getLogger(GTreeGraph.class);	
		
	/**
	 * The window is shown at once but stays empty until buildDisplay fills the content pane; the
	 * model made here is replaced there.
	 */
	public GTreeGraph() {
		super("GTree");
		setSize(1000, 800);
	
		model = new DefaultGraphModel();		
		graph = new JGraph(model);
		graph.setSize(new Dimension(800, 800));	
		
		setVisible(true);
	}
	
	/**
	 * Inserts a vertex for n at (of.x, h), then recurses into each adjacent network whose label is
	 * not yet a root cell of the model. With cellH 30, children sit 70 px lower. After each
	 * recursive call the shared Offset moves 110 px right, so the next subtree starts in a new
	 * column. Skipping a child that is already drawn stops the recursion on cycles.
	 */
	private void buildGraphRek(GNode n, GraphModel model, int h, Offset of, int minResistance) {
		String label = n.getNetworkPattern() + "/";
		String app = String.valueOf(n.getTotalUtility());
		
		// Truncates rather than rounds the utility: 0.8333333 becomes "0.833", and "12.5" stays as
		// it is.
		if (app.length() > 5) {
			app = app.substring(0, 5);
		}
		label = label + app + "/";
		label = label + n.isPairwiseStable();
		label = label + "/" + n.getNetworkResistance();
		
		Rectangle bounds = new Rectangle(of.x, h, cellW, cellH);
		DefaultGraphCell cell = new DefaultGraphCell(label);
	
		// Create a Map that holds the attributes for the cell
		Map map = new AttributeMap();
		this.attributes.put(cell, map);
		GraphConstants.setBounds(map, bounds);
		Color col = Color.RED;
		// Green marks a node that is pairwise stable and has exactly minResistance; every other
		// node is red.
		if (n.getNetworkResistance() == minResistance && n.isPairwiseStable()) {
			col = Color.GREEN;
		}
		GraphConstants.setBackground(map, col);
		GraphConstants.setOpaque(map, true);
		
		GraphConstants.setBorder(map,
				BorderFactory.createRaisedBevelBorder());
		
		model.insert(new Object[]{cell}, this.attributes, null, null, null);
		
		final Iterator iterator = n.getAdjacentNetworks().iterator();
		int height = h + cellH + 40;
		while (iterator.hasNext()) {
			GEdge e = (GEdge) iterator.next();
			GNode adj = e.getAdjacentNetwork();
			
			// Built exactly like the vertex label above, so findCell can tell whether adj already
			// has a vertex.
			label = adj.getNetworkPattern() + "/";
			app = String.valueOf(adj.getTotalUtility());
			if (app.length() > 5) {app = app.substring(0, 5);}
			label = label + app + "/";
			label = label + adj.isPairwiseStable();
			label = label + "/" + adj.getNetworkResistance();
			DefaultGraphCell cellTest = findCell(label);
			if (cellTest == null) {
				buildGraphRek(adj, model, height, of, minResistance);
				of.x = of.x + (cellW + 10);
			}
		}
	}
		
	/**
	 * For each edge out of n, looks up both end vertices by label and links them unless cell1
	 * already has an edge whose ports carry the same two labels. It recurses into adj only after
	 * adding a new link, so a given ordered label pair is linked once and the walk ends on cyclic
	 * graphs.
	 */
	private void addLinks(GNode n) {
		
		//cycle through adjacent networks
		final Iterator iterator = n.getAdjacentNetworks().iterator();
		
		while(iterator.hasNext()) {

			// one adjacent network
			GEdge e = (GEdge) iterator.next();
						
			String label1 = n.getNetworkPattern() + "/";
			String app = String.valueOf(n.getTotalUtility());
			if (app.length() > 5) {app = app.substring(0, 5);}
			label1 = label1 + app + "/";
			label1 = label1 + n.isPairwiseStable();
			label1 = label1 + "/" + n.getNetworkResistance();
						
			DefaultGraphCell cell1 = findCell(label1);
			
			GNode adj = e.getAdjacentNetwork();

			String label = adj.getNetworkPattern() + "/";
			app = String.valueOf(adj.getTotalUtility());
			if (app.length() > 5) {app = app.substring(0, 5);}
			label = label + app + "/";
			label = label + adj.isPairwiseStable();
			label = label + "/" + adj.getNetworkResistance();
						
			DefaultGraphCell cell2 = findCell(label);
			
			// The edge text is the edge resistance followed by the MU pattern in brackets.
			DefaultEdge edge = new DefaultEdge(String.valueOf(e.getResistance() + 
					"[" + e.getMUPattern() + "]"));
					
			Map m = new AttributeMap();
			this.attributes.put(edge, m);
			GraphConstants.setLineEnd(m, GraphConstants.ARROW_CLASSIC);
			GraphConstants.setEndFill(m, true);
			GraphConstants.setForeground(m, Color.red);
			
			// check for already registered edge
			boolean addEdge = true;
			// Scans cell1's ports and the edges on them. Each port stores its owning vertex's
			// label as user object, so the comparison needs no lookup of the end cells.
			Iterator iter = cell1.getChildren().iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof DefaultPort) {
					DefaultPort p = (DefaultPort) o;
					Iterator iterE = p.getEdges().iterator();
					while (iterE.hasNext()) {
						DefaultEdge ed = (DefaultEdge) iterE.next();
						DefaultPort tp = (DefaultPort) ed.getTarget();
						
						if (label.equals(tp.getUserObject()) && label1.equals(p.getUserObject())) {
							addEdge = false;
						}
					}
				}
			}
			
			if (addEdge) {
								
				// Each edge gets a fresh port on both ends. The labels set on the ports are what
				// later duplicate checks compare.
				DefaultPort p1 = new DefaultPort();
				cell1.add(p1);
				p1.setUserObject(label1);
				DefaultPort p2 = new DefaultPort();
				cell2.add(p2);
				p2.setUserObject(label);
								
				ConnectionSet connectionSet1 = new ConnectionSet(edge, p1, p2);
				Object[] insert = new Object[3];
				insert[0] = edge; insert[1] = cell1; insert[2] = cell2;
				// The edge is inserted together with both end cells and the connection set that
				// binds it to p1 and p2.
				model.insert(insert, this.attributes, connectionSet1, null, null);
				
				// take next adjacent network
				addLinks(adj);
			}
		}
	}
	
	/**
	 * Linear scan over the root cells of the model field, comparing each one's toString with
	 * value. It returns the first match or null, so every lookup costs one pass over all roots.
	 */
	private DefaultGraphCell findCell(String value) {
		// check for already registered vertex
		for (int i = 0; i < model.getRootCount(); i++) {
			DefaultGraphCell c = (DefaultGraphCell) model.getRootAt(i);
			String userObj = c.toString();	
			if (userObj != null && userObj.equals(value)) {
				return c;
			}
		}
		
		return null;
	}
	
	/**
	 * minResistance is used only for vertex colour and for the summary line. The text pane lists
	 * the groups in a fixed order, one network pattern per line.
	 */
	public void buildDisplay(GNode root, List<GNode> stochStable, List<GNode> stochPwStable, List<GNode> efficient, List<GNode> efficientPwStable, List<GNode> pwStable, List<GNode> efficientStochStable, int minResistance, List<GNode> stronglyStableNetworks) {
		model = new DefaultGraphModel();
		this.attributes.clear();		
		int width = this.getWidth();
	
		// The root column starts at half the window width. All vertices must exist before addLinks
		// runs, because it finds both ends of each link by label.
		buildGraphRek(root, model, 0, new Offset(width / 2), minResistance);
		addLinks(root);

		try {	
			// show the stuff
			this.graph.setModel(model);
			this.graph.setGridEnabled(true);
			this.graph.setGridVisible(true);
			
			JTextArea stochStableAsText = new JTextArea();
			StringBuffer text = new StringBuffer();
			
			text.append("Efficient patterns:\n");
			Iterator it = efficient.iterator();
			while(it.hasNext()) {
				GNode n = (GNode) it.next();
				text.append(n.getNetworkPattern());
				text.append("\n");
			}
			
			text.append("\nPairwise stable patterns:\n");
			Iterator it2 = pwStable.iterator();
			while(it2.hasNext()) {
				GNode n = (GNode) it2.next();
				text.append(n.getNetworkPattern());
				text.append("\n");
			}
			
			text.append("\nPairwise stable and efficient patterns:\n");
			Iterator it3 = efficientPwStable.iterator();
			while(it3.hasNext()) {
				GNode n = (GNode) it3.next();
				text.append(n.getNetworkPattern());
				text.append("\n");
			}
			text.append("\nMinimum resistance = " + minResistance + "\n\n");
			text.append("Stochastic stable patterns:\n");
			Iterator it4 = stochStable.iterator();
			while(it4.hasNext()) {
				GNode n = (GNode) it4.next();
				text.append(n.getNetworkPattern());
				text.append("\n");
			}
			
			text.append("\nStochastic pairwise stable patterns:\n");
			Iterator it6 = stochPwStable.iterator();
			while(it6.hasNext()) {
				GNode n = (GNode) it6.next();
				text.append(n.getNetworkPattern());
				text.append("\n");
			}

			text.append("\nStochastic stable and efficient patterns:\n");
			Iterator it5 = efficientStochStable.iterator();
			while(it5.hasNext()) {
				GNode n = (GNode) it5.next();
				text.append(n.getNetworkPattern());
				text.append("\n");
			}

			text.append("\nStrongly stable patterns:\n");
			Iterator it7 = stronglyStableNetworks.iterator();
			while(it7.hasNext()) {
				GNode n = (GNode) it7.next();
				text.append(n.getNetworkPattern());
				text.append("\n");
			}
			
			stochStableAsText.setText(text.toString());
			JScrollPane scroll2 = new JScrollPane();
			scroll2.getViewport().setView(stochStableAsText);
			
			JScrollPane scroll = new JScrollPane();
			scroll.getViewport().setView(this.graph);
			
			final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			split.setBottomComponent(scroll2);		
			split.setTopComponent(scroll);		
			// The graph gets the top 500 px at first; a resize weight of 0.5 shares any extra
			// height equally between the two panes.
			split.setDividerLocation(500);
			split.setResizeWeight(0.5D);
			
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(split);	
			
			this.setVisible(true);
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("graph not updated, because of an error");
		}
	}
	
	/**
	 * Mutable holder for the next free x position, so every recursive call of buildGraphRek reads
	 * and moves the same value.
	 */
	private class Offset {
		int x = 0;
		public Offset(int x) {
			this.x = x;
		}
	}
	
	/**
	 * Builds a GTree, computes each group of networks and shows them. minResistance comes from the
	 * first stochastically stable node; with none it stays Integer.MAX_VALUE, so a node turns
	 * green only if its resistance equals that value.
	 */
	public static void main(String[] args) {
				
		GTree gt = new GTree(3, 0.5, 0.8);		
		gt.buildGraph();
		
		logger.debug("Graph is now built");
		
		logger.debug("..finding stochastic stable networks");

		List stochStable = gt.findStochasticStableNetworks();
		
		logger.debug("..finding stochastic pw stable networks");

		List stochPwStable = gt.findStochasticPWStableNetworks();
		int minResistance = Integer.MAX_VALUE;
		
		if (stochStable.size() > 0) {
			minResistance = ((GNode) stochStable.get(0)).getNetworkResistance();
		}
		
		logger.debug("..finding efficient networks");
		List efficientNetworks = gt.findEfficientNetworks();
		
		logger.debug("..finding efficient pw stable networks");

		List efficientNetworksPwStable = gt.findEfficientStableNetworks();
		
		logger.debug("..finding efficient stochastic stable networks");

		List efficientStochStableNetworks = gt.findEfficientStochasticStableNetworks();
		
		logger.debug("..finding pw stable networks");
		List pwStable = gt.findPWStableNetworks();

		logger.debug("..finding strongly stable networks");
		List stronglyStableNetworks = gt.findStronglyStableNetworks(gt.getRoot(), pwStable);
		
		GTreeGraph graph = new GTreeGraph();		
		
		logger.debug("Statistics are now calculated");

		graph.buildDisplay(gt.getRoot(), stochStable, stochPwStable, efficientNetworks, efficientNetworksPwStable, pwStable, efficientStochStableNetworks, minResistance, stronglyStableNetworks);
	}
}
