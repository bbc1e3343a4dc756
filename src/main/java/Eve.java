import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;

/**
 * The attacker keeps two copies of each measure. The last* arrays hold the committed state after
 * compromise(), and the current* arrays hold that state plus the effects of the node being
 * previewed. The current* lists record what the preview newly captured, so undoAttack can take it
 * back out. Node, key, link and route IDs are used directly as indexes into these arrays, and
 * nodeID must match the node's position in net.nodes.
 */
public class Eve {

	public DisplayPanel display;
	public Predistributor pre;
	public Network net;

	public Node selection;

	public double nodesAttacked;
	
	public LinkedList<Node>[] nodesPerKey;
	public LinkedList<Link>[] linksPerKey;
	public LinkedList<Route>[] routesPerNode;

	public double[] lastKeyValue;
	public double[] lastNodeValue;
	public double[] lastLinkValue;
	public double[] lastRouteValue;
	public double[] lastNodeLinkValue;
	public double[] currentKeyValue;
	public double[] currentNodeValue;
	public double[] currentLinkValue;
	public double[] currentRouteValue;
	public double[] currentNodeLinkValue;
	public double[] currentLinkEstimate;
	public double[] lastLinkEstimate;

	public boolean[] attackedNodes;
	public boolean[] compromisedKeys;
	public boolean[] compromisedNodes;
	public boolean[] compromisedLinks;
	public boolean[] compromisedRoutes;

	public double keysCompromised;
	public double nodesCompromised;
	public double linksCompromised;
	public double routesCompromised;
	public double trafficCompromised;


	public double totalKeys;
	public double totalNodes;
	public double totalLinks;
	public double totalRoutes;
	public double totalTraffic;

	public double currentCost;
	public double totalCost;
	
	public double keySetEstimate;
	public double linkSetEstimate;
	public double routeSetEstimate;

	public LinkedList<Key> currentKeys;
	public LinkedList<Node> currentNodes;
	public LinkedList<Link> currentLinks;
	public LinkedList<Route> currentRoutes;
	public double currentTraffic;

	public double[] routeTotalTraffic;
	public double[] routeTotalResistance;
	public double[] routeLastTraffic;
	public double[] routeLastResistance;
	public double[] routeCurrentTraffic;
	public double[] routeCurrentResistance;

	public double[] lastEndLinkValue;
	public double[] currentEndLinkValue;

	public String networkType;
	public String lastAttack;
	public String currentAttack;

	public LinkedList<String> attackLog;

	// Constructor
	public Eve(DisplayPanel display,Network net) {
		this.display = display;
		display.eve = this;
		display.net = net;
		this.net = net;
		this.pre = net.pre;
		
		currentKeys = new LinkedList<Key>();
		currentNodes = new LinkedList<Node>();
		currentLinks = new LinkedList<Link>();
		currentRoutes = new LinkedList<Route>();

		constructNodesPerKey();
		constructLinksPerKey();
		constructRoutesPerNode();

		totalTraffic = 0;
		for (Route r : this.net.routes){
			totalTraffic += r.traffic;
		}

		// Must run before reset(), because reset writes networkType to the text box.
		defineNetworkType();
		reset();
	}

	// Resets the attacker
	public void reset() {
		// Deselect selected node, clear linked lists
		selection = null;
		currentKeys.clear();
		currentNodes.clear();
		currentLinks.clear();
		currentRoutes.clear();
		currentTraffic = 0;

		// Clear last known network state values
		keysCompromised = 0;
		nodesCompromised = 0;
		linksCompromised = 0;
		routesCompromised = 0;
		trafficCompromised = 0;
		nodesAttacked = 0;

		// Clear all compromised element arrays
		attackedNodes = new boolean[net.nodes.length];
		compromisedKeys = new boolean[pre.keyPool];
		compromisedNodes = new boolean[net.nodes.length];
		compromisedLinks = new boolean[net.links.length];
		compromisedRoutes = new boolean[net.routes.length];

		// Update total values from network parameters
		totalKeys = pre.keyPool;
		totalNodes = net.nodes.length;
		// One link per route is excluded, matching the end links that peekAttack leaves out of
		// linksCompromised.
		totalLinks = net.links.length - net.routes.length;
		totalRoutes = net.routes.length;
		totalTraffic = 0;

		if (totalRoutes > 0){
			for (Route r : net.routes){
				totalTraffic += r.traffic;
			}
		}
		// Clear overall cost
		currentCost = 0;
		totalCost = 0;
		// Construct key values
		constructKeyValue();
		
		// Update remaining estimates
		keySetEstimate = totalKeys; 
		// Order matters here. The link estimate reads lastLinkValue and totalKeys, the node-link
		// value reads the per-key lists, and route resistance reads the link estimates.
		constructLinkValue();
		constructNodeValue();
		constructRouteValue();
		routeSetEstimate = totalTraffic;
		constructNodeLinkValue();
		constructLinkEstimate();
		
		// Determine total resistance traffic in routes
		constructRouteResistance();

		// Allows for last hop route compromise
		for (Route r : net.routes){
			// Runs after the route resistances are computed, so route totals are measured with
			// these keyless end links still intact. They are marked outside currentLinks, so
			// undoAttack never restores them.
			if (r.endLink.keys.length == 0){
				compromisedLinks[r.endLink.linkID] = true;
			}
		}

		// Signal draw panel to update display
		display.paintFlag = true;

		// Define attack strings
		defineLastAttack();
		currentAttack = "";
		initializeAttackLog();
		setTextBox();
	}

