/*
 * Shows a region of the complex plane as an image, lets the user drag a marquee on it to pick a
 * smaller region, and asks the parent MandelbrotDemo to compute each new region. The canvas's
 * paintComponent measures the drawable area and derives the plane units per pixel. The mouse
 * handlers turn marquee pixels into plane corners newX1..newY2. doZoomIn, doZoomOut and doReset
 * change leftX..rightY, using UndoQueue as a stack of earlier regions, and then dispatch on
 * ExecMode to one of the parent's execute methods. Computed rows come back through updateImage
 * into CanvasImage. A paint must have run first, since it creates CanvasImage and sets
 * currentWidth and currentHeight.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import jgrid.core.entry.ServiceLocation;

/**
 * This is the GUI class of the Mandelbrot set demo.
 */

public class MandelbrotGUI extends JFrame {
    
    /**
     * Pixel bounds of the drawable canvas area, recomputed on each paint; the mouse handlers clamp
     * their input to bottX and bottY.
     */
    int topX;
    int topY;
    int bottX;
    int bottY;
    /**
     * Drawable size in pixels, reset on every paint; it is the row width updateImage uses and the
     * size passed to every execute call.
     */
    int currentWidth;
    int currentHeight;
    /**
     * Current plane region shown on the canvas, -2..2 on both axes until a zoom or reset changes
     * it.
     */
    double leftX = -2.0;
    double leftY = -2.0;
    double rightX = 2.0;
    double rightY = 2.0;
    /**
     * Plane units per pixel, e.g. (2.0 - -2.0) / 400 = 0.01 for a 400 pixel wide canvas.
     */
    double stepX;
    double stepY;
    boolean DrawMandel = false;
    /**
     * Plane coordinates of the marquee's press and release corners; doZoomIn takes min and max of
     * them, so drag direction does not matter.
     */
    double newX1 = -2.0;
    double newY1 = -2.0;
    double newX2 = 2.0;
    double newY2 = 2.0;
    /**
     * Set by start, zoom and reset so that the next paint skips the old marquee and the next drag
     * does not XOR-erase it.
     */
    boolean ResetMarquee = false;
    /**
     * Created once, on the first paint, at the drawable size of that moment; updateImage writes
     * into it and paintComponent draws it.
     */
    protected BufferedImage CanvasImage = null;
    /**
     * Earlier regions as MandelArea objects; the last element is the most recent and is the one
     * doZoomOut restores.
     */
    Vector UndoQueue = new Vector();
    MandelbrotDemo parent;
    /**
     * One of the LOCAL..EXPORTED constants below; the initial 0 selects local execution.
     */
    int ExecMode = 0;
    /**
     * Stays false until doStart; until then the image is not drawn, drags draw no marquee and
     * zoom-in is never enabled.
     */
    boolean DrawStarted = false;
    
    /**
     * Typed references to the same objects as CvsPanel and CtrlPanel, set in initComponents.
     */
    MandelCanvas CanvasPanel;
    MandelControls ControlPanel;
    
    /**
     * A rectangular area of the complex plane, stored on the undo queue
     * so that a zoom in can be undone.
     */
    class MandelArea {
	public double minX;
	public double minY;
	public double maxX;
	public double maxY;
	
	public MandelArea(double minX, double minY, double maxX, double maxY) {
	    this.minX = minX;
	    this.minY = minY;
	    this.maxX = maxX;
	    this.maxY = maxY;
	}
    }
    
    /**
     * Execution modes compared against ExecMode; the same values go to ControlPanel.setCombo and
     * come back through doComboChanged.
     */
    protected final int LOCAL = 0;
    protected final int DIRECT = 1;
    protected final int BROKERED = 2;
    protected final int EXPORTED = 3;
    
