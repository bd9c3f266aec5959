/*
 * Computes one horizontal strip of a Mandelbrot image as a grid task. execute maps each pixel of a
 * rowheight-by-width strip to a point in the [minX,maxX] by [minY,maxY] rectangle and counts
 * escape steps with Iterate. It colours each count from a precomputed table and returns the packed
 * colours with rownum in a MandelResult. The suspend, resume, cancel and host-context hooks do
 * nothing.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import java.io.Serializable;
import java.util.Vector;

import jgrid.comp.compute.HostContext;
import jgrid.comp.compute.Task;

public class MandelTask implements Task {
    int rownum;
    int width;
    int rowheight;
    double minX;
    double minY;
    double maxX;
    double maxY;

    final int MAX_ITERATION = 500;

    public MandelTask(int rownum, int width, int rowheight,
                      double minX, double minY, double maxX, double maxY) {
        this.rownum = rownum;
        this.width = width;
        this.rowheight = rowheight;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * z starts at c rather than zero. The loop ends when z.lessThan(2.0) fails or after
     * MAX_ITERATION steps, so the result lies in 0..MAX_ITERATION.
     */
    public int Iterate(double x, double y) {
        int i = 0;
        Complex c = new Complex(x, y);
        Complex z = new Complex(c);
        for (i = 0; i < MAX_ITERATION && z.lessThan(2.0); i++) {
            z.square();
            z.add(c);
        }
        return i;
    }

    public Serializable execute() {
        int i = 0;
        Vector pixels = new Vector(width * rowheight);
        double x, y;
        int iterations;

        double dx = (maxX - minX) / width;
        double dy = (maxY - minY) / rowheight;

        // One entry per possible count, including MAX_ITERATION. For example, i=10 gives (5, 20,
        // 95). The %255 keeps every component within 0..254, so the range check cannot fire here.
        MyColor[] colors = new MyColor[MAX_ITERATION + 1];
        for (i = 0; i < MAX_ITERATION + 1; i++) {
            colors[i] = new MyColor(i * 26 % 255, i * 2 % 255, i * 35 % 255);
        }

        y = minY;
        int row = 0;
        // The inclusive bound can likewise yield rowheight+1 rows. The row guard keeps rowheight
        // rows, the strip the caller draws from its offset down.
        while (y <= maxY && (row++) < rowheight) {
            x = minX;
            int col = 0;
            // With an inclusive bound and accumulated rounding, this can visit one column past
            // width; the col guard computes that point but does not store it.
            while (x <= maxX) {
                iterations = Iterate(x, y);
                if ((col++) < width)
                    pixels.addElement(new Integer(colors[iterations].getRGB()));
                x += dx;
            }
            y += dy;
        }

        // Unboxes the Integers into a flat row-major int array.
        Object[] pixArray = pixels.toArray();
        int[] pix = new int[pixArray.length];
        for (i = 0; i < pixArray.length; i++) {
            pix[i] = ((Integer) pixArray[i]).intValue();
        }

        return new MandelResult(rownum, pix);
    }

    public void setHostContext(HostContext iHostContext) { }

    public void suspend() { }

    public void resume() { }

    public void cancel() { }


    class MyColor {
        int red;
        int green;
        int blue;
        int value;

        MyColor (int r, int g, int b) {
            red = r;
            green = g;
            blue = b;
            // Alpha is fixed at 255 and packed as 0xAARRGGBB, so (5, 20, 95) becomes 0xFF05145F.
            value = ((255 & 0xff) << 24) |
                    ((r & 0xff) << 16) |
                    ((g & 0xff) <<  8) |
                    ((b & 0xff) <<  0);
            testColorValueRange(r,g,b,255);
        }

        public int getRGB() {
            return value;
        }

        /**
         * Gathers every out-of-range component name first so one exception reports all of them.
         */
        private void testColorValueRange(int r,int g,int b,int a){
            boolean rangeError = false;
            String badComponentString = "";

            if ( a < 0 || a > 255) {
                rangeError = true;
                badComponentString = badComponentString + " Alpha";
            }
            if ( r < 0 || r > 255 ) {
                rangeError = true;
                badComponentString = badComponentString + " Red";
            }
            if ( g < 0 || g > 255 ) {
                rangeError = true;
                badComponentString = badComponentString + " Green";
            }
            if ( b < 0 || b > 255 ) {
                rangeError = true;
                badComponentString = badComponentString + " Blue";
            }
            if ( rangeError == true ) {
                throw new IllegalArgumentException("Color parameter outside of expected range:" + badComponentString);
            }
        }
    }
}
