/*
 * Creates sensor nodes at random points in the unit square, gives each a ring of key IDs by one of
 * several schemes, marks some as hubs with a scaled cost, and hands them to the network through
 * addNodes. The constructor stores the settings, links itself to the network and places the first
 * batch; distributeAdditionalNodes later appends nodes whose rings mix old-pool and new-pool keys.
 * The balanced pulse scheme deals each key ID to a set number of distinct nodes and re-homes
 * overflow keys through sorted-ring insertion. One static Random drives all draws and is also used
 * by RoutingGraph.
 */
import java.util.LinkedList;
import java.util.Random;

public class Predistributor {

	/**
	 * Static and public, so every instance and RoutingGraph draw from one shared sequence.
	 */
	public static Random rand = new Random();
	
	public int keyPool;
	public int keyRing;
	public double range;
	public int nodeCount;
	public int threshold;
	public boolean broadcast;
	public boolean publicKey;
	/**
	 * determined picks a fixed scheme, its own key per node when broadcast or publicKey is set and
	 * otherwise one key shared by all; when it is false, binomial (random rings) is checked before
	 * pulse (balanced rings), and neither set throws.
	 */
	public boolean determined;
	public boolean binomial;
	public boolean pulse;
	public int hubCount;
	public double hubCost;
	
	public Network net;

	public Predistributor(int keyPool, int keyRing, double radioRange, double area, int nodeCount, int threshold,
			boolean broadcast, boolean publicKey, boolean determined, boolean binomial, boolean pulse,
			int hubCount, double hubCost, Network net) {
		this.keyRing = keyRing;			// k
		this.keyPool = keyPool;			// P
		// Node coordinates are drawn in [0, 1), so the range is divided by the square root of the
		// area to match those units.
		range = radioRange / Math.sqrt(area); // r, scalled from radioRange / board size
		this.nodeCount = nodeCount;		//	N
		this.threshold = threshold;		// q
		this.broadcast = broadcast;
		this.publicKey = publicKey;
		this.determined = determined;
		this.binomial = binomial;
		this.pulse = pulse;
		this.hubCount = hubCount;
		this.hubCost = hubCost;
		
		this.net = net;
		net.pre = this;
		distributeNodes(nodeCount);
	}

	/**
	 * Builds number fresh nodes with IDs 0 to number - 1; nodeCount stays 0 while they are made
	 * and becomes number at the end, so later additions continue the numbering from there.
	 */
	public void distributeNodes(int number) {
		nodeCount = 0;
		Node[] nodes = new Node[number];
		double cost = 1;
		if (determined) {
			if (broadcast || publicKey) {
				// Each node's own key ID is its node index, so the pool is sized as the network's
				// existing nodes plus the new ones.
				keyPool = net.nodes.length + number;
				for (int i = 0 ; i < nodes.length; i++) {
					double x = rand.nextDouble();
					double y = rand.nextDouble();
					nodes[i] = new Node(i, x, y, new Key(i), new Key[0], range, cost, false);
				}
			} else {
				// One shared key with ID 0 means every pair of nodes holds a common key.
				keyPool = 1;
				for (int i = 0 ; i < nodes.length; i++) {
					double x = rand.nextDouble();
					double y = rand.nextDouble();
					Key[] keys = new Key[1];
					keys[0] = new Key(0);
					nodes[i] = new Node(i, x, y, null, keys, range, cost, false);
				}
			}
		} else {
			if (binomial) { 
				for (int i = 0 ; i < nodes.length; i++) {				// for each node
					double x = rand.nextDouble();
					double y = rand.nextDouble();
					// generateSet returns keyRing distinct IDs in ascending order.
					int[] ring = generateSet(rand, 0, keyPool, keyRing);	// retrieve new key ring, range [0, maxKey)
					Key[] keys = new Key[ring.length];
					for (int j = 0; j < ring.length; j++) {				// for each new key in ring
						keys[j] = new Key(ring[j]);
					}
					nodes[i] = new Node(i, x, y, null, keys, range, cost, false);	// and create node
				}
			} else if (pulse) {
				// mean is how many nodes each key ID goes to, rounded up, and lesser is how many
				// copies that rounding overshoots; for keyRing 3, number 10 and keyPool 7 this
				// gives mean 5 and lesser 35 - 30 = 5, so pulseKey gives IDs 0 and 1 to five nodes
				// each and IDs 2 to 6 to four each, 30 copies in all.
				int mean = (int)Math.ceil((double)(keyRing * number) / keyPool);
				int lesser = keyPool * mean - keyRing * number;
				Key[][] keyRings = pulseKey(number, keyRing, 0, keyPool, mean, 0, lesser);
				for (int i = 0 ; i < nodes.length; i++) {
					double x = rand.nextDouble();
					double y = rand.nextDouble();
					Key[] keys = new Key[keyRing];
					for (int j = 0; j < keys.length; j++) {
						keys[j] = keyRings[i][j];
					}
					nodes[i] = new Node(i, x, y, null, keys, range, cost, false);
				}
			} else {
				throw new IllegalArgumentException("Unknown Key Distribution");
			}
		}
		// Draws random indices until hubCount distinct nodes are flagged; a node already a hub is
		// redrawn rather than counted twice, and each hub's cost is multiplied by hubCost.
		int i = hubCount;
		while (i > 0) {	// while i amount of hubs to add
			int temp = rand.nextInt(nodes.length);	// randomly select a node
			if (!nodes[temp].isHub) {				// if node is not yet a hub
				nodes[temp].isHub = !nodes[temp].isHub;	// make it a hub 
				nodes[temp].cost *= hubCost;
				i--;								// and reduce i
			}
		}
		nodeCount = number;
		net.addNodes(nodes);
	}
	
