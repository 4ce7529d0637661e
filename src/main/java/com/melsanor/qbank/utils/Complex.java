package com.melsanor.qbank.utils;

/**
 * 复数
 *
 */

public class Complex {
    public double real;  // the real part
    public double imaginary;  // the imaginary part

    // create zero
    public Complex() {
        real = 0;
        imaginary = 0;

    }

    // create a new object with the given real and imaginary parts
    public Complex(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;
    }

    // create a new object with the given real and imaginary parts
    public Complex(int real, int imaginary) {
        // Values go through float, so ints beyond 2^24 in magnitude are rounded to the nearest
        // float first.
        this.real = Integer.valueOf(real).floatValue();
        this.imaginary = Integer.valueOf(imaginary).floatValue();
    }

    // create a new object with the given real part and a zero imaginary part
    public Complex(double real) {
        this.real = real;
        this.imaginary = 0;
    }

    /**
     * (a+bi)(c+di) = (ac-bd) + (ad+bc)i, so (1+2i)(3+4i) = -5+10i. Returns a new object, and
     * neither operand changes.
     */
    public Complex multiply(Complex b) {
        Complex a = this;
        Complex c = new Complex();
        c.real = a.real * b.real - a.imaginary * b.imaginary;
        c.imaginary = a.real * b.imaginary + a.imaginary * b.real;
        return c;
    }

    public Complex add(Complex b) {
        Complex a = this;
        Complex c = new Complex();
        c.real = a.real + b.real;
        c.imaginary = a.imaginary + b.imaginary;
        return c;
    }

    public Complex subtract(Complex b) {
        Complex a = this;
        Complex c = new Complex();
        c.real = a.real - b.real;
        c.imaginary = a.imaginary - b.imaginary;
        return c;
    }

    /**
     * Magnitude rounded to the nearest int: 3+4i gives 5, and 1+1i gives 1 (from about 1.414).
     */
    public int abs() {
        return (int) Math.round(Math.sqrt(this.real * this.real + this.imaginary * this.imaginary));
    }

}
