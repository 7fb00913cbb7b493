/*
 * Models JVM type descriptors: nine shared primitive instances, plus array, object and other
 * instances that point into a char buffer through an offset and a length. Descriptors are parsed
 * from strings or char arrays by getType(char[], int), or built from Class objects by first
 * writing a descriptor string. They can be written back as descriptors or as dotted class names.
 * Method descriptors are scanned for their argument types and for packed argument and return slot
 * sizes.
 */
package org.objectweb.asm;

public class TypeDescriptor {

    //void type
    public final static TypeDescriptor VOID = new TypeDescriptor(0, null, 1443168256, 1);
    //boolean type
    public final static TypeDescriptor BOOLEAN = new TypeDescriptor(1, null, 1509950721, 1);
    //char type
    public final static TypeDescriptor CHAR = new TypeDescriptor(2, null, 1124075009, 1);
    //byte type
    public final static TypeDescriptor BYTE = new TypeDescriptor(3, null, 1107297537, 1);
    //short type
    public final static TypeDescriptor SHORT = new TypeDescriptor(4, null, 1392510721, 1);
    //int type
    public final static TypeDescriptor INT = new TypeDescriptor(5, null, 1224736769, 1);
    //float type
    public final static TypeDescriptor FLOAT = new TypeDescriptor(6, null, 1174536705, 1);
    //long type
    public final static TypeDescriptor LONG = new TypeDescriptor(7, null, 1241579778, 1);
    //double type
    public final static TypeDescriptor DOUBLE = new TypeDescriptor(8, null, 1141048066, 1);

    // sort of any other descriptor
    private final static int INTERNAL = 11;
    // array type
    private final static int ARRAY = 9;
    // object type
    private final static int OBJECT = 10;
    //type's sort
    private final int sort;
    //type's chars
    private final char[] chars;
    //beginning offset of type's descriptor in buf; for primitive types the descriptor char is kept in the top byte
    private final int offset;
    //type descriptor length
    private final int length;