	/**
	 * Appends number nodes whose IDs continue from nodeCount. keyPool still holds the old pool
	 * size while keys are assigned and grows by newKeyPool only at the end, so new-pool IDs run
	 * from keyPool to keyPool + newKeyPool - 1. Each new node still gets keyRing keys, newKeyRing
	 * of them from the new pool.
	 */
	public void distributeAdditionalNodes(int number, int newKeyPool, int newKeyRing, int newHubs) {
		Node[] nodes = new Node[number];
		double cost = 1;
		if (determined) {
			if (broadcast || publicKey) {
				// Each new node's own key ID equals its node ID, so the pool grows by one per node
				// here, besides the newKeyPool added at the end.
				keyPool += number;
				for (int i = 0 ; i < nodes.length; i++) {
					double x = rand.nextDouble();
					double y = rand.nextDouble();
					nodes[i] = new Node(nodeCount, x, y, new Key(nodeCount), new Key[0], range, cost, false);
					nodeCount++;
				}
			} else {
				for (int i = 0 ; i < nodes.length; i++) {
					double x = rand.nextDouble();
					double y = rand.nextDouble();
					Key[] keys = new Key[1];
					keys[0] = new Key(0);
					nodes[i] = new Node(nodeCount, x, y, null, keys, range, cost, false);
					nodeCount++;
				}
			}
		} else {
			if (binomial) { 
				int oldKeyRing = keyRing - newKeyRing;
				for (int i = 0 ; i < nodes.length; i++) {				// for each node
					double x = rand.nextDouble();
					double y = rand.nextDouble();
					// The old-pool part comes from [0, keyPool) and the new-pool part from
					// [keyPool, keyPool + newKeyPool); both parts are ascending and the second
					// lies above the first, so the whole ring is ascending.
					int[] ring = generateMixedSet(rand, 0, keyPool, oldKeyRing, keyPool, keyPool + newKeyPool, newKeyRing);
					Key[] keys = new Key[ring.length];
					for (int j = 0; j < ring.length; j++) {				// for each new key in ring
						keys[j] = new Key(ring[j]);
					}
					nodes[i] = new Node(nodeCount, x, y, null, keys, range, cost, false);	// and create node
					nodeCount++;
				}
			} else if (pulse) {
				int oldKeyRing = keyRing - newKeyRing;
				// oldMean and oldLesser describe how old-pool IDs are spread over the nodeCount
				// existing nodes, newMean and newLesser the spread once each new node adds
				// oldKeyRing old-pool keys; dealing only newMean - oldMean copies keeps per-ID
				// counts within one of each other. Example: keyPool 7, keyRing 3, nodeCount 10,
				// adding 4 nodes with newKeyRing 1 gives oldMean 5, oldLesser 5, newMean 6,
				// newLesser 4, so IDs 0 and 1 get one copy, ID 2 two and IDs 3 to 6 one, moving
				// counts from 5,5,4,4,4,4,4 to 6,6,6,5,5,5,5.
				int oldMean = (int)Math.ceil((double)(keyRing * nodeCount) / keyPool);
				int newMean = (int)Math.ceil((double)(keyRing * nodeCount + (keyRing - newKeyRing) * number) / keyPool);
				int oldLesser = keyPool * oldMean - keyRing * nodeCount;
				int newLesser = keyPool * newMean - keyRing * nodeCount - (keyRing - newKeyRing) * number;
				Key[][] aKeyRings = pulseKey(number, keyRing - newKeyRing, 0, keyPool, newMean - oldMean, oldLesser, newLesser);
				// The new-pool part is dealt like a fresh pulse distribution over IDs keyPool to
				// keyPool + newKeyPool - 1.
				int bMean = (int)Math.ceil((double)(newKeyRing * number) / newKeyPool);
				int bLesser = newKeyPool * bMean - newKeyRing * number; 
				Key[][] bKeyRings = pulseKey(number, newKeyRing, keyPool, newKeyPool + keyPool, bMean, 0, bLesser);
				for (int i = 0 ; i < nodes.length; i++) {
					double x = rand.nextDouble();
					double y = rand.nextDouble();
					// Old-pool keys come first and new-pool keys after, so each ring stays
					// ascending by key ID.
					Key[] keys = new Key[keyRing];
					int k = 0;
					for (int j = 0; j < oldKeyRing; j++) {
						keys[k] = aKeyRings[i][j];
						k++;
					}
					for (int j = 0; j < newKeyRing; j++) {
						keys[k] = bKeyRings[i][j];
						k++;
					}
					nodes[i] = new Node(nodeCount, x, y, null, keys, range, cost, false);
					nodeCount++;
				}
			} else {
				throw new IllegalArgumentException("Unknown Key Distribution");
			}
		}
		// New hubs are chosen only among the nodes added in this call.
		hubCount += newHubs; // adjust
		int i = newHubs;
		while (i > 0) {	// while i amount of hubs to add
			int temp = rand.nextInt(nodes.length);	// randomly select a node
			if (!nodes[temp].isHub) {				// if node is not yet a hub
				nodes[temp].isHub = !nodes[temp].isHub;	// make it a hub 
				nodes[temp].cost *= hubCost;
				i--;								// and reduce i
			}
		}
		keyPool += newKeyPool; // adjust
		net.addNodes(nodes);		
	}
	
