/*
 * Checks TypeDescriptor's parsing of method and field descriptors into argument types, Java class
 * names, array dimensions, internal names and packed argument and return sizes.
 */
package org.objectweb.asm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TypeDescriptorTest {

    @Test
    public void parsesMethodDescriptor() {
        TypeDescriptor[] args = TypeDescriptor.getArgumentTypes("(I[JLjava/lang/String;)V");
        assertEquals(3, args.length);
        assertEquals("int", args[0].getClassName());
        assertEquals("long[]", args[1].getClassName());
        assertEquals("java.lang.String", args[2].getClassName());
        // The sizes pack the argument slots above two low bits that hold the return size: V gives
        // 16 = 4 << 2 | 0 and D gives 4 << 2 | 2 = 18, so both argument lists count four slots.
        assertEquals(16, TypeDescriptor.getArgumentsAndReturnSizes("(I[JLjava/lang/String;)V"));
        assertEquals(4 << 2 | 2, TypeDescriptor.getArgumentsAndReturnSizes("(JI)D"));
    }

    @Test
    public void parsesFieldDescriptorsAndClassNames() {
        TypeDescriptor array = TypeDescriptor.getType("[[I");
        assertEquals(2, array.getDimensions());
        assertEquals("int[][]", array.getClassName());
        assertEquals(TypeDescriptor.getType("Ljava/lang/String;"), TypeDescriptor.getObjectType("java/lang/String"));
        assertEquals("java/lang/String", TypeDescriptor.getType(String.class).getInternalName());
        assertEquals("[Ljava/lang/Object;", TypeDescriptor.getDescriptor(Object[].class));
    }
}
