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

/**
 * The window that is displayed when the user chooses to increase
 * the number of nodes, keys, and/or visible flows.
 */
public class IncreaseNetwork extends JFrame implements ActionListener, PropertyChangeListener
{
	/** For SerialVersionUID. */
	public static final long serialVersionUID = 0L;
	/** A shared source of randomness. */
	public static Random RAND = new Random();
	/** The number of digits in a field. */
	public static final int DIGITS = 16;
	/** The width of the columns used in this window's fields. */
	public static final int COLUMN_WIDTH = DIGITS;
	/** The width of this window (in pixels). */
	public static final int WIDTH = 500;
	/** The height of this window (in pixels). */
	public static final int HEIGHT = 315;
	/** The title shown on this window's title bar. */
	public static final String TITLE = "Additional Network Structure";
	/** The DrawingBoard whose Network and Eve will be updated with the new parameters. */
	private DrawingBoard board;
	/** A label that displays why the parameters have been rejected. */
	protected static JLabel WARNING;
	/** The labels of the buttons at the bottom of the window. */
	protected final static String[] BUTTONS = {"Exit", "Reset", "Enter"};
	/** Whether the network's preDistribution is/was deterministic. */
	protected boolean deterministic;
	/** Whether the network has/had flows, hence routes and maybe hubs. */
	protected boolean routeAnalysis;
	/** Whether the network's hub graph is symmetric. */
	protected boolean symmetric;
	/** The number of nodes in the network. */
	protected int oldNodes;
	/** A label (of the number) for oldNodes. */
	protected JLabel oldNodesLabel;
	/** The number of new nodes that will be added. */
	protected IntParameter newNodes;
	/** The total key ring size in the network. */
	protected int totalKeyRing;
	/** A label (of the number) for totalKeyRing. */
	protected JLabel totalKeyRingLabel;
	/** The number of new keys in each new node. */
	protected IntParameter newKeyRing;
	/** The number of keys in the key pool. */
	protected int oldKeyPool;
	/** A label (of the number) for oldKeyPool. */
	protected JLabel oldKeyPoolLabel;
	/** The number of new keys that will be added to the pool. */
	protected IntParameter newKeyPool;
	/** The number of flows in the network. */
	protected int oldFlows;
	/** A label (of the number) for oldFlows. */
	protected JLabel oldFlowsLabel;
	/** The number of new flows that will be added to the network. */
	protected IntParameter newFlows;
	/** The number of hubs in the network. */
	protected int oldHubs;
	/** A label (of the number) for oldHubs. */
	protected JLabel oldHubsLabel;
	/** The number of new hubs that will serve flows. */
	protected IntParameter newHubs;
	/** The parameters of this window, from top to bottom. */
	protected Parameter[] parameters;
	/** The list of labels and text fields, from top to bottom, left to right. */
	protected JComponent[][] labels;
	