	// to pulse key to a new keyPool and keyRing
	public Key[][] pulseKey( int number, int keyRing, int keyMin, int keyMax, int mean, int oldLesser, int newLesser) {
		// Deals IDs keyMin to keyMax - 1 over number rings of keyRing slots: IDs below lower get
		// mean copies, IDs in [lower, upper) one fewer when oldLesser < newLesser and one more
		// otherwise, and IDs from upper on get mean copies, each copy to a distinct random node.
		// The checks below require these counts to total exactly number * keyRing.
		if (number < 0 || keyRing < 0) {
			throw new IllegalArgumentException("Number of nodes and key ring must be >= 0");
		} else if (number == 0 || keyRing == 0) {
			// With no nodes or no slots there is nothing to deal, so the range and lesser checks
			// are skipped.
			return new Key[number][keyRing];
		} else if (keyMax <= keyMin) {
			throw new IllegalArgumentException("Key max must be > key min");
		} else if (oldLesser < 0 || oldLesser >= keyMax - keyMin) {
			throw new IllegalArgumentException("must: 0 <= oldLesser < key max - key min");
		} else if (newLesser < 0 || newLesser >= keyMax - keyMin) {
			throw new IllegalArgumentException("must: 0 <= newLesser < key max - key min");
		}
		int bottom = keyMax - keyMin;
		int lower;
		int upper;
		
		if (oldLesser < newLesser) { // if going from more high keyIDed slots to less
			lower = bottom - newLesser;
			upper = bottom - oldLesser;
			// For a first-batch call oldLesser is 0, so upper equals bottom and the reduced
			// section is the top newLesser IDs.
			if (!(number * keyRing == bottom * mean - (upper - lower))) {
				throw new IllegalArgumentException("number of keys must be = number of slots");
			}
		} else { // going from lower to higher
			lower = bottom - oldLesser;
			upper = bottom - newLesser;
			if (!(number * keyRing == bottom * mean + (upper - lower))) {
				throw new IllegalArgumentException("number of keys must be = number of slots");
			}
		}

		// Holds copies whose chosen node was already full when they were dealt.
		LinkedList<Key> rejectKeys = new LinkedList<Key>();
		Key[][] keyRings = new Key[number][keyRing];
		// sizes[i] counts the filled slots of ring i; IDs are dealt in increasing order and
		// appended, so each ring stays sorted by key ID, which insertKey's binary search needs.
		int[] sizes = new int[number];
		int keyID = keyMin;
		// for each section of pulse
		for (int j = 0; j < lower; j++) { // lowest mean stable section
			addPulseKeys(mean, keyID, keyRings, sizes, number, rejectKeys, keyRing);
			keyID++;
		}
		if (oldLesser < newLesser) { // if going from more high keyIDed slots to less
			mean--;
		} else { // going from lower to higher
			mean++;
		}
		for (int j = lower; j < upper; j++) { // transient section
			addPulseKeys(mean, keyID, keyRings, sizes, number, rejectKeys, keyRing);
			keyID++;
		}
		if (oldLesser < newLesser) { // if going from more high keyIDed slots to less
			mean++;
		} else { // going from lower to higher
			mean--;
		}
		for (int j = upper; j < bottom; j++) { // highest mean stable section
			addPulseKeys(mean, keyID, keyRings, sizes, number, rejectKeys, keyRing);
			keyID++;
		}
		
		// insert rejects
		Key temp = null;
		// Each pass puts the held key into a random node; insertKey may hand back a displaced key,
		// which is carried into the next pass, and a new reject is taken only when nothing is
		// held. The pass cap bounds the loop, and any reject still queued afterwards raises an
		// exception.
		for (int i = 0; i < 1000000; i++) {
			if (temp == null) {
				if (rejectKeys.isEmpty()) break;
				temp = rejectKeys.remove();
			}

			temp = insertKey(keyRings, temp, rand.nextInt(number), sizes, keyRing);
			
		}
		
		if (!rejectKeys.isEmpty()) {
			throw new IllegalArgumentException("not empty");
		}
		return keyRings;
	}
	