	// Updates the network based on captured network elements
	public void updateNetwork(){
		// Save selection
		Node temp = selection;

		// Undo current attack
		undoAttack();

		// Copy currently attacked nodes to linked list
		LinkedList<Node> nodes = new LinkedList<Node>();
		for (int i = 0; i < attackedNodes.length; i++){
			if(attackedNodes[i]){
				nodes.add(net.nodes[i]);	
			}
		}

		// Update lists
		constructNodesPerKey();
		constructLinksPerKey();
		constructRoutesPerNode();
		// Reset attacker
		reset();

		// Iterate through nodes, select, and compromise them
		while(!nodes.isEmpty()){
			selectAttack(nodes.remove());
			compromise();
		}

		// Reselect original node
		selectAttack(temp);
	}

	// Undo selected attack
	public void undoAttack() {
		// Check if anything is selected
		if (selection != null) {
			// Clear current cost
			currentCost = 0;
			// Decrement last known captured network values
			keysCompromised -= currentKeys.size();
			nodesCompromised -= currentNodes.size();
			linksCompromised -= currentLinks.size();
			routesCompromised -= currentRoutes.size();
			
			attackedNodes[selection.nodeID] = false;
			// Mark captured keys, links, and nodes as false
			for (Key k : currentKeys) {
				compromisedKeys[k.keyID] = false;
			}
			for (Node n : currentNodes) {
				compromisedNodes[n.nodeID] = false;
			}
			for (Link l : currentLinks) {
				compromisedLinks[l.linkID] = false;
				// Reverses the end-link exclusion made in peekAttack, so the net change in
				// linksCompromised matches what peek added.
				if (l.end) {
					linksCompromised += 1;
				}
			}
			for (Route r : currentRoutes){
				compromisedRoutes[r.routeID] = false;
			}
			trafficCompromised -= currentTraffic;

			// Revert values
			copyArray(currentKeyValue, lastKeyValue);
			copyArray(currentLinkValue, lastLinkValue);
			copyArray(currentNodeValue, lastNodeValue);
			copyArray(currentRouteValue, lastRouteValue);
			copyArray(currentNodeLinkValue, lastNodeLinkValue);
			copyArray(routeCurrentResistance, routeLastResistance);
			copyArray(routeCurrentTraffic, routeLastTraffic);
			
			// Revert link estimates
			copyArray(currentLinkEstimate, lastLinkEstimate);

			// Clear attack string and linked lists
			currentAttack = "";
			currentKeys.clear();
			currentNodes.clear();
			currentLinks.clear();
			currentRoutes.clear();
			currentTraffic = 0;
			// Update text box
			selection = null;
			setTextBox();
			// Signal paint panel to update
			display.paintFlag = true;
		}
	}

	// Compromise selected attack
	public void compromise() {
		if (selection != null) {
			totalCost += currentCost;
			currentCost = 0;
			nodesAttacked++;
			// Copy current values to last values
			copyArray(lastKeyValue, currentKeyValue);
			copyArray(lastLinkValue, currentLinkValue);
			copyArray(lastNodeValue, currentNodeValue);
			copyArray(lastRouteValue, currentRouteValue);
			copyArray(lastNodeLinkValue, currentNodeLinkValue);
			copyArray(routeLastResistance, routeCurrentResistance);
			copyArray(routeLastTraffic, routeCurrentTraffic);

			// Privacy preserving protocol - sets actual estimates
			if (net.privacy){
				keySetEstimate -= currentKeys.size();
				linkSetEstimate = 0;
				for (Link l : net.links){
					if (!compromisedLinks[l.linkID]){
						calculateLinkEstimate(l);
						if (!l.end){
							linkSetEstimate += currentLinkEstimate[l.linkID];
						}
					}
				}
			} else {
				for (int i = 0; i < currentLinkEstimate.length; i++){
					currentLinkEstimate[i] = lastLinkValue[i];
				}
			}
			copyArray(lastLinkEstimate, currentLinkEstimate);
			
			// Each surviving route counts its traffic scaled by the share of resistance left. For
			// example, traffic 40 with resistance down to half its starting total adds 20.
			routeSetEstimate = 0;
			for (Route r : net.routes){
				if (!compromisedRoutes[r.routeID]){
					routeSetEstimate += routeTotalTraffic[r.routeID] * routeCurrentResistance[r.routeID] / routeTotalResistance[r.routeID];
				}
			}


			// Reset attack string and linked lists
			currentAttack = "";
			currentKeys.clear();
			currentLinks.clear();
			currentNodes.clear();
			currentRoutes.clear();
			currentTraffic = 0;
			// Update text box with new information
			selection = null;
			defineLastAttack();
			setTextBox();
			// Signal update of panel
			display.paintFlag = true;
		}
	}

	// Select attack on selected target
	public void selectAttack(Node n){
		// Verify that node is selected and not compromised
		if (n != null && !compromisedNodes[n.nodeID]){
			// Revert current network, select, and peek at it
			undoAttack();
			selection = n;
			peekAttack();
		}
	}
	
