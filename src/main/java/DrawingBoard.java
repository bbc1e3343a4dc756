/*
 * Builds the main Swing window of a network vulnerability toolkit and runs it as a small state
 * machine driven by menu and button commands. The Define menu stores the chosen analysis, key
 * type, key deployment, traffic and flow in string fields and the routing options in boolean
 * toggles. After every command, a gating check enables the Action menu once those choices form a
 * complete definition. Construct Network opens a User window, and networkCreated, once net is set,
 * enables the Display menu and attack buttons according to the network's analysis flags. Attack
 * buttons and clicks inside the drawing panel are forwarded to eve and followed by a repaint.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.event.MouseInputAdapter;

/**
 * Registers itself as the single ActionListener for every menu item and button made through the
 * add helpers. actionPerformed tells the sources apart only by their action command, which for
 * these components is their label text.
 */
public class DrawingBoard extends JFrame implements ActionListener
{
	 
	public static final long serialVersionUID = 0L;
	public static final int WIDTH=1024,HEIGHT=738;
	public final Color backgroundColor=new Color(57,39,91);
	public final Color foregroundColor=Color.lightGray;
	public final Color buttonOnColor=new Color(214,16,16);
	public final Color buttonOffColor=Color.white;
	public final Color warningColor=Color.white;
	public DisplayPanel panel;
	/**
	 * paintFlag makes the first mouse click do a one-time repaint and background change.
	 * networkDeployed is set by networkCreated and cleared by New, and while it is false the
	 * Action menu gate in actionPerformed runs.
	 */
	public boolean paintFlag,networkDeployed;
	public JLabel startingImage;
	public JMenuBar menuBar;
	public JMenu fileMenu,defineMenu,keyType,keyDeploy,trafficType,flowDeploy,routeType,actionMenu,displayMenu;
	public JMenuItem fileNew,fileExit,privacy,constructNetwork,deployNodes;
	public JButton resetButton,undoButton,compromiseButton,randomButton,keyButton,linkButton,trafficButton,routeButton,multipleButton;
	public JCheckBoxMenuItem displayAttackedNodes,displaySelectedNodes,displayCompromisedNodes,displayUncompromisedNodes,displaySelectedLinks,displayCompromisedLinks,displayUncompromisedLinks,displaySelectedRoutes,displayCompromisedRoutes,displayUncompromisedRoutes;
	public JMenuItem increaseNodeSize,decreaseNodeSize;
	/**
	 * Each field holds one of a fixed set of lowercase tokens set by the Define handlers, or null
	 * before any choice is made. The gate at the end of actionPerformed compares against exactly
	 * these tokens, so a new option needs a matching token in both places.
	 */
	public String chosenAnalysis,chosenKeyType,chosenKeyDeploy,chosenPrivacy,chosenTraffic,chosenFlow;
	/**
	 * Each flag flips on every click of its check-box item instead of reading the check box. They
	 * stay in step only because both the flag and the box start false and unchecked.
	 */
	public boolean privacyPreserving,multipath,dependent,endToEnd;
	public User user;
	public Eve eve;
	public Predistributor pre;
	public Network net;
	/**
	 * The user, addNodes and attackPanel windows are created lazily on their first command and are
	 * shown again on later commands. New disposes them and sets them to null so the next command
	 * builds fresh ones.
	 */
	public IncreaseNetwork addNodes;
	public MultiplePanel attackPanel;

	public static final double WEST=0,EAST=650,SOUTH=0,NORTH=746;