	/**
	 * Makes mean copies of keyID and appends one to each of mean distinct random rings; mean above
	 * number makes randomSubSet throw.
	 */
	private void addPulseKeys(int mean, int keyID, Key[][] keyRings, int[] sizes, int number, LinkedList<Key> rejectKeys, int keyRing) {
		Key[] temp = new Key[mean];
		for (int k = 0; k < temp.length; k++) {
			temp[k] = new Key(keyID);
		}
		int[] indices = Predistributor.randomSubSet(0, number, mean);
		for (int k = 0; k < indices.length; k++) {
			Key reject = addKey(keyRings, temp[k], indices[k], sizes, keyRing);
			if (reject != null) {
				rejectKeys.add(reject);
			}
		}
	}
	
	/**
	 * Returns the key itself when the ring is full; otherwise appends it at the next free slot and
	 * returns null.
	 */
	public Key addKey(Key[][] keyRings, Key k, int nodeID, int[] sizes, int keyRing) {
		if (sizes[nodeID] == keyRing) {
			return k;
		} else {
			keyRings[nodeID][sizes[nodeID]] = k;
			sizes[nodeID]++;
		}
		return null;
	}
	
	/**
	 * Puts k into ring nodeID at its sorted position and returns the key it displaces, or null. A
	 * key with the same ID replaces the existing copy, which is returned; a full ring evicts a
	 * random slot and shifts the keys between it and the insertion point so order holds; otherwise
	 * keys move right to make room.
	 */
	public Key insertKey(Key[][] keyRings, Key k, int nodeID, int[] sizes, int keyRing) {
		if (sizes[nodeID] == 0) {
			keyRings[nodeID][0] = k; 
			sizes[nodeID]++;
			return null;
		}
		Key reject = null;
		int min = 0;
		int max = sizes[nodeID];
		int value = k.keyID;
		int half;
		while (true) {
			// Narrows [min, max) to the first index whose key ID is not below value, or to a
			// matching index; for ring 2, 5, 9 and value 6 it moves min to 2, then max to 2, and
			// stops at index 2.
			half = (min + max) / 2;
			if (min == max) {
				break;
			}
			if (value < keyRings[nodeID][half].keyID) {
				max = half;
			} else if (value > keyRings[nodeID][half].keyID) {
				min = half + 1;
			} else {
				min = half;
				max = half;
			}
		}
		if (min < sizes[nodeID] && k.keyID == keyRings[nodeID][min].keyID) {
			reject = keyRings[nodeID][min];
			keyRings[nodeID][min] = k;
		} else if (sizes[nodeID] == keyRing) {
			//find random number to reject
			int select = rand.nextInt(keyRing);
			reject = keyRings[nodeID][select];
			// When k belongs after every key, the keys above the evicted slot move down one and k
			// goes in the last slot.
			if (min == keyRings[nodeID].length) {
				min--;
				for (int i = select + 1; i < keyRings[nodeID].length; i++) {
					keyRings[nodeID][i - 1] = keyRings[nodeID][i];
				}
			} else if	(select > min) {
				for (int i = select; i > min; i--) {
					keyRings[nodeID][i] =  keyRings[nodeID][i - 1];
				}
			} else if (select < min) {
				min--;
				for (int i = select; i < min; i++) {
					keyRings[nodeID][i] = keyRings[nodeID][i + 1];
				}
			}
			// When select equals min nothing shifts and k overwrites the evicted key, which still
			// keeps order.
			keyRings[nodeID][min] = k;
		} else {
			// insert k @ min
			for (int i = sizes[nodeID] - 1; i >= min; i--) {
				keyRings[nodeID][i + 1] = keyRings[nodeID][i];
			}
			keyRings[nodeID][min] = k;
			sizes[nodeID]++;
		}
		return reject;
	}
	