	// Select attack from user click
	public void userAttack(double x, double y){
		// Undo current attack and get x index from binary search
		undoAttack();
		int index = net.findLocation(net.geoNodes.length, x);
		Node queryNode = null;
		// Verify that node is not last indexed 
		if (index == net.geoNodes.length) {
			index--;
		}

		// Set user selection range
		double range = 2;
		double testRange;
		Node testNode = net.geoNodes[index];
		// Select nodes left in the mouse selected range
		double lowerLimit = x - range;
		int i;

		// Never exceed boundaries of array
		for (i = index; testNode.x > lowerLimit; i--) {
			if (i < 0){
				break;
			} 
			// Test uncompromised nodes against current test Range
			testNode = net.geoNodes[i];

			if(!compromisedNodes[testNode.nodeID]) {
				testRange = net.distance(testNode.x, testNode.y, x, y);
				// If it is in the range, it is currently the closest node
				if (testRange < range) {
					queryNode = testNode;
					range = testRange;
					lowerLimit = x - range;
				}
			}
		}
		// Select nodes to the right in the mouse selected range
		double upperLimit = x + range;
		
		// Never exceed boundaries of array
		for (i = index + 1; testNode.x < upperLimit; i++) {
			if (i >= net.geoNodes.length){
				break;
			} 
			// Test uncompromised nodes against current test Range
			testNode = net.geoNodes[i];
			if(!compromisedNodes[testNode.nodeID]) {
				testRange = net.distance(testNode.x, testNode.y, x, y);
				// If it is in the range, it is currently the closest node
				if (testRange < range) {
					queryNode = testNode;
					range = testRange;
					upperLimit = x + range;
				}
			}
		}
		// Set selection to found minimum
		selection = queryNode;
		peekAttack();
	}
	// Select random attack
	public void randAttack() {
		// Undo current attack
		undoAttack();
		// Verify all nodes not compromised
		if (nodesCompromised < net.nodes.length) {
			// Choose random reference ID until choice is not compromised
			while (selection == null) {
				int choice = Predistributor.rand.nextInt(net.nodes.length);
				if (!compromisedNodes[choice]) {
					// Select found node
					selection = net.nodes[choice];
				}
			}
		}
		peekAttack();
	}

	// Select key attack
	public void keyAttack() {
		// Undo current attack
		undoAttack();
		// Set maximum benefit to 0
		double maxBenefit = 0;
		double currentBenefit;
		// Cycle through all uncompromised nodes, consider current benefit over cost (total keys held)
		for (Node n : net.nodes)
			if (!compromisedNodes[n.nodeID]) {
				currentBenefit = (currentNodeValue[n.nodeID]) / n.cost;
				// A strict comparison starting from 0 means a node with no benefit is never
				// chosen, and ties go to the first node. If no node has positive benefit,
				// selection stays null and peekAttack does nothing.
				if (currentBenefit > maxBenefit) {
					// Select node and update max
					selection = n;
					maxBenefit = currentBenefit;
				}
			}
		peekAttack();
	}

	// Select link attack
	public void linkAttack() {
		// Undo current attack
		undoAttack();
		double max = 0;
		// Determine node with most links that can be compromised with single keys using nodeLinkValue array
		
		if (pre.publicKey) {
		double value;
			for (Node n : net.nodes) {
				value = currentNodeLinkValue[n.nodeID];
				// For public key system add the links that aren't compromised for value (since we'll have to compromise them)
				for (Link l : n.outLinks){
					if (!compromisedLinks[l.linkID]){
						value += currentLinkValue[l.linkID];
					}
				}
				// Divide by cost for ratio and select largest value
				value /= n.cost;
				if (value > max) {
					max = value;
					selection = n;
				}
			}
		} else if (net.privacy) {
			double incident;
			double remaining;
			double value;
			for (Node n : net.nodes) {
				if (!compromisedNodes[n.nodeID]) {
					incident = 0;
					for (Link l : n.links){
						if (!l.end && !compromisedLinks[l.linkID]){
							incident += currentLinkEstimate[l.linkID];
						}
					}
					remaining = linkSetEstimate - incident;
					// The node's incident links are counted in full, and the rest of the estimated
					// link set is weighted by the share of the key set the node holds. For
					// example, 10 + 90 × 5/50 = 19 before dividing by cost.
					value = incident + remaining  * currentNodeValue[n.nodeID] / keySetEstimate;
					value /= n.cost;
					if (value > max) {
						max = value;
						selection = n;
					}
				}
			}
		} else if (pre.threshold > 1) {
			double value;
			for (Node n : net.nodes) {
				// Determine nodes with most number of single compromised links
				if (!compromisedNodes[n.nodeID]) {
					// Start from the node link value
					value = currentNodeLinkValue[n.nodeID];
					// Add current node keys to captured keys
					for (Key k : n.keys) {
						if (!compromisedKeys[k.keyID]) {
							currentKeyValue[k.keyID]--;
							currentKeys.add(k);
						}
					}
					// Add links that will be compromised with new key set
					for (Link l : n.links) {
						if (!compromisedLinks[l.linkID]) {
							for (Key k : l.keys) {
								value += currentKeyValue[k.keyID];
							}
						}
					}
					// Reset key values, clear currentKeys
					for (Key k : currentKeys){
						currentKeyValue[k.keyID]++;
					}
					currentKeys.clear();
					value = value / n.cost;
					// Select node and update
					if (value > max) {
						max = value;
						selection = n;
					}
				}
			}
		} else {
			for (int i = 0; i < currentNodeLinkValue.length; i++){
				if (!compromisedNodes[i]){
					if (currentNodeLinkValue[i] / net.nodes[i].cost > max){
						max = currentNodeLinkValue[i] / net.nodes[i].cost;
						selection = net.nodes[i];
					}
				}
			}
		}
		peekAttack();
	}