	/**
	 * Creates a demands window that pops up when the user wishes to
	 * increase the network's size.
	 * @param b the DrawingBoard whose Network and Eve will be updated with the new parameters.
	 */
	public IncreaseNetwork(DrawingBoard b)
	{
		this.setTitle(TITLE);
		this.setSize(WIDTH, HEIGHT);
		Container pane = this.getContentPane();
		pane.setLayout(new BorderLayout());
		
		board = b;
		deterministic = board.pre.determined;
		routeAnalysis = board.net.routeAnalysis;
		symmetric = board.net.symmetric;
		
		JPanel warnings = new JPanel();
		warnings.setBackground(board.backgroundColor);
		warnings.setLayout(new FlowLayout());
		// WARNING is static, so the window constructed last owns the label that check writes to.
		WARNING = addLabel(warnings, " ", board.backgroundColor, board.warningColor);
		pane.add(warnings, BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		panel.setBackground(board.foregroundColor);
		LinkedList<Parameter> tempParameters = new LinkedList<Parameter>();
		
		oldNodes = board.net.nodes.length;
		totalKeyRing = board.pre.keyRing;
		oldKeyPool = board.pre.keyPool;
		oldFlows = board.net.routes.length;
		oldHubs = board.net.hubs.length;
		// Defaults are half the current counts by integer division, e.g. 101 nodes gives 50.
		newNodes = new IntParameter("Number of Nodes", oldNodes / 2);
		tempParameters.add(newNodes);
		// All five parameters are always created, at indices 0 to 4: nodes, key ring, key pool,
		// flows, hubs. Hidden ones keep a default of 0, which passes every rule in check.
		if(deterministic)
		{
			newKeyRing = new IntParameter("New Key Ring", 0);
			tempParameters.add(newKeyRing);
			newKeyPool = new IntParameter("New Key Pool", 0);
			tempParameters.add(newKeyPool);
		}
		else
		{
			newKeyRing = new IntParameter("New Key Ring", totalKeyRing / 2);
			tempParameters.add(newKeyRing);
			newKeyPool = new IntParameter("New Key Pool", oldKeyPool / 2);
			tempParameters.add(newKeyPool);
		}
		if(routeAnalysis)
		{
			newFlows = new IntParameter("Number of Flows", oldFlows / 2);
			tempParameters.add(newFlows);
			if(symmetric)
			{
				newHubs = new IntParameter("Number of Hubs", 0);
				tempParameters.add(newHubs);
			}
			else
			{
				newHubs = new IntParameter("Number of Hubs", oldHubs / 2);
				tempParameters.add(newHubs);
			}
		}
		else
		{
			newFlows = new IntParameter("Number of Flows", 0);
			tempParameters.add(newFlows);
			newHubs = new IntParameter("Number of Hubs", 0);
			tempParameters.add(newHubs);
		}
		
		// Counts the five read-only rows, which take indices 5 to 9 after the parameters.
		int computedCount = 0; //index for computed values
		oldNodesLabel = new JLabel(" " + oldNodes);
		computedCount++;
		totalKeyRingLabel = new JLabel(" " + totalKeyRing);
		computedCount++;
		oldKeyPoolLabel = new JLabel(" " + oldKeyPool);
		computedCount++;
		oldFlowsLabel = new JLabel(" " + oldFlows);
		computedCount++;
		oldHubsLabel = new JLabel(" " + oldHubs);
		computedCount++;
		
		parameters = new Parameter[tempParameters.size()];
		// Row 0 holds the name labels and row 1 the matching field or value, one column per grid
		// row.
		labels = new JComponent[2][parameters.length + computedCount];
		
		// Two columns, filled in add order, so each name is added just before its value.
		panel.setLayout(new GridLayout(parameters.length + computedCount, 2));
		setParameters(tempParameters, panel);
		int i = parameters.length;
		labels[0][i] = addLabel(panel, "        " + "Deployed Nodes" + "        ");
		labels[1][i] = oldNodesLabel;
		panel.add(oldNodesLabel);
		i++;
		labels[0][i] = addLabel(panel, "        " + "Total Key Ring" + "        ");
		labels[1][i] = totalKeyRingLabel;
		panel.add(totalKeyRingLabel);
		i++;
		labels[0][i] = addLabel(panel, "        " + "Deployed Key Pool" + "        ");
		labels[1][i] = oldKeyPoolLabel;
		panel.add(oldKeyPoolLabel);
		i++;
		labels[0][i] = addLabel(panel, "        " + "Deployed Flows" + "        ");
		labels[1][i] = oldFlowsLabel;
		panel.add(oldFlowsLabel);
		i++;
		labels[0][i] = addLabel(panel, "        " + "Deployed Hubs" + "        ");
		labels[1][i] = oldHubsLabel;
		panel.add(oldHubsLabel);

		pane.add(panel, BorderLayout.CENTER);
		
		//Removes inappropriate parameters for this network
		if(deterministic)
		{
			// Indices follow the fixed order: 1 and 2 are the new key ring and pool, and 6 and 7
			// are their totals.
			setVisibility(1, false);
			setVisibility(2, false);
			setVisibility(6, false);
			setVisibility(7, false);
		}
		if(routeAnalysis)
		{
			if(symmetric)
			{
				// Index 4 is the new-hubs field and 9 the deployed-hubs total.
				setVisibility(4, false);
				setVisibility(9, false);
			}
		}
		else
		{
			// Hides flows and hubs (3, 4) and their totals (8, 9).
			setVisibility(3, false);
			setVisibility(4, false);
			setVisibility(8, false);
			setVisibility(9, false);
		}
		
		JPanel buttons = new JPanel();
		buttons.setBackground(board.backgroundColor);
		buttons.setLayout(new FlowLayout());
		for(String s: BUTTONS)
		{
			addButton(buttons, s);
		}
		
		pane.add(buttons, BorderLayout.SOUTH);
		this.setVisible(true);
		this.setAlwaysOnTop(true);
		this.setLocation(50, 50);
	}
	
	public void actionPerformed(ActionEvent action)
	{
		// Exit also notifies the board through networkDissolved before closing.
		if(action.getActionCommand().equals("Exit"))
		{
			board.networkDissolved();
			this.dispose();
		}
		else if(action.getActionCommand().equals("Reset"))
		{
			for(Parameter p: parameters)
			{
				p.reset();
			}
		}
		else if(action.getActionCommand().equals("Enter"))
		{	
			// Fields are read first so check sees the values currently typed.
			setValues();
			if(check())
			{
				// The network must grow before Eve and the panel update, because updateGraph sizes
				// its arrays from net.nodes and net.links.
				board.pre.distributeAdditionalNodes(newNodes.getValue(), newKeyPool.getValue(), newKeyRing.getValue(), newHubs.getValue());
				board.net.addRoutes(newFlows.getValue());
				board.eve.updateNetwork();
				board.panel.updateGraph();
				board.addNodes = null;
				this.setVisible(false);
				board.repaint();
				this.dispose();
			}
		}
	}
	
	public void propertyChange(PropertyChangeEvent e)
	{
		// Only committed values matter; other property changes on the fields are ignored.
		if(e.getPropertyName().equals("value")) setValues();
	}
	
	/**
	 * Checks the values that are in the fields. If they are valid, it returns
	 * true. If not, then it changes the warning message and returns false. 
	 * @return whether the values in the various text fields are acceptable
	 */
	protected boolean check()
	{
		// The first failed rule sets the warning, so the order decides which message shows. For
		// example, with 100 old nodes and 50 new, new hubs plus old flows plus old hubs may total
		// at most 150.
		if(newNodes.getValue() + oldNodes > 10000)
			WARNING.setText("Total Number of Nodes cannot be > 10000");
		else if(newNodes.getValue() < 0)
			WARNING.setText("Number of New Nodes cannot be < 0");
		else if(newKeyRing.getValue() < 0)
			WARNING.setText("New Key Ring cannot be < 0");
		else if(newKeyRing.getValue() > totalKeyRing)
			WARNING.setText("New Key Ring cannot be > Total Key Ring");
		else if(newKeyPool.getValue() < newKeyRing.getValue())
			WARNING.setText("New Key Pool cannot = 0");
		else if(newKeyPool.getValue() + oldKeyPool > 1000000000)
			WARNING.setText("Total Key Pool cannot > 1000000000");
		else if(newHubs.getValue() + oldFlows + oldHubs > oldNodes + newNodes.getValue())
			WARNING.setText("Total Number of Hubs and Leaves cannot be > Total Number of Nodes");
		else if(newHubs.getValue() < 0)
			WARNING.setText("Number of Hubs cannot be < 0");
		else if(newFlows.getValue() + oldFlows > newNodes.getValue() + oldNodes - oldHubs - newHubs.getValue())
			WARNING.setText("Total Number of Flows cannot be > Total Number of (Leaf) Nodes");
		else if(newFlows.getValue() < 0)
			WARNING.setText("Number of New Flows cannot be < 0");
		else
			return true;
		return false;
	}
	
	/** Reads the values in the text fields and puts them into the parameters. */
	protected void setValues()
	{
		for(Parameter p: parameters)
			p.setValue();
	}
	

	/**
	 * Adds a button and attaches it to the ActionListener
	 * @param panel the window the button is added to
	 * @param name the text on the button
	 */
	private JButton addButton(JPanel panel, String name)
	{
		JButton button = new JButton(name);
		button.addActionListener(this);
		panel.add(button);
		return button;
	}
	
	/**
	 * Adds a label and sets its background and foreground colors.
	 * @param panel the window the label will be added to
	 * @param title the text in the label
	 * @param back the background color
	 * @param fore the foreground color
	 */
	private JLabel addLabel(JPanel panel, String title, Color back, Color fore)
	{
		JLabel label = new JLabel(title);
		label.setBackground(back);
		label.setForeground(fore);
		panel.add(label);
		return label;
	}
	
	/**
	 * Adds a label.
	 * @param panel the window the label will be added to
	 * @param title the text in the label
	 */
	private JLabel addLabel(JPanel panel, String title)
	{
		JLabel label = new JLabel(title);
		panel.add(label);
		return label;
	}
	
	/**
	 * Sets the parameters of this window.
	 * @param tempParameters the list of temporary parameters created as a field is made
	 * @param panel the panel on which the parameters will be displayed 
	 */
	private void setParameters(LinkedList<Parameter> tempParameters, JPanel panel)
	{
		for(int i = 0; i < parameters.length; i++)
		{
			parameters[i] = tempParameters.remove();
			// Each field gets its own format. Integer parameters show no fraction digits, and
			// double parameters show up to DIGITS.
			NumberFormat format = NumberFormat.getNumberInstance();
			if(parameters[i] instanceof DoubleParameter)
				format.setMaximumFractionDigits(DIGITS);
			else
				format.setMaximumFractionDigits(0);
			JFormattedTextField text = new JFormattedTextField(format);
			if(parameters[i] == null) throw new IllegalArgumentException("i = " + i);
			// The field starts with a Double, but after an edit it may hold a Long, which setValue
			// accepts.
			text.setValue(parameters[i].getDouble());
			text.setColumns(COLUMN_WIDTH);
			// Every committed edit in any field reloads all parameters through propertyChange.
			text.addPropertyChangeListener(this);
			parameters[i].setField(text);
			labels[0][i] = addLabel(panel, "        " + parameters[i].getName() + "        ");
			labels[1][i] = text;
			panel.add(text);
		}
	}
	
	/**
	 * Makes a label and field disappear if it isn't being used based on the type of network.
	 * @param index the index of the field in the list
	 * @param isVisible whether the field is available to the user
	 */
	private void setVisibility(int index, boolean isVisible)
	{
		labels[0][index].setVisible(isVisible);
		labels[1][index].setVisible(isVisible);
	}
}
