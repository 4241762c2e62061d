package standin.mcr;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * STAND-IN FOR THE NUMERIC RUNTIME HOST, NOT THE REAL RUNTIME.
 *
 * <p>The Java agent of the stand-in. When <code>internal.MWMCR</code> is loaded (by any class
 * loader), each of its <code>native</code> methods loses the native flag and gets a body that boxes
 * its arguments and calls {@link Natives#call}, passing MWMCR's own class so that the stand-in can
 * reach the project's classes through that class's loader; the result is cast or unboxed to the
 * method's return type. The injected code names only <code>java.*</code> types, the project's own
 * types and {@link Natives}, which lives on the bootstrap class path (the jar's manifest names
 * itself in Boot-Class-Path).
 */
public final class Agent implements ClassFileTransformer
{
	static final String MWMCR = "com/mathworks/toolbox/javabuilder/internal/MWMCR";

	private static final String NATIVES = Type.getInternalName(Natives.class);
	private static final String CALL = "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;";

	public static void premain(String args, Instrumentation inst)
	{
		inst.addTransformer(new Agent());
	}

	public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain,
			byte[] bytes)
	{
		if (!MWMCR.equals(className))
			return null;
		try {
			return implementNatives(bytes);
		} catch (RuntimeException e) {
			// The JVM drops a transformer's exception silently; say why the natives stay unbound.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the class with every native method given a body that calls Natives.call
	 */
	static byte[] implementNatives(byte[] bytes)
	{
		ClassReader reader = new ClassReader(bytes);
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
		reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
			private String fOwner;

			public void visit(int version, int access, String name, String signature, String superName,
					String[] interfaces)
			{
				fOwner = name;
				super.visit(version, access, name, signature, superName, interfaces);
			}

			public MethodVisitor visitMethod(int access, String name, String desc, String signature,
					String[] exceptions)
			{
				if ((access & Opcodes.ACC_NATIVE) == 0)
					return super.visitMethod(access, name, desc, signature, exceptions);
				final boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
				MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, desc, signature, exceptions);
				return new MethodVisitor(Opcodes.ASM9, mv) {
					public void visitEnd()
					{
						writeBody(mv, fOwner, name, desc, isStatic);
						super.visitEnd();
					}
				};
			}
		}, 0);
		return writer.toByteArray();
	}

	/**
	 * return (R) Natives.call(Owner.class, name, desc, new Object[] { box(arg0), box(arg1), ... });
	 */
	private static void writeBody(MethodVisitor mv, String owner, String name, String desc, boolean isStatic)
	{
		Type[] args = Type.getArgumentTypes(desc);
		mv.visitCode();
		mv.visitLdcInsn(Type.getObjectType(owner));
		mv.visitLdcInsn(name);
		mv.visitLdcInsn(desc);
		pushInt(mv, args.length);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
		int slot = isStatic ? 0 : 1;
		for (int i = 0; i < args.length; i++) {
			mv.visitInsn(Opcodes.DUP);
			pushInt(mv, i);
			mv.visitVarInsn(args[i].getOpcode(Opcodes.ILOAD), slot);
			box(mv, args[i]);
			mv.visitInsn(Opcodes.AASTORE);
			slot += args[i].getSize();
		}
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, NATIVES, "call", CALL, false);
		Type ret = Type.getReturnType(desc);
		if (ret.getSort() == Type.VOID) {
			mv.visitInsn(Opcodes.POP);
			mv.visitInsn(Opcodes.RETURN);
		} else {
			unbox(mv, ret);
			mv.visitInsn(ret.getOpcode(Opcodes.IRETURN));
		}
		mv.visitMaxs(0, 0);
	}

	private static void pushInt(MethodVisitor mv, int value)
	{
		if (value <= 5)
			mv.visitInsn(Opcodes.ICONST_0 + value);
		else
			mv.visitIntInsn(Opcodes.BIPUSH, value);
	}

	private static Type boxed(Type t)
	{
		switch (t.getSort()) {
		case Type.BOOLEAN: return Type.getType(Boolean.class);
		case Type.CHAR: return Type.getType(Character.class);
		case Type.BYTE: return Type.getType(Byte.class);
		case Type.SHORT: return Type.getType(Short.class);
		case Type.INT: return Type.getType(Integer.class);
		case Type.FLOAT: return Type.getType(Float.class);
		case Type.LONG: return Type.getType(Long.class);
		case Type.DOUBLE: return Type.getType(Double.class);
		default: return null;
		}
	}

	private static void box(MethodVisitor mv, Type t)
	{
		Type b = boxed(t);
		if (b != null)
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, b.getInternalName(), "valueOf",
					Type.getMethodDescriptor(b, t), false);
	}

	private static void unbox(MethodVisitor mv, Type t)
	{
		Type b = boxed(t);
		if (b == null) {
			mv.visitTypeInsn(Opcodes.CHECKCAST, t.getInternalName());
			return;
		}
		mv.visitTypeInsn(Opcodes.CHECKCAST, b.getInternalName());
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, b.getInternalName(), t.getClassName() + "Value",
				Type.getMethodDescriptor(t), false);
	}
}