	// Select traffic attack
	public void trafficAttack() {
		// Undo current attack
		undoAttack();
		double max = 0;
		// Determine node with most traffic value over cost
		double tempResistance;
		double tempTraffic;
		for (Node n : net.nodes) {
			// Determine uncompromised nodes
			if (!compromisedNodes[n.nodeID]) {
				// Traffic value lost by compromising this node
				double value = 0;
				// Quickly compromise all current links
				for (Link l : n.links) {
					if (!compromisedLinks[l.linkID]) {
						// Compromise link
						compromisedLinks[l.linkID] = true;
						currentLinks.add(l);
					}
				}
				// Get new route resistances
				for (Route r : routesPerNode[n.nodeID]){
					if (!compromisedRoutes[r.routeID]){
						tempResistance = routeCurrentResistance[r.routeID];
						tempTraffic = routeCurrentTraffic[r.routeID];
						calculateCurrentResistance(r);
						// Determine traffic lost with key set
						value += routeTotalTraffic[r.routeID] * (tempResistance - routeCurrentResistance[r.routeID]) / routeTotalResistance[r.routeID];
						routeCurrentResistance[r.routeID] = tempResistance;
						routeCurrentTraffic[r.routeID] = tempTraffic;
					}
				}
				// Undo link changes
				while (!currentLinks.isEmpty()){
					compromisedLinks[currentLinks.remove().linkID] = false;
				}
				// Divide by cost to get ratio
				value = value / n.cost;
				// Update selection
				if (value > max) {
					selection = n;
					max = value;
				}
			}
		}
		peekAttack();
	}

	// Select route attack
	public void routeAttack() {
		// Undo current attack
		undoAttack();

		double max = 0;
		double value;
		double tempResistance, tempTraffic;

		double valueLeft;

		// Scaling of link estimates under the privacy preserving protocol
		double tauCoefficient;

		for (Node n : net.nodes) {
			// Determine uncompromised nodes
			if (!compromisedNodes[n.nodeID]) {
				value = 0;
				valueLeft = 0;
				tauCoefficient = 0;
				// Privacy preserving protocol scales the estimates of the remaining links
				if (net.privacy) {
					// Share of estimated key set not held by the node
					tauCoefficient = 1 - (currentNodeValue[n.nodeID] / keySetEstimate);
					// Compromise node links
					for (Link l : n.links) {
						if (!compromisedLinks[l.linkID]) {
							compromiseLink(l);
						}
					}
					// Scale estimates of remaining links
					for (Link l : net.links) {
						if (!compromisedLinks[l.linkID]) {
							currentLinkEstimate[l.linkID] *= tauCoefficient;
						}
					}
				} else {
					for (Key k : n.keys) {
						// Update keysets
						if (currentKeyValue[k.keyID] != 0) {
							currentKeyValue[k.keyID]--;
							if (currentKeyValue[k.keyID] == 0) {
								currentKeys.add(k);
								for (Link l : linksPerKey[k.keyID]) {
									currentLinkValue[l.linkID]--;
									if (currentLinkValue[l.linkID] == 0 && !compromisedLinks[l.linkID]) {
										// Compromise link
										compromiseLink(l);
									}
								}
							}
						}
					}
					// Compromise node links before determining traffic
					for (Link l : n.links) {
						if (!compromisedLinks[l.linkID]) {
							// Compromise link
							compromiseLink(l);
						}
					}
					// Calculate new link estimate
					for (Link l : net.links) {
						calculateLinkEstimate(l);
					}
				}


				// Get new route resistances
				for (Route r : net.routes){
					if (!compromisedRoutes[r.routeID]){
						tempResistance = routeCurrentResistance[r.routeID];
						tempTraffic = routeCurrentTraffic[r.routeID];
						calculateCurrentResistance(r);
						valueLeft += routeTotalTraffic[r.routeID] * routeCurrentResistance[r.routeID] / routeTotalResistance[r.routeID];
						routeCurrentResistance[r.routeID] = tempResistance;
						routeCurrentTraffic[r.routeID] = tempTraffic;
					}
				}				
				if (net.privacy) {
					// Undo our quick compromise
					for (Link l : net.links) {
						if (!compromisedLinks[l.linkID]) {
							currentLinkEstimate[l.linkID] /= tauCoefficient;
						}
					}
					for (Link l : currentLinks){
						compromisedLinks[l.linkID] = false;
					}
					currentLinks.clear();
				} else {
					// Undo our changes
					copyArray(currentLinkEstimate, lastLinkEstimate);
					
					// Keys still above 0 after the decrement are restored here; keys that reached
					// 0 are in currentKeys and are restored below, together with their links. Keys
					// already at 0 before the simulation are untouched by both loops.
					for (Key k : n.keys) {
						if (currentKeyValue[k.keyID] != 0) {
							currentKeyValue[k.keyID]++;
						}
					}
					for (Key k : currentKeys) {
						currentKeyValue[k.keyID]++;
						for (Link l : linksPerKey[k.keyID]) {
							currentLinkValue[l.linkID]++;
						}
					}
					for (Link l : currentLinks){
						compromisedLinks[l.linkID] = false;
					}
					currentKeys.clear();
					currentLinks.clear();
				}
				

				// Route set value minus value left over, divided by cost to get ratio
				value = (routeSetEstimate - valueLeft) / n.cost;
				// Update selection
				if (value > max) {
					max = value;
					selection = n;
				}
			}
		}
		peekAttack();
	}

