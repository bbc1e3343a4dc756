/**
 * A Single Link between two Nodes, secured by the keys they share.
 */
public final class Link
{
	/** The identification number of this link. */
	public int linkID;
	/** The first Node of the link. */
	public Node alice;
	/** The second Node of the link. */
	public Node bob;
	/** The Keys used in the link. */
	public Key[] keys;
	/** Whether this link is an end of a route. */
	public boolean end;
	
	/**
	 * Constructs a Link between two Nodes, with the Keys that are
	 * common to both Nodes.
	 * @param linkNum the identification number of this link.
	 * @param high the first of the two Nodes the Link connects.
	 * @param low the second of the two Nodes the Link connects.
	 * @param k the common keys the two nodes share in this Link; must not be null
	 * @param e whether this link is at the end of a route
	 */
	public Link(int linkNum, Node high, Node low, Key[] k, boolean e)
	{
		// An empty key array is accepted; only null is refused.
		if(k == null)
			throw new IllegalArgumentException("keys cannot be null");
		linkID = linkNum;
		alice = high;
		bob = low;
		keys = k;
		end = e;
	}
	
	/** Prints a Link's info on one line. */
	public void toPrint()
	{
		System.out.print("L" + linkID);
		System.out.print(" (N" + alice.nodeID + " -> N" + bob.nodeID + ")");
		System.out.print(" [");
		// Output looks like "L4 (N1 -> N2) [K7, K9]", and an empty key array prints "[]".
		if(keys.length > 0) keys[0].toPrint();
		for(int i = 1; i < keys.length; i++)
		{
			System.out.print(", ");
			keys[i].toPrint();
		}
		System.out.print("]");
	}
}