	/**
	 * Returns elements distinct integers from [low, high) in ascending order. When elements
	 * squared reaches the range size it shuffles the whole range, otherwise it samples with
	 * rejection into a sorted array, which keeps redraws few.
	 */
	public static int[] generateSet(Random rand, int low, int high, int elements) {
		int set = high - low;
		if (set < elements) {
			throw new IllegalArgumentException("high - low cannot be < elements");
		} else if (elements < 0) {
			throw new IllegalArgumentException("elements cannot be < 0");
		} else if (elements == 0) {
			return new int[0];
		}
		if (elements * elements >= set) {
			return denseSet(rand, low, high, elements);
		} else {
			return sparseSet(rand, low, high, elements);
		}
	}

	/**
	 * set2 must start at or above set1's end, so joining the two ascending results gives an
	 * ascending array without duplicates.
	 */
	public static int[] generateMixedSet(Random rand, int low1, int high1, int elements1, int low2, int high2, int elements2) {
		//check for overlap of sets
		if (low2 < high1) {
			throw new IllegalArgumentException("Sets cannot overlap, low2 cannot be < high1"); 
		}
		int[] set1;
		if (elements1 > 0) {
			set1 = generateSet(rand, low1, high1, elements1);
		} else {
			set1 = new int[0];
		}
		int[] set2;
		if (elements2 > 0) {
			set2 = generateSet(rand, low2, high2, elements2);
		} else {
			set2 = new int[0];
		}
		int[] mixedSet = new int[set1.length + set2.length];
		int count = 0;
		for (; count < set1.length; count++) {
			mixedSet[count] = set1[count];
		}
		for (int i = 0; i < set2.length; i++) {
			mixedSet[count] = set2[i];
			count++;
		}
		return mixedSet;
	}

	/**
	 * Unlike generateSet, values may repeat and high is inclusive, because the bound is high - low
	 * + 1.
	 */
	public static int[] generateRand(Random rand, int low, int high, int elements) {
		int[] group = new int[elements];
		int max = high - low + 1;
		for (int i = 0; i < elements; i++) {
			group[i]= rand.nextInt(max) + low;
		}
		return group;
	}

	/**
	 * After a swap shuffle the first elements entries are the chosen values; marking the indices
	 * equal to those values with -1 and scanning down from the top writes them back into sub from
	 * the end, so the result is ascending. Example: low 10, high 14, 2 elements and shuffle 3, 0,
	 * 2, 1 give sub 3, 0, mark indices 3 and 0, and return 10, 13.
	 */
	private static int[] denseSet(Random rand, int low, int high, int elements) {
		int max = high - low;
		int[] setSpace = new int[max];
		for (int i = 0; i < max; i++) {
			setSpace[i] = i;
		}
		int index;
		int temp;
		for (int i = 0; i < max; i++) {
			temp = setSpace[i];
			index = rand.nextInt(max);
			setSpace[i] = setSpace[index];
			setSpace[index] = temp;
		}
		int[] sub = new int[elements];
		for (int j = 0; j < elements; j++) {
			sub[j] = setSpace[j];
		}
		for (int j = 0; j < elements; j++) {
			setSpace[sub[j]] = -1;
		}
		elements--;
		for (int i = max - 1; elements >= 0; i--) {
			if (setSpace[i] == -1) {
				sub[elements] = i + low;
				elements--;
			}
		}
		return sub;
	}