	// Select current attack
	public void peekAttack() {

		// Check if anything is selected
		if (selection != null) {
			currentCost = selection.cost;
			// Cleared again by undoAttack. It is the only record updateNetwork uses to replay
			// attacks.
			attackedNodes[selection.nodeID] = true;
			// Replicate actions of selected node
			// Set links and keys compromised from selected node
			for (Key k : selection.keys) {
				if (!compromisedKeys[k.keyID]) {
					// Compromise key
					currentKeyValue[k.keyID]--;
					if (currentKeyValue[k.keyID] == 0) {
						// Compromise key
						compromiseKey(k);
						// Cycle through nodes with captured keys and reduce values according to exception
						double value = 0;
						for (Link l : linksPerKey[k.keyID]) {

							// Find all links that haven't been compromised
							if (!compromisedLinks[l.linkID]) {


								// Count only non-end links
								if (!l.end){
									value += 1;
								}
							}
						}
						for (Node n : nodesPerKey[k.keyID]){
							if (!compromisedNodes[n.nodeID]){
								currentNodeValue[n.nodeID]--;
								if (currentNodeValue[n.nodeID] == 0) {
									// Compromise node
									compromiseNode(n);
								}
								currentNodeLinkValue[n.nodeID] -= value;
							}
						}
					}
					// This runs on every capture of the key, not only when the key falls, because
					// link values count individual captures.
					for (Link l : linksPerKey[k.keyID]) {
						if (!compromisedLinks[l.linkID]) {
							currentLinkValue[l.linkID]--;
							if (currentLinkValue[l.linkID] == 0) {
								// Compromise link
								compromiseLink(l);
							}
						}
					}
				}
			}
			// The selection may already have been compromised above through its keys running out;
			// this check keeps it from being listed twice in currentNodes.
			if (!compromisedNodes[selection.nodeID]) {
				// Compromise the selected node
				compromiseNode(selection);
			}
			// Every link touching the captured node falls directly. Holders of its
			// still-uncompromised keys first lose the remaining captures that link had counted
			// toward their node-link value.
			for (Link l : selection.links) {
				if (!compromisedLinks[l.linkID]) {
					for (Key k : l.keys) {
						if (!compromisedKeys[k.keyID] && !l.end) {
							// Adjust nodeLinkValue
							for (Node n : nodesPerKey[k.keyID]) {
								currentNodeLinkValue[n.nodeID] -= currentKeyValue[k.keyID];
							}
						}
					}
					// Compromise links
					compromiseLink(l);
				}
			}
			double trafficLeft = 0;
			for (Route r : net.routes){
				if (!compromisedRoutes[r.routeID]){
					calculateCurrentResistance(r);
					// A route counts as compromised only when no traffic reaches the sink. For
					// dependent multipath routes, any surviving path keeps the full traffic; for
					// independent routes only the surviving share is kept.
					if (routeCurrentTraffic[r.routeID] == 0){
						compromiseRoute(r);
					} else if (net.dependent) {
						trafficLeft += r.traffic;
					} else {
						trafficLeft += routeCurrentTraffic[r.routeID];
					}
				}
			}

			// For example, total 100, already compromised 20 and still protected 50 gives 30 newly
			// compromised by this node.
			currentTraffic = totalTraffic - trafficCompromised - trafficLeft;

			// Increment last known captured network values
			keysCompromised += currentKeys.size();
			nodesCompromised += currentNodes.size();
			linksCompromised += currentLinks.size();
			// End links are listed in currentLinks but left out of the link count, matching
			// totalLinks, which subtracts one link per route.
			for (Link l : currentLinks) {
				if (l.end) {
					linksCompromised -= 1;
				}
			}
			routesCompromised += currentRoutes.size();
			trafficCompromised += currentTraffic;
			// Define attack description string
			defineCurrentAttack();
			// Update text box
			setTextBox();
			compromisedNodes[selection.nodeID] = true;
			// Signal for panel update
			display.paintFlag = true;
		}
	}

	// Perform number of attacks of the chosen type, compromising after each
	public void multipleAttack(int number, boolean random, boolean key,
			boolean link, boolean traffic, boolean route, boolean updateLog) {
		// Only the first true flag chooses the strategy.
		if (random) {
			for (int i = 0; i < number; i++) {
				randAttack();
				compromise();
			}
		} else if (key) {
			for (int i = 0; i < number; i++) {
				keyAttack();
				compromise();
			}
		} else if (link) {
			for (int i = 0; i < number; i++) {
				linkAttack();
				compromise();
			}
		} else if (traffic) {
			for (int i = 0; i < number; i++) {
				trafficAttack();
				compromise();
			}
		} else if (route) {
			for (int i = 0; i < number; i++) {
				routeAttack();
				compromise();
			}
		}
	}

	// Perform a number of automated single attacks for each attack type and
	// return values
	// Log is a double [iterations + 1][5] array of compromised traffic.
	public double[][] automatedAttack(int iterations) {
		// Row 0 stays all zeros as the starting point. Column j holds compromised traffic after
		// each step of strategy j, and the network is reset between strategies so each starts
		// fresh.
		double[][] log = new double[iterations + 1][5];

		// Initial attack
		for (int i = 1; i <= iterations; i++) {
			randAttack();
			compromise();
			log[i][0] = trafficCompromised;

		}
		reset();
		for (int i = 1; i <= iterations; i++) {
			keyAttack();
			compromise();
			log[i][1] = trafficCompromised;

		}
		reset();
		for (int i = 1; i <= iterations; i++) {
			linkAttack();
			compromise();
			log[i][2] = trafficCompromised;

		}
		reset();
		for (int i = 1; i <= iterations; i++) {
			trafficAttack();
			compromise();
			log[i][3] = trafficCompromised;

		}
		reset();
		for (int i = 1; i <= iterations; i++) {
			routeAttack();
			compromise();
			log[i][4] = trafficCompromised;

		}
		reset();
		// Printed as a bracketed matrix with rows separated by semicolons, with the zero row
		// first.
		System.out.println("[0 0 0 0 0;");
		for (int i = 1; i < iterations; i++) {
			System.out.println(log[i][0] + " " + log[i][1] + " " + log[i][2]
					+ " " + log[i][3] + " " + log[i][4] + ";");

		}
		System.out.println(log[iterations][0] + " " + log[iterations][1] + " "
				+ log[iterations][2] + " " + log[iterations][3] + " "
				+ log[iterations][4] + "];\n");
		return log;
	}

