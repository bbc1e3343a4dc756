/*
 * Keeps the simulated network: nodes in ID order and sorted by x, the directed links between nodes
 * in range, the hubs, and routes joining hubs with chosen nodes. addNodes appends nodes, places
 * each in geoNodes by binary search and scans outward along x to link it with neighbours through
 * Node.addNeighbor; under route analysis it also records hubs and rebuilds every route. addRoutes
 * marks random unused nodes as route endpoints, pairs each with a partner in one of three modes
 * and gives every route an end link. Link IDs are handed out consecutively from links.length, so a
 * link's ID is its index in links. The pre field must be set before nodes are added, since both
 * methods read its flags.
 */
import java.util.LinkedList;

public class Network
{
	/**
	 * Not assigned in this class; addNode and addRoutes read its broadcast and publicKey flags, so
	 * it must be set before either runs.
	 */
	public Predistributor pre;
	public boolean keyAnalysis;
	public boolean linkAnalysis;
	public boolean routeAnalysis;
	public double connectivity;
	public double neighborhood;

	// key distribution parameters
	public int qValue;
	public boolean privacy;
	public boolean multipath;
	public boolean dependent;
	public boolean endToEnd;
	public int multipathSpread;

	// route construction parameters
	public int maxHopDistance;
	public boolean symmetric;
	public boolean collection;
	public boolean closestHub;

	// data structures
	public Node[] nodes;
	/**
	 * The same nodes as nodes, kept in ascending x order so range scans can stop early.
	 */
	public Node[] geoNodes;
	public Link[] links;
	public Route[] routes;
	public Node[] hubs;
	/**
	 * Indexed by position in nodes; hubs, chosen leaves and symmetric-mode sources are marked
	 * true. routeNodeCount rises by one for each entry set true, which lets addRoutes cap flows
	 * and still find enough unmarked nodes.
	 */
	private boolean[] isRouteNode;
	private int routeNodeCount;

	public Network(boolean keyAnalysis, boolean linkAnalysis, boolean routeAnalysis, int qValue, boolean privacy,
			boolean multipath, boolean dependent, boolean endToEnd, int multipathSpread, int maxHopDistance,
			boolean symmetric, boolean collection, boolean closestHub)
	{
		this.keyAnalysis = keyAnalysis;
		this.linkAnalysis = linkAnalysis;
		this.routeAnalysis = routeAnalysis;

		this.qValue = qValue;
		this.privacy = privacy;
		this.multipath = multipath;
		this.dependent = dependent;
		this.endToEnd = endToEnd;
		this.multipathSpread = multipathSpread;

		this.maxHopDistance = maxHopDistance;
		this.symmetric = symmetric;
		this.collection = collection;
		this.closestHub = closestHub;

		nodes = new Node[0];
		geoNodes = new Node[0];
		links = new Link[0];

		routes = new Route[0];
		hubs = new Node[0];
		isRouteNode = new boolean[0];
		routeNodeCount = 0;
	}

	/*
	 * adds the nodes, keeping geoNodes sorted by x coordinate; unless key
	 * analysis only, each new node is linked with the nodes in range to its
	 * right and left
	 * 
	 * always add links in same order (geographically)
	 */
	public void addNodes(Node[] deployedNodes)
	{
		if (deployedNodes != null && deployedNodes.length > 0)
		{

			// Old entries are copied first so existing nodes keep their positions; new nodes are
			// appended to nodes in the order given.
			Node[] tempID = nodes;
			Node[] tempGeo = geoNodes;
			nodes = new Node[tempID.length + deployedNodes.length];
			geoNodes = new Node[nodes.length];

			int i;
			for (i = 0; i < tempID.length; i++)
			{
				nodes[i] = tempID[i];
				geoNodes[i] = tempGeo[i];
			}

			for (int j = 0; j < deployedNodes.length; j++)
			{
				nodes[i] = deployedNodes[j];
				i++;
			}

			// size counts the geoNodes entries already placed, so each addNode call sees a sorted
			// prefix and extends it by one.
			int size = tempGeo.length;
			for (Node n : deployedNodes)
			{
				addNode(n, size);
				size++;
			}

			if (routeAnalysis)
			{
				// isRouteNode grows in step with nodes; each new hub is marked as a route node and
				// appended to hubs in deployment order.
				LinkedList<Node> newHubs = new LinkedList<Node>();
				boolean[] tempIsRouteNode = isRouteNode;
				isRouteNode = new boolean[tempIsRouteNode.length + deployedNodes.length];
				for (i = 0; i < tempIsRouteNode.length; i++)
				{
					isRouteNode[i] = tempIsRouteNode[i];
				}

				for (int j = 0; j < deployedNodes.length; j++)
				{
					nodes[i] = deployedNodes[j];
					if (deployedNodes[j].isHub)
					{
						isRouteNode[i] = true;
						newHubs.add(deployedNodes[j]);
					}
					i++;
				}

				if (newHubs.size() > 0)
				{
					routeNodeCount += newHubs.size();
					Node[] tempHubs = hubs;
					hubs = new Node[tempHubs.length + newHubs.size()];
					for (i = 0; i < tempHubs.length; i++)
					{
						hubs[i] = tempHubs[i];
					}

					while (!newHubs.isEmpty())
					{
						hubs[i] = newHubs.remove();
						i++;
					}
				}
				// Added nodes can bring new links that change shortest paths, so every existing
				// route is rebuilt.
				updateRoutes();
			}
		}
	}

