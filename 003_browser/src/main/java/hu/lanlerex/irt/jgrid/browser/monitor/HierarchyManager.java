package hu.lanlerex.irt.jgrid.browser.monitor;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.tree.MutableTreeNode;

import jgrid.monitoring.ContentInfo;
import jgrid.monitoring.FullContentInfo;
import jgrid.monitoring.HierarchyInfo;
import jgrid.monitoring.ServiceMonitor;

import net.jini.core.lookup.ServiceID;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;
import org.jgraph.layout.JGraphLayoutAlgorithm;
import org.jgraph.layout.SugiyamaLayoutAlgorithm;
import org.jgraph.layout.TreeLayoutAlgorithm;
import org.jgraph.util.JGraphUtilities;

/**
 * Keeps a graph model of discovery services and their parent/child links in step with hierarchy
 * reports, and lays the graph out again after a report that changed it.
 */
public class HierarchyManager {

    /**
     * Fill colors by service type. Put uses GAP or ROUTER where reported, and this color for every
     * other type and for placeholder nodes.
     */
    final Color LUS_COLOR=new Color(234,234,234);
    final Color GAP_COLOR=new Color(213,213,255);
    final Color ROUTER_COLOR=new Color(255,255,204);

    /**
     * This vector holds the data nodes.
     */
    Vector nodes = new Vector();

    /**
     * List of all services that doesn't have any parents. (For the tree mode).
     */
    Vector roots = new Vector();

    /**
     * The graph that will be displayed.
     */
    JGraph myGraph=null;

    /**
     * The model of the graph to be displayed.
     */
    GraphModel myModel;

    /**
     * If the model has been changed, this is set to true. It is reset to false
     * if the graph relayouter sets it to false after rearranging the graph.
     */
    boolean modelChanged = false;

    /**
     * Style variables for the elements.
     */
    Map attributes =new Hashtable();

    /**
     * Style variables for all edges on the graph.
     */
    AttributeMap lineStyle;

    /**
     * Maps the graphcells to the services discovered as a shortcut when
     * adding services for first time.
     */
    Map graphCellByNode=new Hashtable();

    /**
     * ConnectionSet for the graph.
     */
    ConnectionSet connexions = new ConnectionSet();

    Logger logger=Logger.getLogger("hu.lanlerex.irt.jgrid.browser.HierarchyManager");

    MonitoringThread monitoringThread = null;
    HierarchyGraphPanel hgPanel = null;
    
    /**
     * This class stores the data for the graph nodes.
     */
    class Node {

        /**
         * A node's identity is its ServiceID alone. Equals and hashCode ignore name and counts, so
         * a probe node built with a null name finds the stored node in nodes and graphCellByNode.
         */
        ServiceID id;

        String   name;

        /**
         * -1 means not reported, and toString leaves that line out. Example: counts 5, -1, 3 show
         * only the services and attributes lines.
         */
        int attrCount=-1;
        int serviceCount=-1;
        int typeCount=-1;

        Vector children= new Vector();

        Vector parents=new Vector();

        public Node(String name,ServiceID id) {
            this.name= name;
            this.id=id;
        }

        /**
         * Accessor for the parent list.
         */
        public List getParents() {
            return parents;
        }

        /**
         * Accessor for the children list.
         */
        public List getChildren() {
            return children;
        }

        /**
         * This method updates the node's data and refreshes the graph if needed.
         */
        public void setCounts(int service,int type,int attr) {
            //before all changes are valued, check if the graph should be repainted.
            if (this.attrCount!=attr || this.typeCount!=type || serviceCount!=service) {
                
                myGraph.repaint();
            }
            this.attrCount=attr;
            this.typeCount=type;
            this.serviceCount=service;
        }

        public boolean equals(Object obj) {
            // A node with a null id equals nothing, not even itself.
            if (this.id!=null && obj instanceof Node) {
                return (this.id.equals(((Node)obj).id));
            } else return false;
        }

