/*
 * Represents one network state as a node in a graph of networks, holding that network's CloneNodes
 * plus per-key utilities, a level, a resistance, a pairwise-stability flag and an
 * end-of-improving-path flag. Links between networks are GEdge pairs built by
 * addEdgeToAdjacentNetwork, one in each direction, and read back through getAdjacentNetworks and
 * getAdjacentNetworksIn. Networks are compared in three ways: by each node's target labels in
 * equals, by a directed edge-subset test in existsAdjacentNetwork, and by the sorted out-degree
 * sequence from getNetworkPattern and getPattern.
 */
package models.dynamicprocess.main;

import graphs.network.DefaultEdge;
import graphs.network.DefaultNode;
import graphs.network.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GNode extends DefaultNode {
	/**
	 * Summed by getTotalUtility and getValue; setActorUtilitiesMap swaps in the caller's map
	 * itself, so later changes to that map show up here.
	 */
	private HashMap<Integer, Double> actorUtilities = new HashMap<Integer, Double>();
	private List<GEdge> adjacentNetworks = new ArrayList<>();
	/**
	 * Starts true, so a network counts as pairwise stable until setPairwiseStable(false) is
	 * called.
	 */
	private boolean isPS = true;
	private int level = 0;
	/**
	 * Kept by reference from the constructor and returned as is by getNetworkNodes, so changes
	 * made through any holder are seen by every comparison below.
	 */
	private List<CloneNode> nodes;
	private int networkResistance = 0;
	private boolean endOfImprovingPath = false;
	
	public GNode(List<CloneNode> nodes, int pnetworkResistance)
	{
		this.nodes = nodes;
		this.networkResistance = pnetworkResistance;
	}
	
	public void addEdgeToAdjacentNetwork(GEdge pedge)
	{
		// The caller's edge becomes the forward link from this network to the neighbour it already
		// names.
		pedge.setFrom(this);
		pedge.setTo(pedge.getAdjacentNetwork());
		addOutEdge(pedge);
		
		// The reverse edge gets resistance 1 minus the forward one (forward 0 gives 1 back) and is
		// attached to the neighbour, so the neighbour can reach this network again.
		GEdge tedgeIn = new GEdge();
		tedgeIn.setResistance(1 - pedge.getResistance());
		tedgeIn.addAdjacent(this);
		tedgeIn.setTo(this);
		tedgeIn.setFrom(pedge.getAdjacentNetwork());
		pedge.getAdjacentNetwork().addOutEdge(tedgeIn);
		
	
	}

	@Override
	public boolean equals(Object ptoCompare)
	{
		if(!(ptoCompare instanceof GNode))
			return false;
		GNode tnetworkToCompare = (GNode) ptoCompare;
		// Only this network's nodes drive the loop; each is looked up by label in the other
		// network and the two target-label sets must agree, in any order.
		for (Iterator<CloneNode> iterator = nodes.iterator(); iterator.hasNext();) {
			CloneNode tcloneNode = iterator.next();
			String tnodeLabel = tcloneNode.getNodeLabel();
			String[] tconnectedAgents = getConnectedAgents(tcloneNode);
			CloneNode tnodeObject = getNodeForLabel(tnetworkToCompare, tnodeLabel);
			String[] tcomparedAgents = getConnectedAgents(tnodeObject);
			if(!hasEqualElements(tconnectedAgents, tcomparedAgents))
				return false;
		}
		
		return true;
	
	}
	
	public boolean isSameObject(Object ptoCompare)
	{
		if(!(ptoCompare instanceof GNode))
			return false;
		GNode tnetworkToCompare = (GNode) ptoCompare;
		return tnetworkToCompare == this;
	}

	/**
	 * Returns true when some neighbour reached by an out edge has, for every node it shares by
	 * label with pnodes, all of its out edges matched by target label in pnodes.
	 */
	public boolean existsAdjacentNetwork(List<CloneNode> pnodes)
	{
		//For each adjacent network, compare the clone nodes to see if they are similar
		for(Iterator<GEdge> iterator = getAdjacentNetworks().iterator(); iterator.hasNext();)
		{
			GEdge tgEdge = iterator.next();
			GNode tcompareTo = tgEdge.getAdjacentNetwork();
			int tvalueofComparison = 0;
			int ttotalEdges = 0;
			for (Iterator<CloneNode> iterator2 = tcompareTo.nodes.iterator(); iterator2.hasNext();) {
				CloneNode telementInCompareTo = iterator2.next();
				for (Iterator<CloneNode> iterator3 = pnodes.iterator(); iterator3.hasNext();) {
					CloneNode telementInCompareFrom = iterator3.next();
					if(telementInCompareTo.getNodeLabel().equals(telementInCompareFrom.getNodeLabel()))
					{
						int tactorEdgeCount = 0;
						//number of matching edges
						ArrayList<DefaultEdge> touterEdgesofTo = telementInCompareTo.getOutEdges();
						ArrayList<DefaultEdge> touterEdgesofFrom = telementInCompareFrom.getOutEdges();
						
						for (Iterator<DefaultEdge> iterator4 = touterEdgesofTo.iterator(); iterator4
								.hasNext();) {
							DefaultEdge tedgeInTo = iterator4.next();
							for (Iterator<DefaultEdge> iterator5 = touterEdgesofFrom.iterator(); iterator5
									.hasNext();) {
								DefaultEdge tedgeInFrom = iterator5.next();
								
								if(tedgeInTo.getTo().getNodeLabel().equals(tedgeInFrom.getTo().getNodeLabel()))
								{
									tactorEdgeCount++;
								}
							}
						}
						
						// A matched node scores only when all its out edges are found. Example:
						// the neighbour's A points to B and C (out-degree 2) and pnodes' A points
						// to B, C and D, so the count is 2 and 2 is added.
						if(tactorEdgeCount > 0 && tactorEdgeCount == telementInCompareTo.getOutDegree())
						{
							tvalueofComparison += tactorEdgeCount;
						}
						
						// The total grows for every label-matched node, so a single node that
						// fails the test leaves the score below the total.
						ttotalEdges += telementInCompareTo.getOutDegree();
						
					}
				}
			
			}
			
			// Nodes with no out edges add 0 to both sums; if nothing scores, the value stays 0 and
			// this neighbour is rejected.
			if(tvalueofComparison > 0 && tvalueofComparison == ttotalEdges)
				return true;
			
		}
		return false;
		
		
	}

	public HashMap<Integer, Double> getActorUtilitiesMap() {
		return actorUtilities;
	}

	/**
	 * Every out edge must be a GEdge or the cast throws ClassCastException; callers get a fresh
	 * read-only copy, so they cannot add edges through it.
	 */
	public List<GEdge> getAdjacentNetworks() {
		List<GEdge> tlistReturn = new ArrayList<GEdge>();
		for(Iterator<DefaultEdge> iterator = this.getOutEdges().iterator(); iterator.hasNext(); )
		{
			GEdge tedge = (GEdge) iterator.next();
			tlistReturn.add(tedge);
		}
		return Collections.unmodifiableList(tlistReturn);
	}
	
	public List<GEdge> getAdjacentNetworksIn() {
		List<GEdge> tlistReturn = new ArrayList<GEdge>();
		for(Iterator<DefaultEdge> iterator = this.getInEdges().iterator(); iterator.hasNext(); )
		{
			GEdge tedge = (GEdge) iterator.next();
			tlistReturn.add(tedge);
		}
		return Collections.unmodifiableList(tlistReturn);
	}

	public int getLevel() {
		return level;
	}

	public List<CloneNode> getNetworkNodes() {
		return nodes;
	}
	
	/**
	 * Out-degrees in ascending order joined by bars, e.g. degrees 2, 0, 1 give "0|1|2"; an empty
	 * network gives an empty string.
	 */
	public String getNetworkPattern()
	{
		int[] tpattern = unsorted();
		Arrays.sort(tpattern);
		StringBuffer tbuffer = new StringBuffer();
		for (int i = 0; i < tpattern.length; i++) {
			tbuffer.append(tpattern[i]);
			if(i < tpattern.length - 1)
				tbuffer.append("|");
		}
		return tbuffer.toString();
	}
	
	/**
	 * Same ascending degree sequence as getNetworkPattern, but as an int array.
	 */
	public int[] getPattern()
	{
		return sorted();
	}

	public boolean isEndOfImprovingPath() {
		return endOfImprovingPath;
	}

	public int getNetworkResistance() {
		return networkResistance;
	}
	
	/**
	 * An empty map gives 0.0.
	 */
	public double getTotalUtility()
	{
		Collection<Double> col = this.actorUtilities.values();
		double tsum = 0.0;
		for (Iterator<Double> iterator = col.iterator(); iterator.hasNext();) {
			double val = iterator.next();
			tsum = tsum + val;
		}
		return tsum;
	}
	
	/**
	 * Same sum as getTotalUtility, taken through the getter.
	 */
	public double getValue()
	{
		Collection<Double> col = this.getActorUtilitiesMap().values();
		double tsum = 0.0;
		for (Iterator<Double> iterator = col.iterator(); iterator.hasNext();) {
			double val = iterator.next();
			tsum = tsum + val;
		}
		
		return tsum;
	}

	/**
	 * A constant hash keeps any networks that equals treats as equal in the same bucket, whatever
	 * their structure; hashed collections then rely on equals alone.
	 */
	@Override
	public int hashCode() {
		return 1;
	}

	public boolean isPairwiseStable() {
		return isPS;
	}

	public void setActorUtilitiesMap(HashMap<Integer, Double> pactorUtilities) {
		this.actorUtilities = pactorUtilities;
	}

	public void setLevel(int plevel) {
		this.level = plevel;
	}

	public void setPairwiseStable(boolean pisPS) {
		this.isPS = pisPS;
	}

	public void setNetworkResistance(int pnetworkResistance) {
		this.networkResistance = pnetworkResistance;
	}
	
	public void setEndOfImprovingPath(boolean pendOfImprovingPath)
	{
		this.endOfImprovingPath = pendOfImprovingPath;
	}

	/**
	 * Out-degree of each clone node, sorted ascending.
	 */
	public int[] sorted()
	{
		int[] tarray = new int[nodes.size()];
		int i = 0;
		for(Iterator<CloneNode> iterator = nodes.iterator(); iterator.hasNext();)
		{
			CloneNode tcloneNode = iterator.next();
			tarray[i++] = tcloneNode.getOutDegree() ;
		}
		Arrays.sort(tarray);
		return tarray;
	}
	
	private String[] getConnectedAgents(CloneNode pcloneNode)
	{
		ArrayList<Node> tlistConnectedAgents = pcloneNode.getToNodes();
		
		String[] to = new String[tlistConnectedAgents.size()];
		int i = 0;
		for(Iterator<Node> iterator = tlistConnectedAgents.iterator(); iterator.hasNext();)
		{
			Node tnode = iterator.next();
			to[i++] = tnode.getNodeLabel(); 
		}
		
		return to;
	}
	private CloneNode getNodeForLabel(GNode pgnode, String pnodeLabel) 
	{
		for (Iterator<CloneNode> iterator = pgnode.nodes.iterator(); iterator.hasNext();) {
			
			CloneNode tcloneNode = iterator.next();
			if(tcloneNode.getNodeLabel().equals(pnodeLabel))
				return tcloneNode;
		}
		
		return null;
	}

	/**
	 * Lengths must match and each label in pfrom must occur somewhere in pto; order does not
	 * matter.
	 */
	private boolean hasEqualElements(String[] pfrom, String[] pto)
	{
		if(pfrom.length != pto.length)
			return false;
		
		for (String p : pfrom) {
		boolean tfound =  false;
			for (String pRef : pto) {
				if(p.equals(pRef))
					tfound = true;
			}
			if(!tfound)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Out-degrees in the order of the nodes list; getNetworkPattern sorts the result itself.
	 */
	private int[] unsorted()
	{
		int[] tarray = new int[nodes.size()];
		int i = 0;
		for(Iterator<CloneNode> iterator = nodes.iterator(); iterator.hasNext();)
		{
			CloneNode tcloneNode = iterator.next();
			tarray[i++] = tcloneNode.getOutDegree() ;
		}
		return tarray;
	}
	
	
}