	// Construct sets of nodes per key -- utility function for key attack
	@SuppressWarnings("unchecked")
	private void constructNodesPerKey() {
		nodesPerKey = new LinkedList[pre.keyPool];
		for (int i = 0; i < nodesPerKey.length; i++) {
			nodesPerKey[i] = new LinkedList<Node>();
		}

		// Cycle through network nodes, add node ID per key
		for (Node n : net.nodes) {
			for (Key k : n.keys) {
				nodesPerKey[k.keyID].add(n);
			}
		}
	}

	// Construct sets of links per key -- utility function for key attack
	@SuppressWarnings("unchecked")
	private void constructLinksPerKey() {
		linksPerKey = new LinkedList[pre.keyPool];
		for (int i = 0; i < linksPerKey.length; i++) {
			linksPerKey[i] = new LinkedList<Link>();
		}
		for (Link l : net.links) {
			for (Key k : l.keys) {
				linksPerKey[k.keyID].add(l);
			}
		}
	}

	// Construct sets of routes per node
	@SuppressWarnings("unchecked")
	private void constructRoutesPerNode(){
		routesPerNode = new LinkedList[net.nodes.length];
		for (int i = 0; i < routesPerNode.length; i++){
			routesPerNode[i] = new LinkedList<Route>();
		}
		for (Route r : net.routes){
			for (Node n : r.nodes){
				routesPerNode[n.nodeID].add(r);
			}
		}
	}

	// Copy data from one integer array to another integer array
	private void copyArray(int[] oldList, int[] newList) {
		// The source comes first here, the reverse of the double overload below.
		for (int i = 0; i < oldList.length; i++) {
			newList[i] = oldList[i];
		}
	}

	// Copy data from one double array to another double array
	private void copyArray(double[] newList, double[] oldList) {
		// Unlike the int overload above, the destination comes first here: copyArray(current,
		// last) restores the committed state and copyArray(last, current) commits the tentative
		// one.
		for (int i = 0; i < oldList.length; i++) {
			newList[i] = oldList[i];
		}
	}

	// Constructs double array with entries for threshold of each key
	// Also used to store state values of network when attacks are selected
	private void constructKeyValue() {
		currentKeyValue = new double[pre.keyPool];
		for (int i = 0; i < currentKeyValue.length; i++) {
			currentKeyValue[i] = pre.threshold;
		}
		lastKeyValue = currentKeyValue.clone();
	}

	// Constructs double array for links with entries for threshold for each
	// link. Also used to store last state
	private void constructLinkValue() {
		currentLinkValue = new double[net.links.length];
		for (int i = 0; i < currentLinkValue.length; i++) {
			currentLinkValue[i] = net.links[i].keys.length * pre.threshold;
		}
		lastLinkValue = currentLinkValue.clone();
	}

	// Determine keys value for each node -- constructs double array for keys
	// per node, also used to store last state
	private void constructNodeValue() {
		currentNodeValue = new double[net.nodes.length];
		for (int i = 0; i < currentNodeValue.length; i++) {
			currentNodeValue[i] = net.nodes[i].keys.length;
		}
		lastNodeValue = currentNodeValue.clone();
	}

	// Calculates value for thresholds possessed by a node for their links with
	// different exceptions
	private void constructNodeLinkValue() {
		currentNodeLinkValue = new double[net.nodes.length];
		// Initialize values
		for (int i = 0; i < currentNodeLinkValue.length; i++) {
			currentNodeLinkValue[i] = 0;
		}

		for (int i = 0; i < nodesPerKey.length; i++) {
			// Cycle through nodes per key and add up keys per link per key to
			// nodes per link
			for (Node n : nodesPerKey[i]) {
				// if end to end networking scheme
				if (net.endToEnd) {
					for (Link l : linksPerKey[i]) {
						// Skip end links
						if (!l.end) {
							currentNodeLinkValue[n.nodeID] += pre.threshold;
						}
					}
				// else hop by hop networking scheme
				} else {
					// Each holder of key i gets threshold credits per link using that key. For
					// example, threshold 2 and 3 links gives 6; the end-to-end scheme skips end
					// links.
					currentNodeLinkValue[n.nodeID] += linksPerKey[i].size()	* pre.threshold;
				}
			}
		}
		lastNodeLinkValue = currentNodeLinkValue.clone();
	}

	private void constructRouteValue(){
		currentRouteValue = new double[net.routes.length];

		for (int i = 0; i < currentRouteValue.length; i++){
			currentRouteValue[i] = net.routes[i].traffic;
		}
		lastRouteValue = currentRouteValue.clone();
	}

	// Calculate initial link estimates and sum
	private void constructLinkEstimate(){
		currentLinkEstimate = new double[net.links.length];
		
		// Privacy preserving estimate
		if (net.privacy){
			// Estimate set to average
			double k = totalKeys;
			double m = pre.keyRing;
			// Approximates the average number of keys two rings of size m share out of a pool of
			// k, given they share at least one. For k = 100 and m = 10 the value is 100 / (100 ×
			// (1 − 0.9^10)), about 1.535.
			double value =  m * m / (k * (1 - Math.pow(1 - m / k, m)));
			linkSetEstimate = 0;
			for (int i = 0; i < currentLinkEstimate.length; i++){
				currentLinkEstimate[i] = value;
				if (!net.links[i].end){
					linkSetEstimate += currentLinkEstimate[i]; 
				}
			}
		} else {
			// Estimate is equal to last link value
			currentLinkEstimate = new double[net.links.length];
			linkSetEstimate = 0;
			for (int i = 0; i < currentLinkEstimate.length; i++){
				currentLinkEstimate[i] = lastLinkValue[i];
				if (!net.links[i].end){
					linkSetEstimate += currentLinkEstimate[i]; 
				}
			}
		}
		lastLinkEstimate = currentLinkEstimate.clone();
	}
	
