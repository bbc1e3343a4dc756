/*
 * Drives a DrawingBoard through Swing the way a user would: every change runs on the event thread,
 * menu items and buttons are found by their visible text, and dialog fields are committed
 * directly. define opens a fresh board, picks the Define choices and opens the New Simulation
 * dialog. build presses Enter on that dialog and requires an Eve. buildRoute fixes one route setup
 * that several tests reuse. All helpers share the board field. Predistributor.rand is seeded
 * before each test, and after each test every frame is disposed and the default Q is restored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * One test a job of the program, each run through a DrawingBoard the way a user runs it: menu
 * items and buttons are clicked, dialog fields are committed, and what the user sees is checked.
 */
public class JobsTest
{
	/**
	 * Set by define or directly by a test, then read by menu, text and the assertions; each test
	 * replaces it.
	 */
	DrawingBoard board;

	@Before
	public void seed()
	{
		// Seeding the shared generator makes the networks a test builds come out the same on every
		// run, so its exact counts can be checked.
		Predistributor.rand = new Random(7);
	}

	@After
	public void close() throws Exception
	{
		// Disposing every frame on the event thread keeps windows from one test out of the
		// Frame.getFrames() scans in later tests.
		for(Frame f: Frame.getFrames()) SwingUtilities.invokeAndWait(f::dispose);
		// An accepted frame keeps its Q for the next one; later tests start from the default.
		User.qValueDefault = -1;
	}

	/** Runs a step on the event thread, as a click would. */
	static void edt(Runnable step) throws Exception
	{
		// invokeAndWait blocks until the step has run, so the next assertion sees its effects; an
		// exception thrown inside comes back wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(step);
	}

	/** Finds a menu item of the board by its text, searching submenus too. */
	static JMenuItem item(JMenu menu, String text)
	{
		// Depth-first search that returns the first match; a submenu is searched only after its
		// own text has failed to match.
		for(int i = 0; i < menu.getItemCount(); i++)
		{
			JMenuItem it = menu.getItem(i);
			// getItem yields null for entries that are not menu items, such as separators, so
			// those are skipped.
			if(it == null) continue;
			// Trimmed comparison lets a label padded with spaces still match the plain text.
			if(it.getText().trim().equals(text)) return it;
			if(it instanceof JMenu && item((JMenu)it, text) != null) return item((JMenu)it, text);
		}
		return null;
	}

	/** Clicks the menu items of the board named in order. */
	void menu(String... texts) throws Exception
	{
		for(String t: texts)
		{
			JMenuItem it = null;
			// Menus are searched left to right and the first hit wins, so a text found in two
			// menus always clicks the earlier one.
			for(int m = 0; it == null && m < board.menuBar.getMenuCount(); m++) it = item(board.menuBar.getMenu(m), t);
			// The message is the missing text, so a failure names the item that was not found.
			assertNotNull(t, it);
			final JMenuItem click = it;
			// Each click finishes on the event thread before the next text is looked up, so an
			// item enabled by a previous click can be found and clicked.
			edt(click::doClick);
		}
	}

