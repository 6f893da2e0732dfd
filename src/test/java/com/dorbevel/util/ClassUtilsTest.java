/*
 * Unit tests that pin down how ClassUtils converts between JVM descriptors, source-style type
 * names and generated Java source snippets. The ByteString variants go through bytes, which wraps
 * a string's bytes as a whole-array slice, and text, which reads a slice back using its offset and
 * length. classLookup compiles a class into a JUnit temporary folder, where only a URLClassLoader
 * over that folder can find it. That lets findClass and getInstance be checked against a user
 * loader.
 */
package com.dorbevel.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The platform charset gives one character per byte for the ASCII names used here, matching
	 * how ByteString reads its bytes.
	 */
	private static String text(ByteString b) {
		return new String(b.data, b.offset, b.length);
	}

	private static ByteString bytes(String s) {
		return new ByteString(s.getBytes());
	}

	@Test
	public void primitivesAndConversions() {
		assertEquals(Integer.TYPE, ClassUtils.getPrimitiveType(Integer.class));
		assertEquals(Character.class, ClassUtils.getNonPrimitiveType(Character.TYPE));
		assertTrue(ClassUtils.equalsIgnorePrimitive(Long.class, Long.TYPE));
		assertFalse(ClassUtils.equalsIgnorePrimitive(Long.TYPE, Integer.class));
		// A source type that can be assigned to the target needs no conversion, so the expression
		// comes back unchanged.
		assertEquals("n", ClassUtils.getConvertSource("n", Integer.class, Number.class));
		// A wrapper going to a different primitive is unwrapped through the target's value method,
		// so Long to int gives n.intValue().
		assertEquals("n.intValue()", ClassUtils.getConvertSource("n", Long.class, Integer.TYPE));
		assertEquals("(b ? Boolean.TRUE : Boolean.FALSE)", ClassUtils.getConvertSource("b", Boolean.TYPE, Boolean.class));
		assertEquals("(int)s", ClassUtils.getConvertSource("s", Short.TYPE, Integer.TYPE));
		// A boolean going to a number type becomes a conditional between casts of 1 and 0.
		assertEquals("(b ? (long)1 : (long)0)", ClassUtils.getConvertSource("b", Boolean.TYPE, Long.TYPE));
		assertEquals("(c != 0)", ClassUtils.getConvertSource("c", Character.TYPE, Boolean.TYPE));
		// Going from Object to Character, an existing Character is cast, and anything else is
		// parsed as an int code through toString and then cast to char.
		assertEquals("(o instanceof Character ? (Character)o : new Character((char)Integer.parseInt(o.toString())))",
			ClassUtils.getConvertSource("o", Object.class, Character.class));
		try {
			ClassUtils.getConvertSource("s", String.class, Thread.class);
			fail();
		} catch (IllegalArgumentException e) {
		}
		assertEquals("0.0f", ClassUtils.getDefaultValue(Float.TYPE));
		// Array types get the literal null as their default value.
		assertEquals("null", ClassUtils.getDefaultValue(int[].class));
		assertEquals("new Long(x)", ClassUtils.convertFromPrimitive("long", "x"));
		try {
			ClassUtils.convertFromPrimitive("java.lang.Long", "x");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void codedNotation() throws Exception {
		assertEquals("I", ClassUtils.getCodedNotation("int"));
		// Each [] adds a leading '[', and a class name becomes L...; with its dots turned to
		// slashes.
		assertEquals("[[Ljava/lang/String;", ClassUtils.getCodedNotation("java.lang.String[][]"));
		assertEquals("I", text(ClassUtils.getCodedNotation(bytes("int"))));
		assertEquals("Ljava/lang/String;", text(ClassUtils.getCodedNotation(bytes("java.lang.String"))));
		assertEquals("[[Ljava/lang/String;", text(ClassUtils.getCodedNotation(bytes("java.lang.String[][]"))));
		ByteString slice = bytes("xxint[]yy").substring(2, 7);
		assertEquals("[I", text(ClassUtils.getCodedNotation(slice)));
		ByteString name = bytes("a.B");
		// With false, name still reads a.B after the call while the result reads a/B.
		assertEquals("a/B", text(ClassUtils.getCodedNotation(name, false)));
		assertEquals("a.B", text(name));

		Method substring = String.class.getMethod("substring", Integer.TYPE, Integer.TYPE);
		// The parameters come first in order and the return type last: substring(int, int)
		// returning String gives (II)Ljava/lang/String;.
		assertEquals("(II)Ljava/lang/String;", ClassUtils.getCodedArguments(substring));
		assertEquals("([Ljava/lang/String;)V", ClassUtils.getCodedArguments(new Class[] { String[].class }, Void.TYPE));
	}

	@Test
	public void sourceNotation() throws Exception {
		// The second argument is a start index into the descriptor; from index 0, each leading [
		// becomes a trailing [].
		assertEquals("int[][]", ClassUtils.getSourceNotation("[[I", 0));
		assertEquals("java.lang.String[]", ClassUtils.getSourceNotation("[Ljava/lang/String;", 0));
		assertEquals("a.B.C", ClassUtils.getClassNameFromSourceNotation("a.B$C", 0));
		assertEquals("int, java.lang.String[]", ClassUtils.getParams("(I[Ljava/lang/String;)V"));
		try {
			ClassUtils.getParams("I");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void encodedTypesAndArrays() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		assertEquals(String.class, ClassUtils.getEncodedType("Ljava/lang/String;", loader));
		// The array descriptor is written with dots, the form that Class.forName takes for arrays.
		assertEquals(String[].class, ClassUtils.getEncodedType("[Ljava.lang.String;", loader));
		assertEquals(Integer.TYPE, ClassUtils.getEncodedType("I", loader));
		try {
			ClassUtils.getEncodedType("X", loader);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// The count is the number of dimensions to add; a negative count removes them, as the -1
		// cases below show.
		assertEquals(String[].class, ClassUtils.getArrayInstance(String.class, 1));
		assertEquals(int[][].class, ClassUtils.getArrayInstance(Integer.TYPE, 2));
		assertEquals(String[][].class, ClassUtils.getArrayInstance(String[].class, 1));
		assertEquals(String[].class, ClassUtils.getArrayInstance(String[][].class, -1));
		assertEquals(String.class, ClassUtils.getArrayInstance(String[].class, -1));
		assertEquals(Integer.TYPE, ClassUtils.getArrayInstance(int[].class, -1));
		try {
			ClassUtils.getArrayInstance(String.class, -1);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void classLookup() throws Exception {
		File source = new File(folder.getRoot(), "Hidden.java");
		FileWriter writer = new FileWriter(source);
		writer.write("public class Hidden {}");
		writer.close();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		// Hidden.class exists only in the folder, so only this loader can find it and not the
		// test's own class path.
		ClassLoader user = new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL() });

		assertEquals(Boolean.TYPE, ClassUtils.findClass("boolean", null));
		assertSame(user, ClassUtils.findClass("Hidden", user).getClassLoader());
		assertEquals(ArrayList.class, ClassUtils.findClass("java.util.ArrayList", null));
		try {
			ClassUtils.findClass("no.such.Type", user);
			fail();
		} catch (ClassNotFoundException e) {
		}
		assertTrue(ClassUtils.getInstance("java.util.ArrayList", user) instanceof ArrayList);
		// Unlike findClass, getInstance answers a missing class with null instead of throwing.
		assertNull(ClassUtils.getInstance("no.such.Type", user));
	}

	@Test
	public void generatedSource() throws Exception {
		// Primitives are compared with ==, and references are equal when both are null or both are
		// non-null and equals() holds; each term is joined with &&.
		assertEquals("a.x == b.x && ((a.s == null && b.s == null) || (a.s != null && b.s != null && a.s.equals(b.s)))",
			ClassUtils.getComparationExpression("a.", "b.", new String[] { "x", "s" }, new Class[] { Integer.TYPE, String.class }));
		// Each field becomes an int and the terms are summed: a boolean gives 1 or 0, an int is
		// cast, and a reference gives 0 for null, otherwise its hashCode.
		assertEquals("(f ? 1 : 0) + (int)x + (s == null ? 0 : s.hashCode())",
			ClassUtils.getHashCodeExpression("", new String[] { "f", "x", "s" }, new Class[] { Boolean.TYPE, Integer.TYPE, String.class }));
		String nl = System.lineSeparator();
		// Each line gets one tab per enclosing brace, and a line starting with } drops a level
		// first; every \n comes back as the platform line separator.
		ByteString indented = ClassUtils.indent(bytes("class A {\nvoid m() {\nx();\n}\n}\n"));
		assertEquals("class A {" + nl + "\tvoid m() {" + nl + "\t\tx();" + nl + "\t}" + nl + "}" + nl, text(indented));
		assertEquals("d = (java.util.Date)in.readObject()", ClassUtils.getReadStream("d =", java.util.Date.class, "in"));
		assertEquals("out.writeObject(d)", ClassUtils.getWriteStream("d", java.util.Date.class, "out"));
		// The first letter of the name is upper-cased after a non-empty prefix; with an empty
		// prefix the name is left as it is.
		assertEquals("getName", ClassUtils.javaJoin("get", "name"));
		assertEquals("name", ClassUtils.javaJoin("", "name"));
		Method indexOfChar = String.class.getMethod("indexOf", Integer.TYPE);
		assertTrue(ClassUtils.signatureEquals(indexOfChar, String.class.getMethod("indexOf", Integer.TYPE)));
		assertFalse(ClassUtils.signatureEquals(indexOfChar, String.class.getMethod("indexOf", String.class)));
	}
}
