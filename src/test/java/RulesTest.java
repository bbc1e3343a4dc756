/*
 * Checks the model directly, without windows: Keys, Nodes and Networks are built by hand or
 * through Predistributor, with Predistributor.rand seeded to 3 before each test. The tests cover
 * key overlap, link forming, link and route lists, hop counts, ring contents, the set helpers, and
 * Eve's totals, previews and estimates. line builds a four-node chain that the hop, Eve and
 * privacy tests share.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: key overlap, link forming, the network's links and routes, hop
 * counts, key rings, and the attacker's values.
 */
public class RulesTest
{
	@Before
	public void seed()
	{
		Predistributor.rand = new Random(3);
	}

	/**
	 * Keys with the given IDs, in the given order.
	 */
	static Key[] keys(int... ids)
	{
		Key[] k = new Key[ids.length];
		for(int i = 0; i < ids.length; i++) k[i] = new Key(ids[i]);
		return k;
	}

	static int[] ids(Key[] keys)
	{
		int[] id = new int[keys.length];
		for(int i = 0; i < keys.length; i++) id[i] = keys[i].keyID;
		return id;
	}

	/**
	 * Every value must lie in [low, high) and be strictly greater than the one before, so the
	 * array is sorted and has no duplicates.
	 */
	static void assertAscending(int[] values, int low, int high)
	{
		for(int i = 0; i < values.length; i++)
		{
			assertTrue(values[i] >= low && values[i] < high);
			if(i > 0) assertTrue(values[i - 1] < values[i]);
		}
	}

	/** A link or route analysis network: single path, closest hub, five hops at most. */
	static Network network(boolean route, boolean symmetric, boolean collection, boolean endToEnd, boolean privacy)
	{
		// The constructor's arguments are positional; this helper varies only its five flags and
		// fixes the rest.
		return new Network(false, !route, route, 1, privacy, false, false, endToEnd, 1, 5, symmetric, collection, true);
	}

	/** Four nodes in a row, each in range of its neighbours only; node i holds keys i and i + 1. */
	static Network line(boolean privacy)
	{
		Network net = network(true, false, true, false, privacy);
		// Sets a pool of 5 and a ring of 2 on the network while placing no nodes; the nodes are
		// added by hand below.
		new Predistributor(5, 2, 0.15, 1.0, 0, 1, false, false, false, true, false, 0, 1.0, net);
		Node[] nodes = new Node[4];
		// Nodes sit 0.1 apart with a range of 0.15, so only neighbours are in range, and
		// neighbours share exactly one key (i + 1); only node 0 gets true for the last argument.
		for(int i = 0; i < 4; i++) nodes[i] = new Node(i, 0.1 * (i + 1), 0.5, null, keys(i, i + 1), 0.15, 1, i == 0);
		net.addNodes(nodes);
		net.addRoutes(3);
		return net;
	}

	@Test
	public void keyOverlapKeepsSharedKeysOrRefuses()
	{
		// Shared keys come back in the first array's order and are the first array's objects.
		// Fewer shares than the threshold, or a null second ring, give null; a null first ring
		// with threshold 0 gives an empty array.
		Key[] a = keys(1, 3, 5);
		Key[] shared = Key.keyOverlap(a, keys(3, 4, 5), 2);
		assertArrayEquals(new int[] {3, 5}, ids(shared));
		assertSame(a[1], shared[0]);
		assertNull(Key.keyOverlap(a, keys(3, 4, 5), 3));
		assertNull(Key.keyOverlap(a, null, 1));
		assertEquals(0, Key.keyOverlap(null, a, 0).length);
	}