    /**
     * Builds no components, so the panels, labels and parent stay null with this constructor.
     */
    public MandelbrotGUI() {
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The bound labels start from the field defaults, so they show -2.0 and 2.0 until a zoom.
     */
    public MandelbrotGUI(MandelbrotDemo prnt) {
        initComponents();
        parent = prnt;
        
        X1Label.setText(String.valueOf(leftX));
        Y1Label.setText(String.valueOf(leftY));
        X2Label.setText(String.valueOf(rightX));
        Y2Label.setText(String.valueOf(rightY));
    }
    
    public JLabel getJiniLabel() {
        return JiniLabel;
    }
    
    public JLabel getInfoLabel() {
        return InfoLabel;
    }
    
    /**
     * The row count, timeout and location come from the control panel, which owns those inputs.
     */
    public JTextField getRowNumField() {
        return ControlPanel.getRowNumField();
    }
    
    public JTextField getTimeoutField() {
        return ControlPanel.getTimeoutField();
    }
    
    public ServiceLocation getLocationAttribute() {
        return ControlPanel.getLocationAttribute();
    }
    
    public JProgressBar getProgressBar() {
        return ProgressBar;
    }
    
    public void setTimeout(int timeout) {
        ControlPanel.setTimeout(timeout);
    }
    
    /**
     * Sets the BufferedImage to contain a selection of rows
     * from the fractal calculator being used to draw the Mandelbrot set
     * @param pixels An array that contains the pixels of the rows computed
     * @param offset The number of the first row being included in this set
     */
    public synchronized void updateImage(int[] pixels, int offset) {
        int imageHeight = CanvasImage.getHeight();
        int imageWidth = CanvasImage.getWidth();
        
        // Pixels arrive row-major with rows currentWidth long: for width 400 and offset 10, index
        // 805 lands at x 5, y 10 + 2 = 12. The try covers the whole loop, so an out-of-range
        // coordinate from setRGB ends the copy there, keeping the pixels already written and
        // skipping the rest.
        try {
            for(int i=0;i<pixels.length;i++) {
                int x = i%currentWidth;
                int y = i/currentWidth+offset ;
                CanvasImage.setRGB(x,y, pixels[i]);
            }
        } catch(ArrayIndexOutOfBoundsException aioobe) {
        }
        
        // After the copy a separate thread asks for a repaint of a rectangle at the canvas origin
        // with the current drawable size.
        new Thread(new Runnable() {
            public void run() {
                CanvasPanel.repaint(new Rectangle(currentWidth, currentHeight));
            };
        }
        ).start();
        
    }
    
    public void clearImage() {
        // clearRect fills with the graphics background colour; CanvasImage must already exist from
        // a first paint.
        CanvasImage.createGraphics().clearRect(0,0,CanvasImage.getWidth(),CanvasImage.getHeight());
        CanvasPanel.repaint(new Rectangle(currentWidth, currentHeight));
    }
    
    /**
     * Lays out four rows in the content pane: the canvas, the bound labels, the control panel, and
     * the status strip with the progress bar. parent.LARGE picks the sizes.
     */
    private void  initComponents()
    {
	CvsPanel = new MandelCanvas();
	jLabel1 = new JLabel();
	MessagePanel = new JPanel();
	jLabel4 = new JLabel();
	X1Label = new JLabel();
	jLabel6 = new JLabel();
	Y1Label = new JLabel();
	jLabel8 = new JLabel();
	X2Label = new JLabel();
	jLabel10 = new JLabel();
	Y2Label = new JLabel();
	// The control panel is given this frame at construction.
	CtrlPanel = new MandelControls(this);
	JiniPanel = new JPanel();
	JiniLabel = new JLabel();
	InfoLabel = new JLabel();
	ProgressBar = new JProgressBar();

	//======== this ========
	getContentPane().setLayout(new GridBagLayout());

	//---- this ----
	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	setTitle("Mandelbrot demo for JGrid");
	setFont(new Font("Garamond", Font.PLAIN, 12));
	setName("MainFrame");
	setResizable(false);
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		exitForm(e);
	    }
	}
	    );

	//======== CvsPanel ========
	CvsPanel.setLayout(new BorderLayout());
	CvsPanel.setBackground(Color.black);
	// The canvas size fixes currentWidth, currentHeight and so the resolution of CanvasImage and
	// of every computation request.
	if (parent.LARGE) {
	    CvsPanel.setMaximumSize(new Dimension(1000, 1000));
	    CvsPanel.setMinimumSize(new Dimension(800, 600));
	    CvsPanel.setPreferredSize(new Dimension(1000, 1000));
	} else {
	    CvsPanel.setMaximumSize(new Dimension(400, 300));
	    CvsPanel.setMinimumSize(new Dimension(400, 300));
	    CvsPanel.setPreferredSize(new Dimension(400, 300));
	}
	CanvasPanel = (MandelCanvas)CvsPanel;

	//---- jLabel1 ----
	jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
	jLabel1.setText("Mandelbrot set demo for the JGrid System");
	// Placeholder text in the middle of the canvas; doStart hides it.
	CvsPanel.add(jLabel1, BorderLayout.CENTER);
	getContentPane().add(CvsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
							      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							      new Insets(0, 0, 0, 0), 0, 0));

	//======== MessagePanel ========
	MessagePanel.setLayout(new GridBagLayout());
	MessagePanel.setBorder(new EtchedBorder());
	if (parent.LARGE) {
	    MessagePanel.setMaximumSize(new Dimension(800, 30));
	    MessagePanel.setMinimumSize(new Dimension(800, 30));
	    MessagePanel.setPreferredSize(new Dimension(800, 30));
	} else {
	    MessagePanel.setMaximumSize(new Dimension(400, 30));
	    MessagePanel.setMinimumSize(new Dimension(400, 30));
	    MessagePanel.setPreferredSize(new Dimension(400, 30));
	}

	//---- jLabel4 ----
	jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
	jLabel4.setText("Xmin:");
	// RELATIVE places each label after the previous one in the same row; captions get weightx 0
	// and value labels 1.0, so only the value labels share extra width.
	MessagePanel.add(jLabel4, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
							 GridBagConstraints.CENTER, GridBagConstraints.NONE,
							 new Insets(0, 1, 0, 1), 0, 0));

	//---- X1Label ----
	X1Label.setText("0");
	X1Label.setBorder(new BevelBorder(BevelBorder.LOWERED));
	X1Label.setMaximumSize(new Dimension(11, 10));
	MessagePanel.add(X1Label, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
							 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							 new Insets(0, 0, 0, 0), 0, 0));

	//---- jLabel6 ----
	jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
	jLabel6.setText("Ymin:");
	MessagePanel.add(jLabel6, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
							 GridBagConstraints.CENTER, GridBagConstraints.NONE,
							 new Insets(0, 1, 0, 1), 0, 0));

	//---- Y1Label ----
	Y1Label.setText("0");
	Y1Label.setBorder(new BevelBorder(BevelBorder.LOWERED));
	MessagePanel.add(Y1Label, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
							 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							 new Insets(0, 0, 0, 0), 0, 0));

	//---- jLabel8 ----
	jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
	jLabel8.setText("Xmax:");
	MessagePanel.add(jLabel8, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
							 GridBagConstraints.CENTER, GridBagConstraints.NONE,
							 new Insets(0, 1, 0, 1), 0, 0));

	//---- X2Label ----
	X2Label.setText("0");
	X2Label.setBorder(new BevelBorder(BevelBorder.LOWERED));
	MessagePanel.add(X2Label, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
							 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							 new Insets(0, 0, 0, 0), 0, 0));

	//---- jLabel10 ----
	jLabel10.setHorizontalAlignment(SwingConstants.CENTER);
	jLabel10.setText("Ymax:");
	MessagePanel.add(jLabel10, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
							  GridBagConstraints.CENTER, GridBagConstraints.NONE,
							  new Insets(0, 1, 0, 1), 0, 0));

	//---- Y2Label ----
	Y2Label.setText("0");
	Y2Label.setBorder(new BevelBorder(BevelBorder.LOWERED));
	MessagePanel.add(Y2Label, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
							 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							 new Insets(0, 0, 0, 0), 0, 0));
	// Second row, directly under the canvas.
	getContentPane().add(MessagePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
								  GridBagConstraints.NORTH, GridBagConstraints.BOTH,
								  new Insets(0, 0, 0, 0), 0, 0));

	//======== CtrlPanel ========
	if (parent.LARGE) {
	    CtrlPanel.setMaximumSize(new Dimension(800, 400));
	    CtrlPanel.setMinimumSize(new Dimension(800, 120));
	    CtrlPanel.setPreferredSize(new Dimension(800, 400));
	} else {
	    CtrlPanel.setMaximumSize(new Dimension(400, 400));
	    CtrlPanel.setMinimumSize(new Dimension(400, 120));
	    CtrlPanel.setPreferredSize(new Dimension(400, 400));
	}
	ControlPanel = (MandelControls)CtrlPanel;
	getContentPane().add(CtrlPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
							      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							      new Insets(9, 0, 9, 0), 0, 0));

	//======== JiniPanel ========
	JiniPanel.setLayout(new GridBagLayout());
	JiniPanel.setMinimumSize(new Dimension(170, 21));
	JiniPanel.setPreferredSize(new Dimension(310, 21));

	//---- JiniLabel ----
	JiniLabel.setHorizontalAlignment(SwingConstants.CENTER);
	JiniLabel.setText("Welcome to world of JM!");
	JiniLabel.setToolTipText("Shows information about the current state of the service discovery and the remote task execution.");
	JiniLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
	JiniLabel.setMaximumSize(new Dimension(150, 30));
	JiniLabel.setMinimumSize(new Dimension(150, 21));
	JiniLabel.setPreferredSize(new Dimension(150, 21));
	// Status strip order is JiniLabel at gridx 0, ProgressBar at 1, InfoLabel at 2; only JiniLabel
	// has weight to take extra width.
	JiniPanel.add(JiniLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						       GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						       new Insets(0, 0, 0, 0), 0, 0));

	//---- InfoLabel ----
	InfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
	InfoLabel.setText("0 host(s)");
	InfoLabel.setToolTipText("Shows the number of the ComputeHosts currently available.");
	InfoLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
	InfoLabel.setMaximumSize(new Dimension(100, 100));
	InfoLabel.setMinimumSize(new Dimension(10, 21));
	InfoLabel.setPreferredSize(new Dimension(70, 21));
	JiniPanel.add(InfoLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						       new Insets(0, 0, 0, 0), 0, 0));

	//---- ProgressBar ----
	ProgressBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
	ProgressBar.setMaximumSize(new Dimension(32767, 100));
	ProgressBar.setMinimumSize(new Dimension(10, 21));
	ProgressBar.setPreferredSize(new Dimension(90, 21));
	JiniPanel.add(ProgressBar, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							 GridBagConstraints.CENTER, GridBagConstraints.NONE,
							 new Insets(0, 0, 0, 0), 0, 0));
	getContentPane().add(JiniPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
							       GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							       new Insets(0, 0, 0, 0), 0, 0));
	// pack lays out the components, then setSize replaces the packed frame size with a fixed one.
	pack();

	//---- display the frame centered ----
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	if (parent.LARGE) {
	    setSize(new Dimension(800, 850));
	    setLocation((screenSize.width-800)/2,
			(screenSize.height-850)/2);
	} else {
	    setSize(new Dimension(450, 600));
	    setLocation((screenSize.width-450)/2,
			(screenSize.height-600)/2);
	}
    }

	private JPanel CvsPanel;
	private JLabel jLabel1;
	private JPanel MessagePanel;
	private JLabel jLabel4;
	/**
	 * These four labels show leftX, leftY, rightX and rightY and are rewritten after each zoom or
	 * reset.
	 */
	private JLabel X1Label;
	private JLabel jLabel6;
	private JLabel Y1Label;
	private JLabel jLabel8;
	private JLabel X2Label;
	private JLabel jLabel10;
	private JLabel Y2Label;
	private JPanel CtrlPanel;
	private JPanel JiniPanel;
	private JLabel JiniLabel;
	private JLabel InfoLabel;
	private JProgressBar ProgressBar;
    
    /**
     * Window closing and doExit both end in parent.stop.
     */
    private void exitForm(WindowEvent evt) {
        parent.stop();
    }
    
    /**
     * The drawing surface: paints CanvasImage and the marquee, and turns mouse input into plane
     * coordinates.
     */
    class MandelCanvas
    extends
    JPanel
    {
        Rectangle boundRec = null;
        
        protected Graphics graphics = null;
        
        /**
         * Press point (X1, Y1) and last constrained drag corner (X2, Y2), in pixels.
         */
        int X1;
        int Y1;
        int X2;
        int Y2;
        /**
         * Last marquee drawn, kept as x, y, width, height rather than two corners, so the same
         * drawRect can erase it by XOR.
         */
        int oldX1 = 0;
        int oldY1 = 0;
        int oldX2 = 0;
        int oldY2 = 0;
        
        /**
         * Width/height and height/width ratios that keep the marquee in the canvas proportions.
         */
        double xAspect;
        double yAspect;
        
        public MandelCanvas() {
	    addMouseListener(
		new MouseAdapter()
		{
		    public void mousePressed(MouseEvent e) {
			myMousePressed(e);
		    }
		    public void mouseReleased(MouseEvent e) {
			myMouseReleased(e);
		    }
		}
		);
		
	    addMouseMotionListener(
		new MouseMotionAdapter() {
		    public void mouseDragged(MouseEvent e) {
			myMouseDragged(e);
		    }
		}
		);
        }
        
        public void paintComponent(Graphics g) {
	    super.paintComponent(g);
		
	    if (graphics == null) {
		// create a new graphics object and save it
		graphics = g.create();
	    }
		
	    // Sizes and steps are recomputed on every paint, so they follow any change of the panel's
	    // size or insets.
	    Insets insetsTemp = getInsets();
	    
	    currentWidth = getWidth() - insetsTemp.left - insetsTemp.right;
	    currentHeight = getHeight() - insetsTemp.top - insetsTemp.bottom;
	    xAspect = ((double)currentWidth/(double)currentHeight);
	    yAspect = ((double)currentHeight/(double)currentWidth);
	    // topX and topY add the panel's own position in its container to the insets; bottX and
	    // bottY are the far corner.
	    topX = getX() + insetsTemp.left;
	    topY = getY() + insetsTemp.top;
	    bottX = topX + currentWidth;
	    bottY = topY + currentHeight;
		
	    stepX = (rightX - leftX)/currentWidth;
	    stepY = (rightY - leftY)/currentHeight;
		
	    // The first paint only creates the image; later paints draw it once drawing has started.
	    if(null == CanvasImage) {
		CanvasImage = new BufferedImage(currentWidth, currentHeight, BufferedImage.TYPE_3BYTE_BGR);
	    } else {
		if (DrawStarted)
		    g.drawImage(CanvasImage, topX, topY, currentWidth, currentHeight, Color.black, null);
	    }
	    
	    // Drawing the stored rectangle in XOR mode puts the marquee back over the freshly painted
	    // image; after a start, zoom or reset it is skipped.
	    if (!ResetMarquee) {
		g.setColor(Color.white);
		g.setXORMode(Color.black);
		g.drawRect(oldX1, oldY1, oldX2, oldY2);
	    }
        }
        
        /**
         * Press maps a pixel to the plane as leftX + xx * stepX: with leftX -2.0, stepX 0.01 and
         * xx 100 this gives -1.0. Only the upper bounds are clamped.
         */
        protected void myMousePressed(MouseEvent e) {
	    int xx = e.getX();
	    int yy = e.getY();
	    
	    if(xx > bottX)
		xx = bottX;
	    
	    if(yy > bottY)
		yy = bottY;
	    
	    newX1 = leftX + xx*stepX;
	    newY1 = leftY + yy*stepY;
	    
	    // Both corners start at the press point, so a release with no drag selects zero area.
	    X1 = X2 = xx;
	    Y1 = Y2 = yy;
        }
        
        protected void myMouseReleased(MouseEvent e) {
	    // The end corner is taken from the last drag event, not from this release event; a click
	    // without a drag leaves it at the press, which selects no area.
	    int xx = X2;
	    int yy = Y2;
	    
	    if(xx > bottX)
		xx = bottX;
	    
	    if(yy > bottY)
		yy = bottY;
	    
	    // Same pixel-to-plane mapping as the press, using the current region and steps.
	    newX2 = leftX + xx*stepX;
	    newY2 = leftY + yy*stepY;
	    
	    // Zoom-in is offered only once drawing has started and the area is non-zero on both axes;
	    // a remote mode with no service found is switched back to LOCAL.
	    if (DrawStarted && (newX1 != newX2) && (newY1 != newY2)) {
		ControlPanel.enableZoomIn(true);
		if ((ExecMode == DIRECT || ExecMode == BROKERED || ExecMode == EXPORTED)
		&& !parent.isServiceFound())
		    ControlPanel.setCombo(LOCAL);
	    }
	    
	    // A zero width or zero height disables zoom-in.
	    if ((newX1 == newX2) || (newY1 == newY2))
		ControlPanel.enableZoomIn(false);
        }
        
        /**
         * Each drag XOR-erases the previous marquee, computes a corner held to the canvas
         * proportions, draws the new one and stores it for the next erase.
         */
        protected void myMouseDragged(MouseEvent e) {
	    Graphics g = getGraphics();
	    
	    if (DrawStarted) {
		g.setColor(Color.white);
		g.setXORMode(Color.black);
		
		// After a start, zoom or reset the old marquee is no longer on screen, so its bounds are
		// zeroed instead of being erased.
		if (ResetMarquee) {
		    oldX1 = 0;
		    oldY1 = 0;
		    oldX2 = 0;
		    oldY2 = 0;
		    ResetMarquee = false;
		}
		
		g.drawRect(oldX1, oldY1, oldX2, oldY2);
		
		int newX = e.getX();
		int newY = e.getY();
		int differenceX = ((Math.abs(newX - X1)));
		int differenceY = ((Math.abs(newY-Y1)));
		
		// keep the selection rectangle in the aspect ratio of the canvas
		if (differenceX<differenceY) {
		    newY = (((newY - Y1)>0) ? (int)(Y1 + yAspect*differenceX) :
			(int)(Y1 - yAspect*differenceX));
		} else {
		    newX = (((newX - X1)>0) ? (int)(X1 + xAspect*differenceY) :
			(int)(X1 - xAspect*differenceY));
		}
		
		g.drawRect(Math.min(X1,newX), Math.min(Y1,newY), Math.abs(newX-X1), Math.abs(newY - Y1));
		
		// Stored as top-left corner plus width and height, whatever the drag direction.
		oldX1 = Math.min(X1, newX);
		oldY1 = Math.min(Y1, newY);
		oldX2 = Math.abs(newX - X1);
		oldY2 = Math.abs(newY - Y1);
		
		// The release handler reads these as the end corner.
		X2 = newX;
		Y2 = newY;
	    }
        }
    }

    /**
     * Empty initialisation used by the no-argument constructor.
     */
    private void jbInit() throws Exception {
    }
    
    /** starts the drawing of the Mandelbrot set */
    public void doStart() {
        // Hides the placeholder, keeps the old marquee from being repainted and disables zoom-in
        // before the computation starts.
        DrawStarted = true;
	ResetMarquee = true;
	ControlPanel.enableZoomIn(false);
	jLabel1.setVisible(false);
	
        // Any ExecMode other than LOCAL, DIRECT or EXPORTED goes to brokered execution.
        if (ExecMode == LOCAL)
            parent.executeLocal(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
        else if (ExecMode == DIRECT)
            parent.executeDirect(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
	else if (ExecMode == EXPORTED)
	    parent.executeExported(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
	else
            parent.executeBrokered(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
    }
    
    /** Sets the class variable according to which routine we're using currently */
    public void doComboChanged(int mode) {
        // Start is enabled first and then disabled again for a remote mode with no service found.
        // If a service has been found, the status label is left unchanged.
        ExecMode = mode;
	ControlPanel.enableStart(true);
	
	if (((ExecMode == DIRECT) || (ExecMode == BROKERED) || (ExecMode == EXPORTED))
	&& !parent.isServiceFound()) {
	    ControlPanel.enableStart(false);
	    JiniLabel.setForeground(Color.red);
	    JiniLabel.setText("No broker service available.");
	} else if ((ExecMode == LOCAL) && !parent.isServiceFound()) {
	    JiniLabel.setForeground(new Color(102, 102, 153));
	    JiniLabel.setText("Looking for broker service...");
	}
    }
    
    /** Zoom In button */
    public void doZoomIn() {
        // The current region is pushed before it is replaced, so doZoomOut can restore it.
        UndoQueue.addElement(new MandelArea(leftX, leftY, rightX, rightY));
	ControlPanel.enableZoomOut(true);
	
	// min and max order the corners: a press at plane (-1.0, 0.5) and a release at (-1.5, 0.2)
	// give x -1.5..-1.0 and y 0.2..0.5.
	leftX = Math.min(newX1, newX2);
	rightX = Math.max(newX1, newX2);
	leftY = Math.min(newY1, newY2);
	rightY = Math.max(newY1, newY2);
	// Steps follow the new region at the unchanged pixel size.
	stepX = (rightX - leftX)/currentWidth;
	stepY = (rightY - leftY)/currentHeight;
	
	stepX = (rightX - leftX)/currentWidth;
	stepY = (rightY - leftY)/currentHeight;
	
	X1Label.setText(String.valueOf(leftX));
	Y1Label.setText(String.valueOf(leftY));
	X2Label.setText(String.valueOf(rightX));
	Y2Label.setText(String.valueOf(rightY));
	
	// Zoom-in stays off until a new marquee is dragged over the new image.
	ResetMarquee = true;
	ControlPanel.enableZoomIn(false);
	
	// Dispatch is the same as in doStart, with the new region.
	if (ExecMode == LOCAL)
	    parent.executeLocal(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
	else if (ExecMode == DIRECT)
            parent.executeDirect(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
        else if (ExecMode == EXPORTED)
	    parent.executeExported(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
	else
	    parent.executeBrokered(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
    }
    
    /** Zoom Out button */
    public void doZoomOut() {
        // Does nothing when there is no earlier region; a remote mode with no service found falls
        // back to LOCAL before the redraw.
        if (!UndoQueue.isEmpty()) {
            if (((ExecMode == DIRECT) || (ExecMode == BROKERED) || (ExecMode == EXPORTED))
            && !parent.isServiceFound()) {
                ControlPanel.setCombo(LOCAL);
		ExecMode = LOCAL;
            }
	    
            // Pops the most recent region; zoom-out is disabled once none remain.
            MandelArea area = (MandelArea)UndoQueue.remove(UndoQueue.size() - 1);
	    if (UndoQueue.isEmpty()) {
		ControlPanel.enableZoomOut(false);
	    }
            leftX = area.minX;
	    leftY = area.minY;
	    rightX = area.maxX;
	    rightY = area.maxY;
	    stepX = (rightX - leftX)/currentWidth;
	    stepY = (rightY- leftY)/currentHeight;
	    
	    X1Label.setText(String.valueOf(leftX));
	    Y1Label.setText(String.valueOf(leftY));
	    X2Label.setText(String.valueOf(rightX));
	    Y2Label.setText(String.valueOf(rightY));
	    
            ResetMarquee = true;	    
	    ControlPanel.enableZoomIn(false);
	    
            if (ExecMode == LOCAL)
                parent.executeLocal(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
            else if (ExecMode == DIRECT)
                parent.executeDirect(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
            else if (ExecMode == EXPORTED)
		parent.executeExported(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
	    else
		parent.executeBrokered(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
        }
    }
    
    /** Reset button */
    public void doReset() {
	// Restores the initial -2..2 region and empties the history, so both zoom buttons are
	// disabled.
	leftX = -2.0;
	rightX = 2.0;
	leftY = -2.0;
	rightY = 2.0;
	stepX = (rightX - leftX)/currentWidth;
	stepY = (rightY - leftY)/currentHeight;
	
	X1Label.setText(String.valueOf(leftX));
	Y1Label.setText(String.valueOf(leftY));
	X2Label.setText(String.valueOf(rightX));
	Y2Label.setText(String.valueOf(rightY));
	
	// Same fallback to LOCAL as in doZoomOut when no service has been found.
	if (((ExecMode == DIRECT) || (ExecMode == BROKERED) || (ExecMode == EXPORTED))
	&& !parent.isServiceFound()) {
	    ControlPanel.setCombo(LOCAL);
	    ExecMode = LOCAL;
	}
	
        ResetMarquee = true;	    
	UndoQueue.clear();
	
	ControlPanel.enableZoomIn(false);
	ControlPanel.enableZoomOut(false);
	
        if (ExecMode == LOCAL)
            parent.executeLocal(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
        else if (ExecMode == DIRECT)
            parent.executeDirect(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
        else if (ExecMode == EXPORTED)
            parent.executeExported(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
	else
	    parent.executeBrokered(currentWidth, currentHeight, leftX, leftY, rightX, rightY);
    }
    
    /**
     * Same effect as closing the window: only parent.stop is called.
     */
    public void doExit() {
        parent.stop();
    }
    
}
