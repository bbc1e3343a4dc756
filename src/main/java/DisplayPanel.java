import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The panel that displays the network when one has been generated.
 */
public class DisplayPanel extends JPanel
{
	public static final long serialVersionUID = 0L;
	/** The Eve we display the memory of. */
	public Eve eve;
	/** The network we display. */
	public Network net;
	/** The width of the panel we draw the graph on. */
	public int xLength;
	/** The height of the panel we draw the graph on. */
	public int yLength;
	/** The Drawing Board's text area. */
	public JTextArea textBox;
	/** The x-coordinate pixel of each Node. */
	public int[] xPixel;
	/** The y-coordinate pixel of each Node. */
	public int[] yPixel;
	/** The current color of each edge, indexed by link ID. */
	public Color[] edgeColors;
	/** Radius and diameter of the dots that represent Nodes.*/
	public int radius, size;
	public boolean showAttackedNodes;
	public boolean showSelectedNodes;
	public boolean showCompromisedNodes;
	public boolean showUncompromisedNodes;
	public boolean showSelectedLinks;
	public boolean showCompromisedLinks;
	public boolean showUncompromisedLinks;
	public boolean showSelectedRoutes;
	public boolean showCompromisedRoutes;
	public boolean showUncompromisedRoutes;
	/**
	 * When set, paintEdges recomputes edgeColors on the next paint and then clears it; otherwise
	 * the cached colors are reused.
	 */
	public boolean paintFlag;
	public int xLocation, yLocation;
	/** The color that fills any data for which Eve has nothing. */
	private Color blankBackground;
	/** The background color of the graph. */
	private Color background;
	/** The color of a node that is not a hub. */
	private Color nodeColor;
	/** The color of a hub. */
	private Color hubColor;
	/** The color of a link that is not a part of a route. */
	private Color linkColor;
	/** The color of a link that is a part of a route. */
	private Color routeColor;
	/** The color of an attacked node. */
	private Color attackedNodeColor;
	/** The color of a compromised node. */
	private Color compNodeColor;
	/** The color of a compromised link. */
	private Color compLinkColor;
	/** The color of a compromised route. */
	private Color compRouteColor;
	/** The color of the selected node. */
	private Color selectionColor;
	/** The color of an attacked node. */
	private Color attackNodeColor;
	/** The color of a selected link and of the selected nodes. */
	private Color attackLinkColor;
	/** The color of a route that is attacked. */
	private Color attackRouteColor;
	/**
	 * Initiates parameters and text area for the display panel.
	 * @param xDim the width of the panel we draw the graph on
	 * @param yDim the height of the panel we draw the graph on
	 * @param box the Drawing Board's text area
	 */
	public DisplayPanel(int xDim, int yDim, JTextArea box)
	{
		xLength = xDim;
		yLength = yDim;
		textBox = box;
		xPixel = new int[0];
		yPixel = new int[0];
		edgeColors = new Color[0];
		radius = 3;
		// Odd diameter so a dot is centred on its pixel: radius 3 gives a 7-pixel dot from x - 3
		// to x + 3.
		size = 2 * radius + 1;
		blankBackground = Color.BLACK;
		background = Color.WHITE;
		nodeColor = Color.BLUE;
		hubColor = Color.CYAN;
		linkColor = Color.BLACK;
		routeColor = Color.GREEN.darker();
		attackedNodeColor = Color.ORANGE;
		compNodeColor = Color.ORANGE.darker();
		compLinkColor = Color.YELLOW.darker();
		compRouteColor = Color.GRAY;
		selectionColor = Color.MAGENTA;
		attackNodeColor = Color.RED;
		attackLinkColor = Color.RED;
		attackRouteColor = Color.MAGENTA.darker();
		showAttackedNodes = true;
		showSelectedNodes = true;
		showCompromisedNodes = true;
		showUncompromisedNodes = true;
		showSelectedLinks = true;
		showCompromisedLinks = true;
		showUncompromisedLinks = true;
		showSelectedRoutes = true;
		showCompromisedRoutes = true;
		showUncompromisedRoutes = true;
	}
	
