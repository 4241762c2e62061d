/*
 * Holds a WebFigure's view angles, pixel size and background color as a mutable result. A
 * visitor-based writer reads it through the getters. The setters fill the values after
 * construction, and until they are called the numbers stay zero and the color stays null.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.result;

import com.mathworks.toolbox.javabuilder.services.ServiceException;

/**
 * The size, view and background color of a WebFigure.
 */
public class WebFigureGetPropertiesResult implements WebFigureServiceResult {

    private double fAzimuth;
    private double fElevation;
    private int fWidth;
    private int fHeight;
    /**
     * Red, green and blue, each 0..255.
     */
    private int[] fBackgroundColor;

    public double getAzimuth() {
        return fAzimuth;
    }

    public void setAzimuth(final double azimuth) {
        fAzimuth = azimuth;
    }

    public double getElevation() {
        return fElevation;
    }

    public void setElevation(final double elevation) {
        fElevation = elevation;
    }

    public int getWidth() {
        return fWidth;
    }

    public void setWidth(final int width) {
        fWidth = width;
    }

    public int getHeight() {
        return fHeight;
    }

    public void setHeight(final int height) {
        fHeight = height;
    }

    /**
     * Returns the stored array itself, so a caller that changes its entries changes this result
     * too.
     */
    public int[] getBackgroundColor() {
        return fBackgroundColor;
    }

    public void setBackgroundColor(final int[] backgroundColor) {
        fBackgroundColor = backgroundColor;
    }

    @Override
    public void visit(final WebFigureServiceResultVisitor visitor) throws ServiceException {
        visitor.visit(this);
    }
}