	/**
	 * subSpace stays sorted in its first size entries; a negative search result means the value is
	 * taken and is redrawn, otherwise add inserts it at the returned point. Values are offset by
	 * low only at the end.
	 */
	private static int[] sparseSet(Random rand, int low, int high, int elements) {
		int max = high - low;
		int[] setSpace = new int[max];
		for (int i = 0; i < max; i++) {
			setSpace[i] = i;
		}
		int[] subSpace = new int[elements];
		int index = 0;
		int value = 0;
		for (int size = 0; size < elements; size++) {
			do {
				value = rand.nextInt(max);
				index = binarySearch(subSpace, value, 0, size - 1);
			} while (index < 0);
			add(subSpace, size, value, index);
		}
		for (int i = 0; i < subSpace.length; i++) {
			subSpace[i] += low;

		}
		return subSpace;
	}

	/**
	 * Searches list[low..high] inclusive; a hit returns -(mid + 1), negative even for index 0, and
	 * a miss returns the insertion point, so callers test the sign. An empty range with high = low
	 * - 1 returns low.
	 */
	public static int binarySearch(int[] list, int value, int low, int high) {
		while (low <= high) {
			int mid = (low + high) / 2;
			int midVal = list[mid];
			if (midVal < value) {
				low = mid + 1;
			} else if (midVal > value) {
				high = mid - 1;
			} else {
				return -(mid + 1);
			}
		}
		return low;
	}

	/**
	 * Shifts list[index..size-1] up one and stores value at index; the array needs room for size +
	 * 1 entries.
	 */
	private static void add(int[] list, int size, int value, int index) {
		for (int i = size; i > index; i--) {
			list[i] = list[i - 1];
		}
		list[index] = value;
	}
	public static void insertValue(int[] array, int value, int index, int size) {
		for (int i = size; i > index; i--) {
			array[i] = array[i - 1];
		}
		array[index] = value;	
	}

	/**
	 * Returns n distinct ascending integers from [min, max). When n is at least half the range it
	 * draws the size - n values to leave out and keeps the rest, keeping rejection sampling short;
	 * for min 0, max 10, n 7 an excluded draw of 1, 4, 8 gives 0, 2, 3, 5, 6, 7, 9.
	 */
	public static int[] randomSubSet(int min, int max, int n) {
		if (n < 0) {
			throw new IllegalArgumentException("n cannot be < 0");
		} else if (n > max - min) {
			throw new IllegalArgumentException("n cannot be > max - min");
		}
		// max - min = number above
		int size = max - min; 
		int[] subset;
		// if n >= half of the number above
		if (n >= size / 2) {
			// get subset of the remaining integers, that are to be excluded
			int[] temp = randomSubSet(size, size - n); 
			subset = new int[n];
			// Matching excluded values with one pointer relies on them being ascending.
			for (int i = 0, count = 0, current = 0; i < size; i++) {
				// skip i if it is the current excluded value
				if (current < temp.length && temp[current] == i) {
					current++;
				} else { 
					subset[count] = i;
					count++;
				}
			}
		} else {
			subset = randomSubSet(size, n);
		}
		if (min != 0) {
			for (int i = 0; i < subset.length; i++) {
				subset[i] += min;
			}
		}
		return subset;
	}

	/**
	 * Rejection sampling into a sorted array: a sample already present gives a negative search
	 * result and is drawn again, so n must not exceed setSize.
	 */
	private static int[] randomSubSet(int setSize, int n) {
		int count = 1;
		int[] subset = new int[n];
		if (n > 0) {
			subset[0] = rand.nextInt(setSize);
			int sample;
			int index;
			while (count < subset.length) {
				sample = rand.nextInt(setSize);
				index = binarySearch(subset, sample, 0, count - 1);
				if (index >= 0) {
					insertValue(subset, sample, index, count);
					count++;
				}
			}
		}
		return subset;
	}
}