	private void constructRouteResistance(){
		routeTotalResistance = new double[net.routes.length];
		routeLastResistance = new double[net.routes.length];
		routeCurrentResistance = new double[net.routes.length];

		routeTotalTraffic = new double[net.routes.length];
		routeLastTraffic = new double[net.routes.length];
		routeCurrentTraffic = new double[net.routes.length];

		for (int i = 0; i < routeTotalResistance.length; i++){
			calculateCurrentResistance(net.routes[i]);
			routeTotalResistance[i] = routeCurrentResistance[i];
			routeLastResistance[i] = routeCurrentResistance[i];
			routeTotalTraffic[i] = net.routes[i].traffic;
			routeLastTraffic[i] = net.routes[i].traffic;
		}
	}

	// Define the name and constraints of the current network
	private void defineNetworkType() {

		// Add whether broadcast, public key, polynomial, or random scheme
		networkType = "Key Type:";
		// The first matching flag wins; a threshold of 1 with no other flag is reported as the
		// random scheme.
		if (pre.broadcast) {
			networkType += " Broadcast";
		} else if (pre.publicKey) {
			networkType += " Public Key";
		} else if (pre.determined) {
			networkType += " Polynomial";
		} else if (pre.threshold == 1) {
			networkType += " Random";
		} else {
			networkType += " Hybrid";
		}
		// Add if set intersection is restrained
		networkType += "\nSet Intersection Protocol:";
		if (net.privacy) {
			networkType += " Privacy Preserving";
		} else {
			networkType += " Unencrypted";
		}
		// If link analysis
		if (!net.keyAnalysis) {
			networkType += "\nLink Type: Q Composite Value = " + net.qValue;
		}
		
		// If routing analysis
		if (net.routeAnalysis){
			
			networkType += "\nRouting Scheme:";
			if (net.endToEnd){
				networkType += " End-To-End";
			} 
			if (!net.multipath){
				networkType += " Single Path"; 
			} else {
				if (!net.dependent){
					networkType += " Independent"; 
				} else {
					networkType += " Dependent"; 
				}
				networkType += " Multi Path"; 
			}
			
			networkType += "\nFlow Distribution:";
			if (net.symmetric){
				networkType += " Symmetric";
			} else {
				networkType += " Hierarchical";
				
				if (net.collection){
					networkType += " Data Collection";
				} else {
					networkType += " Data Distribution";
				}
				
				networkType += "\nSource Choice:";
				
				if(net.closestHub){
					networkType += " Closest Destination";
				} else {
					networkType += " Random Destination";
				}
			}
		}
	}

	// Determine attack state info
	private void defineLastAttack() {
		lastAttack = "\n\nCurrent Network State:\n\n" + "Total Cost: "
				+ totalCost + "\n" + (int) nodesAttacked
				+ " Nodes have been Attacked\n" + (int) keysCompromised + "\t"
				+ "of " + (int) totalKeys + "\t" + "Keys compromised ("
				+ percent(keysCompromised, totalKeys, 2) + ")\n"
				+ (int) nodesCompromised + "\tof " + net.nodes.length + "\t"
				+ "Nodes compromised (" + percent(nodesCompromised,totalNodes, 2) + ")\n";

		if (!net.keyAnalysis) {
			lastAttack += (int) linksCompromised + "\tof " + (int) totalLinks
					+ "\tLinks compromised (";
			if (net.links.length == 0) {
				lastAttack += "100.0%)\n";
			} else {
				lastAttack += percent(linksCompromised, totalLinks, 2) + ")\n";
			}
		}
		
		if (net.routeAnalysis){
			lastAttack += (int) Math.round(trafficCompromised) + "\tof " + (int) Math.round(totalTraffic) + "\tTraffic compromised (";
			if (net.routes.length == 0){
				lastAttack += "100.0%)\n";
			} else {
				lastAttack += percent(trafficCompromised, totalTraffic, 2) + ")\n";
			}
			lastAttack += (int) routesCompromised + "\tof " + net.routes.length + "\tRoutes compromised ("; 
			if (net.routes.length == 0){
				lastAttack += "100.0%)\n";
			} else {
				lastAttack += percent(routesCompromised, totalRoutes, 2) + ")\n";
			}
		}
	}

	// Determine current attack info
	private void defineCurrentAttack() {
		currentAttack = "\nSelected Attack:\n\n" 
				+		"Node " + selection.nodeID + ": (" + round(selection.x, 3) + ", " + round(selection.y, 3) + ")\n" 
				+ 		"Node Cost: "  + currentCost + "\n" 
				+ 		currentKeys.size() + "\t" + "Keys will be compromised (" + percent(currentKeys.size(), totalKeys, 2) + ")\n"
				+ 		currentNodes.size() + "\t" + "Nodes will be compromised (" + percent(currentNodes.size(), totalNodes, 2) + ")\n";
		if (net.linkAnalysis || net.routeAnalysis){
			currentAttack += currentLinks.size() + "\tLinks will be compromised (";
			currentAttack += percent(currentLinks.size(), totalLinks, 2) + ")\n";
		}
		if (net.routeAnalysis){
			currentAttack += (int) Math.round(currentTraffic) + "\tTraffic will be compromised (" + 
					percent(currentTraffic, totalTraffic, 2) + ")\n";
			
			currentAttack += currentRoutes.size() + "\tPaths will be compromised (" + percent(currentRoutes.size(), totalRoutes, 2) + ")\n";
		}
	}

	private void setTextBox() {
		display.write(networkType + lastAttack + currentAttack);
	}

