/*
 * Holds one node's position, radio range, cost, key ring, neighbour and link lists and the routes
 * through it. constructLink decides whether a link forms and registers it on both endpoints: with
 * pki the link runs from the neighbour to this node under this node's pKey; with broadcast it runs
 * from this node and hands pKey to the neighbour's ring; otherwise it needs a non-null keyOverlap
 * result. keys can hold spare slots past size, which setKeySize trims.
 */
import java.util.LinkedList;

/**
 * Only contains information necessary for tracking and analysis
 * 
 * isHub marks a node as a hub
 */
public class Node
{

	public int nodeID;
	public double x;
	public double y;
	public Key pKey;
	public Key[] keys; // keys are sorted by keyID
	public int size;

	public double cost;
	public double range;

	public LinkedList<Node> neighbors;
	public LinkedList<Link> inLinks;
	public LinkedList<Link> outLinks;
	public LinkedList<Link> links; // redundant for graph search

	public boolean isHub;
	public LinkedList<Route> outRoutes;
	public LinkedList<Route> inRoutes;
	public double traffic;

	public RoutingGraph graph;

	public Node(int nodeID, double x, double y, Key pKey, Key[] keys, double range, double cost, boolean isHub)
	{
		// keys must be non-null even when pKey is given, although the ring is then replaced by
		// pKey alone.
		if (keys == null)
		{
			throw new IllegalArgumentException("keys cannot be null");
		}
		if (range < 0)
		{
			throw new IllegalArgumentException("range cannot be < 0");
		}
		if (cost < 0)
		{
			throw new IllegalArgumentException("cost cannot be < 0");
		}
		this.nodeID = nodeID;
		this.x = x;
		this.y = y;
		this.pKey = pKey;
		if (pKey != null)
		{
			this.keys = new Key[1];
			this.keys[0] = pKey;
		}
		else
		{
			this.keys = keys;
		}
		// size counts the keys in use; addKey can later make the array longer than size.
		size = this.keys.length;
		this.cost = cost;
		this.range = range;
		neighbors = new LinkedList<Node>();
		inLinks = new LinkedList<Link>();
		outLinks = new LinkedList<Link>();
		links = new LinkedList<Link>();
		this.isHub = isHub;
		outRoutes = new LinkedList<Route>();
		inRoutes = new LinkedList<Route>();
		traffic = 0;
	}

	/*
	 * returns a new link if one was formed, otherwise return null
	 */
	public Link addNeighbor(Node neighbor, int minOverlap, int linkID, boolean pki, boolean broadcast)
	{
		// The neighbour is recorded whether or not a link forms, so neighbors can include nodes
		// that share no link with this one.
		neighbors.add(neighbor);
		return constructLink(neighbor, minOverlap, linkID, pki, broadcast, false);
	}

	public Link constructLink(Node neighbor, int minOverlap, int linkID, boolean pki, boolean broadcast, boolean end)
	{
		Link l = null;
		if (pki)
		{
			// In this branch the link's source is the neighbour and its destination is this node,
			// the reverse of the other branches.
			Key[] linkKey = new Key[1];
			linkKey[0] = pKey;
			l = new Link(linkID, neighbor, this, linkKey, end);
			if (l != null)
			{
				inLinks.add(l);
				links.add(l);
				neighbor.outLinks.add(l);
				neighbor.links.add(l);
			}
		}
		else
		{
			if (broadcast)
			{
				Key[] linkKey = new Key[1];
				linkKey[0] = pKey;
				l = new Link(linkID, this, neighbor, linkKey, end);
				if (broadcast)
				{
					// Adds this node's pKey to the neighbour's ring, raising its size.
					neighbor.addKey(pKey);
				}
			}
			else
			{
				Key[] overlap = Key.keyOverlap(keys, neighbor.keys, minOverlap);
				if (overlap != null)
				{
					l = new Link(linkID, this, neighbor, overlap, end);
				}
			}

			if (l != null)
			{
				outLinks.add(l);
				links.add(l);
				neighbor.inLinks.add(l);
				neighbor.links.add(l);
			}
		}
		return l;
	}

	public void setKeySize()
	{
		// Cuts keys down to its first size entries; a ring grown to 4 slots that holds 3 keys
		// becomes 3 long.
		if (size < keys.length)
		{
			Key[] temp = keys;
			keys = new Key[size];
			for (int i = 0; i < keys.length; i++)
			{
				keys[i] = temp[i];
			}
		}
	}

	/**
	 * Inserts k keeping keys sorted by keyID, doubling the array when it is full (an empty one
	 * gets one slot). A key whose ID equals an existing one goes after it.
	 */
	private void addKey(Key k)
	{
		if (size == keys.length)
		{
			Key[] temp = keys;
			keys = new Key[Math.max(1, size * 2)];
			for (int i = 0; i < temp.length; i++)
			{
				keys[i] = temp[i];
			}
		}

		// Larger keys shift right until one with keyID at most k's is found. For IDs 2, 5, 9 in a
		// full 3-slot ring, adding 6 grows it to 6 slots, moves 9 to slot 3 and puts 6 in slot 2.
		for (int i = size; i > 0; i--)
		{
			if (keys[i - 1].keyID <= k.keyID)
			{
				keys[i] = k;
				size++;
				return;
			}
			keys[i] = keys[i - 1];
		}
		keys[0] = k;
		size++;
	}

	public void toPrint()
	{
		System.out.print("N" + nodeID);
		System.out.print(" (X" + x + ", Y" + y + ")");
		System.out.print(" <r" + range + ", C" + cost + ">");
		System.out.print(" [");
		// Only the first size keys are printed, so spare slots are skipped.
		if (size > 0)
		{
			keys[0].toPrint();
		}
		for (int i = 1; i < size; i++)
		{
			System.out.print(", ");
			keys[i].toPrint();
		}
		System.out.print("]");

		System.out.print(" I{");
		if (!inLinks.isEmpty())
		{
			System.out.print("L" + inLinks.get(0).linkID);
		}

		for (int j = 1; j < inLinks.size(); j++)
		{
			System.out.print(", L" + inLinks.get(j).linkID);
		}
		System.out.print("}");

		System.out.print(" O{");
		if (!outLinks.isEmpty())
		{
			System.out.print("L" + outLinks.get(0).linkID);
		}

		for (int j = 1; j < outLinks.size(); j++)
		{
			System.out.print(", L" + outLinks.get(j).linkID);
		}
		System.out.print("}");
		System.out.print(" <");
		if (!outRoutes.isEmpty())
		{
			System.out.print("R" + outRoutes.get(0).routeID);
		}
		for (int j = 1; j < outRoutes.size(); j++)
		{
			System.out.print(", R" + outRoutes.get(j).routeID);
		}
		System.out.print(">");
	}

}
