package com.mathworks.toolbox.javabuilder;

import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * Conversions between numeric image arrays and Java images.
 */
public class Images {

    /**
     * Builds an RGB image from a height x width x 3 array of class uint8, as a renderer returns
     * it: pages 1, 2 and 3 hold the red, green and blue values, each page in column-major order.
     *
     * @param data the image array, not disposed here
     * @return a new image of the array's width and height
     * @throws IllegalArgumentException if the array is not a uint8 height x width x 3 array
     */
    public static BufferedImage renderArrayData(MWNumericArray data) {
        final int[] dims = data.getDimensions();
        // Checked first so that the index arithmetic below matches the array's layout.
        if (data.classID() != MWClassID.UINT8 || dims.length != 3 || dims[2] != 3) {
            throw new IllegalArgumentException("Image data must be a uint8 height x width x 3 array, not "
                + data.classID() + " " + Arrays.toString(dims));
        }
        final int height = dims[0];
        final int width = dims[1];
        // Pixels per colour page. Green is at i + page and blue at i + 2 * page.
        final int page = height * width;
        // uint8 values arrive as signed Java bytes, so each is masked back to 0..255.
        final byte[] rgb = (byte[]) data.getData();
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Column-major order: with height 2, the pixel x = 1, y = 0 is at index 2.
                final int i = y + x * height;
                image.setRGB(x, y, (rgb[i] & 0xff) << 16 | (rgb[i + page] & 0xff) << 8
                    | (rgb[i + 2 * page] & 0xff));
            }
        }
        return image;
    }
}