	private void addNode(Node alice, int size)
	{
		int index = findLocation(size, alice.x);
		insertNode(alice, size, index);
		size++;

		// With key analysis the node is only placed; no links are formed.
		if (!keyAnalysis)
		{
			int linkCount = links.length;
			LinkedList<Link> tempLinks = new LinkedList<Link>();
			Node bob;

			// attempt to add connections with nodes to the right
			for (int b = index + 1; b < size; b++)
			{
				bob = geoNodes[b];
				if (bob == null)
				{
					System.out.println("bob is null, b = " + b);
				}
				else
				{
					// Since geoNodes is sorted by x, once the x gap alone exceeds alice's range
					// every later node is farther and the scan stops.
					if (bob.x - alice.x > alice.range)
					{
						// out of range for bob to connect with alice and vice-
						// versa
						break;
					}
					else if (Math.min(alice.range, bob.range) > distance(alice.x, alice.y, bob.x, bob.y))
					{
						// A pair links only when its distance is strictly below the smaller of the
						// two ranges, so a node passing the x test can still be skipped.
						linkCount = addNeighbor(alice, bob, linkCount, tempLinks);
					}
				}
			}

			// attempt to add connections with nodes to the left
			for (int b = index - 1; b >= 0; b--)
			{
				bob = geoNodes[b];
				if (bob == null)
				{
					System.out.println("bob is null, b = " + b);
				}
				else
				{
					if (alice.x - bob.x > alice.range)
					{
						// out of range for bob to connect with alice and vice-
						// versa
						break;
					}
					else if (Math.min(alice.range, bob.range) > distance(alice.x, alice.y, bob.x, bob.y))
					{
						linkCount = addNeighbor(alice, bob, linkCount, tempLinks);
					}
				}
			}

			// tempLinks is drained from its end into the tail of the new array, keeping creation
			// order, so each link lands at the index equal to its ID.
			Link[] current = links;
			links = new Link[current.length + tempLinks.size()];
			for (int i = 0; i < current.length; i++)
			{
				links[i] = current[i];
			}
			for (int i = links.length - 1; i >= current.length; i--)
			{
				links[i] = tempLinks.removeLast();
			}
		}

		// With broadcast, addKey can leave spare slots in key arrays; setKeySize trims every
		// node's array back to its key count.
		if (pre.broadcast)
		{
			for (Node n : nodes)
			{
				n.setKeySize();
			}
		}
	}

	/**
	 * Binary search over the first size entries of geoNodes, which must be sorted by x; returns
	 * the index of an equal x if one is met, else the insertion point. For x values 1, 3, 5 and
	 * xLoc 4: mid 1 (3 < 4) sets low to 2, mid 2 (5 > 4) sets high to 1, and 2 is returned.
	 */
	public int findLocation(int size, double xLoc)
	{
		int low = 0;
		int high = size - 1;
		while (low <= high)
		{
			int mid = (low + high) / 2;
			double xMid = geoNodes[mid].x;

			if (xMid < xLoc)
			{
				low = mid + 1;
			}
			else if (xMid > xLoc)
			{
				high = mid - 1;
			}
			else
			{
				return mid;
			}
		}
		return low;
	}

	/**
	 * Shifts entries from index up to size - 1 one place right; geoNodes must already have a free
	 * slot at position size.
	 */
	private void insertNode(Node n, int size, int index)
	{
		for (int i = size; i > index; i--)
		{
			geoNodes[i] = geoNodes[i - 1];
		}
		geoNodes[index] = n;
	}