    /**
     * Primitive instances pass null chars; parsed instances keep the caller's buffer, so several
     * descriptors, such as one method's arguments, can share one array.
     */
    private TypeDescriptor(final int sort, final char[] chars, final int offset, final int length) {
        this.sort = sort;
        this.chars = chars;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Reads one descriptor starting at offset; primitive letters map to the shared constants. For
     * 'L' the slice skips the 'L' and excludes the ';', so "Ljava/lang/String;" at 0 gives offset
     * 1 and length 16. A missing ';' makes the scan run past the array end with
     * ArrayIndexOutOfBoundsException.
     */
    private static TypeDescriptor getType(final char[] buf, final int offset) {
        int off = offset;
        switch (buf[off]) {
            case 'V':
                return VOID;
            case 'Z':
                return BOOLEAN;
            case 'C':
                return CHAR;
            case 'B':
                return BYTE;
            case 'S':
                return SHORT;
            case 'I':
                return INT;
            case 'F':
                return FLOAT;
            case 'J':
                return LONG;
            case 'D':
                return DOUBLE;
            case '[':
                // Counts the leading '[', then runs to ';' for an object element; the length
                // covers the whole descriptor, e.g. "[[I" gives 3 and "[Ljava/lang/String;" gives
                // 19.
                int elementType = 1;
                while (buf[offset + elementType] == '[') {
                    ++elementType;
                }
                if (buf[offset + elementType] == 'L') {
                    ++elementType;
                    while (buf[offset + elementType] != ';') {
                        ++elementType;
                    }
                }
                return new TypeDescriptor(ARRAY, buf, offset, elementType + 1);
            case 'L':
                int len = 1;
                while (buf[offset + len] != ';') {
                    ++len;
                }
                return new TypeDescriptor(OBJECT, buf, offset + 1, len - 1);
            default:
                // off equals offset here, so the slice takes everything from offset to the end of
                // the buffer.
                return new TypeDescriptor(INTERNAL, buf, offset, (buf.length - off));
        }
    }

    /**
     * Appends one '[' per array level, then either a primitive letter or 'L', the binary name with
     * dots turned to slashes, and ';'. For example, String[][] gives "[[Ljava/lang/String;". The
     * final else covers long, the one primitive left after the eight checks.
     */
    private static void getDescriptor(final StringBuffer buf, final Class c) {
        Class d = c;
        for (;;) {
            if (d.isPrimitive()) {
                char car;
                if (d == Integer.TYPE) {
                    car = 'I';
                } else if (d == Void.TYPE) {
                    car = 'V';
                } else if (d == Boolean.TYPE) {
                    car = 'Z';
                } else if (d == Byte.TYPE) {
                    car = 'B';
                } else if (d == Character.TYPE) {
                    car = 'C';
                } else if (d == Short.TYPE) {
                    car = 'S';
                } else if (d == Double.TYPE) {
                    car = 'D';
                } else if (d == Float.TYPE) {
                    car = 'F';
                } else {
                    car = 'J';
                }
                buf.append(car);
                return;
            } else if (d.isArray()) {
                buf.append('[');
                d = d.getComponentType();
            } else {
                buf.append('L');
                String name = d.getName();
                int len = name.length();
                for (int i = 0; i < len; ++i) {
                    char car = name.charAt(i);
                    buf.append(car == '.' ? '/' : car);
                }
                buf.append(';');
                return;
            }
        }
    }

    /**
     * Expects '(' at index 0 and makes two passes. The first pass counts arguments: '[' adds
     * nothing because its element is counted next, and 'L' skips to ';'. The second pass parses
     * each argument and advances past it.
     */
    public static TypeDescriptor[] getArgumentTypes(final String methodDescriptor) {
        char[] buf = methodDescriptor.toCharArray();
        // First step: compute the number of argument types.
        int currentOffset = 1;
        int currentArgument = 0;
        while (true) {
            char car = buf[currentOffset++];
            if (car == ')') {
                break;
            } else if (car == 'L') {
                while (buf[currentOffset++] != ';') {
                }
                ++currentArgument;
            } else if (car != '[') {
                ++currentArgument;
            }
        }
        // compute the argument types
        TypeDescriptor[] args = new TypeDescriptor[currentArgument];
        currentOffset = 1;
        currentArgument = 0;
        while (buf[currentOffset] != ')') {
            args[currentArgument] = TypeDescriptor.getType(buf, currentOffset);
            // Objects add 2 to cover the 'L' and ';' their slice leaves out. For
            // "(I[JLjava/lang/String;)V" the offsets visited are 1, 2 and 4, the pass stops at 22
            // on ')'.
            currentOffset += args[currentArgument].length
                    + (args[currentArgument].sort == OBJECT ? 2 : 0);
            ++currentArgument;
        }
        return args;
    }

    /**
     * Packs the argument slot count, which starts at 1, shifted left by 2, with the return size in
     * the low bits. long and double take two slots, other types one. For "(J[D)I", the count goes
     * 1, 3, 2, 4 and the result is 4<<2|1 = 17.
     */
    public static int getArgumentsAndReturnSizes(final String methodDescriptor) {
        int argumentsSize = 1;
        // skip the opening parenthesis
        int currentOffset = 1;
        while (true) {
            char car = methodDescriptor.charAt(currentOffset++);
            if (car == ')') {
                car = methodDescriptor.charAt(currentOffset);
                // the arguments size is shifted by 2 bits; the low 2 bits hold the return type size (0, 1 or 2)
                int flag = (car == 'V' ? 0 : (car == 'D' || car == 'J' ? 2 : 1));
                return argumentsSize << 2 | flag;
            } else if (car == 'L') {
                while (methodDescriptor.charAt(currentOffset++) != ';') {
                }
                ++argumentsSize;
            } else if (car == '[') {
                // an array takes one slot, its element type is counted on the next pass
                while ((car = methodDescriptor.charAt(currentOffset)) == '[') {
                    ++currentOffset;
                }
                // The next pass adds 2 for a D or J element, so subtracting 1 here leaves the
                // array a net single slot.
                if (car == 'D' || car == 'J') {
                    --argumentsSize;
                }
            } else if (car == 'D' || car == 'J') {
                argumentsSize += 2;
            } else {
                ++argumentsSize;
            }
        }
    }

    /**
     * Primitive classes map to the shared constants; other classes are written as a descriptor
     * string and parsed back, so the result gets its own buffer.
     */
    public static TypeDescriptor getType(final Class c) {
        if (c.isPrimitive()) {
            if (c == Integer.TYPE) {
                return INT;
            } else if (c == Void.TYPE) {
                return VOID;
            } else if (c == Boolean.TYPE) {
                return BOOLEAN;
            } else if (c == Byte.TYPE) {
                return BYTE;
            } else if (c == Character.TYPE) {
                return CHAR;
            } else if (c == Short.TYPE) {
                return SHORT;
            } else if (c == Double.TYPE) {
                return DOUBLE;
            } else if (c == Float.TYPE) {
                return FLOAT;
            } else {
                return LONG;
            }
        } else {
            return getType(getDescriptor(c));
        }
    }

    /**
     * Parses only the descriptor at index 0; chars after a complete primitive, array or object
     * descriptor are ignored.
     */
    public static TypeDescriptor parseType(final String typeDescriptor) {
        return getType(typeDescriptor.toCharArray(), 0);
    }

    /**
     * The whole string becomes the slice with no 'L' or ';' stripped, which matches the slice an
     * object parsed from "L...;" holds; a leading '[' keeps it as an array descriptor.
     */
    public static TypeDescriptor getObjectType(final String internalName) {
        char[] buf = internalName.toCharArray();
        return new TypeDescriptor(buf[0] == '[' ? ARRAY : OBJECT, buf, 0,
                buf.length);
    }

    public static TypeDescriptor getType(final String typeDescriptor) {
        return getType(typeDescriptor.toCharArray(), 0);
    }

    /**
     * Cases 0 to 8 are the primitive sorts. Arrays append one "[]" per dimension to the element
     * name, so "[[I" gives "int[][]". Objects turn slashes into dots, and INTERNAL falls through
     * to null.
     */
    public String getClassName() {
        switch (this.sort) {
            case 0:
                return "void";
            case 1:
                return "boolean";
            case 2:
                return "char";
            case 3:
                return "byte";
            case 4:
                return "short";
            case 5:
                return "int";
            case 6:
                return "float";
            case 7:
                return "long";
            case 8:
                return "double";
            case ARRAY:
                StringBuffer buf = new StringBuffer(this.getElementType().getClassName());
                for (int i = getDimensions(); i > 0; --i) {
                    buf.append("[]");
                }
                return buf.toString();
            case OBJECT:
                return new String(this.chars, offset, length).replace('/', '.');
            default:
                return null;
        }
    }

    public static String getDescriptor(final Class c) {
        StringBuffer buf = new StringBuffer();
        getDescriptor(buf, c);
        return buf.toString();
    }

    public String getDescriptor() {
        StringBuffer buf = new StringBuffer();
        this.getDescriptor(buf);
        return buf.toString();
    }

    /**
     * Primitive instances have no chars, so >>> 24 takes the descriptor letter from offset's top 8
     * bits. Objects get back the 'L' and ';' dropped at parse time, while arrays and INTERNAL copy
     * their slice as is.
     */
    private void getDescriptor(final StringBuffer buf) {
        if (this.chars == null) {
            buf.append((char) ((this.offset) >>> 24));
        }else if (this.sort == OBJECT) {
            buf.append('L');
            buf.append(this.chars, this.offset, this.length);
            buf.append(';');
        }else {
            buf.append(this.chars, this.offset, this.length);
        }
    }


    /**
     * Takes chars[offset] as the first '[' without checking it, then counts any further ones:
     * "[[I" gives 2.
     */
    public int getDimensions() {
        int i = 1;
        while (chars[offset + i] == '[') {
            ++i;
        }
        return i;
    }

    /**
     * The element descriptor starts right after the last '[', so it is parsed from offset plus
     * dimensions in the same buffer.
     */
    public TypeDescriptor getElementType() {
        return getType(this.chars, this.offset + this.getDimensions());
    }

    /**
     * Primitives are equal by sort alone. Sorts 9 to 11 also need equal lengths and equal slice
     * chars, which may sit at different offsets in different buffers.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TypeDescriptor))
        {
            return false;
        }
        TypeDescriptor t = (TypeDescriptor) o;
        if (this.sort != t.sort) {
            return false;
        }
        if (this.sort >= ARRAY) {
            if (this.length != t.length) {
                return false;
            }
            for (int i = offset, j = t.offset, end = i + length; i < end; i++, j++) {
                if (chars[i] != t.chars[j]) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Returns the raw slice: for OBJECT the slash-separated name without 'L' and ';', for arrays
     * the whole descriptor.
     */
    public String getInternalName() {
        return new String(chars, offset, length);
    }

    /**
     * Agrees with equals: 13 times the sort, then for sorts 9 and up each slice char is folded in
     * as hc = 17 * (hc + c). Equal slices in different buffers therefore hash alike; INT hashes to
     * 65.
     */
    @Override
    public int hashCode() {
        int hc = 13 * sort;
        if (sort >= ARRAY) {
            for (int i = offset, end = i + length; i < end; i++) {
                hc = 17 * (hc + chars[i]);
            }
        }
        return hc;
    }

    /**
     * Gives the descriptor form, e.g. "Ljava/lang/String;" for a String object type.
     */
    @Override
    public String toString() {
        return this.getDescriptor();
    }


}
