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
	DrawingBoard board;

	@Before
	public void seed()
	{
		Predistributor.rand = new Random(Long.getLong("seed", 7));
	}

	@After
	public void close() throws Exception
	{
		for(Frame f: Frame.getFrames()) SwingUtilities.invokeAndWait(f::dispose);
	}

	/** Runs a step on the event thread, as a click would. */
	static void edt(Runnable step) throws Exception
	{
		SwingUtilities.invokeAndWait(step);
	}

	/** Finds a menu item of the board by its text, searching submenus too. */
	static JMenuItem item(JMenu menu, String text)
	{
		for(int i = 0; i < menu.getItemCount(); i++)
		{
			JMenuItem it = menu.getItem(i);
			if(it == null) continue;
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
			for(int m = 0; it == null && m < board.menuBar.getMenuCount(); m++) it = item(board.menuBar.getMenu(m), t);
			assertNotNull(t, it);
			final JMenuItem click = it;
			edt(click::doClick);
		}
	}

	/** Finds a button in a window by its text. */
	static AbstractButton button(Container c, String text)
	{
		for(Component k: c.getComponents())
		{
			if(k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())) return (AbstractButton)k;
			if(k instanceof Container && button((Container)k, text) != null) return button((Container)k, text);
		}
		return null;
	}

	static void click(Container c, String text) throws Exception
	{
		AbstractButton b = button(c, text);
		assertNotNull(text, b);
		edt(b::doClick);
	}

	/** Commits a value into a field, as typing and leaving it does. */
	static void type(Parameter p, double value) throws Exception
	{
		edt(() -> ((p instanceof IntParameter) ? ((IntParameter)p).field : ((DoubleParameter)p).field).setValue(value));
	}

	/** Starts a board and defines a simulation with the named Define menu items. */
	User define(String... texts) throws Exception
	{
		edt(() -> board = new DrawingBoard());
		menu(texts);
		menu("Construct Network");
		return board.user;
	}

	/** Defines and builds a network with the dialog's values. */
	void build(String... texts) throws Exception
	{
		click(define(texts).getContentPane(), "Enter");
		assertNotNull(board.eve);
	}

	void buildRoute() throws Exception
	{
		build("Route Analysis", "Basic", "Random (Binomial)", "Data Collection (min sinks)", "Route to closest sink (or from closest source)", "Multipath");
	}

	String text()
	{
		return board.panel.textBox.getText();
	}

	@org.junit.Test
	public void startOpensMainWindow() throws Exception
	{
		edt(() -> Test.main(new String[0]));
		DrawingBoard main = null;
		for(Frame f: Frame.getFrames()) if(f instanceof DrawingBoard) main = (DrawingBoard)f;
		assertEquals("NSL Vulnerability Assessment Toolkit", main.getTitle());
		assertTrue(main.isVisible());
		assertNotNull(DrawingBoard.class.getResource("nsl.jpg"));
		assertTrue(main.startingImage.getIcon().getIconWidth() > 0);
		assertFalse(main.randomButton.isEnabled());
		assertFalse(main.actionMenu.isEnabled());
	}

	@org.junit.Test
	public void newSimulationDialogWarnsResetsAndBuilds() throws Exception
	{
		User user = define("Key Analysis", "Basic", "Random (Binomial)");
		assertEquals("New Simulation", user.getTitle());
		assertTrue(user.keyRing.field.isVisible());
		assertFalse(user.numFlows.field.isVisible());
		assertEquals(" 468", user.keyPoolLabel.getText());
		type(user.numNodes, 20);
		assertTrue(user.neighborhoodLabel.getText().startsWith(" 1.41"));
		click(user.getContentPane(), "Enter");
		assertEquals("Neighborhood cannot be < 5", User.WARNING.getText());
		assertNull(board.net);
		click(user.getContentPane(), "Reset");
		assertEquals(200.0, ((Number)user.numNodes.field.getValue()).doubleValue(), 0);
		click(user.getContentPane(), "Enter");
		assertEquals(200, board.net.nodes.length);
		assertTrue(text().startsWith("Key Type: Random"));
		assertTrue(text().contains("0\tof 468\tKeys compromised"));

		menu("New", "Polynomial", "Construct Network");
		user = board.user;
		assertEquals(" 1", user.keyPoolLabel.getText());
		assertFalse(user.keyRing.field.isVisible());
		click(user.getContentPane(), "Exit");
		assertFalse(user.isDisplayable());
		assertTrue(board.defineMenu.isEnabled());
	}

	/** The chance that two rings of 30 keys from the pool share at least two keys. */
	static double sharesTwo(int pool)
	{
		double s = 30.0 / pool;
		return 1 - Math.pow(1 - s, 30) - 30 * s * Math.pow(1 - s, 29);
	}

	static boolean label(Container c, String text)
	{
		for(Component k: c.getComponents())
			if((k instanceof JLabel && text.equals(((JLabel)k).getText())) || (k instanceof Container && label((Container)k, text))) return true;
		return false;
	}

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
	public void newStartsOverWithDialogsForTheNewDefinition() throws Exception
	{
		build("Key Analysis", "Basic", "Random (Binomial)");
		click(board.getContentPane(), "Multiple");
		click(board.attackPanel.getContentPane(), "Exit");
		menu("Construct Network");
		menu("New");
		assertNull(board.panel.net);
		assertTrue(board.defineMenu.isEnabled());
		assertFalse(board.randomButton.isEnabled());
		menu("Route Analysis", "Public Key", "Data Collection (min sinks)", "Route to/from random target", "Construct Network");
		assertTrue(board.user.numFlows.field.isVisible());
		click(board.user.getContentPane(), "Enter");
		assertTrue(board.net.routes.length > 0);
		assertTrue(board.pre.publicKey);
		click(board.getContentPane(), "Multiple");
		assertTrue(button(board.attackPanel.getContentPane(), "Traffic Attack").isVisible());
		menu("Exit");
		for(Frame f: Frame.getFrames()) assertFalse(f.isDisplayable());
	}

	@org.junit.Test
	public void automatedAttackReturnsOneRowAStep() throws Exception
	{
		buildRoute();
		double[][][] log = new double[1][][];
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed));
		try
		{
			edt(() -> log[0] = board.eve.automatedAttack(3));
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals(4, log[0].length);
		for(double[] row: log[0]) assertEquals(5, row.length);
		assertEquals(0, log[0][0][0] + log[0][0][1] + log[0][0][2] + log[0][0][3] + log[0][0][4], 0);
		assertTrue(log[0][3][3] > 0);
		String[] lines = printed.toString().split("\n");
		assertEquals("[0 0 0 0 0;", lines[0]);
		assertTrue(lines[3].startsWith(log[0][3][0] + " ") && lines[3].endsWith(log[0][3][4] + "];"));
	}

	@org.junit.Test
	public void overviewWritesTheAttackLog() throws Exception
	{
		buildRoute();
		File out = new File("NetworkOutput91.txt");
		try
		{
			board.eve.overview(91);
			String log = new String(Files.readAllBytes(out.toPath()));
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