	public DrawingBoard()
	{
		// One text area is given to the DisplayPanel and also placed on the east side of the
		// frame, so text the panel writes there is visible beside the drawing.
		JTextArea textBox=new JTextArea("",40,25);
		panel=new DisplayPanel(600,600,textBox);

		paintFlag=true;

		setTitle("NSL Vulnerability Assessment Toolkit");
		Container contentPane=getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(panel,BorderLayout.CENTER);

		URL url=getClass().getResource("nsl.jpg");
		startingImage=new JLabel();
		startingImage.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(url)));
		contentPane.add(startingImage,BorderLayout.WEST);

		menuBar=new JMenuBar();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		fileMenu=addMenu(menuBar,"File    ");
		defineMenu=addMenu(menuBar,"Define    ");
		actionMenu=addMenu(menuBar,"Action    ");
		displayMenu=addMenu(menuBar,"Display    ");

		fileNew=addMenuItem(fileMenu,"New");
		fileMenu.addSeparator();
		fileExit=addMenuItem(fileMenu,"Exit");

		ButtonGroup group=new ButtonGroup();
		addRadioButtonMenuItem(group,defineMenu,"Key Analysis");
		addRadioButtonMenuItem(group,defineMenu,"Link Analysis");
		addRadioButtonMenuItem(group,defineMenu,"Route Analysis");
		defineMenu.addSeparator();
		// All Define submenus start disabled. The analysis handlers enable key and routing
		// choices, and the key-type handlers enable key deployment and privacy, so options become
		// available in order.
		keyType=addSubMenu(defineMenu,"Key Type");
		group=new ButtonGroup();
		addRadioButtonMenuItem(group,keyType,"Basic");
		addRadioButtonMenuItem(group,keyType,"Polynomial");
		addRadioButtonMenuItem(group,keyType,"Hybrid");
		addRadioButtonMenuItem(group,keyType,"Broadcast");
		addRadioButtonMenuItem(group,keyType,"Public Key");
		keyType.setEnabled(false);
		keyDeploy=addSubMenu(defineMenu,"Key Deployment");
		group=new ButtonGroup();
		addRadioButtonMenuItem(group,keyDeploy,"Random (Binomial)");
		addRadioButtonMenuItem(group,keyDeploy,"Pulse");
		keyDeploy.setEnabled(false);
		privacy=addCheckBoxMenuItem(defineMenu,"Privacy Preserving Set Intersection Protocol");
		privacy.setEnabled(false);
		defineMenu.addSeparator();
		trafficType=addSubMenu(defineMenu,"Traffic Type");
		group=new ButtonGroup();
		addRadioButtonMenuItem(group,trafficType,"Data Collection (min sinks)");
		addRadioButtonMenuItem(group,trafficType,"Data Distribution (min sources)");
		addRadioButtonMenuItem(group,trafficType,"Peer Activity (symmetric)");
		trafficType.setEnabled(false);
		flowDeploy=addSubMenu(defineMenu,"Flow Deployment");
		group=new ButtonGroup();
		addRadioButtonMenuItem(group,flowDeploy,"Route to closest sink (or from closest source)");
		addRadioButtonMenuItem(group,flowDeploy,"Route to/from random target");
		flowDeploy.setEnabled(false);
		routeType=addSubMenu(defineMenu,"Routing Type");
		// These three check boxes join no ButtonGroup, so any combination can be selected. Each
		// one is mapped to a toggled boolean field.
		addCheckBoxMenuItem(routeType,"Multipath");
		addCheckBoxMenuItem(routeType,"Dependent");
		addCheckBoxMenuItem(routeType,"End-to-End");
		routeType.setEnabled(false);

		constructNetwork=addMenuItem(actionMenu,"Construct Network");
		deployNodes=addMenuItem(actionMenu,"Deploy Additional Nodes");
		deployNodes.setEnabled(false);
		// The Action menu stays disabled until the gate in actionPerformed finds a complete
		// definition.
		actionMenu.setEnabled(false);

		displayAttackedNodes=addCheckBoxMenuItem(displayMenu,"Attacked Nodes");
		displaySelectedNodes=addCheckBoxMenuItem(displayMenu,"Selected Nodes");
		displayCompromisedNodes=addCheckBoxMenuItem(displayMenu,"Compromised Nodes");
		displayUncompromisedNodes=addCheckBoxMenuItem(displayMenu,"Uncompromised Nodes");
		displayMenu.addSeparator();
		displaySelectedLinks=addCheckBoxMenuItem(displayMenu,"Selected Links");
		displayCompromisedLinks=addCheckBoxMenuItem(displayMenu,"Compromised Links");
		displayUncompromisedLinks=addCheckBoxMenuItem(displayMenu,"Uncompromised Links");
		displayMenu.addSeparator();
		displaySelectedRoutes=addCheckBoxMenuItem(displayMenu,"Selected Routes");
		displayCompromisedRoutes=addCheckBoxMenuItem(displayMenu,"Compromised Routes");
		displayUncompromisedRoutes=addCheckBoxMenuItem(displayMenu,"Uncompromised Routes");
		displayMenu.addSeparator();
		increaseNodeSize=addMenuItem(displayMenu,"Increase Node Size");
		decreaseNodeSize=addMenuItem(displayMenu,"Decrease Node Size");
		displayMenu.addSeparator();
		addMenuItem(displayMenu,"Apply");
		displayMenu.setEnabled(false);

		// Every display flag on the panel and its check box start on together. The display
		// handlers flip the panel flag on each click rather than reading the box, so a mismatch
		// here would invert that option.
		panel.showAttackedNodes=true;
		panel.showSelectedNodes=true;
		panel.showCompromisedNodes=true;
		panel.showUncompromisedNodes=true;
		panel.showSelectedLinks=true;
		panel.showCompromisedLinks=true;
		panel.showUncompromisedLinks=true;
		panel.showSelectedRoutes=true;
		panel.showCompromisedRoutes=true;
		panel.showUncompromisedRoutes=true;
		displayAttackedNodes.setSelected(true);
		displaySelectedNodes.setSelected(true);
		displayCompromisedNodes.setSelected(true);
		displayUncompromisedNodes.setSelected(true);
		displaySelectedLinks.setSelected(true);
		displayCompromisedLinks.setSelected(true);
		displayUncompromisedLinks.setSelected(true);
		displaySelectedRoutes.setSelected(true);
		displayCompromisedRoutes.setSelected(true);
		displayUncompromisedRoutes.setSelected(true);

		menuBar.setBorder(BorderFactory.createLineBorder(Color.gray));
		contentPane.add(menuBar,BorderLayout.NORTH);

		textBox.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		contentPane.add(textBox,BorderLayout.EAST);

		JPanel buttonPanel=new JPanel();
		buttonPanel.setBackground(Color.white);
		buttonPanel.setLayout(new FlowLayout());
		// addButton creates every attack button disabled, and only networkCreated enables them.
		resetButton=addButton(buttonPanel,"Reset");
		addButtonSeparator(buttonPanel);
		undoButton=addButton(buttonPanel,"Undo");
		compromiseButton=addButton(buttonPanel,"Compromise");
		addButtonSeparator(buttonPanel);
		randomButton=addButton(buttonPanel,"Random");
		keyButton=addButton(buttonPanel,"Key");
		linkButton=addButton(buttonPanel,"Link");
		trafficButton=addButton(buttonPanel,"Traffic");
		routeButton=addButton(buttonPanel,"Route");
		addButtonSeparator(buttonPanel);
		multipleButton=addButton(buttonPanel,"Multiple");

		buttonPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		contentPane.add(buttonPanel,BorderLayout.SOUTH);

		MouseInputAdapter listener = new MouseInputAdapter()
		{
			// Clicks are taken from the frame and shifted into panel coordinates. A click at frame
			// point (304, 353) becomes (300, 300), and if the panel were 600 by 600 it would call
			// eve.userAttack(0.5, 0.5) with fractions of the panel size.
			public void mouseClicked(MouseEvent e)
			{
				// Translate frame coordinates into the drawing panel's coordinates
				panel.xLocation=e.getX()-4;
				panel.yLocation=e.getY()-53;
				// The bounds check drops clicks outside the panel. The eve null check ignores
				// clicks made before an attacker object exists.
				if((eve!=null)&&(panel.xLocation>=0)&&(panel.yLocation>=0)&&(panel.xLocation<panel.xLength)&&(panel.yLocation<panel.yLength))
				{
					eve.userAttack((double) panel.xLocation/panel.xLength,(double) panel.yLocation/panel.yLength);
					repaint();
				}
				// paintFlag is cleared after the first click, so the repaint and black background
				// happen once per frame lifetime.
				if(paintFlag)
				{
					repaint();
					setBackground(Color.black);
					paintFlag=false;
				}
			}
			public void mouseMoved(MouseEvent e)
			{
			}
		};
		addMouseListener(listener);
		addMouseMotionListener(listener);

		pack();
		// setSize after pack replaces the packed size with the fixed WIDTH by HEIGHT frame size.
		setSize(WIDTH,HEIGHT);
		setVisible(true);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Exit disposes any open helper windows and then this frame. Closing the frame through its
		// window control only disposes this frame, because of DISPOSE_ON_CLOSE.
		if(e.getActionCommand().equals("Exit"))
		{
			if(user!=null)
			{
				user.dispose();
			}
			if(attackPanel!=null)
			{
				attackPanel.dispose();
			}
			if(addNodes!=null)
			{
				addNodes.dispose();
			}
			dispose();
		}
		else if(e.getActionCommand().equals("New"))
		{
			// New returns to the definition stage and disables every attack button. The chosen
			// tokens and routing toggles are kept, so the gate below can re-enable the Action menu
			// at once if the earlier definition was complete.
			defineMenu.setEnabled(true);
			actionMenu.setEnabled(false);
			constructNetwork.setEnabled(true);
			deployNodes.setEnabled(false);
			displayMenu.setEnabled(false);
			networkDeployed=false;
			resetButton.setEnabled(false);
			undoButton.setEnabled(false);
			compromiseButton.setEnabled(false);
			randomButton.setEnabled(false);
			keyButton.setEnabled(false);
			linkButton.setEnabled(false);
			trafficButton.setEnabled(false);
			routeButton.setEnabled(false);
			multipleButton.setEnabled(false);

			panel.reset();
			repaint();

			if(attackPanel!=null)
			{
				attackPanel.dispose();
				attackPanel=null;
			}
			if(user!=null)
			{
				user.dispose();
				user=null;
			}
			// All three are cleared, so the next Construct Network, Multiple or Deploy Additional
			// Nodes builds a new window for the new definition.
			if(addNodes!=null)
			{
				addNodes.dispose();
				addNodes=null;
			}
			eve=null;
		}
		else if(e.getActionCommand().equals("Key Analysis"))
		{
			// Key and Link analysis set up the same submenus. Only Route analysis enables the
			// traffic, flow and routing submenus, whose earlier choices are kept but ignored by
			// the gate unless chosenAnalysis is "route".
			chosenAnalysis="key";
			// Each Define handler clicks the menu that contains the chosen item programmatically
			// after recording the choice.
			defineMenu.doClick();
			keyType.setEnabled(true);
			trafficType.setEnabled(false);
			flowDeploy.setEnabled(false);
			routeType.setEnabled(false);
		}
		else if(e.getActionCommand().equals("Link Analysis"))
		{
			chosenAnalysis="link";
			defineMenu.doClick();
			keyType.setEnabled(true);
			trafficType.setEnabled(false);
			flowDeploy.setEnabled(false);
			routeType.setEnabled(false);
		}
		else if(e.getActionCommand().equals("Route Analysis"))
		{
			chosenAnalysis="route";
			defineMenu.doClick();
			keyType.setEnabled(true);
			trafficType.setEnabled(true);
			flowDeploy.setEnabled(true);
			routeType.setEnabled(true);
		}
		else if(e.getActionCommand().equals("Basic"))
		{
			chosenKeyType="basic";
			keyType.doClick();
			// Basic and Hybrid keys use a deployment choice and may use the privacy protocol.
			// Polynomial, Broadcast and Public Key disable both, and the gate does not require
			// chosenKeyDeploy for them.
			privacy.setEnabled(true);
			keyDeploy.setEnabled(true);
		}
		else if(e.getActionCommand().equals("Polynomial"))
		{
			chosenKeyType="polynomial";
			keyType.doClick();
			privacy.setEnabled(false);
			keyDeploy.setEnabled(false);
		}
		else if(e.getActionCommand().equals("Hybrid"))
		{
			chosenKeyType="hybrid";
			keyType.doClick();
			privacy.setEnabled(true);
			keyDeploy.setEnabled(true);
		}
		else if(e.getActionCommand().equals("Broadcast"))
		{
			chosenKeyType="broadcast";
			keyType.doClick();
			privacy.setEnabled(false);
			keyDeploy.setEnabled(false);
		}
		else if(e.getActionCommand().equals("Public Key"))
		{
			chosenKeyType="public key";
			keyType.doClick();
			privacy.setEnabled(false);
			keyDeploy.setEnabled(false);
		}
		else if(e.getActionCommand().equals("Random (Binomial)"))
		{
			chosenKeyDeploy="binomial";
			keyDeploy.doClick();
		}
		else if(e.getActionCommand().equals("Pulse"))
		{
			chosenKeyDeploy="pulse";
			keyDeploy.doClick();
		}
		else if(e.getActionCommand().equals("Privacy Preserving Set Intersection Protocol"))
		{
			privacyPreserving=!privacyPreserving;
			defineMenu.doClick();
		}
		else if(e.getActionCommand().equals("Data Collection (min sinks)"))
		{
			chosenTraffic="min sinks";
			trafficType.doClick();
		}
		else if(e.getActionCommand().equals("Data Distribution (min sources)"))
		{
			chosenTraffic="min sources";
			trafficType.doClick();
		}
		else if(e.getActionCommand().equals("Peer Activity (symmetric)"))
		{
			chosenTraffic="peer";
			trafficType.doClick();
		}
		else if(e.getActionCommand().equals("Route to closest sink (or from closest source)"))
		{
			chosenFlow="closest";
			flowDeploy.doClick();
		}
		else if(e.getActionCommand().equals("Route to/from random target"))
		{
			chosenFlow="random";
			flowDeploy.doClick();
		}
		else if(e.getActionCommand().equals("Multipath"))
		{
			multipath=!multipath;
			routeType.doClick();
		}
		else if(e.getActionCommand().equals("Dependent"))
		{
			dependent=!dependent;
			routeType.doClick();
		}
		else if(e.getActionCommand().equals("End-to-End"))
		{
			endToEnd=!endToEnd;
			routeType.doClick();
		}
		else if(e.getActionCommand().equals("Construct Network"))
		{
			if(user==null)
			{
				user=new User(this);
			}
			else
			{
				user.setVisible(true);
			}
			defineMenu.setEnabled(false);
			actionMenu.setEnabled(false);
			repaint();
		}
		else if(e.getActionCommand().equals("Deploy Additional Nodes"))
		{
			if(addNodes==null)
			{
				addNodes=new IncreaseNetwork(this);
			}
			else
			{
				addNodes.setVisible(true);
			}
		}
		else if(e.getActionCommand().equals("Attacked Nodes"))
		{
			// Each display option flips its panel flag and sets panel.paintFlag. It does not
			// repaint, so the change takes effect on the next repaint, for example from Apply.
			panel.showAttackedNodes=!panel.showAttackedNodes;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Selected Nodes"))
		{
			panel.showSelectedNodes=!panel.showSelectedNodes;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Compromised Nodes"))
		{
			panel.showCompromisedNodes=!panel.showCompromisedNodes;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Uncompromised Nodes"))
		{
			panel.showUncompromisedNodes=!panel.showUncompromisedNodes;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Selected Links"))
		{
			panel.showSelectedLinks=!panel.showSelectedLinks;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Compromised Links"))
		{
			panel.showCompromisedLinks=!panel.showCompromisedLinks;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Uncompromised Links"))
		{
			panel.showUncompromisedLinks=!panel.showUncompromisedLinks;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Selected Routes"))
		{
			panel.showSelectedRoutes=!panel.showSelectedRoutes;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Compromised Routes"))
		{
			panel.showCompromisedRoutes=!panel.showCompromisedRoutes;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Uncompromised Routes"))
		{
			panel.showUncompromisedRoutes=!panel.showUncompromisedRoutes;
			panel.paintFlag=true;
			displayMenu.doClick();
		}
		else if(e.getActionCommand().equals("Increase Node Size"))
		{
			// The radius is kept between 0 and 7, and size is the diameter 2*radius+1, so from 1
			// to 15. For example, radius 3 becomes 4 and gives size 9. The opposite item is
			// re-enabled on every change, and this item is disabled on reaching the limit.
			if(panel.radius<7)
			{
				decreaseNodeSize.setEnabled(true);
				panel.radius++;
				panel.size=panel.radius*2+1;
				panel.paintFlag=true;
				repaint();
				if(panel.radius==7)
				{
					increaseNodeSize.setEnabled(false);
				}
			}
		}
		else if(e.getActionCommand().equals("Decrease Node Size"))
		{
			if(panel.radius>0)
			{
				increaseNodeSize.setEnabled(true);
				panel.radius--;
				panel.size=panel.radius*2+1;
				panel.paintFlag=true;
				repaint();
				if(panel.radius==0)
				{
					decreaseNodeSize.setEnabled(false);
				}
			}
		}
		else if(e.getActionCommand().equals("Apply"))
		{
			panel.paintFlag=true;
			repaint();
		}
		
		// The gate runs after every command while no network is deployed, so it overrides any
		// Action menu state set by the branches above. For example, Construct Network disables the
		// menu, but the gate enables it again if the definition is still complete. Route analysis
		// with hybrid keys, pulse deployment and peer traffic but no flow choice leaves the menu
		// off, and choosing a random flow turns it on.
		if(!networkDeployed)
		{
			if(("key".equals(chosenAnalysis))||("link".equals(chosenAnalysis))||("route".equals(chosenAnalysis)))
			{
				if(("basic".equals(chosenKeyType))||("hybrid".equals(chosenKeyType)))
				{
					if(("binomial".equals(chosenKeyDeploy))||("pulse".equals(chosenKeyDeploy)))
					{
						if("route".equals(chosenAnalysis))
						{
							if(("min sinks".equals(chosenTraffic))||("min sources".equals(chosenTraffic))||("peer".equals(chosenTraffic)))
							{
								if(("closest".equals(chosenFlow))||("random".equals(chosenFlow)))
								{
									actionMenu.setEnabled(true);
								}
								else
								{
									actionMenu.setEnabled(false);
								}
							}
							else
							{
								actionMenu.setEnabled(false);
							}
						}
						else
						{
							actionMenu.setEnabled(true);
						}
					}
					else
					{
						actionMenu.setEnabled(false);
					}
				}
				else if(("polynomial".equals(chosenKeyType))||("broadcast".equals(chosenKeyType))||("public key".equals(chosenKeyType)))
				{
					if("route".equals(chosenAnalysis))
					{
						if(("min sinks".equals(chosenTraffic))||("min sources".equals(chosenTraffic))||("peer".equals(chosenTraffic)))
						{
							if(("closest".equals(chosenFlow))||("random".equals(chosenFlow)))
							{
								actionMenu.setEnabled(true);
							}
							else
							{
								actionMenu.setEnabled(false);
							}
						}
						else
						{
							actionMenu.setEnabled(false);
						}
					}
					else
					{
						actionMenu.setEnabled(true);
					}
				}
				else
				{
					actionMenu.setEnabled(false);
				}
			}
			else
				{
				actionMenu.setEnabled(false);
			}
		}
		
		// This second dispatch handles the attack buttons. These buttons are enabled only by
		// networkCreated, and each one calls the matching eve operation and then repaints.
		if(e.getActionCommand().equals("Reset"))
		{
			eve.reset();
			repaint();
		}
		else if(e.getActionCommand().equals("Undo"))
		{
			eve.undoAttack();
			repaint();
		}
		else if(e.getActionCommand().equals("Compromise"))
		{
			eve.compromise();
			repaint();
		}
		else if(e.getActionCommand().equals("Random"))
		{
			eve.randAttack();
			repaint();
		}
		else if(e.getActionCommand().equals("Key"))
		{
			eve.keyAttack();
			repaint();
		}
		else if(e.getActionCommand().equals("Link"))
		{
			eve.linkAttack();
			repaint();
		}
		else if(e.getActionCommand().equals("Traffic"))
		{
			eve.trafficAttack();
			repaint();
		}
		else if(e.getActionCommand().equals("Route"))
		{
			eve.routeAttack();
			repaint();
		}
		else if(e.getActionCommand().equals("Multiple"))
		{
			if(attackPanel==null)
			{
				attackPanel=new MultiplePanel(this);
			}
			else
			{
				attackPanel.setVisible(true);
			}
			repaint();
		}
	}
	
	public void nodesAdded()
	{
		throw new IllegalArgumentException("Unfinished");
	}

	/**
	 * Reads net's analysis flags, so net must be assigned before this runs. Key analysis disables
	 * all link and route display items, link analysis enables only the link items, and any other
	 * case enables both. Setting all six items on every call replaces the state left by an earlier
	 * network.
	 */
	public void networkCreated()
	{
		fileMenu.setEnabled(true);
		displayMenu.setEnabled(true);
		constructNetwork.setEnabled(false);
		deployNodes.setEnabled(true);
		networkDeployed=true;
		resetButton.setEnabled(true);
		undoButton.setEnabled(true);
		compromiseButton.setEnabled(true);
		randomButton.setEnabled(true);
		keyButton.setEnabled(true);
		if(net.keyAnalysis)
		{
			displaySelectedLinks.setEnabled(false);
			displayCompromisedLinks.setEnabled(false);
			displayUncompromisedLinks.setEnabled(false);
			displaySelectedRoutes.setEnabled(false);
			displayCompromisedRoutes.setEnabled(false);
			displayUncompromisedRoutes.setEnabled(false);
		}
		else
		{
			if(net.linkAnalysis)
			{
				displaySelectedLinks.setEnabled(true);
				displayCompromisedLinks.setEnabled(true);
				displayUncompromisedLinks.setEnabled(true);
				displaySelectedRoutes.setEnabled(false);
				displayCompromisedRoutes.setEnabled(false);
				displayUncompromisedRoutes.setEnabled(false);
			}
			else
			{
				displaySelectedLinks.setEnabled(true);
				displayCompromisedLinks.setEnabled(true);
				displayUncompromisedLinks.setEnabled(true);
				displaySelectedRoutes.setEnabled(true);
				displayCompromisedRoutes.setEnabled(true);
				displayUncompromisedRoutes.setEnabled(true);
			}
		}
		// The Link button is offered for link and route analysis. Traffic and Route are offered
		// only when net.routeAnalysis is set.
		if(!net.keyAnalysis)
		{
			linkButton.setEnabled(true);
		}
		if(net.routeAnalysis)
		{
			trafficButton.setEnabled(true);
			routeButton.setEnabled(true);
		}
		multipleButton.setEnabled(true);
	}
	
	/**
	 * Re-enables the definition menus and drops the reference to the User window without disposing
	 * it. The next Construct Network therefore creates a new User window instead of showing the
	 * old one.
	 */
	public void networkDissolved()
	{
		fileMenu.setEnabled(true);
		defineMenu.setEnabled(true);
		actionMenu.setEnabled(true);
		user=null;
	}

	private JMenu addMenu(JMenuBar menuBar,String title)
	{
		JMenu menu=new JMenu(title);
		menuBar.add(menu);
		return menu;
	}

	private JMenuItem addMenuItem(JMenu menu,String title)
	{
		JMenuItem item=new JMenuItem(title);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	private JCheckBoxMenuItem addCheckBoxMenuItem(JMenu menu,String title)
	{
		JCheckBoxMenuItem item=new JCheckBoxMenuItem(title);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	private JRadioButtonMenuItem addRadioButtonMenuItem(ButtonGroup group,JMenu menu,String title)
	{
		JRadioButtonMenuItem item=new JRadioButtonMenuItem(title);
		item.addActionListener(this);
		menu.add(item);
		group.add(item);
		return item;
	}
	
	private JMenu addSubMenu(JMenu menu,String title)
	{
		JMenu subMenu=new JMenu(title);
		menu.add(subMenu);
		return subMenu;
	}
	
	/**
	 * Buttons start disabled. networkCreated and New are the only places that change their state.
	 */
	private JButton addButton(JPanel panel,String title)
	{
		JButton button=new JButton(title);
		button.addActionListener(this);
		panel.add(button);
		button.setEnabled(false);
		return button;
	}
	
	/**
	 * The spacer is a blank button with no listener, shown disabled on a white background with no
	 * border, so it only adds a gap between button groups.
	 */
	private void addButtonSeparator(JPanel panel)
	{
		JButton button=new JButton(" ");
		panel.add(button);
		button.setBackground(Color.white);
		button.setBorderPainted(false);
		button.setEnabled(false);
	}

	/**
	 * Every call of this no-argument repaint removes the splash image from the content pane.
	 * Removing a component that is not a child does nothing, so the image is shown only until the
	 * first repaint.
	 */
	@Override
	public void repaint()
	{
		remove(startingImage);
		super.repaint();
	}
	
}
