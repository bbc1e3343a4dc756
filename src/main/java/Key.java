import java.util.LinkedList;

/**
 * A pairwise secret.
 */
public final class Key
{
	/** The ID of this key in the keyPool */
	public int keyID;
	
	/**
	 * Constructs a key with a specified identification number.
	 * @param keyNum the identification of this key.
	 */
	public Key(int keyNum)
	{
		keyID = keyNum;
	}
	
	/**
	 * Finds the overlapping keys of two key rings (or between a link and a key ring),
	 * both sorted by key ID.
	 * If either key ring is null, null is returned if q > 0, otherwise an empty array.
	 * @param kr1 the first Key Ring
	 * @param kr2 the second Key Ring
	 * @param q the minimum number of keys necessary for the operation to work
	 * @return all the keys overlapping with both key rings, or null if there are fewer than q keys 
	 */
	public static Key[] keyOverlap(Key[] kr1, Key[] kr2, int q)
	{
		// With a null ring, only q > 0 gives null; q <= 0 gives an empty array.
		if(kr1 == null || kr2 == null)
		{
			if(q > 0)
				return null;
			else
				return new Key[0];
		}
		LinkedList<Key> intersect = new LinkedList<Key>();
		int c1 = 0;
		int c2 = 0;
		// This is a merge walk, so both rings must be sorted ascending by keyID. It runs in one
		// pass over each ring, and a repeated ID matches at most once per pair.
		while(c1 < kr1.length && c2 < kr2.length)
		{
			// The side holding the smaller ID advances.
			if(kr2[c2].keyID > kr1[c1].keyID) c1++;
			else if(kr2[c2].keyID < kr1[c1].keyID) c2++;
			else
			{
				// The result holds kr1's Key objects. For example, [1, 3, 5] and [3, 4, 5] give
				// [3, 5].
				intersect.add(kr1[c1]);
				c1++;
				c2++;
			}
		}
		// With too few matches the result is null, not short: the example above with q = 3 gives
		// null.
		if(intersect.size() < q) return null;
		Key[] overlap = new Key[intersect.size()];
		for(int i = 0; i < overlap.length; i++) overlap[i] = intersect.remove();
		return overlap;
	}
	
	/** Prints a key's ID. */
	public void toPrint()
	{
		System.out.print("K" + keyID);
	}
}