	@Test
	public void nodesFormLinksByOverlapBroadcastAndPublicKey()
	{
		Node a = new Node(0, 0, 0, null, keys(1, 2, 3), 1, 1, false);
		Node b = new Node(1, 0, 0, null, keys(2, 3, 4), 1, 1, false);
		// Two shared keys miss a threshold of 3, so no link forms, yet b is still recorded as a
		// neighbour.
		assertNull(a.addNeighbor(b, 3, 0, false, false));
		assertTrue(a.neighbors.contains(b));
		Link l = a.addNeighbor(b, 2, 7, false, false);
		assertArrayEquals(new int[] {2, 3}, ids(l.keys));
		assertTrue(l.alice == a && l.bob == b && l.linkID == 7);
		assertTrue(a.outLinks.contains(l) && b.inLinks.contains(l) && b.links.contains(l));

		// These nodes carry a pKey and empty rings, so links are built from a node's own key
		// rather than from ring overlap.
		Node c = new Node(2, 0, 0, new Key(5), new Key[0], 1, 1, false);
		Node d = new Node(3, 0, 0, new Key(3), new Key[0], 1, 1, false);
		Node e = new Node(4, 0, 0, new Key(1), new Key[0], 1, 1, false);
		l = c.constructLink(d, 1, 0, false, true, false);
		assertArrayEquals(new int[] {5}, ids(l.keys));
		e.constructLink(d, 1, 1, false, true, false);
		d.toPrint();
		d.setKeySize();
		// After two links and setKeySize, d's ring holds its own key 3 and the keys 5 and 1 handed
		// to it, in ascending order.
		assertArrayEquals(new int[] {1, 3, 5}, ids(d.keys));
		Node f = new Node(5, 0, 0, null, new Key[0], 1, 1, false);
		// A node with no pKey still receives c's key over the link.
		c.constructLink(f, 1, 3, false, true, false);
		assertArrayEquals(new int[] {5}, ids(f.keys));

		// With the fourth flag set, the direction flips: d becomes alice and c bob, the link
		// carries c's pKey, and the in and out lists flip with it.
		l = c.constructLink(d, 1, 2, true, false, false);
		assertTrue(l.alice == d && l.bob == c && l.keys[0] == c.pKey);
		assertTrue(c.inLinks.contains(l) && d.outLinks.contains(l));
	}

	@Test
	public void networkLinksOnlyNodesInRangeWithIdsAsIndexes()
	{
		Network net = network(false, false, false, false, false);
		// 150 nodes with pool 1 and ring 1, then 50 more, so every node holds key 0.
		Predistributor pre = new Predistributor(1, 1, 0.15, 1.0, 150, 1, false, false, true, false, false, 0, 1.0, net);
		pre.distributeAdditionalNodes(50, 0, 0, 0);
		int pairs = 0;
		for(int i = 0; i < net.nodes.length; i++)
		{
			assertEquals(i, net.nodes[i].nodeID);
			assertArrayEquals(new int[] {0}, ids(net.nodes[i].keys));
			// geoNodes is kept sorted by x.
			if(i > 0) assertTrue(net.geoNodes[i - 1].x <= net.geoNodes[i].x);
			for(int j = i + 1; j < net.nodes.length; j++)
				if(net.distance(net.nodes[i].x, net.nodes[i].y, net.nodes[j].x, net.nodes[j].y) < 0.15) pairs++;
		}
		// Each pair in range yields two links, one in each direction, and a link's ID is its
		// index.
		assertEquals(2 * pairs, net.links.length);
		for(int i = 0; i < net.links.length; i++)
		{
			Link l = net.links[i];
			assertEquals(i, l.linkID);
			assertTrue(net.distance(l.alice.x, l.alice.y, l.bob.x, l.bob.y) < 0.15);
		}
	}

	@Test(timeout = 60000)
	public void routesJoinLeavesAndHubsByShortestPaths()
	{
		// The modes are data collection, peer and symmetric; endToEnd is on for collection and
		// symmetric.
		boolean[][] modes = {{false, true}, {false, false}, {true, false}};
		for(boolean[] mode: modes)
		{
			boolean symmetric = mode[0], collection = mode[1], endToEnd = symmetric || collection;
			Network net = network(true, symmetric, collection, endToEnd, false);
			// 200 nodes with range 0.15 and 3 hubs, except for symmetric, which has none.
			new Predistributor(1, 1, 0.15, 1.0, 200, 1, symmetric, false, true, false, false, symmetric ? 0 : 3, 10.0, net);
			net.addRoutes(30);
			// 30 flows are requested, and at most 30 may be made.
			assertTrue(net.routes.length > 10 && net.routes.length <= 30);
			for(int i = 0; i < net.routes.length; i++)
			{
				Route r = net.routes[i];
				Node source = r.getSource(), sink = r.getSink();
				assertEquals(i, r.routeID);
				assertTrue(source != sink);
				// Peer routes start at a hub, collection routes end at one, and symmetric routes
				// touch none.
				assertEquals(!symmetric && !collection, source.isHub);
				assertEquals(!symmetric && collection, sink.isHub);
				// A route's hop count equals the sink graph's hop count to its source.
				assertEquals(sink.graph.getHopCount(source), r.hops.length);
				for(int h = 0; h < r.hops.length; h++)
					assertTrue(r.hops[h].links[0].alice == r.nodes[h] && r.hops[h].links[0].bob == r.nodes[h + 1]);
				Link end = r.endLink;
				assertTrue(end.end && end.alice == source && end.bob == sink);
				assertSame(end, net.links[end.linkID]);
				// Polynomial keys are shared by all and broadcast hands its key on, so an
				// end-to-end link always gets one key; the broadcast sink's ring holds no gap.
				assertEquals(endToEnd ? 1 : 0, end.keys.length);
				assertEquals(sink.size, sink.keys.length);
				// A collection route goes to the closest hub, so no hub that reaches the source is
				// fewer hops away.
				if(collection)
					for(Node hub: net.hubs)
						if(hub.graph.getHopCount(source) > 0) assertTrue(r.hops.length <= hub.graph.getHopCount(source));
			}
		}
		// Symmetric sources count as route nodes, so once every node is used no flow is added.
		Network net = network(true, true, false, false, false);
		// A range of 1.5 puts all 20 nodes in range of each other, and 10 symmetric flows use all
		// 20.
		new Predistributor(1, 1, 1.5, 1.0, 20, 1, false, false, true, false, false, 0, 1.0, net);
		net.addRoutes(10);
		net.addRoutes(1);
		assertEquals(10, net.routes.length);
	}