	private void initializeAttackLog() {
		attackLog = new LinkedList<String>();
		attackLog.add(networkType);
		attackLog.add("");
		attackLog.add("Neighborhood:\t\t" + net.neighborhood);
		attackLog.add("Key Pool:\t\t" + pre.keyPool);
		attackLog.add("Key Ring:\t\t" + pre.keyRing);
		attackLog.add("Connectivity:\t\t" + this.net.connectivity);
		attackLog.add("");
		attackLog.add("Total:\tNodes\t" + "Keys\t" + "Links");
		attackLog.add("\t" + net.nodes.length + "\t " + pre.keyPool + "\t " + net.links.length);
		attackLog.add("");
		attackLog.add("Node:\t\t\t" + "Key:\t\t" + "Link:\t" + "Connected:");
		attackLog.add("ID\t" + "#Attack\t" + "#Comp\t" + "#Delta\t" + "#Total\t" + "#Delta\t" + "#Total");
	}

	public void overview(Integer iteration) {
		try {
			FileOutputStream fout = new FileOutputStream("NetworkOutput" + iteration + ".txt");
			for (String s : attackLog) {
				new PrintStream(fout).println(s);
			}
			fout.close();
		} catch (IOException e) {
			System.err.println("Unable to write to file");
			// Any write failure ends the whole process.
			System.exit(-1);
		}
	}
	
	public void calculateLinkEstimate(Link l){
		if (compromisedLinks[l.linkID]){
			currentLinkEstimate[l.linkID] = 0;
		} else if (net.privacy){
			double k = keySetEstimate;
			double a = currentNodeValue[l.alice.nodeID];
			double b = currentNodeValue[l.bob.nodeID];
			// The same estimate as the initial one, but using the endpoints' remaining key counts
			// and the estimated remaining key set.
			currentLinkEstimate[l.linkID] = (a * b)/(k * (1 - Math.pow(1 - a / k, b)));	
		} else {
			currentLinkEstimate[l.linkID] = currentLinkValue[l.linkID];
		}
	}
	
	public void calculateCurrentResistance(Route r){
		// Saves the previous values first, so revertCurrentResistance can undo exactly one
		// recalculation.
		routeLastResistance[r.routeID] = routeCurrentResistance[r.routeID];
		routeLastTraffic[r.routeID] = routeCurrentTraffic[r.routeID];
		
		routeCurrentResistance[r.routeID] = 0;
		routeCurrentTraffic[r.routeID] = 0;
		calculateIndependentResistance(r, 0, r.traffic, r.nodes[0], 0);
		
		// End to end encryption
		if (net.endToEnd && !compromisedLinks[r.endLink.linkID] && currentLinkEstimate[r.endLink.linkID] > 0){
			routeCurrentResistance[r.routeID] += currentLinkEstimate[r.endLink.linkID];
			// If everything is connected, check end link for data
			routeCurrentTraffic[r.routeID] = r.traffic;
		}
	}
	
	public void revertCurrentResistance(Route r){
		routeCurrentResistance[r.routeID] = routeLastResistance[r.routeID];
		routeCurrentTraffic[r.routeID] = routeLastTraffic[r.routeID];
	}
	
	/**
	 * Walks every surviving path from n to the sink. Traffic is split evenly over a hop's parallel
	 * links, and each link adds 1/estimate to the path's resistance. At the sink the path
	 * contributes traffic/resistance. For example, 10 units over two links gives 5 per branch, and
	 * a branch through estimates 2 and 4 has resistance 0.75, so it adds about 6.67. A compromised
	 * link prunes its branch, so that share of traffic never reaches the sink.
	 */
	private void calculateIndependentResistance(Route r, double resistance, double traffic, Node n, int index){
		if (n == r.getSink()){
			routeCurrentResistance[r.routeID] += traffic / resistance;
			routeCurrentTraffic[r.routeID] += traffic;
		} else {
			Hop h = findHop(r, n, index);
			double splitTraffic = traffic / h.links.length;
			for (int i = 0; i < h.links.length; i++){
				Link l = h.links[i];
				if (!compromisedLinks[l.linkID]){
					calculateIndependentResistance(r, 
							resistance + 1/currentLinkEstimate[l.linkID], 
							splitTraffic, h.links[i].bob, index + 1);
				}
			}
		}
	}
	
	private Hop findHop(Route r, Node n, int index){
		// Node r.nodes[i] is left through r.hops[i]. The search starts at index because the
		// recursion moves at least one position further along the route per hop.
		for (int i = index; i < r.nodes.length - 1; i++){
			if (n == r.nodes[i]){
				return r.hops[i];
			}
		}
		throw new IllegalArgumentException("Node not found in route");
	}
	
	// Format a ratio as a percentage truncated to the given decimal places
	private String percent(double a, double b, int decimal) {
		double d = Math.pow(10, decimal);
		// Truncates rather than rounds, so 1/3 gives 33.33%. Callers print 100.0% directly when
		// there are no links or routes.
		return (int) ((a / b * 100) * d) / d + "%";
	}

	// Round function to any decimal point
	private double round(double a, int decimal) {
		double d = Math.pow(10, decimal);
		return Math.round(a * d) / d;
	}

	private void compromiseKey(Key k) {
		compromisedKeys[k.keyID] = true;
		currentKeys.add(k);
	}

	private void compromiseLink(Link l) {
		compromisedLinks[l.linkID] = true;
		currentLinks.add(l);
	}

	private void compromiseNode(Node n) {
		compromisedNodes[n.nodeID] = true;
		currentNodes.add(n);
	}

	private void compromiseRoute(Route r){
		compromisedRoutes[r.routeID] = true;
		currentRoutes.add(r);
	}

}