	public double distance(double x1, double y1, double x2, double y2)
	{
		double s1 = x1 - x2;
		double s2 = y1 - y2;
		return Math.sqrt((s1 * s1) + (s2 * s2));
	}

	/**
	 * A link is tried in each direction and every link formed takes the next ID, so the returned
	 * count grows by 0, 1 or 2.
	 */
	private int addNeighbor(Node alice, Node bob, int linkCount, LinkedList<Link> tempLinks)
	{
		Link l = alice.addNeighbor(bob, qValue, linkCount, pre.publicKey, pre.broadcast);
		if (l != null)
		{
			tempLinks.add(l);
			linkCount++;
		}
		l = bob.addNeighbor(alice, qValue, linkCount, pre.publicKey, pre.broadcast);
		if (l != null)
		{
			tempLinks.add(l);
			linkCount++;
		}
		return linkCount;
	}

	public void updateRoutes()
	{
		// compute all shortest paths to sinks
		for (Node n : nodes)
		{
			// Only nodes already given a graph by addRoutes get a fresh one, built over the
			// current links.
			if (n.graph != null)
			{
				n.graph = new RoutingGraph(this, n);
			}
		}

		// construct new routes from updated shortest path trees
		for (int i = 0; i < routes.length; i++)
		{
			Route r = routes[i];
			// Each route is rebuilt from its sink's new graph, keeping its ID, source, traffic and
			// end link.
			routes[i] = r.getSink().graph.constructRoute(r.routeID, r.getSource(), r.traffic, r.endLink);
		}
	}