        /**
         * This is the text showing on the graph cell.
         */
        public String toString() {
            // The label is HTML so that the name and counts stack centered in the cell. A null
            // name shows as "null".
            String result = "<HTML><center><b>"+this.name+"</b>";
            if (serviceCount!=-1)
            result+="<br>services: "+this.serviceCount;
            if (typeCount!=-1)
            result+="<br>types: "+this.typeCount;
            if (attrCount!=-1)
            result+="<br>attributes: "+this.attrCount;
            return result+"</center></HTML>";
        }

        public int hashCode() {
            return id.hashCode();
        }
    }

    class GraphSelectionListenerImpl implements GraphSelectionListener {
        public void valueChanged(GraphSelectionEvent e) {
            // Edges are cells without a user object, so selecting one clears the content panel.
            Node node = (Node)((DefaultGraphCell)e.getCell()).getUserObject();
            if (node!=null) {
                // A service missing from the monitored map gives a null proxy. The exception this
                // causes is caught below with any remote failure, which leaves fci null and clears
                // the panel.
                ServiceMonitor mProxy = (ServiceMonitor) monitoringThread.getMonitoredServices().get(node.id);
                FullContentInfo fci = null;
                try {
                    fci = (FullContentInfo) mProxy.getDynamicInfo("info.content.full");
                } catch ( Exception e1 ) {  }
                
                if (fci!=null) hgPanel.setContentPanelContent(fci);
                else hgPanel.clearContentPanelContent();
            } else hgPanel.clearContentPanelContent();
        }
    }

    /**
     * Creates the object and sets the main graph and some style variables for
     * the elements.
     */
    public HierarchyManager(JGraph graph, MonitoringThread monitoringThread) {
        // The model is created before setGraph, so the graph is given this manager's model.
        this(monitoringThread);
        setGraph(graph);
    }

    public HierarchyManager(MonitoringThread monitoringThread) {
        myModel=new DefaultGraphModel();

        this.monitoringThread = monitoringThread;

        // One shared style map for all edges; put stores this same map for each new edge.
        lineStyle = myModel.createAttributes();
        GraphConstants.setEndSize(lineStyle, 10);
        GraphConstants.setFont(lineStyle, GraphConstants.DEFAULTFONT.deriveFont(10));
    }
    
    public void setGraph(JGraph graph) {
        this.myGraph=graph;
        // Put and Node.setCounts both reach myGraph. With the single-argument constructor,
        // setGraph must run before the first put.
        graph.setModel(myModel);
        graph.setAntiAliased(true);
        graph.addGraphSelectionListener(new GraphSelectionListenerImpl());
    }
    
    public void setHierarchyGraphPanel(HierarchyGraphPanel panel) {
        this.hgPanel = panel;
    }
    
    /**
     * Sets a node's background color and style elements.
     */
    protected synchronized AttributeMap setNodeAttributes(DefaultGraphCell cell,Color color,boolean setOnlyColor) {
        // One attribute map per cell is reused on later calls, so a color-only update keeps the
        // bounds, border and font set at creation.
        AttributeMap map =(AttributeMap)attributes.get(cell);
        if (map==null) map=myModel.createAttributes();
        if (!setOnlyColor) {
            int cellWidth=130;
            int cellHeigth=72;
            int x=100;
            // Every new cell starts at the same spot with size 130 by 72. ReArrange spreads them
            // out later.
            GraphConstants.setBounds(map, map.createRect(x, 10d, cellWidth, cellHeigth));
            GraphConstants.setBorder(map, BorderFactory.createLineBorder(Color.lightGray,1));
            GraphConstants.setFont(map, new Font("SansSerif",Font.PLAIN,12));
            GraphConstants.setOpaque(map,true);
        }
        GraphConstants.setBackground(map,color);
        GraphConstants.setForeground(map,Color.black);
        // This map is passed whole to every model insert, so it holds styles for every cell and
        // edge created so far.
        attributes.put(cell,map);

        return map;
    }