	@Test
	public void hopCountsStopAtMaxHopDistance()
	{
		Network net = line(false);
		// The graph rooted at node 0 counts hops along the chain: node i is i hops away.
		RoutingGraph graph = new RoutingGraph(net, net.nodes[0]);
		for(int i = 0; i < 4; i++) assertEquals(i, graph.getHopCount(net.nodes[i]));
		assertEquals(3, graph.getNodeOrder(3));
		// The route is built from node 3 toward node 0 with an end link, so its nodes run 3, 2, 1,
		// 0 and node 0 records it in inRoutes.
		Route r = graph.constructRoute(9, net.nodes[3], 2.0, new Link(99, net.nodes[3], net.nodes[0], new Key[0], true));
		assertEquals(4, r.nodes.length);
		assertSame(net.nodes[1], r.nodes[2]);
		assertTrue(net.nodes[0].inRoutes.contains(r));
		// Node 3 lies 3 hops away, beyond a limit of 2, so both its hop count and its order become
		// -1.
		net.maxHopDistance = 2;
		graph = new RoutingGraph(net, net.nodes[0]);
		assertEquals(-1, graph.getHopCount(net.nodes[3]));
		assertEquals(-1, graph.getNodeOrder(3));
	}

	@Test
	public void keyRingsFollowTheirScheme()
	{
		Network net = network(false, false, false, false, false);
		// Random rings of 30 keys from a pool of 468 for 200 nodes.
		Predistributor pre = new Predistributor(468, 30, 0.15, 1.0, 200, 1, false, false, false, true, false, 0, 1.0, net);
		for(Node n: net.nodes) assertAscending(ids(n.keys), 0, 468);
		// 20 new nodes, 50 new pool keys and 10 new ring keys: the pool grows to 518.
		pre.distributeAdditionalNodes(20, 50, 10, 0);
		assertEquals(518, pre.keyPool);
		for(int i = 200; i < 220; i++)
		{
			int[] ring = ids(net.nodes[i].keys);
			assertAscending(ring, 0, 518);
			// The first 20 keys come from the old IDs below 468, and from index 20 on they come
			// from the new IDs 468 to 517.
			assertTrue(ring[19] < 468 && ring[20] >= 468);
		}

		net = network(false, false, false, false, false);
		// 50 rings of 10 keys from a pool of 70 under the last flag's scheme spread the 500 keys
		// evenly.
		pre = new Predistributor(70, 10, 0.15, 1.0, 50, 1, false, false, false, false, true, 0, 1.0, net);
		int[] copies = new int[70];
		for(Node n: net.nodes)
		{
			assertAscending(ids(n.keys), 0, 70);
			for(Key k: n.keys) copies[k.keyID]++;
		}
		// 500 keys over 70 IDs: the first 10 get 8 copies and the 60 lesser ones 7.
		for(int id = 0; id < 70; id++) assertEquals(id < 10 ? 8 : 7, copies[id]);

		net = network(false, false, false, false, false);
		// With the public key flag, each node adds one key to the pool, so 30 + 10 nodes give 40,
		// and a node's key ID equals its node ID.
		pre = new Predistributor(1, 1, 0.15, 1.0, 30, 1, true, false, true, false, false, 0, 1.0, net);
		pre.distributeAdditionalNodes(10, 0, 0, 0);
		assertEquals(40, pre.keyPool);
		for(Node n: net.nodes) assertEquals(n.nodeID, n.pKey.keyID);
	}

