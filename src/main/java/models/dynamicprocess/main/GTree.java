package models.dynamicprocess.main;

import graphs.network.DefaultEdge;
import graphs.network.DefaultNode;
import graphs.network.Edge;
import graphs.network.NetUtilities;
import graphs.network.NetworkPath;
import graphs.network.ShortestNetworkPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class GTree
{
	private static Logger logger = Logger.getLogger(GNode.class);
	
	/**
	 * Structure keys of networks already created, used to choose between a new node and a
	 * reference to an existing one.
	 */
	private HashSet<String> added = new HashSet<String>();
	
	private List<GNode> allGNodes = new ArrayList<GNode>();
	
	private double c = 0;
	
	private double d = 0;
	
	private int n = 0;
	
	private GNode root = null;

	/**
	 * n is the number of actors, d the decay per path step and c the cost per direct link.
	 */
	public GTree(int n, double d, double c)
	{
		this.d = d;
		this.c = c;
		this.n = n;
	}
	
	/**
	 * To build a graph
	 */
	public void buildGraph()
	{
		// List to hold nodes
		List<CloneNode> nodes = new ArrayList<CloneNode>();
		// Actors are labelled "0" to "n-1" and keyed by the matching int, because utilities are
		// later looked up with Integer.parseInt on labels.
		HashMap<Integer, Double> utilityMap = new HashMap<Integer, Double>();
		
		// add nodes
		for(int i = 0; i < n; i++)
		{
			nodes.add(new CloneNode(String.valueOf(i)));
			utilityMap.put(i, 0.0);
		}
		
		// initial network is an empty graph
		root = new GNode(nodes, 0);
		root.setLevel(0);
		root.setActorUtilitiesMap(utilityMap);

		// build graphs iteratively
		addIteratively();

		logger.debug("..computing network resistances");
		// Runs only after the full tree exists, since it walks and compares every network.
		computeResistances();		
		logger.debug("..done");
	}

	/**
	 * Same as buildGraph without computeResistances, so resistances and end-of-path flags stay as
	 * set at construction.
	 */
	public void buildOnlyAllPossibleNetworks()
	{
		// List to hold nodes
		List<CloneNode> nodes = new ArrayList<CloneNode>();
		HashMap<Integer, Double> utilityMap = new HashMap<Integer, Double>();

		// add nodes
		for(int i = 0; i < n; i++)
		{
			nodes.add(new CloneNode(String.valueOf(i)));
			utilityMap.put(i, 0.0);
		}

		// initial network is an empty graph
		root = new GNode(nodes, 0);
		root.setLevel(0);
		root.setActorUtilitiesMap(utilityMap);

		// build graphs iteratively
		addIteratively();
	}
	
	
	/**
	 * Find the efficient networks
	 * @return Networks with highest total utility
	 */
	public List<GNode> findEfficientNetworks()
	{
		List<GNode> tmp = new ArrayList<GNode>();
		List<GNode> efficient = new ArrayList<GNode>();
		
		double m = (-1)* Double.MIN_VALUE;
			
		inBreadth(root, tmp);

		for(GNode g : tmp)
		{
			if(g.getTotalUtility() > m)
			{
				m = g.getTotalUtility();
			}
		}
		
		for(GNode g : tmp)
		{
			// Only totals exactly equal to the maximum are kept, so several networks can tie.
			if(g.getTotalUtility() == m)
			{
				efficient.add(g);
			}
		}		
		
		return efficient;
	}
	
	
	/**
	 * Find networks that are both pair-wise stable and at the highest total utility
	 * @return List of stable and efficient networks
	 */
	public List<GNode> findEfficientStableNetworks()
	{
		List<GNode> tmp = findEfficientNetworks();
    
		List<GNode> efficientStable = new ArrayList<GNode>();
		for(GNode g : tmp)
		{
			if(g.isPairwiseStable())
			{
				efficientStable.add(g);
			}
		}
		
		return efficientStable;
	}
	
	

	/**
	 * Find networks that are both pair-wise stable and at the highest total utility
	 * with the lowest total resistance
	 * @return List of stable and efficient networks
	 */
	public List<GNode> findEfficientStochasticStableNetworks()
	{
		List<GNode> tmp = findEfficientNetworks();    
		List<GNode> efficientStable = new ArrayList<GNode>();
		
		// Minimum over end-of-improving-path networks only; Integer.MAX_VALUE if there are none.
		int m = getMinimalNetworkResistance(tmp);
		for(GNode g : tmp)
		{
			if(g.isPairwiseStable() && g.getNetworkResistance() == m)
			{
				efficientStable.add(g);
			}
		}		
		
		return efficientStable;
	}
	
	
	/**
	 * Find all pair-wise stable networks
	 * @return List of pair-wise stable networks
	 */
	public List<GNode> findPWStableNetworks()
	{
		List<GNode> tmp = new ArrayList<GNode>();
		inBreadth(root, tmp);		

		List<GNode> stable = new ArrayList<GNode>();
		for(GNode g : tmp)
		{
			if(g.isPairwiseStable())
			{
				stable.add(g);
			}
		}
		return stable;
	}
	
	
	/**
	 * Find all pair-wise stable networks that have the minimal resistance
	 * among all networks
	 * @return List of stochastic stable networks
	 */
	public List<GNode> findStochasticPWStableNetworks()
	{
		List<GNode> tmp = new ArrayList<GNode>();
		List<GNode> stable = new ArrayList<GNode>();
			
		inBreadth(root, tmp);
		
		int m = getMinimalNetworkResistance(tmp);
		
		for(GNode g : tmp)
		{
			if(g.getNetworkResistance() == m && g.isPairwiseStable())
			{
				stable.add(g);
			}
		}		
		
		return stable;
	}
	
	
	/**
	 * Find all networks with minimal resistances
	 * @return List of stochastic stable networks
	 */
	public List<GNode> findStochasticStableNetworks()
	{
		List<GNode> tmp = new ArrayList<GNode>();
		List<GNode> stable = new ArrayList<GNode>();
			
		inBreadth(root, tmp);
		
		int m = getMinimalNetworkResistance(tmp);
		
		for(GNode g : tmp)
		{
			if(g.getNetworkResistance() == m)
			{
				logger.debug("SStable:" + getPipedPattern(sorted(g.getNetworkNodes())));
				stable.add(g);
			}
		}		
		
		return stable;
	}
	
	
	/**
	 * Find strongly stable networks
	 * @return List of strongly stable networks
	 */
	public List<GNode> findStronglyStableNetworks(GNode node, List<GNode> setOfStableNetworks)
	{
		// Candidates are tested against every network reachable from node, node included.
		List<GNode> startNodes = new ArrayList<GNode>();		
		inBreadth(node, startNodes);

		return findStronglyStableNetworks(startNodes, setOfStableNetworks);
	}
	
	/**
	 * Return all nodes in breadth-first order 
	 * @return All nodes in breadth-first order
	 */
	public List<GNode> getInBreadthNodes()
	{
		Long st = System.currentTimeMillis();
		
		List<GNode> tmp = new ArrayList<GNode>();		
		inBreadth(root, tmp);

		logger.debug("inBreadth=" + ((System.currentTimeMillis() - st)/1000.0) + " seconds.");
		return tmp;
	}

	
	/**
	 * Get maximum individual utility
	 * @return Maximum individual utility
	 */
	public double getMaxIndividualUtility()
	{
		List<GNode> tmp = new ArrayList<GNode>();		
		inBreadth(root, tmp);
		
		double max = (-1)*Double.MIN_VALUE;
		for(GNode g : tmp)
		{		
			for(Double v : g.getActorUtilitiesMap().values())
			{
				if(max < v)
				{
					max = v;
				}
			}			
		}
		return max;
	}
	
	
	/**
	 * To get tree graph height
	 * @return Tree graph height	
	 */
	public int getMaxLevel()
	{
		List<GNode> tmp = getInBreadthNodes();

		int level = -1;		
		for(GNode g : tmp)
		{
			if(g.getLevel() > level)
			{
				level = g.getLevel();
			}
		}
		
		return level;
	}
	
	
	/**
	 * Return the starting point of tree
	 * @return The root node
	 */
	public GNode getRoot()
	{
		return root;
	}
	

	/**
	 * in-breadth network traversal
	 * @param n The network node
	 * @param ret List of traveled nodes
	 */
	public void inBreadth(GNode n, List<GNode> ret)
	{
		// Despite the name, this is a recursive depth-first preorder walk. ret doubles as the
		// visited set, so a network reached through several parents is listed once. contains is a
		// linear scan using GNode.equals, so a full walk grows quadratically with the number of
		// networks.
		ret.add(n);
		for(GEdge g : n.getAdjacentNetworks())
		{
			if(!ret.contains(g.getAdjacentNetwork()))
			{
				inBreadth(g.getAdjacentNetwork(), ret);
			}
		}
	}
	
	
	/**
	 * To add a new adjacent network
	 * @param gNode Current network node
	 * @param cNodes Adjacent network
	 */
	private void addAdjacentNetwork(GNode gNode, List<CloneNode> cNodes)
	{
		// Key built from each actor's "label degree neighbours" string, sorted and joined with
		// "|", so the same labelled network gets the same key whatever order its links were added
		// in. For n=3 with only the link 0-1 the key is "0 1 1|1 1 0|2 0 ".
		String pipedPattern = getPipedPattern(structure(cNodes));
		
		// The first time a structure is seen it gets a new GNode. Later arrivals only add an edge
		// to the existing node, so one network can have several parents.
		if(!added(pipedPattern))
		{
			Long st = System.currentTimeMillis();
			addNewAdjacentNetwork(gNode, cNodes);			
			added.add(pipedPattern);
			logger.debug("added:" + spaces(gNode.getLevel() + 1) + pipedPattern + " in " + ((System.currentTimeMillis() - st)/1000.0) + " seconds.");
		}
		else
		{			
			Long st = System.currentTimeMillis();
			addExistingAdjacentNetwork(gNode, cNodes, allGNodes);
			logger.debug("added only reference to existing node in " + ((System.currentTimeMillis() - st)/1000.0) + " seconds.");
		}		
	}	
	
	
	/**
	 * To add a new adjacent network
	 * @param gNode Current network node
	 * @param cNodes Adjacent network
	 */
	private void addNewAdjacentNetwork(GNode gNode, List<CloneNode> cNodes)
	{
		GEdge gEdge = new GEdge();

		// holders
		double currentIndividualUtility = 0;
		double rv = 0;

		boolean flag = false;

		// The new network inherits the parent's resistance and sits one level deeper.
		GNode adjNetNode = new GNode(cNodes, gNode.getNetworkResistance());
		adjNetNode.setLevel(gNode.getLevel() + 1);
		// Kept so the parent's flag can be restored if an endpoint loses from the new link.
		boolean tmpPairwiseStability = gNode.isPairwiseStable();
		
		for(int j = 0; j < n; j++)
		{
			// compute:
			if(!flag)
			{
				currentIndividualUtility = calculateUtilityCM(j, cNodes);
				adjNetNode.getActorUtilitiesMap().put(j, currentIndividualUtility);
			}
			else
			{
				currentIndividualUtility = adjNetNode.getActorUtilitiesMap().get(j);
			}

			Double prevUtil = 0.0;			
			if(gNode.getActorUtilitiesMap().containsKey(j))
			{
				prevUtil = gNode.getActorUtilitiesMap().get(j);
			}		

			rv = currentIndividualUtility - prevUtil;

			CloneNode c = findInNetwork(cNodes, String.valueOf(j));
			CloneNode gNodeCns = findInNetwork(gNode.getNetworkNodes(), String.valueOf(j));
			
			// Only the two endpoints of the added link change out-degree. Every other actor gets
			// -99.0 instead of a real marginal utility.
			if(c.getOutDegree() != gNodeCns.getOutDegree())
			{
				gEdge.getActorMarginalUtilityMap().put(j, rv);
			}
			else
			{
				gEdge.getActorMarginalUtilityMap().put(j, -99.0);
			}
			
			/*******************************************************************/
			// Determine pair-wise stability
			// If any individual has strict positive utility to add a link, then the network is unstable, otherwise it is
			if(c.getOutDegree() != gNodeCns.getOutDegree() && rv > 0 && gEdge.getResistance() == 0)
			{
				gNode.setPairwiseStable(false);
				if(!flag)
				{
					adjNetNode.setPairwiseStable(true);
				}
			}
			
			
			// Marginal effects are read for both endpoints in index order. When one endpoint gains
			// and neither loses, the parent is marked unstable and the child stable. If either
			// endpoint loses, the edge gets resistance 1, the child becomes unstable and the
			// parent's earlier flag is restored. After that, a later gain no longer changes either
			// flag.
			if(c.getOutDegree() != gNodeCns.getOutDegree() && rv < 0 && gEdge.getResistance() == 0)
			{
				gEdge.setResistance(1);
				adjNetNode.setPairwiseStable(false);
				gNode.setPairwiseStable(tmpPairwiseStability);
			}
				
			
		}

		gEdge.addAdjacent(adjNetNode);
		// Only newly created networks are recorded here, which is what findRefInTree searches; the
		// root is never in this list.
		allGNodes.add(adjNetNode);
		
        gNode.addEdgeToAdjacentNetwork(gEdge);	
	}
	
	/**
	 * To add a new adjacent network
	 * @param gNode Current network node
	 * @param cNodes Adjacent network
	 * @param allGNodes All nodes
	 */
	private void addExistingAdjacentNetwork(GNode gNode, List<CloneNode> cNodes, List<GNode> allGNodes)
	{	
		// Built only as a search key for findRefInTree.
		GNode adjNetNode = new GNode(cNodes, gNode.getNetworkResistance());
		adjNetNode.setLevel(gNode.getLevel() + 1);
		List<GNode> nd = findRefInTree(adjNetNode, allGNodes);	
		
		// addAdjacentNetworks visits each unordered pair twice and yields the same clone both
		// times. This check stops gNode from getting a second edge to a network it already points
		// at.
		boolean added = false;
		for(GNode n : nd)
		{
			for(int i = 0; i < gNode.getOutEdges().size(); i++)
			{
				if(((GEdge) gNode.getOutEdges().get(i)).getAdjacentNetwork() == n)
				{
					added = true;
				}
			}
		}
		
		if(added)
		{
			return;
		}		
		
		GEdge gEdge = new GEdge();

		// holders
		double currentIndividualUtility = 0;
		double rv = 0;

		boolean tmpPairwiseStability = gNode.isPairwiseStable();
		
		for(int j = 0; j < n; j++)
		{
			// compute:
			currentIndividualUtility = calculateUtilityCM(j, cNodes);
			adjNetNode.getActorUtilitiesMap().put(j, currentIndividualUtility);

			Double prevUtil = 0.0;			
			if(gNode.getActorUtilitiesMap().containsKey(j))
			{
				prevUtil = gNode.getActorUtilitiesMap().get(j);
			}		

			rv = currentIndividualUtility - prevUtil;
			
			CloneNode c = findInNetwork(cNodes, String.valueOf(j));
			CloneNode gNodeCns = findInNetwork(gNode.getNetworkNodes(), String.valueOf(j));
			
			if(c.getOutDegree() != gNodeCns.getOutDegree())
			{
				gEdge.getActorMarginalUtilityMap().put(j, rv);
			}
			else
			{
				gEdge.getActorMarginalUtilityMap().put(j, -99.0);
			}

			/*******************************************************************/
			// Determine pair-wise stability
			// If any individual has strict positive utility to add a link, then the network is unstable, otherwise it is
			if(c.getOutDegree() != gNodeCns.getOutDegree() && rv > 0 && gEdge.getResistance() == 0)
			{
				gNode.setPairwiseStable(false);
				adjNetNode.setPairwiseStable(true);				
			}
			
			if(c.getOutDegree() != gNodeCns.getOutDegree() && rv < 0 && gEdge.getResistance() == 0)
			{
				gEdge.setResistance(1);
				// a player would cut the link: the network found in the tree is not stable
				for(GNode g : nd)
				{
					// Every matching network is marked unstable, not just one.
					g.setPairwiseStable(false);
				}
				gNode.setPairwiseStable(tmpPairwiseStability);
			}
			
		}
		
		// One GEdge is attached to every matching network.
		for(GNode n : nd)
		{
			gEdge.addAdjacent(n);
	        gNode.addEdgeToAdjacentNetwork(gEdge);				
		}		
	}
	
	
	/**
	 * Ad adjacent networks
	 * @param g Network
	 */
	private void addAdjacentNetworks(GNode g)
	{
		for(CloneNode pair : g.getNetworkNodes())
		{
			for(CloneNode other : g.getNetworkNodes())
			{
				// So each node is iterated with each other node
				if(!pair.getNodeLabel().equals(other.getNodeLabel()))
				{
					// Each candidate link gets a fresh clone so g's own network stays unchanged.
					List<CloneNode> cloned = cloneNetwork(g.getNetworkNodes());
					
					// Since cloned nodes do not equal original nodes
					// we need to search the clone for these same labels
					CloneNode ncn = findInNetwork(cloned, pair.getNodeLabel());
					CloneNode ncno = findInNetwork(cloned, other.getNodeLabel());

					//--------------------------------------------------------//
					// Check whether the two nodes are already linked
					boolean exists = false;
					for(DefaultEdge ed : ncn.getOutEdges())
					{
						// Both directions are checked because links are stored as edge pairs.
						if(ed.getTo().getNodeLabel().equals(ncno.getNodeLabel()) ||
								ed.getFrom().getNodeLabel().equals(ncno.getNodeLabel()))
						{
							exists = true;
						}
					}

					if(!exists)
					{
						 // Add link to network (node i)
						DefaultEdge forwardEdge = new DefaultEdge(ncn, ncno);
						DefaultEdge backwardEdge = new DefaultEdge(ncno, ncn);
						
						// add link forward and backward
						ncn.addInEdge(backwardEdge);
						ncn.addOutEdge(forwardEdge);						
						ncno.addInEdge(forwardEdge);
						ncno.addOutEdge(backwardEdge);
						
						addAdjacentNetwork(g, cloned);
					}
				}
			}
		}
	}
	
	
	private boolean added(String pattern)
	{
		return added.contains(pattern);
	}
	
	
	/**
	 * Iterative methods to build networks
	 */
	private void addIteratively()
	{
		// get number of edges
		for(int i = 0; i < (n*(n-1)/2); i++)
		{
			// A level-i network has i links and n actors allow at most n(n-1)/2. Levels 0 to
			// n(n-1)/2-1 are expanded; the complete network is only created. For n=4 the loop runs
			// i=0..5.
			for(GNode g : getLevel(i))
			{
				addAdjacentNetworks(g);
			}

		}
	}
	
	
	/**
	 * Calculate total utility for actor based on a sum over positive path utility length and cost to addActor
	 * @param actor Actor index
	 * @param cNodes Set of clone nodes
	 * @return The utility
	 */
	private double calculateUtilityCM(int actor, List<CloneNode> cNodes)
	{
		String index = String.valueOf(actor);
		CloneNode cNode = findInNetwork(cNodes, index);

		ShortestNetworkPath sp = new ShortestNetworkPath(cNodes, cNode);

		double utility = 0;
		double cost = 0;

		for(Iterator<?> iter = cNodes.iterator(); iter.hasNext();)
		{
			DefaultNode n = (DefaultNode)iter.next();

			if(!n.getNodeLabel().equals(index))
			{						
				// get shortest path using shortestnetpath class
				NetworkPath ps = sp.getPath(n);

				// Actors that cannot be reached add nothing.
				if(ps != null)
				{
					// get shortest path length
					int pathLength = ps.size() - 1;
							
					if(ps.size() == 2)
					{
						cost = cost + c;					
					}
							
					// Each reachable actor adds d to the power of its distance, and each direct
					// neighbour costs c. With d=0.5 and c=0.2, an actor linked to 1 and through it
					// to 2 gets 0.5+0.25-0.2=0.55.
					utility = utility + (1.0 * Math.pow(d, pathLength));
				}
			}
		}
		
		utility = utility - cost;

		return utility;
	}
	
	
	/**
	 * Clone task function for single node
	 * @param original The network to clone
	 * @return The clone
	 */
	public List<CloneNode> cloneNetwork(List<CloneNode> original)
	{
		// All nodes are created before any edges so that edges can be resolved to clone nodes by
		// label. Edges are copied as new objects.
		List<CloneNode> clone = new ArrayList<CloneNode>();

		
		// Create nodes
		for(CloneNode n : original)
		{
			CloneNode newNode = new CloneNode(n.getNodeLabel());
			clone.add(newNode);
		}
		
		// Create edges
		for(CloneNode n : original)
		{
			Iterator<?> iter = n.getOutEdges().iterator();
			
			while(iter.hasNext())
			{	
				CloneNode nn = findInNetwork(clone, n.getNodeLabel());
				DefaultEdge outEdge = (DefaultEdge)iter.next();
				
				CloneNode from = findInNetwork(clone, outEdge.getFrom().getNodeLabel());
				CloneNode to = findInNetwork(clone, outEdge.getTo().getNodeLabel());					
				DefaultEdge newOutEdge = new DefaultEdge(from, to);
				nn.addOutEdge(newOutEdge);				
			}

			iter = n.getInEdges().iterator();
			
			//for in-bound edges
			while(iter.hasNext())
			{				
				CloneNode nn = findInNetwork(clone, n.getNodeLabel());
				DefaultEdge inEdge = (DefaultEdge)iter.next();
				
				CloneNode from = findInNetwork(clone, inEdge.getFrom().getNodeLabel());
				CloneNode to = findInNetwork(clone, inEdge.getTo().getNodeLabel());					
				DefaultEdge newInEdge = new DefaultEdge(from, to);
				nn.addInEdge(newInEdge);					
			}
		}
		
		return clone;
	}
	
	
	/**
	 * Calculates network transition resistances
	 */
	private void computeResistances()
	{
		List<GNode> iTnode = new ArrayList<GNode>();
		inBreadth(root, iTnode);
		
		// GTreeUtil takes its node list when it is constructed, so it must be created after the
		// tree is complete.
		final GTreeUtil util = new GTreeUtil(this);
		
		for(GNode g : iTnode)
		{
			g.setEndOfImprovingPath(true);
		}
		
		// compare utilities pair-wise
		for(GNode iNode : iTnode)
		{
			for(GNode jNode : iTnode)
			{
				if(jNode != iNode)
				{
					// get totals
					double iNodeTotal = iNode.getTotalUtility();
					double jNodeTotal = jNode.getTotalUtility();

					/*******************************************************************/
					//Increase to j node is positive
					if(jNodeTotal - iNodeTotal > 0)
					{						
						// find shortest path through nodes
						int minimumNetworks = util.getIJShortPathLengthInTree(iNode, jNode);
						
						// jNode's resistance accumulates the tree distance from every network with
						// a lower total. For example, distances 2 and 3 from two worse networks
						// add 5 to its current value.
						int newNetworkResistance = jNode.getNetworkResistance() + minimumNetworks;
	
						jNode.setNetworkResistance(newNetworkResistance);
						iNode.setEndOfImprovingPath(false);
					}

					/*******************************************************************/
					// Equal utility
					if(jNodeTotal - iNodeTotal == 0)
					{
					}
				}
			}
		}
		
		// Get once the minimum
		int min = Integer.MAX_VALUE;
		String patt = null;
		for(GNode jNode : iTnode)
		{
			String pattern = getPipedPattern(jNode.getPattern());
			logger.debug(pattern + ": " + jNode.getNetworkResistance() + ", pw-stable:" + jNode.isPairwiseStable());

			// Networks that some other network beats get MAX_VALUE so they can never be the
			// minimum; getMinimalNetworkResistance also filters on this flag.
			if(!jNode.isEndOfImprovingPath())
			{
				jNode.setNetworkResistance(Integer.MAX_VALUE);
			}			
			
			if(jNode.isEndOfImprovingPath() && jNode.getNetworkResistance() < min)
			{
				min = jNode.getNetworkResistance();
				patt = pattern;
			}
		}
		logger.debug("Min: " + min + ", pattern:" + patt);
		
		
		// For pairwise-stable networks the value set above is overwritten: each becomes the sum of
		// tree distances from every other pairwise-stable network.
		List<GNode> pwstables = findPWStableNetworks();
		for(GNode iNode : pwstables)
		{
			// All are zeroed in a separate loop first, because the next loop adds to jNode before
			// jNode's own turn as iNode.
			iNode.setNetworkResistance(0);//init resistances
		}
		
		for(GNode iNode : pwstables)
		{
			String pattern = getPipedPattern(iNode.getPattern());
			logger.debug("PW network " + pattern + ", utility is " + iNode.getTotalUtility());
			
			for(GNode jNode : pwstables)
			{
				if(iNode != jNode)
				{
					String p2 = getPipedPattern(jNode.getPattern());
					
					int stochasticNetworkDistance = util.getIJShortPathLengthInTree(iNode, jNode);
					int newNetworkResistance = jNode.getNetworkResistance() + stochasticNetworkDistance;

					jNode.setNetworkResistance(newNetworkResistance);
					
					logger.debug("   resistance to " + p2 + " is " + stochasticNetworkDistance);
				}
			}
		}
		
		for(GNode iNode : pwstables)
		{
			String pattern = getPipedPattern(iNode.getPattern());
			logger.debug("PW network " + pattern + ":" + iNode.getNetworkResistance());
		}
	}
	
	
	/**
	 * Helper method to find clone node in network based on label 0...n-1
	 * @param cNodes Network
	 * @param label The label afte which to search for the clone node
	 * @return The clone node
	 */
	private CloneNode findInNetwork(List<CloneNode> cNodes, String label)
	{		
		// Returns null if the label is absent. Callers use the result directly, so every network
		// passed in must contain labels "0" to "n-1".
		for(CloneNode other : cNodes)
		{	
			if(other.getNodeLabel().equals(label))
			{
				return other;
			}
		}
		return null;
	}
	
	
	/**
	 * All nodes equal to the input node
	 * @param n The node to search after
	 * @param nodes List of nodes to search within
	 * @return List of equal nodes
	 */
	private List<GNode> findRefInTree(GNode n, List<GNode> nodes)
	{
		List<GNode> ret = new ArrayList<GNode>();
		
		for(GNode g : nodes)
		{
			if(g.equals(n))
			{
				ret.add(g);
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Find strongly stable networks
	 * @param iNodes Networks to compare against
	 * @param setOfEquilibriumNetworks Candidate networks
	 * @return List of strongly stable networks
	 */
	private List<GNode> findStronglyStableNetworks(List<GNode> iNodes, List<GNode> setOfEquilibriumNetworks)
	{
		// A set drops duplicate candidates, using GNode equality; the returned order is not the
		// input order.
		HashSet<GNode> stronglyStable = new HashSet<>();
		
		for(GNode j : setOfEquilibriumNetworks)
		{			
			boolean stronglyStableForJ = true;
			for(GNode i : iNodes)
			{				
				if(i != j)
				{
					int actorIncreasedTheirUtility = 0;
					
					for(Integer index : i.getActorUtilitiesMap().keySet())
					{
						// Both networks' utility maps must hold every actor index, since get
						// results are unboxed directly.
						if(i.getActorUtilitiesMap().get(index) > j.getActorUtilitiesMap().get(index))
						{
							// increase, check if there is a higher earner that is disconnected after change
							
							CloneNode ci = findInNetwork(i.getNetworkNodes(), String.valueOf(index));
							Iterator<?> iter = ci.getOutEdges().iterator();
							// linked starts as the actor's neighbours in i. The loop below toggles
							// each neighbour in j, leaving only links that differ. For example,
							// {1,2} in i and {2,3} in j leave {1,3}.
							ArrayList<String> linked = new ArrayList<String>();
							
							while(iter.hasNext())
							{
								DefaultNode out = (DefaultNode)((DefaultEdge)iter.next()).getTo();
								linked.add(out.getNodeLabel());
							}					
							
							CloneNode cj = findInNetwork(j.getNetworkNodes(), String.valueOf(index));
							for(DefaultEdge jOut : cj.getOutEdges())
							{			
								DefaultNode outA = (DefaultNode)jOut.getTo();
								if(linked.contains(outA.getNodeLabel()))
								{
									linked.remove(outA.getNodeLabel());
								}							
								else
								{
									linked.add(outA.getNodeLabel());
								}
							}					
							
							for(String actor : linked)
							{
								double jUtility = j.getActorUtilitiesMap().get(Integer.parseInt(actor));
								double iUtility = i.getActorUtilitiesMap().get(Integer.parseInt(actor));							
								double rv = iUtility - jUtility;
								// j fails as soon as an actor who gains by moving to i has a
								// changed-link partner who loses by it.
								if(rv < 0)
								{
									stronglyStableForJ = false;
								}
							}

							actorIncreasedTheirUtility++;
						}
					}
				}
			}
			
			// strongly stable only when it holds against every other network
			if(stronglyStableForJ)
			{
				stronglyStable.add(j);
			}	
		}		
		
		return new ArrayList<GNode>(stronglyStable);
	}
	
	
	/**
	 * Get all nodes at level
	 * @param n Level
	 * @return All network nodes at level n
	 */
	private List<GNode> getLevel(int n)
	{
		// Walks the whole tree on every call.
		List<GNode> g = new ArrayList<GNode>();
		List<GNode> ret = new ArrayList<GNode>();
		
		inBreadth(root, g);
		
		for(GNode n1 : g)
		{
			if(n1.getLevel() == n)
			{
				ret.add(n1);
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Only networks at the end of an improving path count. Returns Integer.MAX_VALUE when there
	 * are none.
	 */
	private int getMinimalNetworkResistance(List<GNode> iTnode)
	{
		int min = Integer.MAX_VALUE;
		for(GNode jNode : iTnode)
		{			
			if(jNode.getNetworkResistance() < min && jNode.isEndOfImprovingPath())
			{
				min = jNode.getNetworkResistance();
			}
		}
		return min;
	}
	
	
	private String getPipedPattern(int[] pattern)
	{
		// Sorts the caller's array in place. For [2,0,1] the result is "0|1|2".
		Arrays.sort(pattern);
		StringBuffer pipedPattern = new StringBuffer();
		for(int i = 0; i < pattern.length; i++)
		{
			pipedPattern.append(pattern[i]);
			if(i < pattern.length - 1)
			{
				pipedPattern.append("|");
			}
		}
		
		return pipedPattern.toString();
	}
	
	
	private String getPipedPattern(String[] pattern)
	{
		// Sorts in place, lexicographically, so "10" comes before "2".
		Arrays.sort(pattern);
		StringBuffer pipedPattern = new StringBuffer();
		for(int i = 0; i < pattern.length; i++)
		{
			pipedPattern.append(pattern[i]);
			if(i < pattern.length - 1)
			{
				pipedPattern.append("|");
			}
		}		
		return pipedPattern.toString();
	}
	
	
	/**
	 * Indents debug output by tree level.
	 */
	private String spaces(int amount)
	{
		String s = "";
		for(int i = 0; i < amount; i++)
		{
			s = s + " ";
		}	
		return s;
	}
	
	
	/**
	 * Ascending degree sequence, which identifies a network only up to relabelling; it is used for
	 * logging here.
	 */
	private int[] sorted(List<CloneNode> cNodes)
	{
		int[] t = new int[cNodes.size()];
		int k = 0;

		for(CloneNode cn : cNodes)
		{
			t[k] = cn.getOutDegree();
			k++;
		}
		
		Arrays.sort(t);
	
		return t;
	}
	
	
	private String[] structure(List<CloneNode> cNodes)
	{
		String[] p = new String[cNodes.size()];
		int i = 0;
		for(CloneNode cn : cNodes)
		{
			int degree = cn.getOutDegree();
			String[] linked = new String[degree];
			for(int k = 0; k < degree; k++)
			{
				linked[k] = cn.getOutEdges().get(k).getTo().getNodeLabel();
			}
			String st = cn.getNodeLabel() + " " + String.valueOf(degree) + " " + getPipedPattern(linked);
			p[i] = st;		
			
			i++;
		}
	
		// Sorting makes the key independent of the node order in the list.
		Arrays.sort(p);
	
		return p;
	}
	
	
	/******************************************************************/
	/*
	 * 
	 * Some Util Classes
	 * 
	 * 
	 */
	/******************************************************************/
	
	private class GTreeUtil
	{
		private List<GNode> iTnodes;		
		
		private GTree tree;
		
		/**
		 * Keys are ordered pairs compared by network pattern, so distinct node objects with equal
		 * patterns share one cached distance.
		 */
		private HashMap<NodePair, Integer> iTshortCache;
		
		public GTreeUtil(GTree tree)
		{
			this.tree = tree;
			iTnodes = new ArrayList<GNode>();
			this.tree.inBreadth(tree.getRoot(), iTnodes);
			iTshortCache = new HashMap<GTreeUtil.NodePair, Integer>();
		}
		
		/**
		 * Find Max edge strength in graph
		 * @return Max edge strength
		 */
		public double getMaxStrength()
		{
			// Returns -1 when no edges exist.
			double max = -1;

			List<GNode> tmp = tree.getInBreadthNodes();
			
			for(GNode g : tmp)
			{
				for(int j = 0; j < g.getOutEdges().size(); j++)
				{
					Edge jEdge = g.getOutEdges().get(j);
					
					if(jEdge.getStrength() > max)
					{
						max = jEdge.getStrength();
					}
				}
				
				for(int j = 0; j < g.getInEdges().size(); j++)
				{
					Edge jEdge = g.getInEdges().get(j);
					
					if(jEdge.getStrength() > max)
					{
						max = jEdge.getStrength();
					}
				}
			}

			return max;
		}	
		
		/**
		 * Find Min edge strength in graph
		 * @return Min edge strength
		 */
		public double getMinStrength()
		{
			// Returns Integer.MAX_VALUE when no edges exist.
			double min = Integer.MAX_VALUE;

			List<GNode> tmp = tree.getInBreadthNodes();
			
			for(GNode g : tmp)
			{
				for(int j = 0; j < g.getOutEdges().size(); j++)
				{
					Edge jEdge = g.getOutEdges().get(j);
					
					if(jEdge.getStrength() < min)
					{
						min = jEdge.getStrength();
					}
				}
				
				for(int j = 0; j < g.getInEdges().size(); j++)
				{
					Edge jEdge = g.getInEdges().get(j);
					
					if(jEdge.getStrength() < min)
					{
						min = jEdge.getStrength();
					}
				}
			}

			return min;
		}
		
		
		private int getIJShortPathLengthInTree(GNode iNode, GNode jNode)
		{			
			NodePair p = new NodePair(iNode, jNode);
						
			if(iTshortCache.containsKey(p))
			{
				return iTshortCache.get(p);
			}
			
			// The library distance is truncated to int.
			int ijlength = (int)NetUtilities.getIJShortPathLength(iTnodes, iNode, jNode);
			iTshortCache.put(p, ijlength);

			return ijlength;
		}
		

		
		
		private class NodePair
		{
			private GNode n1, n2;
			
			public NodePair(GNode n1, GNode n2)
			{				
				this.n1 = n1;
				this.n2 = n2;
			}
			
			@Override
			public boolean equals(Object o)
			{
				NodePair p = (NodePair)o;

				String thisPattern1 = n1.getNetworkPattern();
				String thisPattern2 = n2.getNetworkPattern();

				String thatPattern1 = p.n1.getNetworkPattern();
				String thatPattern2 = p.n2.getNetworkPattern();

				boolean equal = thisPattern1.equals(thatPattern1) &&
						thisPattern2.equals(thatPattern2) ||
						thisPattern1.equals(thatPattern1) &&
						thisPattern2.equals(thatPattern2);
				
				return equal;
			}
			
			@Override
			public int hashCode()
			{
				int[] t1= n1.getPattern();
				int[] t2= n2.getPattern();

				// Sums both patterns entry by entry; n2's pattern must be at least as long as
				// n1's. For [1,1,0] and [0,0,0] the result is 2.
				int h = 0;
				for(int i = 0; i < t1.length; i++)
				{
					h = h + t1[i] + t2[i];
				}

				return h;
			}

		}
	}
	
	
	private class NetStructure 
	{
		int[] s = null;
		
		public NetStructure(int[] s)
		{
			this.s = s;
		}
		
		@Override
		public int hashCode() 
		{
			// A constant hash is consistent with equals, but every instance falls into one bucket.
			return 12;
		}
		
		@Override
		public boolean equals(Object obj) 
		{		
			int[] s = ((NetStructure)obj).s;
			if(s.length != this.s.length)
			{
				return false;
			}
			
			for(int i = 0; i < this.s.length; i++)
			{
				boolean equals = false;
				if(this.s[i] == s[i])
				{
					equals = true;
				}				
				
				if(!equals)
				{
					return false;
				}				
			}
			
			return true;
		}
	}
}
