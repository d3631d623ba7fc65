/*
 * Finds operator implementations by class name through reflection. Each package in
 * ServerEngine.operatorPackages is tried in order with the upper-cased name. The first class that
 * loads is instantiated, directly or through a static getInstance. fromSignature maps a signature
 * such as F(A;B) to the name F_A_B and looks it up. resolveOperators first widens each argument
 * type to its chain of constrained base types, then tries every combination in order.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.util.NotFoundException;
import lombok.SneakyThrows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

abstract class OperatorLookup {
	/**
	 * Turns the null that findOperator returns when nothing is found into a NotFoundException
	 * naming the operator.
	 */
	private static OperatorImplementation lookupOperator(String operatorName)
			throws NotFoundException {
		OperatorImplementation result = findOperator(operatorName);
		if (result == null) {
			throw new NotFoundException(operatorName);
		} else {
			return result;
		}
	}

	static OperatorImplementation findOperator(String name) {
		// Packages are tried in list order and the first one whose class loads wins. A class that
		// loads but cannot be instantiated throws error 294 instead of moving on.
		Iterator i = ServerEngine.operatorPackages.iterator();
		while (i.hasNext()) {
			String namespace = (String) i.next();
			try {
				OperatorImplementation result = instantiate(namespace, name);
				return result;
			} catch (NotFoundException nf) {
				// try the next package
			}
		}
		return null;
	}

	static OperatorImplementation instantiate(String namespace, String name)
			throws NotFoundException {
		Class c;
		try {
			// Upper-cases with Locale.ROOT so the class name does not depend on the default
			// locale; pkg and add_integer give pkg.ADD_INTEGER.
			c = Class.forName(new StringBuilder(String.valueOf(namespace)).append('.').append(name.toUpperCase(java.util.Locale.ROOT)).toString());
		} catch (ClassNotFoundException cnfe) {
			throw new NotFoundException(name);
		}
		try {
			OperatorImplementation result = (OperatorImplementation) c
					.newInstance();
			return result;
		} catch (InstantiationException ie) {
			throw new DbmsRuntimeException(294L, new String[] {name}, ie);
		} catch (IllegalAccessException iae) {
			// When the constructor is not accessible, a public static getInstance is called
			// instead; invoke(null) works only because that method is static.
			try {
				Method getInstance = c.getMethod("getInstance");
				OperatorImplementation result = (OperatorImplementation) getInstance
						.invoke(null);
				return result;
			} catch (SecurityException se) {
				// For a missing or blocked getInstance, the original IllegalAccessException is
				// kept as the cause. The later catches report their own exception.
				throw new DbmsRuntimeException(294L, new String[] {name}, iae);
			} catch (NoSuchMethodException nsme) {
				throw new DbmsRuntimeException(294L, new String[] {name}, iae);
			} catch (IllegalArgumentException iare) {
				throw new DbmsRuntimeException(294L, new String[] {name}, iare);
			} catch (IllegalAccessException iae2) {
				throw new DbmsRuntimeException(294L, new String[] {name}, iae2);
			} catch (InvocationTargetException ite) {
				throw new DbmsRuntimeException(294L, new String[] {name}, ite);
			}
		}
	}

	@SneakyThrows
	static OperatorImplementation fromSignature(String fullySpecifiedName) {
		// For example, ADD(INTEGER;RATIONAL) becomes ADD_INTEGER_RATIONAL, and F() becomes just F.
		StringBuilder methodName = new StringBuilder(fullySpecifiedName.length());
		StringBuilder remainder = new StringBuilder(fullySpecifiedName.length())
				.append(fullySpecifiedName);
		int indexOfParenthesis = remainder.indexOf("(");
		// A signature without "(" fails with error 160.
		if (indexOfParenthesis == -1) {
			throw new DbmsRuntimeException(160L, new String[] {fullySpecifiedName});
		}
		methodName.append(remainder.substring(0, indexOfParenthesis));
		remainder.delete(0, indexOfParenthesis + 1);
		// lastIndexOf keeps everything up to the final ")" as arguments and discards any text
		// after it; a missing ")" fails with error 161.
		int indexOfClosing = remainder.lastIndexOf(")");
		if (indexOfClosing == -1) {
			throw new DbmsRuntimeException(161L, new String[] {fullySpecifiedName});
		}
		remainder.delete(indexOfClosing, remainder.length());
		int indexOfSemicolon;
		while ((indexOfSemicolon = remainder.indexOf(";")) != -1) {
			methodName.append("_").append(
					remainder.substring(0, indexOfSemicolon));
			remainder.delete(0, indexOfSemicolon + 1);
		}
		// The last argument has no trailing semicolon, so it is appended here; an empty argument
		// list adds nothing.
		if (remainder.length() > 0) {
			methodName.append("_").append(remainder.toString());
		}
		// lookupOperator throws the checked NotFoundException, which @SneakyThrows lets escape
		// without a throws clause.
		return lookupOperator(methodName.toString());
	}

	// Tries every name built from the operator name and the argument type names,
	// the base types of constrained types included; the first one found wins.
	@SneakyThrows
	static OperatorImplementation resolveOperators(String fullySpecifiedName,
			SessionState connection) {
		StringBuilder methodName = new StringBuilder(fullySpecifiedName.length());
		StringBuilder remainder = new StringBuilder(fullySpecifiedName.length())
				.append(fullySpecifiedName);
		int indexOfParenthesis = remainder.indexOf("(");
		if (indexOfParenthesis == -1) {
			throw new DbmsRuntimeException(160L, new String[] {fullySpecifiedName});
		}
		methodName.append(remainder.substring(0, indexOfParenthesis));
		remainder.delete(0, indexOfParenthesis + 1);
		int indexOfClosing = remainder.lastIndexOf(")");
		if (indexOfClosing == -1) {
			throw new DbmsRuntimeException(161L, new String[] {fullySpecifiedName});
		}
		remainder.delete(indexOfClosing, remainder.length());
		// Candidates start with the bare operator name, and each argument multiplies them by the
		// length of its type chain.
		LinkedList names = new LinkedList(Arrays.asList(new StringBuilder[] {
				methodName
		}));
		int indexOfSemicolon;
		while ((indexOfSemicolon = remainder.indexOf(";")) != -1) {
			String argumentTypeName = remainder.substring(0, indexOfSemicolon);
			LinkedList newArgumentTypeNames = new LinkedList(Arrays.asList(new String[] {argumentTypeName}));
			try {
				// The chain holds the type name as written, followed by each base type outward
				// until a type is not a ConstrainedTypeWrapper. An unknown type fails with error
				// 423.
				AttributeType type = ServerEngine.lookupType(argumentTypeName, connection);
				while(type instanceof ConstrainedTypeWrapper) {
					type = ((ConstrainedTypeWrapper) type).getBaseType();
					newArgumentTypeNames.add(type.getTypeName());
				}
			} catch (NotFoundException nf) {
				throw new DbmsRuntimeException(423L, new String[] {argumentTypeName}, nf);
			}
			remainder.delete(0, indexOfSemicolon + 1);
			LinkedList newNames = new LinkedList();
			// Later arguments vary fastest: for F(A;B) with base types A0 and B0, the order is
			// F_A_B, F_A_B0, F_A0_B, F_A0_B0.
			for(Iterator i = names.iterator(); i.hasNext();) {
				StringBuilder name = (StringBuilder) i.next();
				for(Iterator j = newArgumentTypeNames.iterator(); j.hasNext();) {
					final String argumentName = (String) j.next();
					newNames.add(new StringBuilder(name).append("_").append(argumentName));
				}
			}
			names = newNames;
		}
		// Handles the final argument, which has no trailing semicolon, with the same widening.
		String argumentTypeName = remainder.toString();
		if(argumentTypeName.length() > 0) {
			LinkedList newArgumentTypeNames = new LinkedList(Arrays.asList(new String[] {argumentTypeName}));
			try {
				AttributeType type = ServerEngine.lookupType(argumentTypeName, connection);
				while(type instanceof ConstrainedTypeWrapper) {
					type = ((ConstrainedTypeWrapper) type).getBaseType();
					newArgumentTypeNames.add(type.getTypeName());
				}
			} catch (NotFoundException nf) {
				throw new DbmsRuntimeException(423L, new String[] {argumentTypeName}, nf);
			}
			LinkedList newNames = new LinkedList();
			for(Iterator i = names.iterator(); i.hasNext();) {
				StringBuilder name = (StringBuilder) i.next();
				for(Iterator j = newArgumentTypeNames.iterator(); j.hasNext();) {
					final String argument = (String) j.next();
					newNames.add(new StringBuilder(name).append("_").append(argument));
				}
			}
			names = newNames;
		}
		// Failures are collected so that, if no candidate is found, the exception for the first
		// and most specific name is thrown. names is never empty, so nf is set whenever this point
		// is reached.
		NotFoundException nf = null;
		for(Iterator i = names.iterator(); i.hasNext();) {
			StringBuilder resolvedName = (StringBuilder) i.next();
			try {
				return lookupOperator(resolvedName.toString());
			} catch (NotFoundException n) {
				if(nf == null)
					nf = n;
			}
		}
		throw nf;
	}

	// Cannot instantiate this class
	private OperatorLookup() {}
}
