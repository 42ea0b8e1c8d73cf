/*
 * Edge between networks that carries an integer resistance, a map of marginal utilities keyed by
 * actor number, and a link to an adjacent GNode. clone copies resistance and the adjacent
 * reference. It passes the same utility map object rather than a copy, so changes made through
 * either edge's getActorMarginalUtilityMap show in both.
 */
package models.dynamicprocess.main;

import graphs.network.DefaultEdge;

import java.util.HashMap;

public class GEdge extends DefaultEdge implements Cloneable {

	private HashMap<Integer, Double> actorMUtilities = new HashMap<Integer, Double>();

	private GNode adjacentNetwork = null;
	private int resistance = 0;

	public GEdge() {

	}

	public void addAdjacent(GNode network) {
		this.adjacentNetwork = network;
	}

	@Override
	public Object clone() {
		GEdge newEdge = new GEdge();
		newEdge.setResistance(this.resistance);
		newEdge.setActorMarginalUtilities(this.actorMUtilities);
		newEdge.addAdjacent(this.adjacentNetwork);
		return newEdge;
	}

	public HashMap<Integer, Double> getActorMarginalUtilityMap() {
		return actorMUtilities;
	}

	public GNode getAdjacentNetwork() {
		return adjacentNetwork;
	}

	/**
	 * Return the pattern of marginal utilities
	 * 
	 * @return
	 */
	public String getMUPattern() {

		// Each value's text is cut to its first four characters and followed by "|". For example,
		// 0.123456 gives "0.12|" and 1.0 gives "1.0|". The order follows HashMap iteration, not
		// actor number.
		StringBuffer mups = new StringBuffer();

		for (Double mu : actorMUtilities.values()) {
			String s = String.valueOf(mu.doubleValue());
			if (s.length() > 4) {
				s = s.substring(0, 4);
			}
			mups.append(s + "|");

		}
		return mups.toString();
	}

	/**
	 * Get the resistance of this edge
	 * 
	 * @return
	 */
	public int getResistance() {
		return resistance;
	}

	/**
	 * Get strength of link (resistance)
	 * 
	 * @return
	 */
	public double getStrength() {
		// Returns the same integer resistance widened to double.
		return resistance;
	}

	/**
	 * Set actor marginal utilities
	 * 
	 * @param actorMUtilities
	 */
	public void setActorMarginalUtilities(
			HashMap<Integer, Double> actorMUtilities) {
		// The map is stored by reference, so later changes by the caller are visible here.
		this.actorMUtilities = actorMUtilities;
	}

	/**
	 * Set the resistance
	 * 
	 * @param resistance
	 */
	public void setResistance(int resistance) {
		this.resistance = resistance;
	}

}
