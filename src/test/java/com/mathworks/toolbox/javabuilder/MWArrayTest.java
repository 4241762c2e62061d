/*
 * Tests the typed MWArray classes: numeric indexing and layout, and logical, char, cell and struct
 * access. It also covers equality and hashing of clones, Java serialisation, use after dispose,
 * and building a struct from a bean. Every test disposes its arrays in a finally block, and one
 * shows that a disposed array throws IllegalStateException on use.
 */
package com.mathworks.toolbox.javabuilder;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

/** The typed arrays over the runtime (its stand-in on test JVMs). */
public class MWArrayTest {
    @Test
    public void numericArrayIsSetOneBasedAndReadColumnMajor() {
        MWNumericArray m = MWNumericArray.newInstance(new int[] {2, 3}, MWClassID.DOUBLE, MWComplexity.REAL);
        try {
            // set takes a 1-based linear index, and the data is laid out column-major. Indices
            // 1..6 in a 2x3 array fill (1,1), (2,1), (1,2) and so on, so row 1 reads 1,3,5 and row
            // 2 reads 2,4,6.
            for (int i = 1; i <= 6; i++)
                m.set(i, (double) i);
            assertArrayEquals(new double[] {1, 2, 3, 4, 5, 6}, (double[]) m.getData(), 0);
            assertArrayEquals(new double[][] {{1, 3, 5}, {2, 4, 6}}, (double[][]) m.toArray());
            // getInt yields the first element, 1, and toString prints one line per row, two lines
            // here.
            assertEquals(1, m.getInt());
            assertEquals(2, m.toString().split("\n").length);
        } finally {
            m.dispose();
        }
    }

    @Test
    public void logicalCharCellAndStructArrays() throws MWException {
        MWLogicalArray l = new MWLogicalArray(new boolean[][] {{true, false}});
        MWCharArray c = new MWCharArray("abc");
        MWCellArray cell = new MWCellArray(1, 2);
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("name", "fig");
        fields.put("size", 3.0);
        MWStructArray s = MWStructArray.fromMap(fields);
        try {
            // Scalar getters take 1-based linear indices too: element 2 of the logical row is
            // false and element 2 of "abc" is 'b'.
            assertFalse(l.getBoolean(2));
            assertEquals('b', c.getChar(2));
            cell.set(2, c);
            // A cell holding a char array reads back as a 1x3 char matrix, and fromMap keeps the
            // map's insertion order as its field order, which the LinkedHashMap provides.
            assertArrayEquals(new char[][] {{'a', 'b', 'c'}}, (char[][]) cell.get(2));
            assertArrayEquals(new String[] {"name", "size"}, s.fieldNames());
            // A double in the map becomes a 1x1 double matrix, read from element 1 of the size
            // field.
            assertArrayEquals(new double[][] {{3}}, (double[][]) s.get("size", 1));
        } finally {
            MWArray.disposeArray(new Object[] {l, c, cell, s});
        }
    }

    @Test
    public void cloneIsEqualWithSameHashUntilChanged() throws CloneNotSupportedException {
        MWNumericArray a = new MWNumericArray(2.0, MWClassID.DOUBLE);
        MWNumericArray b = (MWNumericArray) a.clone();
        MWNumericArray c = new MWNumericArray(2.0, MWClassID.INT8);
        try {
            assertEquals(a, b);
            // A clone equals its source and shares its hash. The same value 2 as INT8 is unequal,
            // so the class ID takes part in equality, and changing the clone leaves the source
            // unchanged.
            assertEquals(a.hashCode(), b.hashCode());
            assertNotEquals(a, c);
            b.set(1, 5.0);
            assertNotEquals(a, b);
        } finally {
            MWArray.disposeArray(new Object[] {a, b, c});
        }
    }

    @Test
    public void javaSerialisationRoundTrips() throws Exception {
        MWCharArray a = new MWCharArray("round trip");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(a);
        }
        // The deserialised copy must equal the original, and both are disposed because each is a
        // separate array.
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        try {
            assertEquals(a, back);
        } finally {
            MWArray.disposeArray(new Object[] {a, back});
        }
    }

    @Test(expected = IllegalStateException.class)
    public void useAfterDisposeThrows() {
        MWNumericArray a = new MWNumericArray(1.0, MWClassID.DOUBLE);
        a.dispose();
        a.getInt();
    }

    /** A bean with a write-only property beside a readable one. */
    public static class Settings {
        /**
         * Only getSize is a getter, so fromBean must yield a size field and no mode field.
         */
        public double getSize() { return 3; }
        public void setMode(String mode) {}
    }

    @Test
    public void beanPropertiesWithoutGetterAreLeftOut() throws Exception {
        MWStructArray s = MWStructArray.fromBean(new Settings());
        try {
            assertTrue(Arrays.asList(s.fieldNames()).contains("size"));
            assertFalse(Arrays.asList(s.fieldNames()).contains("mode"));
        } finally {
            s.dispose();
        }
    }
}
