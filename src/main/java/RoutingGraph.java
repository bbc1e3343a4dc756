/*
 * Layers the network breadth-first from one sink over incoming links not marked end, up to
 * net.maxHopDistance hops, and builds routes from those layers. setHopCount records each reachable
 * node's hop distance (unreached nodes keep -1), the order nodes were found and its inverse.
 * constructRoute walks those orders from a source down to the sink, following links that lower the
 * hop count and keeping at most multipathSpread of them per node.
 */
import java.util.LinkedList;

public class RoutingGraph {
	private Network net;
	private Node sink;
	private int[] hopCount;
	/**
	 * graphOrder maps node ID to discovery order (sink 0) and nodeOrder maps order back to node
	 * ID; both hold -1 where unreached.
	 */
	private int[] graphOrder;
	private int[] nodeOrder;
	private LinkedList<Node> rNodes;
	private LinkedList<Hop> rHops;
	private LinkedList<Link> tempLinks;

	public RoutingGraph(Network net, Node sink) {
		this.net = net;
		this.sink = sink;
		hopCount = new int[this.net.nodes.length];
		graphOrder = new int[this.net.nodes.length];
		nodeOrder = new int[this.net.nodes.length];
		rNodes = new LinkedList<Node>();
		rHops = new LinkedList<Hop>();
		tempLinks = new LinkedList<Link>();
		this.sink.graph = this;
		setHopCount();
	}

	public Node getSink() {
		return sink;
	}

	public int getHopCount(Node n) {
		return hopCount[n.nodeID];
	}

	public int getNodeOrder(int order) {
		return nodeOrder[order];
	}
	
	/**
	 * Discovery order never falls as hop count rises, so every node a flagged node links to has a
	 * lower order and is met later in the downward scan; each flagged node adds a hop of its
	 * chosen links and flags their ends, and the sink is appended last.
	 */
	public Route constructRoute(int routeID, Node source, double traffic, Link endLink) {
		if (source == null) {
			throw new IllegalArgumentException("Source cannot be null");
		} else if (source == sink) {
			throw new IllegalArgumentException("Source cannot = sink");
		} else if (traffic <= 0) {
			throw new IllegalArgumentException("Traffic must be > 0");
		}
		boolean[] flag = new boolean[graphOrder.length];
		flag[graphOrder[source.nodeID]] = true;
		for (int j = graphOrder[source.nodeID]; j > 0; j--) {
			if (flag[j]) {
				Node current = net.nodes[nodeOrder[j]];									// get next current with j order
				rNodes.add(current);													// add into routeNodes
				int count = hopCount[current.nodeID];									// get its hop count
				for (Link l : current.outLinks) {										// for each out link of current
					// Only links to reached nodes with a strictly smaller hop count qualify, so
					// each hop moves toward the sink.
					if (!l.end && -1 < hopCount[l.bob.nodeID] && hopCount[l.bob.nodeID] < count) {	// get links that go closer to the sink
						tempLinks.add(l);
					}
				}
				// With at least multipathSpread candidates, random links are dropped until exactly
				// that many remain; with fewer, all are kept.
				if (tempLinks.size() >= net.multipathSpread) {
					if (net.multipathSpread == 1) {
						int x = Predistributor.rand.nextInt(tempLinks.size());	// get a random link from temp links
						Link temp = tempLinks.get(x);
						tempLinks.clear();
						tempLinks.add(temp);
					} else {
						while (tempLinks.size() > net.multipathSpread) {
							int x = Predistributor.rand.nextInt(tempLinks.size());	// remove a random link from temp links
							tempLinks.remove(x);
						}
					}
				}
				for (Link l: tempLinks) {									// for each link in temp links
					flag[graphOrder[l.bob.nodeID]] = true;				// set the next node to be constructed
				}
				rHops.add(new Hop(tempLinks));								// now add temp links as a hop
				flag[j] = false;											// and finally unflag current
			}
		}
		// The scan stops above order 0, so the sink is added here.
		rNodes.add(net.nodes[nodeOrder[0]]);
		flag[0] = false;
		// Draining the lists into arrays leaves them empty for the next call.
		Node[] routeNodes = new Node[rNodes.size()];
		for (int u = 0; u < routeNodes.length; u++) {
			routeNodes[u] = rNodes.remove();
		}
		Hop[] routeHops = new Hop[rHops.size()];
		for (int u = 0; u < routeHops.length; u++) {
			routeHops[u] = rHops.remove();
		}
		return new Route(routeID, routeNodes, routeHops, endLink, traffic);
	}

	/**
	 * Searches from the sink over inLinks, so it finds nodes that can send toward it; currents and
	 * nexts swap each round so one list drains while the other refills. Nodes farther than
	 * maxHopDistance hops keep -1.
	 */
	private void setHopCount() {
		for (int i = 0; i < hopCount.length; i++) {
			hopCount[i] = -1;
			graphOrder[i] = -1;
			nodeOrder[i] = -1;
		}
		LinkedList<Node> currents = new LinkedList<Node>();
		LinkedList<Node> nexts = new LinkedList<Node>();
		nexts.add(sink);
		hopCount[sink.nodeID] = 0;
		graphOrder[sink.nodeID] = 0;
		int order = 1;
		for (int hop = 1; !nexts.isEmpty() && hop <= net.maxHopDistance; hop++) {
			LinkedList<Node> temp = currents;
			currents = nexts;
			nexts = temp;
			while (!currents.isEmpty()) {
				Node current = currents.remove();
				for (Link l : current.inLinks) {
					if (!l.end) { //if the link is considered valid
						Node next = l.alice;
						if (hopCount[next.nodeID] == -1) {
							hopCount[next.nodeID] = hop;
							nexts.add(next);
							graphOrder[next.nodeID] = order;
							order++;
						}
					}
				}
			}
		}
		// Inverting graphOrder lets constructRoute look up a node by its order.
		for (int i = 0; i < graphOrder.length; i++) {
			if (graphOrder[i] > -1) { 
				nodeOrder[graphOrder[i]] = i;
			}
		}
	}
}
