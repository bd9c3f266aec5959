/*
 * Mutable complex number: square and add change this value in place, so use the copying
 * constructor to keep an input unchanged.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

public class Complex {

    private double re;

    private double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }


    public Complex(Complex z) {
        this.re = z.re;
        this.im = z.im;
    }


    /**
     * Example: 1+2i gives im = 2*2*1 = 4 and re = 1 - 2*2 = -3, so -3+4i; tmp keeps the old im
     * because im is overwritten first.
     */
    public void square() {
        final double tmp = this.im;
        this.im *= 2 * this.re;
        this.re = this.re * this.re - tmp * tmp;
    }


    public void add(Complex z) {
        this.re += z.re;
        this.im += z.im;
    }


    /**
     * Compares the squared modulus with value squared, so no square root is needed; 3+4i with 5
     * gives 25 < 25, which is false.
     */
    public boolean lessThan(double value) {
        return this.re * this.re + this.im * this.im < value * value;
    }


    /**
     * @return the re
     */
    public double getRe() {
        return this.re;
    }


    /**
     * @return the im
     */
    public double getIm() {
        return this.im;
    }

}
