/*
 * Shows a small frame where the user picks one of five attack modes and a number of attacks, then
 * runs multipleAttack on the board's eve object and repaints the board. The five mode flags act as
 * a radio group: each option click reaches actionPerformed, which calls setButtons to set all five
 * flags and recolour the buttons. The Attack button passes the count and the flags to
 * multipleAttack only after check accepts the count; otherwise the top label shows a warning.
 * Which options are visible follows the network's keyAnalysis and routeAnalysis switches, read
 * once at construction.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiplePanel extends JFrame implements ActionListener {

	public static final long	serialVersionUID	= 4L;

	public static final int		WIDTH					= 340;
	public static final int		HEIGHT				= 265;

	private DrawingBoard			whiteBoard;

	private JLabel					attackNumberLabel;
	private JLabel					warningLabel;
	private JFormattedTextField attackNumberField;

	private static final Integer	attackNumberDefault	= 0;

	/**
	 * After construction and after every option click, exactly one of these flags is true; random
	 * starts selected, and setButtons always replaces all five together.
	 */
	private boolean					randomPressed;
	private boolean					keyPressed;
	private boolean					linkPressed;
	private boolean					trafficPressed;
	private boolean					routePressed;
	private JButton					randomButton;
	private JButton					keyButton;
	private JButton					linkButton;
	private JButton					trafficButton;
	private JButton					routeButton;

	public MultiplePanel(DrawingBoard whiteBoard) {
		this.whiteBoard = whiteBoard;

		this.setTitle("Multiple Attack");

		this.setSize(WIDTH, HEIGHT);

		Container contentPane = this.getContentPane();

		contentPane.setLayout(new BorderLayout());

		// Random is the default mode, matching the on colour given to its button below.
		randomPressed = true;
		keyPressed = false;
		linkPressed = false;
		trafficPressed = false;
		routePressed = false;

		JPanel optionPanel = new JPanel();
		optionPanel.setBackground(this.whiteBoard.foregroundColor);
		optionPanel.setLayout(new BoxLayout(optionPanel, BoxLayout.Y_AXIS));

		randomButton = new JButton("Random Attack");
		keyButton = new JButton("Key Cover Attack");
		linkButton = new JButton("Link Cover Attack");
		trafficButton = new JButton("Traffic Attack");
		routeButton = new JButton("Route Cover Attack");

		addButton(optionPanel, randomButton, this.whiteBoard.buttonOnColor);

		addButton(optionPanel, keyButton, this.whiteBoard.buttonOffColor);

		addButton(optionPanel, linkButton, this.whiteBoard.buttonOffColor);

		addButton(optionPanel, trafficButton, this.whiteBoard.buttonOffColor);

		addButton(optionPanel, routeButton, this.whiteBoard.buttonOffColor);

		contentPane.add(optionPanel, BorderLayout.WEST);

		// Options are hidden here rather than disabled; a hidden button cannot be clicked, so its
		// flag stays false while random is the default.
		if (this.whiteBoard.net.keyAnalysis) {
			linkButton.setVisible(false);
		}
		if (!this.whiteBoard.net.routeAnalysis) {
			trafficButton.setVisible(false);
			routeButton.setVisible(false);
		}

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(this.whiteBoard.backgroundColor);
		buttonPanel.setLayout(new FlowLayout());

		JButton exitButton = new JButton("Exit");
		exitButton.addActionListener(this);
		buttonPanel.add(exitButton);

		JButton attackButton = new JButton("Attack");
		attackButton.addActionListener(this);
		buttonPanel.add(attackButton);

		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		JPanel warningPanel = new JPanel();
		warningPanel.setBackground(this.whiteBoard.backgroundColor);
		warningPanel.setLayout(new FlowLayout());

		warningLabel = new JLabel("   ");
		warningLabel.setBackground(this.whiteBoard.backgroundColor);
		warningLabel.setForeground(Color.white);

		warningPanel.add(warningLabel);

		contentPane.add(warningPanel, BorderLayout.NORTH);

		JPanel labelPanel = new JPanel();
		labelPanel.setBackground(this.whiteBoard.foregroundColor);
		// Six rows with any number of columns; the single label sits in the top row, level with
		// the field in the matching six-row text panel.
		labelPanel.setLayout(new GridLayout(6, 0));

		attackNumberLabel = new JLabel("    Number of Attacks");
		attackNumberLabel.setBackground(Color.white);
		labelPanel.add(attackNumberLabel);

		contentPane.add(labelPanel, BorderLayout.CENTER);

		JPanel textPanel = new JPanel();
		textPanel.setBackground(this.whiteBoard.foregroundColor);
		textPanel.setLayout(new GridLayout(6, 0));

		attackNumberField = new JFormattedTextField();
		attackNumberLabel.setLabelFor(attackNumberField);
		attackNumberField.setBackground(Color.white);
		// An Integer value makes the field hold Integers, which the casts in actionPerformed and
		// check depend on; the default of 0 fails check, so a count must be typed before Attack
		// does anything.
		attackNumberField.setValue(attackNumberDefault);
		attackNumberField.setColumns(5);
		textPanel.add(attackNumberField);

		contentPane.add(textPanel, BorderLayout.EAST);

		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A JButton's action command defaults to its label text, so each string here must match a
		// button label exactly, or clicks on that button fall through every branch.
		if (e.getActionCommand().equals("Attack")) {
			if (check()) {
				whiteBoard.eve.multipleAttack((Integer) attackNumberField.getValue(), randomPressed, keyPressed,
						linkPressed, trafficPressed, routePressed, true);
				// Repainting and showing the board makes the attack results visible there.
				whiteBoard.repaint();
				whiteBoard.setVisible(true);
			}
		} else if (e.getActionCommand().equals("Exit")) {
			// Exit only hides the frame, so the selected mode and typed count stay in it.
			this.setVisible(false);
		} else if (e.getActionCommand().equals("Random Attack")) {
			setButtons(true, false, false, false, false);
		} else if (e.getActionCommand().equals("Key Cover Attack")) {
			setButtons(false, true, false, false, false);
		} else if (e.getActionCommand().equals("Link Cover Attack")) {
			setButtons(false, false, true, false, false);
		} else if (e.getActionCommand().equals("Traffic Attack")) {
			setButtons(false, false, false, true, false);
		} else if (e.getActionCommand().equals("Route Cover Attack")) {
			setButtons(false, false, false, false, true);
		}
	}

	/**
	 * Every button is reset to the off colour, then the first true flag in the order random, key,
	 * link, traffic, route gets the on colour; setButtons(false, true, false, false, false) leaves
	 * only keyButton highlighted.
	 */
	private void setButtons(boolean randomP, boolean keyP, boolean linkP, boolean trafficP, boolean routeP) {
		randomPressed = randomP;
		keyPressed = keyP;
		linkPressed = linkP;
		trafficPressed = trafficP;
		routePressed = routeP;

		resetButtons();

		if (randomPressed) {
			randomButton.setBackground(whiteBoard.buttonOnColor);
		} else if (keyPressed) {
			keyButton.setBackground(whiteBoard.buttonOnColor);
		} else if (linkPressed) {
			linkButton.setBackground(whiteBoard.buttonOnColor);
		} else if (trafficPressed) {
			trafficButton.setBackground(whiteBoard.buttonOnColor);
		} else if (routePressed) {
			routeButton.setBackground(whiteBoard.buttonOnColor);
		}
	}

	private void resetButtons() {
		randomButton.setBackground(whiteBoard.buttonOffColor);
		keyButton.setBackground(whiteBoard.buttonOffColor);
		linkButton.setBackground(whiteBoard.buttonOffColor);
		trafficButton.setBackground(whiteBoard.buttonOffColor);
		routeButton.setBackground(whiteBoard.buttonOffColor);
	}

	private boolean check() {
		// Counts below 1, such as the default 0, put a warning in the top label and block the
		// attack; an accepted count blanks the warning again.
		if ((Integer) attackNumberField.getValue() < 1) {
			warningLabel.setText("Number of Attacks cannot be < 1");
			return false;
		}
		warningLabel.setText(" ");
		return true;
	}

	private void addButton(JPanel panel, JButton button, Color color) {
		// Registering this frame as listener routes each option click into actionPerformed.
		button.addActionListener(this);
		button.setBackground(color);
		panel.add(button);
	}

}