	/** Clears the graph from the panel. */
	public void reset()
	{
		eve = null;
		net = null;
		write(" ");
		xPixel = new int[0];
		yPixel = new int[0];
	}

	@Override
	public void paint(Graphics g)
	{
		//No network yet: only clear the background
		if(net == null)
		{
			g.setColor(background);
			// The fill covers twice the recorded width and height, so a panel up to double that
			// size is still fully cleared.
			g.fillRect(0, 0, 2 * xLength, 2 * yLength);
			this.setVisible(true);
		}
		else
		{
			g.setColor(background);
			g.fillRect(0, 0, 2 * xLength, 2 * yLength);
			paintEdges(g);
			paintVertices(g);
		}
	}
	
	/** Paints the links of the network on the panel, recomputing their colors if paintFlag is set. */
	public void paintEdges(Graphics g)
	{
		if(paintFlag)
		{
			// Background marks a link as hidden. The passes below run in rising priority, and each
			// later pass overwrites earlier colors, so selected routes win over selected links,
			// which win over plain and compromised links and routes.
			for(int i = 0; i < edgeColors.length; i++)	edgeColors[i] = background;
			if(showCompromisedLinks) for(Link l: net.links) if(eve.compromisedLinks[l.linkID]) edgeColors[l.linkID] = compLinkColor;
			if(showCompromisedRoutes) for(Route r: net.routes) if(eve.compromisedRoutes[r.routeID]) for(Hop h: r.hops) for(Link l: h.links) edgeColors[l.linkID] = compRouteColor;
			if(showUncompromisedLinks) for(Link l: net.links) if(!eve.compromisedLinks[l.linkID]) edgeColors[l.linkID] = linkColor;
			if(showUncompromisedRoutes) for(Route r: net.routes) if(!eve.compromisedRoutes[r.routeID]) for(Hop h: r.hops) for(Link l: h.links) edgeColors[l.linkID] = routeColor;
			if(showSelectedLinks) for(Link l: eve.currentLinks)
			{
				edgeColors[l.linkID] = attackLinkColor;
			}
			if(showSelectedRoutes) for(Route r: eve.currentRoutes) for(Hop h: r.hops) for(Link l: h.links) edgeColors[l.linkID] = attackRouteColor;
			// Colors stay cached until paintFlag is set again.
			paintFlag = false;
		}
		for(int i = 0; i < edgeColors.length; i++)
		{
			// Reference comparison works because hidden entries hold the same background object
			// assigned above.
			if(edgeColors[i] == background) continue;
			g.setColor(edgeColors[i]);
			// Assumes a link's ID equals its index in net.links, because edgeColors is indexed by
			// linkID.
			Link l = net.links[i];
			// Links marking the end of a route are never drawn.
			if(!l.end)
			{
				// Four copies offset by one pixel in x and y give a line two pixels thick.
				g.drawLine(xPixel[l.alice.nodeID], yPixel[l.alice.nodeID], xPixel[l.bob.nodeID], yPixel[l.bob.nodeID]);
				g.drawLine(xPixel[l.alice.nodeID] + 1, yPixel[l.alice.nodeID], xPixel[l.bob.nodeID] + 1, yPixel[l.bob.nodeID]);
				g.drawLine(xPixel[l.alice.nodeID], yPixel[l.alice.nodeID] + 1, xPixel[l.bob.nodeID], yPixel[l.bob.nodeID] + 1);
				g.drawLine(xPixel[l.alice.nodeID] + 1, yPixel[l.alice.nodeID] + 1, xPixel[l.bob.nodeID] + 1, yPixel[l.bob.nodeID] + 1);
			}
		}
	}			
	