	@Test
	public void setHelpersDrawDistinctSortedValues()
	{
		Random rand = new Random(1);
		// generateSet(rand, low, high, count) draws count distinct sorted values in [low, high);
		// asking for more values than the range holds throws.
		assertAscending(Predistributor.generateSet(rand, 10, 110, 10), 10, 110);
		assertAscending(Predistributor.generateSet(rand, 10, 110, 9), 10, 110);
		assertEquals(9, Predistributor.generateSet(rand, 10, 110, 9).length);
		// randomSubSet takes no generator and gives the same sorted, distinct, in-range result.
		assertAscending(Predistributor.randomSubSet(5, 15, 8), 5, 15);
		assertAscending(Predistributor.randomSubSet(5, 105, 3), 5, 105);
		// 3 values from [0, 10) and 4 from [10, 20) merge into 7 sorted values; overlapping ranges
		// throw.
		int[] mixed = Predistributor.generateMixedSet(rand, 0, 10, 3, 10, 20, 4);
		assertEquals(7, mixed.length);
		assertAscending(mixed, 0, 20);
		// A found value at index 1 returns -(1) - 1 = -2, while the missing 5 returns its
		// insertion point, 2.
		assertEquals(-2, Predistributor.binarySearch(new int[] {1, 4, 9}, 4, 0, 2));
		assertEquals(2, Predistributor.binarySearch(new int[] {1, 4, 9}, 5, 0, 2));
		try
		{
			Predistributor.generateMixedSet(rand, 0, 10, 3, 5, 20, 4);
			fail("overlapping ranges");
		}
		catch(IllegalArgumentException expected)
		{
		}
		try
		{
			Predistributor.generateSet(rand, 0, 3, 4);
			fail("more elements than values");
		}
		catch(IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void eveMeasuresResistanceAndTrafficAndUndoesPreviews()
	{
		// The chain has 3 routes, one unit of traffic each, and each route's resistance is 1 over
		// its hop count.
		Network net = line(false);
		Eve eve = new Eve(new DisplayPanel(600, 600, new JTextArea()), net);
		assertEquals(3, eve.totalTraffic, 0);
		for(Route r: net.routes) assertEquals(1.0 / r.hops.length, eve.routeTotalResistance[r.routeID], 1e-9);
		boolean[] links = eve.compromisedLinks.clone();
		double[] nodeLinks = eve.currentNodeLinkValue.clone();

		// Node 1 lies on all 3 routes, so the preview reports all traffic; undo restores the link
		// flags and node link values and zeroes every counter.
		eve.selectAttack(net.nodes[1]);
		assertEquals(3, eve.currentTraffic, 0);
		assertEquals(3, eve.currentRoutes.size());
		assertTrue(eve.display.textBox.getText().contains("3\tTraffic will be compromised (100.0%)"));
		eve.undoAttack();
		assertArrayEquals(links, eve.compromisedLinks);
		assertArrayEquals(nodeLinks, eve.currentNodeLinkValue, 0);
		assertEquals(0, eve.keysCompromised + eve.linksCompromised + eve.routesCompromised + eve.trafficCompromised, 0);

		// Compromising node 3 takes only its own route's traffic; node 2 relays that route, so it
		// gains a value of 1 but is not itself compromised.
		eve.selectAttack(net.nodes[3]);
		eve.compromise();
		assertEquals(1, eve.trafficCompromised, 0);
		assertEquals(1, eve.currentNodeValue[2], 0);
		assertFalse(eve.compromisedNodes[2]);
		assertTrue(eve.display.textBox.getText().contains("1\tof 3\tTraffic compromised"));
	}

	@Test
	public void privacyEstimatesFollowTheRemainingKeySet()
	{
		Network net = line(true);
		Eve eve = new Eve(new DisplayPanel(600, 600, new JTextArea()), net);
		// m * m / (k * (1 - (1 - m / k)^m)) with pool k = 5 and ring m = 2.
		assertEquals(1.25, eve.currentLinkEstimate[0], 1e-9);
		// The chain has 3 linked pairs, so 6 directed links, each estimated at 1.25.
		assertEquals(6 * 1.25, eve.linkSetEstimate, 1e-9);
		eve.selectAttack(net.nodes[3]);
		eve.compromise();
		// Node 3's keys 3 and 4 are taken, leaving 5 - 2 = 3 keys in the set.
		assertEquals(3, eve.keySetEstimate, 0);
		Link first = net.nodes[0].outLinks.getFirst();
		// With k = 3 and m = 2, (1 - 2/3)^2 = 1/9, so the estimate is 4 / (3 × 8/9) = 1.5.
		assertEquals(4 / (3 * (1 - 1 / 9.0)), eve.currentLinkEstimate[first.linkID], 1e-9);
	}
}