	/**
	 * Construct new routes to existing hubs
	 */
	public void addRoutes(int flows)
	{
		if (routeAnalysis)
		{
			int routeID = routes.length;
			LinkedList<Route> addedRoutes = new LinkedList<Route>();
			LinkedList<Node> optimalHubs = new LinkedList<Node>();
			int linkCount = links.length;

			// Flows are capped by the unmarked nodes left; 10 nodes with 8 route nodes turn a
			// request for 5 into 2, so the random draw below can finish.
			if (routeNodeCount + flows > nodes.length)
			{
				flows = nodes.length - routeNodeCount;
			}
			routeNodeCount += flows;
			int x;

			Node[] leaves = new Node[flows];

			for (int i = 0; i < flows;)
			{
				// Random positions are drawn until flows unmarked ones are found; marking each one
				// stops it being drawn twice.
				x = Predistributor.rand.nextInt(nodes.length);
				if (!isRouteNode[x])
				{
					isRouteNode[x] = true;
					leaves[i] = nodes[x];
					i++;
				}
			}

			if (symmetric)
			{
				// Symmetric mode: each leaf is a sink, and its source is drawn at random from the
				// unmarked nodes that getNodeOrder lists for orders from 1 up to the first
				// negative ID. Those IDs index isRouteNode and nodes, so node IDs must equal
				// positions in nodes.
				for (Node sink : leaves)
				{
					sink.graph = new RoutingGraph(this, sink);
					int ID;
					for (int order = 1; order < nodes.length; order++)
					{
						ID = sink.graph.getNodeOrder(order);
						if (ID < 0)
						{
							break;
						}
						if (!isRouteNode[ID])
						{
							optimalHubs.add(nodes[ID]);
						}
					}

					if (optimalHubs.size() > 0)
					{
						Node source = optimalHubs.remove(Predistributor.rand.nextInt(optimalHubs.size()));
						// Marked and counted as a route node so later leaves cannot pick the same
						// source and the flow cap above sees it.
						isRouteNode[source.nodeID] = true;
						routeNodeCount++;

						Link endLink = null;
						// An end link with keys is tried only under endToEnd; otherwise, or if
						// that fails, a keyless end link is made, which is not added to either
						// node's link lists.
						if (endToEnd)
						{
							// if we can construct a new end-to-end link, set
							// it's properties, otherwise construct an empty
							// link without known keys for eavesdropping
							// purposes
							endLink = source.constructLink(sink, qValue, linkCount, pre.publicKey, pre.broadcast, true);
							if (endLink == null)
							{
								endLink = new Link(linkCount, source, sink, new Key[0], true);
							}
						}
						else
						{
							endLink = new Link(linkCount, source, sink, new Key[0], true);
						}
						addedRoutes.add(sink.graph.constructRoute(routeID, source, 1.0, endLink));
						// Each route uses one link ID even when its end link has no keys, so links
						// grows by one per route.
						linkCount++;
						routeID++;
					}
					optimalHubs.clear();
				}
			}
			else if (collection)
			{
				// Collection mode: each leaf is a source, and candidate sinks are hubs whose
				// graph, built on first use, gives the leaf a positive hop count.
				for (Node source : leaves)
				{
					int max;
					for (Node sink : hubs)
					{
						if (sink.graph == null)
						{
							sink.graph = new RoutingGraph(this, sink);
						}

						if (0 < sink.graph.getHopCount(source))
						{
							optimalHubs.add(sink);
						}
					}

					if (optimalHubs.size() > 0)
					{
						Node sink = null;
						if (optimalHubs.size() == 1)
						{
							sink = optimalHubs.remove();
						}
						else
						{
							if (closestHub)
							{
								// Starting from maxHopDistance + 1, a hub replaces the current
								// choice only with a strictly smaller hop count, so ties keep the
								// earlier hub; for counts 3, 2, 2 the second hub is chosen.
								max = maxHopDistance + 1;
								for (Node h : optimalHubs)
								{
									if (h.graph.getHopCount(source) < max)
									{
										max = h.graph.getHopCount(source);
										sink = h;
									}
								}
							}
							else
							{
								sink = optimalHubs.remove(Predistributor.rand.nextInt(optimalHubs.size()));
							}
							optimalHubs.clear();
						}

						Link endLink = null;
						if (endToEnd)
						{
							// if we can construct a new end-to-end link, set it's
							// properties, otherwise construct an empty link without
							// known keys for eavesdropping purposes
							endLink = source.constructLink(sink, qValue, linkCount, pre.publicKey, pre.broadcast, true);
							if (endLink == null)
							{
								endLink = new Link(linkCount, source, sink, new Key[0], true);
							}
						}
						else
						{
							endLink = new Link(linkCount, source, sink, new Key[0], true);
						}
						addedRoutes.add(sink.graph.constructRoute(routeID, source, 1.0, endLink));
						linkCount++;
						routeID++;
					}
				}
			}
			else
			{
				int max;
				// Otherwise each leaf is a sink with a fresh graph, and candidate sources are hubs
				// it reaches in a positive number of hops, chosen by the same rules as collection
				// mode.
				for (Node sink : leaves)
				{
					sink.graph = new RoutingGraph(this, sink);
					for (Node h : hubs)
					{
						if (0 < sink.graph.getHopCount(h))
						{
							optimalHubs.add(h);
						}
					}

					if (optimalHubs.size() > 0)
					{
						Node source = null;
						if (optimalHubs.size() == 1)
						{
							source = optimalHubs.remove();
						}
						else
						{
							if (closestHub)
							{
								max = maxHopDistance + 1;
								for (Node h : optimalHubs)
								{
									if (sink.graph.getHopCount(h) < max)
									{
										max = sink.graph.getHopCount(h);
										source = h;
									}
								}
							}
							else
							{
								source = optimalHubs.remove(Predistributor.rand.nextInt(optimalHubs.size()));
							}
							optimalHubs.clear();
						}

						Link endLink = null;
						if (endToEnd)
						{
							// if we can construct a new end-to-end link, set
							// it's
							// properties, otherwise construct an empty
							// link without
							// known keys for eavesdropping purposes
							endLink = source.constructLink(sink, qValue, linkCount, pre.publicKey, pre.broadcast, true);
							if (endLink == null)
							{
								endLink = new Link(linkCount, source, sink, new Key[0], true);
							}
						}
						else
						{
							endLink = new Link(linkCount, source, sink, new Key[0], true);
						}
						addedRoutes.add(sink.graph.constructRoute(routeID, source, 1.0, endLink));
						linkCount++;
						routeID++;
					}
				}
			}

			// End links formed under broadcast hand keys on as well, so the rings are trimmed again.
			if (pre.broadcast)
			{
				for (Node n : nodes)
				{
					n.setKeySize();
				}
			}

			Link[] linkTemp = links;
			// links is sized to the final linkCount; slots past the old links are filled below
			// from each new route's end link, at its linkID.
			links = new Link[linkCount];
			for (int k = 0; k < linkTemp.length; k++)
			{
				links[k] = linkTemp[k];
			}

			Route[] temp = routes;
			// routeID rose once per built route, so it is the new route total; new routes follow
			// the old ones in creation order.
			routes = new Route[routeID];
			for (int k = 0; k < temp.length; k++)
			{
				routes[k] = temp[k];
			}
			for (int k = temp.length; k < routes.length; k++)
			{
				Route r = addedRoutes.remove();
				routes[k] = r;
				links[r.endLink.linkID] = r.endLink;
			}
		}
	}
}