	/** Paints the nodes and annotations on nodes (compromised, attacked, selected) on the panel */
	public void paintVertices(Graphics g)
	{
		// Drawing order sets what shows on top: compromised, then attacked, then uncompromised,
		// then the current nodes, with the selection drawn last.
		if(showCompromisedNodes)
		{
			g.setColor(compNodeColor);
			for(int i = 0; i < eve.compromisedNodes.length; i++)
			{
				if(eve.compromisedNodes[i])
					g.fillOval(xPixel[i] - radius, yPixel[i] - radius, size, size);
			}
		}
		if(showAttackedNodes)
		{
			g.setColor(attackedNodeColor);
			for(int i = 0; i < eve.compromisedNodes.length; i++)
			{
				if(eve.attackedNodes[i])
					g.fillOval(xPixel[i] - radius, yPixel[i] - radius, size, size);
			}
		}
		if(showUncompromisedNodes)
		{
			for(int i = 0; i < eve.compromisedNodes.length; i++)
			{
				if(!eve.compromisedNodes[i])
				{
					if(net.nodes[i].isHub) g.setColor(hubColor);
					else g.setColor(nodeColor);
					g.fillOval(xPixel[i] - radius, yPixel[i] - radius, size, size);
				}
			}
		}
		// The selection is drawn after the current nodes so it stays visible when it is also one
		// of them.
		if(showSelectedNodes && eve.selection != null)
		{
			g.setColor(attackLinkColor);
			for(Node n: eve.currentNodes) g.fillOval(xPixel[n.nodeID] - radius, yPixel[n.nodeID] - radius, size, size);
			g.setColor(selectionColor);
			g.fillOval(xPixel[eve.selection.nodeID] - radius, yPixel[eve.selection.nodeID] - radius, size, size);
		}
	}
	
	/** Updates the graph on the panel to reflect any changes in the network (added nodes and/or links). */
	public void updateGraph()
	{
		// Arrays only grow. Existing nodes keep their pixels, and only nodes past the old length
		// get new positions.
		if(xPixel.length < net.nodes.length)
		{
			int[] xTemp = xPixel;
			int[] yTemp = yPixel;
			xPixel = new int[net.nodes.length];
			yPixel = new int[net.nodes.length];
			int i;
			for(i = 0; i < xTemp.length; i++)
			{
				xPixel[i] = xTemp[i];
				yPixel[i] = yTemp[i];
			}
			for(/*NOP - continues initializing from previous loop*/; i < xPixel.length; i++)
			{
				// Fractional coordinates are scaled to pixels, e.g. x = 0.5 with xLength 400 gives
				// 200.
				xPixel[i] = (int)Math.floor(net.nodes[i].x * xLength);
				yPixel[i] = (int)Math.floor(net.nodes[i].y * yLength);
				// A coordinate of exactly 1.0 would land one past the last pixel, so it is pulled
				// back inside.
				if(xPixel[i] == xLength) xPixel[i]--;
				if(yPixel[i] == yLength) yPixel[i]--;
			}
		}
		// A new array replaces the old colors without copying them; entries stay null until
		// paintEdges runs with paintFlag set.
		if(edgeColors.length < net.links.length) edgeColors = new Color[net.links.length];
	}
	
	/** Adjusts the graph for a change in the panel size. */
	public void setDimensions(int xDim, int yDim)
	{
		// Only an axis whose size differs is recomputed. Pixels are indexed by nodeID, so
		// updateGraph must already have sized the arrays for every node. The new size is kept, so
		// nodes that updateGraph places later are scaled to it too.
		if(xLength != xDim) for(Node n: net.nodes) xPixel[n.nodeID] = (int)Math.round(n.x * xDim);
		if(yLength != yDim) for(Node n: net.nodes) yPixel[n.nodeID] = (int)Math.round(n.y * yDim);
		xLength = xDim;
		yLength = yDim;
	}
	
	/**
	 * Writes text in the Drawing Board's text area.
	 * @param text the String to print
	 */
	public void write(String text)
	{
		textBox.setText(text);
	}
}