	/** Finds a button in a window by its text. */
	static AbstractButton button(Container c, String text)
	{
		// Walks the whole component tree depth-first; unlike menu items, the text must match
		// exactly, with no trimming.
		for(Component k: c.getComponents())
		{
			if(k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())) return (AbstractButton)k;
			if(k instanceof Container && button((Container)k, text) != null) return button((Container)k, text);
		}
		return null;
	}

	/**
	 * Fails with the button's text if it is missing, otherwise clicks it on the event thread.
	 */
	static void click(Container c, String text) throws Exception
	{
		AbstractButton b = button(c, text);
		assertNotNull(text, b);
		edt(b::doClick);
	}

	/** Commits a value into a field, as typing and leaving it does. */
	static void type(Parameter p, double value) throws Exception
	{
		// Only IntParameter and DoubleParameter are handled; any other Parameter would fail the
		// cast. setValue commits the value as losing focus would, so the dialog's change listeners
		// run.
		edt(() -> ((p instanceof IntParameter) ? ((IntParameter)p).field : ((DoubleParameter)p).field).setValue(value));
	}

	/** Starts a board and defines a simulation with the named Define menu items. */
	User define(String... texts) throws Exception
	{
		// The board is built on the event thread like every other Swing change; Construct Network
		// then opens the dialog, which is returned from board.user.
		edt(() -> board = new DrawingBoard());
		menu(texts);
		menu("Construct Network");
		return board.user;
	}

	/** Defines and builds a network with the dialog's values. */
	void build(String... texts) throws Exception
	{
		// Enter accepts whatever values the dialog holds, its defaults here; a non-null eve shows
		// that the network and attacker were created.
		click(define(texts).getContentPane(), "Enter");
		assertNotNull(board.eve);
	}

	void buildRoute() throws Exception
	{
		// Route analysis with collection to the closest sink over multiple paths; the choices are
		// clicked in the order the Define menu accepts them.
		build("Route Analysis", "Basic", "Random (Binomial)", "Data Collection (min sinks)", "Route to closest sink (or from closest source)", "Multipath");
	}

	String text()
	{
		// The results text box is where the board writes its network and attack reports.
		return board.panel.textBox.getText();
	}

	@org.junit.Test
	public void startOpensMainWindow() throws Exception
	{
		// The program's entry point runs on the event thread; the last displayable DrawingBoard
		// found is taken as its main window.
		edt(() -> Test.main(new String[0]));
		DrawingBoard main = null;
		for(Frame f: Frame.getFrames()) if(f instanceof DrawingBoard && f.isDisplayable()) main = (DrawingBoard)f;
		assertEquals("NSL Vulnerability Assessment Toolkit", main.getTitle());
		assertTrue(main.isVisible());
		// The start image must be on the classpath next to DrawingBoard, or the icon checked next
		// would have no width.
		assertNotNull(DrawingBoard.class.getResource("nsl.jpg"));
		assertTrue(main.startingImage.getIcon().getIconWidth() > 0);
		// With no network yet, both the random attack button and the Action menu stay off.
		assertFalse(main.randomButton.isEnabled());
		assertFalse(main.actionMenu.isEnabled());
	}

	@org.junit.Test
	public void actionMenuWaitsForEveryChoice() throws Exception
	{
		// The Action menu turns on only once the current analysis has all its choices, and picking
		// a new analysis turns it off again: link analysis needs two more choices here, while
		// route analysis needs three.
		edt(() -> board = new DrawingBoard());
		menu("Link Analysis", "Basic");
		assertFalse(board.actionMenu.isEnabled());
		menu("Pulse");
		assertTrue(board.actionMenu.isEnabled());
		menu("Route Analysis", "Public Key");
		assertFalse(board.actionMenu.isEnabled());
		menu("Peer Activity (symmetric)");
		assertFalse(board.actionMenu.isEnabled());
		menu("Route to/from random target");
		assertTrue(board.actionMenu.isEnabled());
	}

	@org.junit.Test
	public void newSimulationDialogWarnsResetsAndBuilds() throws Exception
	{
		// Key analysis shows the key ring field and hides the flows field, and its default pool
		// shows as " 468".
		User user = define("Key Analysis", "Basic", "Random (Binomial)");
		assertEquals("New Simulation", user.getTitle());
		assertTrue(user.keyRing.field.isVisible());
		assertFalse(user.numFlows.field.isVisible());
		assertEquals(" 468", user.keyPoolLabel.getText());
		// Neighborhood scales with node count: the default 200 nodes give 14.137, so 20 nodes give
		// one tenth, about 1.41, which is below the minimum of 5.
		type(user.numNodes, 20);
		assertTrue(user.neighborhoodLabel.getText().startsWith(" 1.41"));
		click(user.getContentPane(), "Enter");
		assertEquals("Neighborhood cannot be < 5", User.WARNING.getText());
		// A refused Enter builds nothing.
		assertNull(board.net);
		click(user.getContentPane(), "Reset");
		// Reset restores every field to its default, here 200 nodes.
		assertEquals(200.0, ((Number)user.numNodes.field.getValue()).doubleValue(), 0);
		click(user.getContentPane(), "Enter");
		assertEquals(200, board.net.nodes.length);
		assertTrue(text().startsWith("Key Type: Random"));
		assertTrue(text().contains("0\tof 468\tKeys compromised"));

		// Accepting a link frame with Q 2 keeps that Q as the default for the next dialog, which
		// the polynomial check below relies on.
		menu("New", "Link Analysis", "Construct Network");
		type(board.user.qValue, 2);
		click(board.user.getContentPane(), "Enter");
		menu("New", "Polynomial", "Construct Network");
		user = board.user;
		// Polynomial keys use a pool of one and no key ring field.
		assertEquals(" 1", user.keyPoolLabel.getText());
		assertFalse(user.keyRing.field.isVisible());
		// Exit closes the dialog without building and hands control back to the Define menu.
		click(user.getContentPane(), "Exit");
		assertFalse(user.isDisplayable());
		assertTrue(board.defineMenu.isEnabled());
		// The Q of 2 kept from the link frame does not bar a polynomial ring of one key.
		menu("Construct Network");
		click(board.user.getContentPane(), "Enter");
		assertTrue(text().startsWith("Key Type: Polynomial"));
	}

	@org.junit.Test
	public void dialogsWarnOnBadValues() throws Exception
	{
		// Each case breaks one field, checks the warning shown on Enter, then resets so the next
		// case is the only bad value.
		User user = define("Route Analysis", "Basic", "Random (Binomial)", "Data Collection (min sinks)", "Route to closest sink (or from closest source)");
		Object[][] cases = {{user.connectivity, 1.0, "Connectivity cannot be >= 1.0"}, {user.qValue, 31.0, "Q Value cannot be > Key Ring"},
				{user.numHubs, 160.0, "Number of disjoint Flows and Hubs cannot be > Number of Nodes"}, {user.hubCost, 0.0, "Hub Cost cannot be <= 0.0"}};
		for(Object[] c: cases)
		{
			type((Parameter)c[0], (Double)c[1]);
			click(user.getContentPane(), "Enter");
			assertEquals(c[2], User.WARNING.getText());
			click(user.getContentPane(), "Reset");
		}
		// No refused case built a network; the defaults are then accepted so additional nodes can
		// be tried.
		assertNull(board.net);
		click(user.getContentPane(), "Enter");

		// The same pattern for the Deploy Additional Nodes dialog, which has its own WARNING
		// label.
		menu("Deploy Additional Nodes");
		IncreaseNetwork more = board.addNodes;
		cases = new Object[][] {{more.newKeyRing, 31.0, "New Key Ring cannot be > Total Key Ring"}, {more.newKeyPool, 5.0, "New Key Pool cannot = 0"},
				{more.newHubs, 500.0, "Total Number of Hubs and Leaves cannot be > Total Number of Nodes"},
				// One flow more than the 296 leaves that 300 nodes with 3 + 1 hubs hold.
				{more.newFlows, 297.0 - more.oldFlows, "Total Number of Flows cannot be > Total Number of (Leaf) Nodes"}, {more.newFlows, -1.0, "Number of New Flows cannot be < 0"}};
		for(Object[] c: cases)
		{
			type((Parameter)c[0], (Double)c[1]);
			click(more.getContentPane(), "Enter");
			assertEquals(c[2], IncreaseNetwork.WARNING.getText());
			click(more.getContentPane(), "Reset");
		}
		// Every case was refused, so the network still holds its original 200 nodes.
		assertEquals(200, board.net.nodes.length);
	}

	@org.junit.Test
	public void keyPoolIsTheLargestThatReachesTheConnectivity() throws Exception
	{
		// Link analysis with Q 2 needs two shared keys per link, which is the case sharesTwo
		// models.
		User user = define("Link Analysis", "Basic", "Random (Binomial)");
		type(user.qValue, 2);
		int pool = user.keyPool;
		// The label shows the computed pool with a leading space.
		assertEquals(" " + pool, user.keyPoolLabel.getText());
		// p is the per-link chance needed to reach the connectivity. With 200 nodes, 1 -
		// 0.999^(1/200) is about 5.0e-6 and its negative log about 12.2, so p is about 12.2
		// divided by the neighborhood.
		double p = -Math.log(1 - Math.pow(0.999, 1 / 200.0)) / user.neighborhood;
		// The pool must be the largest one that still reaches p: one more key drops the chance
		// below it.
		assertTrue(sharesTwo(pool) >= p && sharesTwo(pool + 1) < p);
		// Connectivity this close to 1 needs a chance no pool reaches, so keyPool becomes 0 and
		// Enter is refused.
		type(user.connectivity, 0.999999999);
		assertEquals(0, user.keyPool);
		click(user.getContentPane(), "Enter");
		assertEquals("Key Pool cannot = 0", User.WARNING.getText());
	}

	/** The chance that two rings of 30 keys from the pool share at least two keys. */
	static double sharesTwo(int pool)
	{
		// s is the chance that a given key of one ring lies in the other, and the result removes
		// the zero-share and one-share cases from 1. For example, a pool of 60 gives s = 0.5 and 1
		// - 31/2^30, which is almost 1.
		double s = 30.0 / pool;
		return 1 - Math.pow(1 - s, 30) - 30 * s * Math.pow(1 - s, 29);
	}

	@org.junit.Test
	public void attackButtonPreviewsOneNode() throws Exception
	{
		// Traffic only previews: a node is selected and its effect is reported, but nodesAttacked
		// stays 0.
		buildRoute();
		assertTrue(board.trafficButton.isEnabled());
		click(board.getContentPane(), "Traffic");
		assertNotNull(board.eve.selection);
		assertTrue(text().contains("Selected Attack:"));
		assertTrue(text().contains("Traffic will be compromised"));
		assertTrue(text().contains("Paths will be compromised"));
		assertEquals(0, board.eve.nodesAttacked, 0);

		// Route's trial captures leave the links that a committed capture took as they were.
		menu("New", "Public Key", "Construct Network");
		click(board.user.getContentPane(), "Enter");
		click(board.getContentPane(), "Random");
		click(board.getContentPane(), "Compromise");
		// A snapshot taken after the committed capture, compared after the Route preview is
		// undone.
		boolean[] links = board.eve.compromisedLinks.clone();
		click(board.getContentPane(), "Route");
		click(board.getContentPane(), "Undo");
		assertArrayEquals(links, board.eve.compromisedLinks);
	}

	@org.junit.Test
	public void clickPreviewsNearestNode() throws Exception
	{
		// The click point is node 5's pixel plus offsets of 4 and 53, which the test removes again
		// when it converts back.
		build("Link Analysis", "Broadcast");
		Node n = board.net.nodes[5];
		int x = board.panel.xPixel[5] + 4, y = board.panel.yPixel[5] + 53;
		edt(() -> board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false)));
		// Removing the offsets and dividing by the 600-pixel panel maps the click back into unit
		// coordinates.
		double fx = (x - 4) / 600.0, fy = (y - 53) / 600.0;
		// The selection must be the nearest node to the click; node 5 itself lies within 0.01
		// because its pixel is a rounded position.
		for(Node m: board.net.nodes)
			assertTrue(board.net.distance(m.x, m.y, fx, fy) >= board.net.distance(board.eve.selection.x, board.eve.selection.y, fx, fy));
		assertTrue(board.net.distance(n.x, n.y, fx, fy) < 0.01);
		assertTrue(text().contains("Selected Attack:\n\nNode " + board.eve.selection.nodeID));
	}

	@org.junit.Test
	public void compromiseUndoAndReset() throws Exception
	{
		// Key previews and Undo drops the selection together with its report; Link then Compromise
		// commits, and Reset clears every committed capture.
		build("Link Analysis", "Hybrid", "Random (Binomial)");
		Container pane = board.getContentPane();
		click(pane, "Key");
		click(pane, "Undo");
		assertNull(board.eve.selection);
		assertFalse(text().contains("Selected Attack"));
		click(pane, "Link");
		Node chosen = board.eve.selection;
		click(pane, "Compromise");
		assertTrue(board.eve.compromisedNodes[chosen.nodeID]);
		assertTrue(text().contains("1 Nodes have been Attacked"));
		click(pane, "Reset");
		assertTrue(text().contains("0 Nodes have been Attacked"));
		assertFalse(board.eve.compromisedNodes[chosen.nodeID]);
	}

	@org.junit.Test
	public void multipleAttackCommitsEachAttack() throws Exception
	{
		// For key analysis the Multiple panel hides the link cover and traffic attacks; Attack
		// with the count unset is refused with a label.
		build("Key Analysis", "Basic", "Pulse");
		click(board.getContentPane(), "Multiple");
		MultiplePanel attacks = board.attackPanel;
		assertEquals("Multiple Attack", attacks.getTitle());
		assertFalse(button(attacks.getContentPane(), "Link Cover Attack").isVisible());
		assertFalse(button(attacks.getContentPane(), "Traffic Attack").isVisible());
		click(attacks.getContentPane(), "Attack");
		assertTrue(label(attacks.getContentPane(), "Number of Attacks cannot be < 1"));
		click(attacks.getContentPane(), "Key Cover Attack");
		// The panel's first formatted field holds the number of attacks; 3 of them are committed
		// one after another.
		edt(() -> ((javax.swing.JFormattedTextField)field(attacks.getContentPane())).setValue(3));
		click(attacks.getContentPane(), "Attack");
		assertEquals(3, board.eve.nodesAttacked, 0);
		assertTrue(text().contains("3 Nodes have been Attacked"));
		click(attacks.getContentPane(), "Exit");
		assertFalse(attacks.isVisible());
	}

	/**
	 * Depth-first search for a JLabel whose text matches exactly.
	 */
	static boolean label(Container c, String text)
	{
		for(Component k: c.getComponents())
			if((k instanceof JLabel && text.equals(((JLabel)k).getText())) || (k instanceof Container && label((Container)k, text))) return true;
		return false;
	}

	/**
	 * Returns the first JFormattedTextField found depth-first, or null.
	 */
	static Component field(Container c)
	{
		for(Component k: c.getComponents())
		{
			if(k instanceof javax.swing.JFormattedTextField) return k;
			if(k instanceof Container && field((Container)k) != null) return field((Container)k);
		}
		return null;
	}

	@org.junit.Test
	public void deployAdditionalNodesReplaysAttacks() throws Exception
	{
		// One node is captured first so the test can see that capture carried over into the grown
		// network.
		buildRoute();
		int routes = board.net.routes.length;
		click(board.getContentPane(), "Random");
		click(board.getContentPane(), "Compromise");
		menu("Deploy Additional Nodes");
		IncreaseNetwork more = board.addNodes;
		assertEquals("Additional Network Structure", more.getTitle());
		// A negative count is refused and leaves the 200 nodes as they were.
		type(more.newNodes, -5);
		click(more.getContentPane(), "Enter");
		assertEquals("Number of New Nodes cannot be < 0", IncreaseNetwork.WARNING.getText());
		assertEquals(200, board.net.nodes.length);
		type(more.newNodes, 100);
		click(more.getContentPane(), "Enter");
		// On success the node list and the pixel arrays grow together, new routes are added, the
		// earlier capture is replayed so exactly one node is still attacked, and the dialog is
		// disposed.
		assertEquals(300, board.net.nodes.length);
		assertEquals(300, board.panel.xPixel.length);
		assertTrue(board.net.routes.length > routes);
		assertEquals(1, board.eve.nodesAttacked, 0);
		assertTrue(text().contains("of 300\tNodes compromised"));
		assertFalse(more.isDisplayable());
	}

	@org.junit.Test
	public void displayOptionsHideLayersAndResizeNodes() throws Exception
	{
		// Apply takes effect on the display option and hides links that are not compromised.
		build("Link Analysis", "Public Key");
		menu("Uncompromised Links", "Apply");
		assertFalse(board.panel.showUncompromisedLinks);
		menu("Increase Node Size", "Increase Node Size", "Increase Node Size", "Increase Node Size", "Increase Node Size");
		// After five steps the radius is 7 and the size 15, that is 2 × 7 + 1; the item then turns
		// off, so no further growth is allowed.
		assertEquals(7, board.panel.radius);
		assertEquals(15, board.panel.size);
		assertFalse(board.increaseNodeSize.isEnabled());
		// Selected routes cannot be displayed for a link analysis network.
		assertFalse(board.displaySelectedRoutes.isEnabled());
	}

	@org.junit.Test
	public void newStartsOverWithDialogsForTheNewDefinition() throws Exception
	{
		// New is issued while the Multiple panel has been used and a New Simulation dialog is
		// open, to check that it starts over from all of that.
		build("Key Analysis", "Basic", "Random (Binomial)");
		click(board.getContentPane(), "Multiple");
		click(board.attackPanel.getContentPane(), "Exit");
		menu("Construct Network");
		menu("New");
		// New clears the network from the panel, turns the Define menu back on and turns the
		// random attack off.
		assertNull(board.panel.net);
		assertTrue(board.defineMenu.isEnabled());
		assertFalse(board.randomButton.isEnabled());
		menu("Route Analysis", "Public Key", "Data Collection (min sinks)", "Route to/from random target", "Construct Network");
		// Route analysis shows the flows field; the new dialog and attack panel follow the new
		// definition, not the old one.
		assertTrue(board.user.numFlows.field.isVisible());
		click(board.user.getContentPane(), "Enter");
		assertTrue(board.net.routes.length > 0);
		assertTrue(board.pre.publicKey);
		click(board.getContentPane(), "Multiple");
		assertTrue(button(board.attackPanel.getContentPane(), "Traffic Attack").isVisible());
		menu("Exit");
		// Exit disposes every frame.
		for(Frame f: Frame.getFrames()) assertFalse(f.isDisplayable());
	}

	@org.junit.Test
	public void automatedAttackReturnsOneRowAStep() throws Exception
	{
		// System.out is captured because automatedAttack prints its log; the finally block
		// restores it even if the call fails.
		buildRoute();
		double[][][] log = new double[1][][];
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed));
		try
		{
			// A one-element array lets the lambda hand its result back out of the event thread.
			edt(() -> log[0] = board.eve.automatedAttack(3));
		}
		finally
		{
			System.setOut(out);
		}
		// Three steps give four rows, the starting state plus one per step, each with five values;
		// the starting row is all zeros.
		assertEquals(4, log[0].length);
		for(double[] row: log[0]) assertEquals(5, row.length);
		assertEquals(0, log[0][0][0] + log[0][0][1] + log[0][0][2] + log[0][0][3] + log[0][0][4], 0);
		assertTrue(log[0][3][3] > 0);
		String[] lines = printed.toString().split("\n");
		// The log is printed as a matrix: "[" opens the first row and each row ends with ";".
		assertEquals("[0 0 0 0 0;", lines[0]);
		// The last row starts with its first value and closes the matrix with "];".
		assertTrue(lines[3].startsWith(log[0][3][0] + " ") && lines[3].endsWith(log[0][3][4] + "];"));
	}

	@org.junit.Test
	public void overviewWritesTheAttackLog() throws Exception
	{
		// overview(91) writes NetworkOutput91.txt to the working directory; the finally block
		// deletes it even when a check fails.
		buildRoute();
		File out = new File("NetworkOutput91.txt");
		try
		{
			board.eve.overview(91);
			String log = new String(Files.readAllBytes(out.toPath()));
			// The default route setup gives a neighborhood of 14.137, connectivity 0.999 and a
			// pool of 468.
			assertTrue(log.contains("Neighborhood:\t\t14.137"));
			assertTrue(log.contains("Connectivity:\t\t0.999"));
			assertTrue(log.contains("Key Pool:\t\t468"));
			assertTrue(log.contains("\t200\t 468\t"));
		}
		finally
		{
			out.delete();
		}
	}
}
