import java.util.LinkedList;

/**
 * A series of links that constitute part of a route.
 * Every member of a <code>Route</code> is a <code>Hop</code>.
 */
public class Hop
{
	/** The links in this Hop, in the order they are traversed.*/
	public Link[] links;
	
	/**
	 * Constructs a Hop from an array of Links.
	 * @param lnks the series of links in the hop, in the direction that will be traversed.
	 */
	public Hop(final Link[] lnks)
	{
		// The array is kept by reference, not copied.
		if(lnks == null) throw new IllegalArgumentException("links cannot be null");
		if(lnks.length == 0) throw new IllegalArgumentException("links cannot be empty - must route somewhere");
		links = lnks;
	}
	
	/**
	 * Constructs a Hop from a Linked List of Links.
	 * @param lnks the series of links in the hop, in the direction that will be traversed.
	 */
	public Hop(final LinkedList<Link> lnks)
	{
		if(lnks == null) throw new IllegalArgumentException("links cannot be null");
		if(lnks.size() == 0) throw new IllegalArgumentException("links cannot be empty - must route somewhere");
		links = new Link[lnks.size()];
		// The caller's list is drained: remove takes the head each time, so order is kept and the
		// list is empty afterwards.
		for(int i = 0; i < links.length; i++) links[i] = lnks.remove();
	}
}
