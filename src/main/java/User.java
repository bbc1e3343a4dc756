import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class User extends JFrame implements ActionListener,
		PropertyChangeListener {

	public static final long serialVersionUID = 0;
	
	public static Random RAND = new Random();

	/** Number of digits to display **/
	public static final int DIGITS = 16;

	/** The column width of values **/
	public static final int COLUMN_WIDTH = DIGITS;

	/** Starting width of window **/
	public static final int WIDTH = 550;

	/** Starting height of window **/
	public static final int HEIGHT = 455;

	/** Title of this frame **/
	public static final String TITLE = "New Simulation";

	private DrawingBoard board;

	/** Displays warning messages **/
	protected static JLabel WARNING;

	/** The names of the buttons **/
	protected static final String[] BUTTONS = { "Exit", "Reset", "Enter" };

	/** The default value of the number nodes when a new frame opens **/
	protected static int numNodesDefault = -1;

	/** The default value of the deploy area when a new frame opens **/
	protected static double deployAreaDefault = -1;

	/** The default value of the radio range when a new frame opens **/
	protected static double radioRangeDefault = -1;

	/** The default value of the connectivity when a new frame opens **/
	protected static double connectivityDefault = -1;

	/** The default value of the key ring when a new frame opens **/
	protected static int keyRingDefault = -1;

	/** The default value of the polynomial threshold when a new frame opens **/
	protected static int thresholdDefault = -1;

	/** The default value of the q-value when a new frame opens **/
	protected static int qValueDefault = -1;

	/** The default value of the number of flows when a new frame opens **/
	protected static int numFlowsDefault = -1;

	/** The default value of the number of hubs when a new frame opens **/
	protected static int numHubsDefault = -1;

	/** The default value of the hub cost when a new frame opens **/
	protected static double hubCostDefault = -1;

	/** The default value of the max hop distance when a new frame opens **/
	protected static int maxHopDistanceDefault = -1;

	/** The default value of the sextant when a new frame opens **/
	protected static int multipathSpreadDefault = -1;

	/** The default value of the iterations when a new frame opens **/
	protected static int iterationsDefault = -1;

	/** The default value of the trials when a new frame opens **/
	protected static int trialsDefault = -1;

	/** Whether the board is in key, link or route analysis mode **/
	protected boolean keyAnalysis, linkAnalysis, routeAnalysis;

	/** Whether random key predistribution is chosen **/
	protected boolean randomKey;

	/** Whether polynomial key predistribution is chosen **/
	protected boolean polyKey;

	/** Whether hybrid key predistribution is chosen **/
	protected boolean hybridKey;

	/** Whether shared key predistribution is chosen **/
	protected boolean broadcastKey;

	/** Whether public key predistribution is chosen **/
	protected boolean publicKey;

	/** Whether determined deployment is chosen **/
	protected boolean determinedDeploy;

	/** Whether binomial deployment is chosen **/
	protected boolean binomialDeploy;

	/** Whether pulse deployment is chosen **/
	protected boolean pulseDeploy;

	/** Whether the closest traffic flow objective is chosen **/
	protected boolean closestTarget;

	/** Whether sink collection traffic is chosen **/
	protected boolean collection;

	/** Whether pairwise traffic is chosen **/
	protected boolean symmetric;

	/** The number of nodes in the network **/
	protected IntParameter numNodes;

	/** The deployment area **/
	protected DoubleParameter deployArea;

	/** The radio range **/
	protected DoubleParameter radioRange;

	/**
	 * The probability two neighbors will share a key for random key
	 * predistribution
	 **/
	protected DoubleParameter connectivity;

	/** Size of the key ring used for random key predistribution **/
	protected IntParameter keyRing;

	/**
	 * The polynomial threshold for generalized hybrid and polynomial key
	 * predistribution
	 **/
	protected IntParameter threshold;

	/**
	 * The number of link keys required to establishment a session key for
	 * q-composite key predistribution
	 **/
	protected IntParameter qValue;

	/** The number of flows in the network for route analysis **/
	protected IntParameter numFlows;

	/** The number of hubs per flow for route analysis **/
	protected IntParameter numHubs;

	/** The cost of using a hub in route decisions for route analysis **/
	protected DoubleParameter hubCost;

	/** The maximum length of routes for route analysis **/
	protected IntParameter maxHopDistance;

	/**
	 * The sextant over which nodes can choose next hops for multipath
	 * routing
	 **/
	protected IntParameter multipathSpread;

	/** The number of attack iterations to run each trial **/
	protected IntParameter iterations;

	/** The number of attack trials to run **/
	protected IntParameter trials;

	/** The parameters accessible by the player **/
	protected Parameter[] parameters;

	/**
	 * The labels for each parameter: labels on the top row, fields on the
	 * bottom
	 **/
	protected JComponent[][] labels;

	/** The neighborhood size: numNodes*Pi*radioRange*radioRange/deployArea */
	protected JLabel neighborhoodLabel;

	/** The label for maxConnectivity **/
	protected JLabel maxConnectivityLabel;

	/** The optimal key pool size (label) **/
	protected JLabel keyPoolLabel;

	/** The neighborhood size: numNodes*Pi*radioRange*radioRange/deployArea */
	protected double neighborhood;

	/** The maximum f(p) to which the q-composite probability can converge **/
	protected double maxConnectivity;

	/**
	 * The key pool size (or even global key mean session key) that maximizes
	 * connectivity without exposing nodes to curious neighbors
	 **/
	protected int keyPool;

	/**
	 * Constructs this frame
	 * 
	 * @param b
	 *            the board for this frame
	 */
	public User(DrawingBoard b) {
		// construct frame
		setTitle(TITLE);
		setSize(WIDTH, HEIGHT);
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		board = b;

		// set chosen variables
		if ("key".equals(board.chosenAnalysis)) {
			keyAnalysis = true;
		} else if ("link".equals(board.chosenAnalysis)) {
			linkAnalysis = true;
		} else if ("route".equals(board.chosenAnalysis)) {
			routeAnalysis = true;
		} else {
			// An unknown analysis stops construction before any component is built.
			throw new IllegalArgumentException("Unknown Analysis Type");
		}
		if ("basic".equals(board.chosenKeyType)
				|| "hybrid".equals(board.chosenKeyType)) {
			randomKey = true;
			broadcastKey = false;
			publicKey = false;
			if ("hybrid".equals(board.chosenKeyType)) {
				hybridKey = true;
			} else {
				hybridKey = false;
			}
		} else {
			// Any key type other than basic or hybrid uses determined deployment. Any type other
			// than broadcast or public key falls through to polynomial.
			determinedDeploy = true;
			randomKey = false;
			hybridKey = false;
			if ("broadcast".equals(board.chosenKeyType)) {
				broadcastKey = true;
				determinedDeploy = true;
				publicKey = false;
			} else {
				broadcastKey = false;
				if ("public key".equals(board.chosenKeyType)) {
					publicKey = true;
				} else {
					publicKey = false;
					polyKey = true;
				}
			}
		}
		// Any other deploy choice leaves both binomial and pulse false.
		if ("binomial".equals(board.chosenKeyDeploy)) {
			binomialDeploy = true;
		} else if ("pulse".equals(board.chosenKeyDeploy)) {
			pulseDeploy = true;
		}
		if ("peer".equals(board.chosenTraffic)) {
			symmetric = true;
			collection = false;
		} else {
			symmetric = false;
			if ("min sinks".equals(board.chosenTraffic)) {
				collection = true;
			} else {
				collection = false;
			}
		}
		if ("closest".equals(board.chosenFlow)) {
			closestTarget = true;
		} else {
			closestTarget = false;
		}

		// warnings for keying errors
		JPanel warnings = new JPanel();
		warnings.setBackground(board.backgroundColor);
		warnings.setLayout(new FlowLayout());
		// WARNING is static, so each new frame replaces the label that check() writes to.
		WARNING = addLabel(warnings, " ", board.backgroundColor,
				board.warningColor);
		pane.add(warnings, BorderLayout.NORTH);

		// panel
		JPanel panel = new JPanel();
		panel.setBackground(board.foregroundColor);

		// build parameters
		LinkedList<Parameter> tempParameters = new LinkedList<Parameter>();
		// -1 means no frame has been accepted with Enter yet. The defaults are static, so accepted
		// values carry over to the next frame.
		if (numNodesDefault == -1) {
			numNodes = new IntParameter("Number of Nodes", 200.0);
			deployArea = new DoubleParameter("Deployment Area", 1.0);
			radioRange = new DoubleParameter("Radio Range", 0.15);
		} else {
			numNodes = new IntParameter("Number of Nodes", numNodesDefault);
			deployArea = new DoubleParameter("Deployment Area",
					deployAreaDefault);
			radioRange = new DoubleParameter("Radio Range", radioRangeDefault);
		}
		tempParameters.add(numNodes);
		tempParameters.add(deployArea);
		tempParameters.add(radioRange);

		if (connectivityDefault == -1) {
			connectivity = new DoubleParameter("Connectivity", 0.999);
		} else {
			connectivity = new DoubleParameter("Connectivity",
					connectivityDefault);
		}
		tempParameters.add(connectivity);

		// A polynomial scheme always starts with a ring of one key, whatever default was saved.
		if (polyKey) {
			keyRing = new IntParameter("Key Ring Size", 1.0);
		} else if (keyRingDefault == -1) {
			keyRing = new IntParameter("Key Ring Size", 30.0);
		} else {
			keyRing = new IntParameter("Key Ring Size", keyRingDefault);
		}
		tempParameters.add(keyRing);

		if (polyKey || hybridKey) {
			if (thresholdDefault == -1) {
				threshold = new IntParameter("Polynomial Threshold", 10.0);
			} else {
				threshold = new IntParameter("Polynomial Threshold",
						thresholdDefault);
			}
		} else {
			threshold = new IntParameter("Polynomial Threshold", 1.0);
		}
		tempParameters.add(threshold);

		// A polynomial ring of one key can only meet a Q of 1.
		if (qValueDefault == -1 || polyKey) {
			qValue = new IntParameter("Q Composite Link Value", 1.0);
		} else {
			qValue = new IntParameter("Q Composite Link Value", qValueDefault);
		}
		tempParameters.add(qValue);

		if (routeAnalysis) {
			if (numFlowsDefault == -1) {
				numFlows = new IntParameter("Number of Flows", 50.0);
			} else {
				numFlows = new IntParameter("Number of Flows", numFlowsDefault);
			}
			// Pairwise traffic always starts with zero hubs.
			if (symmetric) {
				numHubs = new IntParameter("Number of Hubs", 0.0);
				hubCost = new DoubleParameter("Hub Cost", 1.0);
			} else {
				if (numHubsDefault == -1) {
					numHubs = new IntParameter("Number of Hubs", 3.0);
					hubCost = new DoubleParameter("Hub Cost", 10.0);
				} else {
					numHubs = new IntParameter("Number of Hubs", numHubsDefault);
					hubCost = new DoubleParameter("Hub Cost", hubCostDefault);
				}
			}
		} else {
			// Outside route analysis, flows and hubs are zero, so the flow and hub bounds in
			// check() always pass.
			numFlows = new IntParameter("Number of Flows", 0.0);
			numHubs = new IntParameter("Number of Hubs", 0.0);
			hubCost = new DoubleParameter("Hub Cost", 1.0);
		}
		tempParameters.add(numFlows);
		tempParameters.add(numHubs);
		tempParameters.add(hubCost);

		if (maxHopDistanceDefault == -1) {
			maxHopDistance = new IntParameter("Max Hop Distance", 5.0);
		} else {
			maxHopDistance = new IntParameter("Max Hop Distance",
					maxHopDistanceDefault);
		}
		tempParameters.add(maxHopDistance);

		if (board.multipath) {
			if (multipathSpreadDefault == -1) {
				multipathSpread = new IntParameter("Multipath Spread Per Hop",
						3.0);
			} else {
				multipathSpread = new IntParameter("Multipath Spread Per Hop",
						multipathSpreadDefault);
			}
		} else {
			// Without multipath, the spread is fixed at 1.
			multipathSpread = new IntParameter("Multipath Spread Per Hop", 1.0);
		}
		tempParameters.add(multipathSpread);

		if (iterationsDefault == -1) {
			iterations = new IntParameter("Attack Iterations", 50.0);
		} else {
			iterations = new IntParameter("Attack Iterations", iterationsDefault);
		}
		tempParameters.add(iterations);

		if (trialsDefault == -1) {
			trials = new IntParameter("Trials", 20.0);
		} else {
			trials = new IntParameter("Trials", trialsDefault);
		}
		tempParameters.add(trials);

		// calculate for labels and set
		int computedCount = 0;
		// Expected neighbors per node. For example, 200 * pi * 0.15 * 0.15 / 1.0 is about 14.14. A
		// zero area gives infinity, which check() rejects as above 1000.
		neighborhood = numNodes.getValue() * Math.PI * radioRange.getValue()
				* radioRange.getValue() / deployArea.getValue();
		// Chance that every node has at least one neighbor, so it is the highest connectivity any
		// key pool can reach. With 200 nodes and a neighborhood of 14.14 it is about 0.99985.
		maxConnectivity = Math.pow(
				1.0 - Math.exp(-1.0 * neighborhood), numNodes.getValue());
		computeKeyPool(numNodes.getValue());
		neighborhoodLabel = new JLabel(" " + neighborhood);
		computedCount++;
		maxConnectivityLabel = new JLabel(" " + maxConnectivity);
		computedCount++;
		keyPoolLabel = new JLabel(" " + keyPool);
		computedCount++;

		// initialize labels
		parameters = new Parameter[tempParameters.size()];
		// Each row holds one label and one field. The grid row count must equal parameters plus
		// the three computed rows, and components must be added label first.
		labels = new JComponent[2][parameters.length + computedCount];
		panel.setLayout(new GridLayout(parameters.length + computedCount, 2));
		setParameters(tempParameters, panel);
		// The computed rows start right after the 14 parameters, at index 14.
		int i = parameters.length;
		labels[0][i] = addLabel(panel, "        Neighborhood Size        ");
		labels[1][i] = neighborhoodLabel;
		panel.add(neighborhoodLabel);
		i++;
		labels[0][i] = addLabel(panel, "        Max Connectivity        ");
		labels[1][i] = maxConnectivityLabel;
		panel.add(maxConnectivityLabel);
		i++;
		labels[0][i] = addLabel(panel, "        Key Pool        ");
		labels[1][i] = keyPoolLabel;
		panel.add(keyPoolLabel);

		// add panel
		pane.add(panel, BorderLayout.CENTER);

		// hide nonapplicable parameters
		if (polyKey || broadcastKey || publicKey) {
			// Indices follow the add order: 3 connectivity, 4 key ring, 5 threshold, 6 q value,
			// 7-11 flows, hubs, hub cost, max hops and spread, 12-13 iterations and trials. Rows
			// 14-16 are the computed neighborhood, max connectivity and key pool, so 15 is the max
			// connectivity row.
			setVisibility(3, false);
			setVisibility(4, false);
			setVisibility(6, false);
			setVisibility(15, false);
		}
		if (!polyKey && !hybridKey) {
			setVisibility(5, false);
		}
		if (keyAnalysis) {
			setVisibility(6, false);
		}
		if (keyAnalysis || linkAnalysis) {
			setVisibility(7, false);
			setVisibility(8, false);
			setVisibility(9, false);
			setVisibility(10, false);
			setVisibility(11, false);
		} else {
			if (symmetric) {
				setVisibility(8, false);
			}
		}
		if (routeAnalysis) {
			if (symmetric) {
				setVisibility(8, false);
				setVisibility(9, false);
			}
			if (!board.multipath) {
				setVisibility(11, false);
			}
		}
		// Iterations and trials are always hidden. check() still validates them against their
		// defaults of 50 and 20.
		setVisibility(12, false);
		setVisibility(13, false);

		// control panel
		JPanel control = new JPanel();
		control.setBackground(board.backgroundColor);
		control.setLayout(new FlowLayout());
		for (String button : BUTTONS) {
			addButton(control, button);
		}
		pane.add(control, BorderLayout.SOUTH);

		// show frame
		setVisible(true);
		setAlwaysOnTop(true);
		setLocation(50,50);
	}

	/**
	 * When an action occurs
	 * 
	 * @param e
	 *            the event that occurred
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit")) {
			board.networkDissolved();
			dispose();
		} else if (e.getActionCommand().equals("Reset")) {
			for (Parameter p : parameters) {
				p.reset();
			}
		} else if (e.getActionCommand().equals("Enter")) {
			// check conditions
			setValues();
			if (check()) {
				// record defaults
				numNodesDefault = numNodes.getValue();
				deployAreaDefault = deployArea.getValue();
				// Only rows still shown have their values kept as defaults for the next frame. A
				// hidden row keeps its previous saved default.
				if (labels[0][2].isVisible()) {
					radioRangeDefault = radioRange.getValue();
				}
				if (labels[0][3].isVisible()) {
					connectivityDefault = connectivity.getValue();
				}
				if (labels[0][4].isVisible()) {
					keyRingDefault = keyRing.getValue();
				}
				if (labels[0][5].isVisible()) {
					thresholdDefault = threshold.getValue();
				}
				if (labels[0][6].isVisible()) {
					qValueDefault = qValue.getValue();
				}
				if (labels[0][7].isVisible()) {
					numFlowsDefault = numFlows.getValue();
				}
				if (labels[0][8].isVisible()) {
					numHubsDefault = numHubs.getValue();
				}
				if (labels[0][9].isVisible()) {
					hubCostDefault = hubCost.getValue();
				}
				if (labels[0][10].isVisible()) {
					maxHopDistanceDefault = maxHopDistance.getValue();
				}
				if (labels[0][11].isVisible()) {
					multipathSpreadDefault = multipathSpread.getValue();
				}
				if (labels[0][12].isVisible()) {
					iterationsDefault = iterations.getValue();
				}
				if (labels[0][13].isVisible()) {
					trialsDefault = trials.getValue();
				}

				// build network
				board.net = new Network(keyAnalysis, linkAnalysis,
						routeAnalysis, qValue.getValue(),
						board.privacyPreserving, board.multipath,
						board.dependent, board.endToEnd,
						multipathSpread.getValue(), maxHopDistance.getValue(),
						symmetric, collection, closestTarget);
				board.net.neighborhood = neighborhood;
				board.net.connectivity = connectivity.getValue();
				// The Predistributor is given board.net, so the Network must be built first.
				// Routes are added only after both exist.
				board.pre = new Predistributor(keyPool, keyRing.getValue(),
						radioRange.getValue(), deployArea.getValue(),
						numNodes.getValue(), threshold.getValue(),
						broadcastKey, publicKey, determinedDeploy,
						binomialDeploy, pulseDeploy, numHubs.getValue(),
						hubCost.getValue(), board.net);
				board.net.addRoutes(numFlows.getValue());

				// set eve
				board.eve = new Eve(board.panel, board.net);

				// dispose and start drawing
				board.panel.updateGraph();
				board.networkCreated();
				// The board drops its reference before this frame is disposed.
				board.user = null;
				dispose();
			}
		} else if (e.getActionCommand().equals("Attack")) {
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// A formatted field fires "value" when an edit is committed, so the computed labels update
		// as the user types.
		if (e.getPropertyName().equals("value")) {
			setValues();
		}
	}

	/**
	 * Check system integrity
	 * 
	 * @return whether the user input is acceptable
	 */
	protected boolean check() {
		// The first failing rule sets the warning and stops. Later rules may rely on earlier ones,
		// such as q within 1..ring before the key pool test.
		if (numNodes.getValue() > 10000) {
			WARNING.setText("Number of Nodes cannot be > 10000");
		} else if (numNodes.getValue() < 0) {
			WARNING.setText("Number of Nodes cannot be < 0");
		} else if (neighborhood < 5) {
			WARNING.setText("Neighborhood cannot be < 5");
		} else if (neighborhood > 1000) {
			WARNING.setText("Neighborhood cannot be > 1000");
		} else if (keyRing.getValue() < 1) {
			WARNING.setText("Key Ring Size cannot be < 1");
		} else if (keyRing.getValue() > 1000) {
			WARNING.setText("Key Ring Size cannot be > 1000");
		} else if (connectivity.getValue() >= 1) {
			WARNING.setText("Connectivity cannot be >= 1.0");
		} else if (connectivity.getValue() <= 0) {
			WARNING.setText("Connectivity cannot be <= 0.0");
		} else if (qValue.getValue() > keyRing.getValue()) {
			WARNING.setText("Q Value cannot be > Key Ring");
		} else if (qValue.getValue() <= 0) {
			WARNING.setText("Q Value cannot be <= 0");
		} else if (numFlows.getValue() > numNodes.getValue()) {
			WARNING.setText("Number of Flows cannot be > Number of Nodes");
		} else if (numHubs.getValue() > numNodes.getValue()) {
			WARNING.setText("Number of Hubs cannot be > Number of Nodes");
		} else if (numHubs.getValue() < 0) {
			WARNING.setText("Number of Hubs cannot be < 0");
		} else if (numFlows.getValue() + numHubs.getValue() > numNodes.getValue()) {
			WARNING.setText("Number of disjoint Flows and Hubs cannot be > Number of Nodes");
		} else if (hubCost.getValue() <= 0) {
			WARNING.setText("Hub Cost cannot be <= 0.0");
		} else if (multipathSpread.getValue() < 0) {
			WARNING.setText("Sextant cannot be < 0");
		} else if (multipathSpread.getValue() > 4) {
			WARNING.setText("Sextant cannot be > 4");
		} else if (iterations.getValue() < 1) {
			WARNING.setText("Iterations cannot be < 1");
		} else if (trials.getValue() < 1) {
			WARNING.setText("Trials cannot be < 1");
		} else if (keyPool == 0) {
			WARNING.setText("Key Pool cannot = 0");
		} else {
			// success
			return true;
		}
		return false;
	}

	/** Sets all parameters and calculated values */
	protected void setValues() {
		for (Parameter p : parameters) {
			p.setValue();
		}
		neighborhood = numNodes.getValue() * Math.PI * radioRange.getValue()
				* radioRange.getValue() / deployArea.getValue();
		maxConnectivity = Math.pow(
				1.0 - Math.exp(-1.0 * neighborhood), numNodes.getValue());
		if (polyKey) {
			// A polynomial scheme always uses a pool of 1, as computeKeyPool gives it.
			keyPool = 1;
		} else {
			computeKeyPool(numNodes.getValue());
		}
		neighborhoodLabel.setText(" " + neighborhood);
		maxConnectivityLabel.setText(" " + maxConnectivity);
		keyPoolLabel.setText(" " + keyPool);
	}

	/**
	 * Adds a button to the panel
	 * 
	 * @param panel
	 *            the panel to which the button will be added
	 * @param name
	 *            the name of the button
	 * @return the new button
	 */
	private JButton addButton(JPanel panel, String name) {
		JButton button = new JButton(name);
		button.addActionListener(this);
		panel.add(button);
		return button;
	}

	/**
	 * Adds a label to the panel
	 * 
	 * @param panel
	 *            the panel to which the label will be added
	 * @param title
	 *            the title of the label
	 * @param back
	 *            the background color of the label
	 * @param fore
	 *            the foreground color of the label
	 * @return the new label
	 */
	private JLabel addLabel(JPanel panel, String title, Color back, Color fore) {
		JLabel label = new JLabel(title);
		label.setBackground(back);
		label.setForeground(fore);
		panel.add(label);
		return label;
	}

	/**
	 * Create a simple label
	 * 
	 * @param panel
	 *            the panel to which the label will be added
	 * @param title
	 *            the title of the label
	 * @return the new label
	 */
	private JLabel addLabel(JPanel panel, String title) {
		JLabel label = new JLabel(title);
		panel.add(label);
		return label;
	}

	/**
	 * Determines the key pool size based on connectivity, keyRing.getValue(),
	 * qValue.getValue()
	 * 
	 * @param numNodes
	 *            the number of nodes in the network
	 */
	private void computeKeyPool(int numNodes) {
		// key pool forced to 1 for polynomial, broadcast and public keys
		if (polyKey || broadcastKey || publicKey) {
			keyPool = 1;
			return;
		}
		// invert connectivity equation: connectivity = 1 - (1 - (1 - (1 -
		// keyRing.getValue() / keyPool) ^ qValue.getValue() * neighborhood) ^
		// numNodes
		int q = qValue.getValue();
		int k = keyRing.getValue();
		// A q outside 1..k can never be met, and 0 marks the pool as invalid. check() then reports
		// "Key Pool cannot = 0".
		if (q < 1 || q > k) {
			keyPool = 0;
		} else {
			// p is the per-link probability that makes (1 - e^(-neighborhood*p))^numNodes equal
			// the requested connectivity. With 200 nodes, area 1.0, range 0.15 and connectivity
			// 0.999, neighborhood is about 14.14 and p is about 0.863.
			double p = -Math.log(1.0 - Math.pow(connectivity.getValue(),
					1.0 / numNodes))
					/ neighborhood;
			// this is first approximation
			keyPool = (int) Math.round(Math.ceil(k / (1.0 - Math.pow(
					1.0 - p, 1.0 / k))));
			// A pool smaller than one ring is impossible, so 0 marks it as invalid.
			if (keyPool < k) {
				keyPool = 0;
			}
			// now bound the search for key pool size and perform binary search
			// if necessay
			if (q > 1) {
				int low = k;
				int high = keyPool;
				// high is 0 when the approximation was rejected, so no search runs and keyPool
				// stays 0.
				while (low <= high && high != 0) {
					int mid = (low + high) / 2;
					double midVal = computep(mid, q);
					// computep falls as the pool grows. Moving high down when midVal < p makes
					// high end at the largest pool whose probability still reaches p.
					if (midVal < p) {
						high = mid - 1;
					} else {
						low = mid + 1;
					}
				}
				keyPool = high;
			}
		}
	}

	/**
	 * The probability that two neighbors will establish a link given the key
	 * pool size and q value
	 * 
	 * @param pool
	 *            the key pool size
	 * @param q
	 *            the q value
	 * @return the probability that two neighbors share at least q keys
	 */
	private double computep(double pool, double q) {
		int k = keyRing.getValue();
		// compute p
		double sum = 0;
		// Adds the binomial chances of sharing exactly i keys for i below q, treating each of the
		// k ring keys as shared with probability k/pool. One minus the sum is the chance of at
		// least q shared keys.
		for (int i = 0; i < q; i++) {
			sum += nChooseK(k, i) * Math.pow(k / pool, i)
					* Math.pow(1 - k / pool, k - i);
		}
		return (1.0 - sum);
	}

	/**
	 * Computes n choose k
	 * 
	 * @param n
	 *            as above
	 * @param k
	 *            as above
	 * @return n choose k
	 */
	private double nChooseK(double n, double k) {
		// A non-positive n yields 0 even when k is 0.
		if (n <= 0 || k < 0 || k > n)
			return (0);
		if (k == 0 || k == n)
			return (1);
		// Uses C(n,k) = C(n,n-k) so the loop runs at most n/2 times.
		if (k > (n / 2))
			k = n - k;
		double product = 1;
		for (int i = 0; i < k; i++) {
			// A running product of ratios in double avoids factorial overflow. For example,
			// nChooseK(30,2) is 30/2 * 29/1 = 435.
			product *= (n - i) / (k - i);
		}
		return (product);
	}

	/**
	 * Sets the parameter fields (text boxes) onto the panel
	 * 
	 * @param tempParameters
	 *            a list of the parameters to place on the board
	 * @param panel
	 *            the panel to which the parameters will be added
	 */
	private void setParameters(LinkedList<Parameter> tempParameters,
			JPanel panel) {
		for (int i = 0; i < parameters.length; i++) {
			// remove() takes from the head, so the order of the adds in the constructor fixes
			// every index used by setVisibility and labels[0][i].
			parameters[i] = tempParameters.remove();
			// setup the formatted text box
			NumberFormat format = NumberFormat.getNumberInstance();
			if (parameters[i] instanceof DoubleParameter) {
				// Double fields show up to DIGITS fraction digits, while integer fields show none.
				format.setMaximumFractionDigits(DIGITS);
			} else {
				format.setMaximumFractionDigits(0);
			}
			JFormattedTextField text = new JFormattedTextField(format);
			text.setValue(parameters[i].getDouble());
			text.setColumns(COLUMN_WIDTH);
			// The listener is attached after setValue. Otherwise the initial value would fire
			// setValues while parameters is still partly null.
			text.addPropertyChangeListener(this);
			parameters[i].setField(text);
			labels[0][i] = addLabel(panel, "        " + parameters[i].getName()
					+ "        ");
			labels[1][i] = text;
			panel.add(text);
		}
	}

	/**
	 * Sets the visibility of the label-field pair at index i
	 * 
	 * @param index
	 *            the index in the parallel arrays labels and their edit boxes
	 * @param isVisible
	 *            if the index is visible
	 */
	private void setVisibility(int index, boolean isVisible) {
		labels[0][index].setVisible(isVisible);
		labels[1][index].setVisible(isVisible);
	}
}
