/**
 * Holds one path from a source node (first in nodes) to a sink (last), with one fewer hop than
 * nodes, an end link and a positive traffic amount. The constructor validates these and registers
 * the route in the sink's inRoutes and the source's outRoutes.
 */
public class Route {
	public int routeID;
	public Node[] nodes;
	public Hop[] hops;
	public Link endLink;
	public double traffic;

	public Route(int routeID, Node[] nodes, Hop[] hops, Link endLink, double traffic) {
		if (nodes == null || hops == null || nodes.length < 2) {
			throw new IllegalArgumentException("nodes cannot be null: must have alpha and omega");
		}
		if (nodes.length - hops.length != 1) {
			throw new IllegalArgumentException("hops must have one less entry than nodes");
		}
		if (endLink == null) {
			throw new IllegalStateException("endLink cannot be null");
		}
		if (traffic <= 0) {
			throw new IllegalArgumentException("traffic must be > 0");
		}
		this.routeID = routeID;
		this.nodes = nodes;
		this.hops = hops;
		this.endLink = endLink;
		this.traffic = traffic;
		getSink().inRoutes.add(this);
		getSource().outRoutes.add(this);
	}
	
	public Node getSource() {
		return nodes[0];
	}

	public Node getSink() {
		return nodes[nodes.length - 1];
	}
}
