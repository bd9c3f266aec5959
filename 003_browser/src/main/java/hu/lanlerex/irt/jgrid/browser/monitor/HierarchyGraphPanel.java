/*
 * Swing panel split vertically: a scrollable JGraph on top and, below, a tabbed pane with three
 * lists (service IDs, service types and attribute classes) filled from a FullContentInfo. Only the
 * constructor that takes a graph builds the components through jbInit. The lists are created with
 * DefaultListModel, which the fill and clear methods cast their models to.
 */
package hu.lanlerex.irt.jgrid.browser.monitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

import jgrid.monitoring.FullContentInfo;

import org.jgraph.JGraph;

public class HierarchyGraphPanel extends JPanel
{
	private JScrollPane graphPanel = new JScrollPane();
	private JPanel descriptionPanel;

    private JGraph graph;

    BorderLayout borderLayout1 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel panelServiceIDs = new JPanel();
    JPanel panelServiceTypes = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel panelAttrClasses = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JScrollPane jScrollPane3 = new JScrollPane();
    BorderLayout borderLayout3 = new BorderLayout();
    BorderLayout borderLayout4 = new BorderLayout();
    BorderLayout borderLayout5 = new BorderLayout();
    JList listServiceIDs = new JList(new DefaultListModel());
    JList listServiceTypes = new JList(new DefaultListModel());
    JList listAttrClasses = new JList(new DefaultListModel());

    /**
     * Builds no components and leaves graph null.
     */
    public HierarchyGraphPanel(){}


    /**
     * Requires graph to be set first, since it is wrapped in scroll panes here.
     */
    private void jbInit() {
        // The GridBagLayout is replaced at once by borderLayout2 below.
        descriptionPanel = new JPanel( new GridBagLayout());
        descriptionPanel.setPreferredSize(new Dimension(300, 120));
        descriptionPanel.setLayout(borderLayout2);
        descriptionPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // Later the view of scrollp becomes graphPanel, and graph moves into graphPanel, so the
        // graph ends up nested in two scroll panes.
        JScrollPane scrollp = new JScrollPane(graph);
        scrollp.setPreferredSize(new Dimension(300, 200));

        this.setLayout(borderLayout1);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setDebugGraphicsOptions(0);
        jSplitPane1.setDoubleBuffered(false);
        jSplitPane1.setDividerSize(5);
        jSplitPane1.setOneTouchExpandable(false);

        // Gives the graph side 80% of any extra height when resized.
        jSplitPane1.setResizeWeight(0.8);

        panelServiceIDs.setLayout(borderLayout3);
        panelServiceTypes.setLayout(borderLayout4);
        panelAttrClasses.setLayout(borderLayout5);

        this.add(jSplitPane1, BorderLayout.CENTER);
        // The "bottom" and "top" strings are JSplitPane constraints that choose the side.
        jSplitPane1.add(descriptionPanel,  "bottom");

        // TAB azok a dolgok, amik a descriptionPanelban vannak: a listak
        descriptionPanel.add(jTabbedPane1,BorderLayout.CENTER);

        jTabbedPane1.add(panelServiceIDs,  "Service IDs");
        jTabbedPane1.add(panelServiceTypes,  "Service types");
        jTabbedPane1.add(panelAttrClasses,  "Attribute classes");

        jSplitPane1.add(scrollp,  "top");

        scrollp.getViewport().add(graphPanel, null);
        graphPanel.getViewport().add(graph, null);

        panelServiceIDs.add(jScrollPane1,  BorderLayout.CENTER);
        panelServiceTypes.add(jScrollPane2,  BorderLayout.CENTER);
        panelAttrClasses.add(jScrollPane3, BorderLayout.CENTER);
        // Set after both sides are added: the divider sits 275 pixels from the top.
        jSplitPane1.setDividerLocation(275);


        jScrollPane1.getViewport().add(listServiceIDs, null);
        jScrollPane2.getViewport().add(listServiceTypes, null);
        jScrollPane3.getViewport().add(listAttrClasses, null);

    }


	public HierarchyGraphPanel(JGraph graph)
	{
        super(new BorderLayout());
        this.graph = graph;
		jbInit();
    }

	/**
	 * Clears first, so null data leaves an empty list; existing content is replaced, not merged.
	 */
	private void fillList(List data, DefaultListModel model)
	{
		model.clear();
		if(data == null) return;

		int size = data.size();
		// Reserves room for all elements before adding them.
		model.ensureCapacity(size);
		for(int i=0; i<size; i++){
			model.addElement(data.get(i));
		}
	}

	/**
	 * Empties all three tabs without touching the graph.
	 */
	public void clearContentPanelContent()
	{
		((DefaultListModel)listServiceIDs.getModel()).clear();
		((DefaultListModel)listAttrClasses.getModel()).clear();
		((DefaultListModel)listServiceTypes.getModel()).clear();
	}

	/**
	 * fci must be non-null; getknownInterfaces feeds the "Service types" tab.
	 */
	public void setContentPanelContent(FullContentInfo fci)
	{
		fillList(fci.getKnownServiceIDs(), (DefaultListModel)listServiceIDs.getModel());
		fillList(fci.getknownInterfaces(), (DefaultListModel)listServiceTypes.getModel());
		fillList(fci.getKnownAttributeClasses(), (DefaultListModel)listAttrClasses.getModel());

	}

}
