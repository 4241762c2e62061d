/*
 * Holds a snapshot of a figure for web display: its data kept as Java-serialized bytes, its pixel
 * size, its view azimuth and elevation, and its background color as RGB values from 0 to 255. One
 * constructor takes these values directly. The other calls savewebfigure through the MCR for a
 * figure handle, reads its six outputs and snaps the view angles to 10-degree steps. Identity is a
 * random UUID set per instance, and equals and hashCode use only it, so two instances with equal
 * contents are not equal. getFigureData rebuilds a new MWArray from the bytes on each call.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.logging.MWLogger;
import com.mathworks.toolbox.javabuilder.services.ServicePeerCreationError;
import com.mathworks.toolbox.javabuilder.services.ServiceResourceMismatchException;
import com.mathworks.toolbox.javabuilder.services.StatefulResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Logger;

public class WebFigure implements StatefulResource, Disposable {

    public static final String RESOURCE_TYPE_NAME = WebFigure.class.getName();
    
    public static final int RED = 0;
    public static final int GREEN = 1;
    public static final int BLUE = 2;
    
    public static final String SERVICE_ROOT_ATTRIBUTE = "mathworks.webfigures.service.root";
    
    private static final Logger LOGGER = MWLogger.getLogger(WebFigure.class.getPackage().getName());

    private static final MWFunctionSignature SAVEWEBFIGURE = new MWFunctionSignature(1, false, "savewebfigure", 1, false);
    
    private byte[] fFigureData;
    private int fWidth;
    private int fHeight;
    private int fAzimuth;
    private int fElevation;
    private int[] fBackgroundColor;

    private UUID fId = UUID.randomUUID();

    /**
     * Shifts value by whole turns of 360 until it is not below lowestBound, then until it is not
     * above highestBound, then truncates toward zero to a multiple of increment (37 gives 30, -37
     * gives -30). With a range narrower than 360 the result can still fall outside it:
     * normalize(-225, -90, 90, 10) goes to 135, back to -225, and returns -220.
     */
    private static int normalize(int value, int lowestBound, int highestBound, int increment){
    	while (value < lowestBound) value += 360;
    	while (value > highestBound) value -= 360;
    	return value - (value % increment);
    }
    
    private static byte[] serializeObject(Object obj){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try{
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            try{
                oos.writeObject(obj);

            } finally {
                oos.close();
            }

        } catch (IOException iox){
            // The stream writes only to memory, so an IOException here, such as
            // NotSerializableException, is raised as an internal error instead of a checked
            // exception.
            throw new AssertionError("Error serializing Object (" + obj + ") : " + iox);
        }

        return baos.toByteArray();
    }

    public WebFigure(MWArray data, int width, int height, int azimuth, int elevation, int[] backgroundColor){
        // Keeping serialized bytes detaches the figure from later changes to data.
        fFigureData = serializeObject(data);
        fWidth = width;
        fHeight = height;
        fAzimuth = azimuth;
        fElevation = elevation;
        // Copied so the caller cannot change the color afterwards; getBackgroundColor copies it
        // again on the way out.
        fBackgroundColor = backgroundColor.clone();
    }

    public WebFigure(MWMCR mcr, double figHandle) throws MWException, IOException {

    	// The output slots hold, in order, the figure data, width, height, azimuth, elevation and
    	// background color.
    	final Object[] results = new Object[6];
    	
        try {
        	
			mcr.invoke(Arrays.asList(results), Arrays.asList(figHandle), SAVEWEBFIGURE);

            try{
                fFigureData = serializeObject(results[0]);
                fWidth = ((MWNumericArray) results[1]).getInt();
                fHeight = ((MWNumericArray) results[2]).getInt();
                fAzimuth = ((MWNumericArray) results[3]).getInt();
                fElevation = ((MWNumericArray) results[4]).getInt();

                double[] bgColor = (double[])((MWNumericArray)results[5]).getData();
                // Color components from 0 to 1 are scaled to 0 to 255 and truncated, so 0.5 gives
                // 127.
                fBackgroundColor = new int[] { (int) (bgColor[RED]*255), (int) (bgColor[GREEN]*255), (int) (bgColor[BLUE]*255) };
                fElevation = normalize(fElevation, -90, 90, 10);
                // normalize can leave the elevation past a pole. It is folded back and the azimuth
                // turned half around before the azimuth is normalized.
                if(fElevation < -90 || fElevation > 90){
                	fElevation = (fElevation < 0 ? -180 : 180) - fElevation; // over the pole: -220 gives 40
                	fAzimuth += 180;
                }
                fAzimuth = normalize(fAzimuth, 0, 360, 10);

            } finally {
                // This runs even when a cast or read fails, and the data survives disposal because
                // it was serialized first.
                MWArray.disposeArray(results);
            }

		} catch (MWException e) {
			LOGGER.throwing("WebFigure", "<init>", e);
			throw e;
		}
    }

    public MWArray getFigureData(){
        try{
            // Each call returns a separate MWArray deserialized from the stored bytes.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(fFigureData));

            try{
                return (MWArray) ois.readObject();
            } finally {
                ois.close();
            }

         } catch (IOException iox){
            throw new AssertionError("Error deserializing MWArray: " + iox.getMessage());
         } catch (ClassNotFoundException cox){
            throw new AssertionError("Error deserializing MWArray: " + cox.getMessage());
         }
    }
    
    public int getWidth(){
        return fWidth;
    }

    public int getHeight(){
        return fHeight;
    }
    
    public double getAzimuth(){
    	return fAzimuth;
    }
    
    public double getElevation(){
    	return fElevation;
    }
    
    public int[] getBackgroundColor(){
        return fBackgroundColor.clone();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getResourceType() {
        return RESOURCE_TYPE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return fId.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getUUID() {
        return fId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        final WebFigure castOther = (WebFigure) other;
        return fId.equals(castOther.fId);
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public void dispose() {
    }

    public static WebFigure newInstance(MWMCR mcr, double figHandle)
        throws MWException, ServiceResourceMismatchException, ServicePeerCreationError,
        IOException {
        return new WebFigure(mcr, figHandle);
    }
}