    /**
     * This method should be called by the discovery Listener when a new
     * LookupService arrives, a LookupService goes away or a LookupService changes.
     * @param serviceID The ServiceID of the service
     * @param hierarchyInfo The name, type and children of the service
     * @param content The content counts of the service, may be null
     */
    public synchronized boolean put(ServiceID serviceID, HierarchyInfo hierarchyInfo, ContentInfo content) {
        // HierarchyInfo must not be null. Only its children list may be null, and that empties the
        // stored child list.
        String name = hierarchyInfo.name;
        logger.finest("HierarchyManager.put got parameters:"+serviceID+"; "+name+"; children: "+hierarchyInfo.children+"; parents: "+hierarchyInfo.parents);
        boolean changed=false;
        
        // This is a probe built from the report. If the id is already known, it is swapped for the
        // stored node, so child lists and the cell carry over between reports.
        Node current = new Node(name,serviceID);

        if (content!=null) {
            current.setCounts(content.knownServiceCount,content.knownInterfaceCount,content.knownAttributeCount);
        }
        DefaultGraphCell currentcell=null;

        Vector nodesToInsert=new Vector();

        Port port;
        if (nodes.contains(current)) {
            logger.finest("Hierarchymanager.put: the service was already in the list.");
            //if the node is already in the graph
            //then it is possible that the "current" Node has less information
            //than the original Node stored in the memory. So we have to set the
            //name of the original node to the same like current's, otherwise this hierarchy update might have less information
            //in the graph. For example not having relation from one node to it's parent.
            Node realcurrent = (Node)nodes.get(nodes.indexOf(current));
            realcurrent.name=current.name;
            current=realcurrent;

            if (content!=null) {
                current.setCounts(content.knownServiceCount,content.knownInterfaceCount,content.knownAttributeCount);
            }
            //This returns the cell in the graph that represents this serviceID
            DefaultGraphCell cell =(DefaultGraphCell)graphCellByNode.get(current);
            // Each cell gets exactly one port at creation, at child index 0, and all edges attach
            // to it.
            port = (Port)cell.getChildAt(0);
            currentcell = cell;
            //the old node might have different color (LookupService changed to GAPService for ex.)
            //so we have to update the color for it
            Color color;
            if (hierarchyInfo.serviceType==HierarchyInfo.GAP) color= GAP_COLOR;
            else if (hierarchyInfo.serviceType==HierarchyInfo.ROUTER) color = ROUTER_COLOR;
            else color = LUS_COLOR;
            //true => don't set things like bounds, border, font, opaque, only color
            setNodeAttributes(cell,color,true);
        } else {
            changed=true;
            logger.finest("Hierarchymanager.put: new discovery service arrived.");
            nodes.add(current);
            DefaultGraphCell cell = new DefaultGraphCell( current );
            //just use the first port to connect
            Color color;
            if (hierarchyInfo.serviceType==HierarchyInfo.GAP) color= GAP_COLOR;
            else if (hierarchyInfo.serviceType==HierarchyInfo.ROUTER) color = ROUTER_COLOR;
            else color = LUS_COLOR;
            setNodeAttributes(cell,color,false);
            port = new DefaultPort(current);
            cell.add((MutableTreeNode)port);
            nodesToInsert.add(cell);
            graphCellByNode.put(current,cell);
            currentcell=cell;
        }

        if (hierarchyInfo.children!=null) {
            //Children that are no longer present in the hierarchy info
            Vector toremove = (Vector)current.children.clone();
            toremove.removeAll(hierarchyInfo.children);
            logger.finest("HierarchyManager.put toremove="+toremove);

            //Create connexions for the service's new children
            Vector toadd = new Vector(hierarchyInfo.children);
            toadd.removeAll(current.children);
            logger.finest("HierarchyManager.put toadd="+toadd);

            changed=changed||!toremove.isEmpty()||!toadd.isEmpty();

            //Drop the children that are gone, and their edges from the graph
            current.children.removeAll(toremove);
            Iterator remIter=toremove.iterator();
            while (remIter.hasNext()) {
                Object[] edges=DefaultGraphModel.getEdgesBetween(myModel,currentcell,graphCellByNode.get(new Node(null,(ServiceID)remIter.next())),true);
                for (int i=0;i<edges.length;i++) connexions.disconnect(edges[i]);
                myModel.remove(edges);
            }

            if (!toadd.isEmpty()) {
                Iterator iter=toadd.iterator();
                while (iter.hasNext()) {
                    ServiceID idtoadd = (ServiceID) iter.next();
                    logger.finest("HierarchyManager.put: creating connection to "+idtoadd);
                    DefaultEdge edge = new DefaultEdge();
                    attributes.put(edge,lineStyle);
                    // This probe has a null name and is used only for the lookup. If the id is
                    // unknown, it becomes a real node named "LUS" in the LUS color.
                    Node target = new Node(null,idtoadd);
                    current.children.add(idtoadd);
                    DefaultGraphCell targetcell;
                    if (nodes.contains(target)) {
                        logger.finest("HierarchyManager.put: target is already known, getting target's cell");
                        targetcell=(DefaultGraphCell)graphCellByNode.get(new Node(null,idtoadd));
                        logger.finest("HierarchyManager.put: 2 - targetcell = "+targetcell);
                    } else {
                        logger.finest("HierarchyManager.put: target is not known, creating node for it");
                        nodes.add(target);
                        DefaultGraphCell tcell = new DefaultGraphCell( target );
                        target.name="LUS";
                        setNodeAttributes(tcell,this.LUS_COLOR,false);
                        tcell.add( new DefaultPort( target ) );
                        changed=true;
                        nodesToInsert.add(tcell);
                        targetcell=tcell;
                        logger.finest("HierarchyManager.put: targetcell = "+targetcell);
                        graphCellByNode.put(target,tcell);
                    }
                    // Skips the edge when the two cells are already neighbours in the shown graph,
                    // so a repeated report adds no parallel edge.
                    if (!JGraphUtilities.isNeighbour(myGraph,currentcell,targetcell)) {
                        connexions.connect(edge,port,targetcell.getChildAt(0));
                        nodesToInsert.add(edge);
                    }
                }
            }
        } else {
            // RetainAll with an empty vector clears the list and returns true only if it held
            // entries; a new node stays changed either way. The edges to the former children go
            // with them.
            Object[] edges=DefaultGraphModel.getOutgoingEdges(myModel,currentcell);
            for (int i=0;i<edges.length;i++) connexions.disconnect(edges[i]);
            myModel.remove(edges);
            changed=current.children.retainAll(new Vector())||changed;
        }

        // A node without parents is listed once in roots for tree mode.
        if ((current.parents==null||current.parents.isEmpty())&&!roots.contains(current)) {
            roots.add(current);
        }

        if (changed) {
            // Connexions keeps every edge connected so far, and those removed disconnected, and is
            // sent whole with each insert, like attributes.
            myModel.insert(nodesToInsert.toArray(),attributes,connexions,null,null);
        }

        // The flag stays set until reArrange has laid out the graph, so a later put that changed
        // nothing does not cancel the layout of an earlier change.
        modelChanged=modelChanged||changed;
        return changed;
    }

    private void prune() {
    }

    public void resetChanged() {
        modelChanged=false;
    }

    /**
     * This method recalculates the locations of the nodes on the graph.
     */
    public void reArrange() {
        // The layout runs only after a put that changed the model, and the flag is cleared
        // afterwards.
        if (modelChanged) {
            TreeLayoutAlgorithm tree = new TreeLayoutAlgorithm();
            SugiyamaLayoutAlgorithm sugiwhat = new SugiyamaLayoutAlgorithm();

            tree.setCenterRoot( true );

            tree.setLevelDistance( 30 );
            tree.setNodeDistance( 90 );

            JGraphLayoutAlgorithm alg = sugiwhat;
            myGraph.setSelectionCells(new Object[] {});
            logger.finest("Applying graph layout algorithm: "+alg);
            JGraphUtilities.applyLayout(myGraph, alg);

            resetChanged();
        }

    }

}
