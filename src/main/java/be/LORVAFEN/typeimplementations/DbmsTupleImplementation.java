/*
 * Implements the built-in TUPLE type, which serves as its own single possible representation,
 * whose one component is a STRING holding the tuple's verbose text. Parsing splits the text into
 * attribute-name-to-text pairs, then walks the Heading and hands each piece to that attribute
 * type's own implementation, building a TupleBuffer. Formatting walks the Heading the same way and
 * asks each attribute type's default possrep to render its value. Every conversion needs a
 * Heading, so the overloads without one throw.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the built-in TUPLE type
 *
 */
public final class DbmsTupleImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105
{

	/**
	 * Shared instance, created when the class loads; callers use getInstance instead of the public
	 * deprecated constructor.
	 */
	private final static DbmsTupleImplementation instance=new DbmsTupleImplementation();

	/**
	 * Prefer the shared instance returned by getInstance()
	 */
	@Deprecated
	public DbmsTupleImplementation()
	{
		// The type name handed to the base class; getPossrepName returns the same text.
		super("TUPLE");
	}
	
	public static DbmsTupleImplementation getInstance()
	{
		return instance;
	}

	/**
	 * The single component, under the STRING_I identifier and typed as STRING. The other component
	 * maps are derived from it.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations=new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, TypeDeclaration.STRING)));
	/**
	 * Set holding only this object, because the type is its own and only possrep.
	 */
	private final MyReadOnlySet possrepImplementations=new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[]{this})));
	
	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap()
	{
		return componentIdentifierTypeDeclarations;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap()
	{
		return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap()
	{
		// return an unmodifiable map of the same data
		return MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(getComponentIdentifierTypeDeclarationsMap());
	}

	@Override
	public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value)
	{
		// Without a Heading the tuple's attributes cannot be read, so this overload is not
		// supported.
		throw new UnsupportedOperationException();
	}

	@Override
	public ValueBuffer getComponentValue(String componentName, ValueBuffer value)
	{
		// Not supported, for the same reason as the ScalarValueBuffer overload.
		throw new UnsupportedOperationException();
	}

	@Override
	public ValueBuffer getComponentValue(String componentName, ValueBuffer value, Heading heading)
	{
		/* the component name is not respected because this is a built-in type
		 */
		return DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentationVerbose(value, heading));
	}

	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer value, Heading heading)
	{
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry("STRING", DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentationVerbose(value, heading)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation()
	{
		// there is only one POSSREP, so it must be the default POSSREP of TUPLE
		return this;
	}

	@Override
	public int getEncodingLength()
	{
		// -1 goes with hasVariableLengthEncoding returning true.
		return -1;
	}
	
	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer value, Heading heading)
	{
		// Same value as getComponentValues, but keyed by the STRING_I identifier instead of the
		// plain "STRING" text.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I,DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentationVerbose(value, heading)))));
	}

	@Override
	public MyReadOnlySet getPossrepImplementations()
	{
		return possrepImplementations;
	}

	@Override
	public String getPossrepName()
	{
		return "TUPLE";
	}

	@Override
	public boolean hasVariableLengthEncoding()
	{
		return true;
	}

	@Override
	public void readExternal(ObjectInput in)
	{
		// do nothing
	}
	
	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRep, Heading heading) throws InvalidValueException
	{
		
		Map<NameIdentifier,ValueBuffer> map=new HashMap<NameIdentifier,ValueBuffer>();		
		try
		{
			// Parse errors raised here or below are rethrown in the catch blocks after the loop.
			Map<String,String> attributes = BracketParser.createMapFromEscapedString(externalRep,true);
			// The loop runs over the heading, not the parsed text. An attribute in the text that
			// the heading lacks is ignored, and one the heading has but the text lacks is
			// rejected.
			Set<Map.Entry<NameIdentifier, TypeDeclaration>> entries = heading.getEntriesWithIdentifier();
			for (Map.Entry<NameIdentifier, TypeDeclaration> attribute:entries)
			{
				NameIdentifier attributeName=attribute.getKey();
				TypeDeclaration typeDeclaration=attribute.getValue();
				NameIdentifier attributeType=typeDeclaration.getTypeNameIdentifier();
				// The attribute's type implementation is looked up through an identifier rebuilt
				// from the type name's string.
				AbstractTypeImplementation_V0105 attributeTypeImplementation=TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(attributeType.getString()));
				
				String attributeNameString=attributeName.getString();
				if (!attributes.containsKey(attributeNameString)) throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsTupleImplementation.MissingAttribute"),new String[]{attributeNameString,externalRep,heading.toString()}));
				// Trimming allows whitespace around the value.
				String attributeExternalRep=attributes.get(attributeNameString).trim();
				try
				{
					// Reads a name(value) pair from the start of the text. For an INTEGER
					// attribute written as INTEGER(5), the name matches and the inner text 5 is
					// kept. If the parse fails, the stack trace is printed and the untrimmed-pair
					// step is skipped, so the whole text goes on unchanged.
					MyReadOnlyEntry pair=BracketParser.getNameValueUntrimmedFromEscaped(attributeExternalRep, 0).getNameValuePair();					
					String key=(String)pair.getKey();
					if (key.equalsIgnoreCase(attributeType.getString())) attributeExternalRep=(String)pair.getValue();// If the attribute value is wrapped in its type name, take the inner value.
				}
				catch (NoClosingBracketException e)
				{
					e.printStackTrace(System.err);
				}
				catch (InvalidEscapedCharacterException e)
				{
					e.printStackTrace(System.err);
				}
				catch (MissingEscapedCharacterException e)
				{
					e.printStackTrace(System.err);
				}
				
				// The attribute's sub-heading is always passed, whether the attribute is scalar or
				// not.
				map.put(attributeName,AbstractTypeImplementation_V0105.valueFromEscapedExternalRepresentation(attributeTypeImplementation, attributeExternalRep, heading.getHeading(attributeName)));				
			}
		}
		catch (NoClosingBracketException e)
		{
			// Malformed text becomes an IllegalArgumentException that carries the original input
			// as its message.
			throw new IllegalArgumentException(externalRep,e);
		}
		catch (InvalidEscapedCharacterException e)
		{
			throw new IllegalArgumentException(externalRep,e);
		}
		catch (MissingEscapedCharacterException e)
		{
			throw new IllegalArgumentException(externalRep,e);
		}
		catch (NoValueCorrespondingToNameException e)
		{
			throw new IllegalArgumentException(externalRep,e);
		}
		catch (DuplicateNameException e)
		{
			throw new IllegalArgumentException(externalRep,e);
		} catch (NotFoundException e)
		{
			// Raised when an attribute's type has no registered implementation.
			throw new RuntimeException(e);
		}
		
		return new TupleBuffer(map, 0);		
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map componentValues)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer value, Heading heading)
	{
		// The cast means value must be a TupleBuffer, or a ClassCastException follows.
		Map<NameIdentifier,ValueBuffer> valuesMap=((TupleBuffer)value).getAttributeIdentifierValueMap();
		StringBuilder result=new StringBuilder(256);		
		
		// The output order follows the heading's entry set, not the tuple's map.
		Set<Map.Entry<NameIdentifier, TypeDeclaration>> entries=heading.getEntriesWithIdentifier();
		for (Map.Entry<NameIdentifier, TypeDeclaration> attribute : entries)
		{
			NameIdentifier attributeName=attribute.getKey();
			TypeDeclaration typeDeclaration=attribute.getValue();
			try
			{
				// Each attribute is written as name(TYPE(value)) with no separator between
				// attributes. The TYPE( ) wrapper is the one valueFromExternalRepresentation
				// strips. Scalar attributes get a null heading and non-scalar ones get their
				// sub-heading.
				result.append(attributeName).append('(').append(typeDeclaration.getTypeNameIdentifier().getString()).append('(').append(TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(typeDeclaration.getTypeNameIdentifier().getString())).getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(valuesMap.get(attributeName),typeDeclaration.isScalar()?null:heading.getHeading(attributeName))).append(')').append(')');
			}
			catch (NotFoundException e)
			{
				throw new RuntimeException(e);
			}			
		}
		return result.toString();
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer value, Heading heading)
	{
		// Wraps the escaped form in TUPLE( ). An attribute A INTEGER whose value renders as 5
		// yields TUPLE(A(INTEGER(5))).
		StringBuilder result=new StringBuilder("TUPLE");
		result.append('(');
		result.append(this.valueToEscapedExternalRepresentation(value, heading));
		result.append(')');
		return result.toString();
	}

	@Override
	public String valueToExternalRepresentation(ValueBuffer value, Heading heading)
	{
		// Same layout as the escaped variant, but each value uses its type's plain
		// valueToExternalRepresentation.
		Map<NameIdentifier,ValueBuffer> valuesMap=((TupleBuffer)value).getAttributeIdentifierValueMap();
		StringBuilder result=new StringBuilder(256);		
		
		Set<Map.Entry<NameIdentifier, TypeDeclaration>> entries=heading.getEntriesWithIdentifier();
		for (Map.Entry<NameIdentifier, TypeDeclaration> attribute : entries)
		{
			NameIdentifier attributeName=attribute.getKey();
			TypeDeclaration typeDeclaration=attribute.getValue();
			
			try
			{
				result.append(attributeName).append('(').append(typeDeclaration.getTypeNameIdentifier().getString()).append('(').append(TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(typeDeclaration.getTypeNameIdentifier().getString())).getDefaultPossrepImplementation().valueToExternalRepresentation(valuesMap.get(attributeName),typeDeclaration.isScalar()?null:heading.getHeading(attributeName))).append(')').append(')');
			} catch (NotFoundException e)
			{
				throw new RuntimeException(e);
			} catch (NullPointerException e)
			{
				throw new RuntimeException(e);
			}
			
		}
		return result.toString();
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer value, Heading heading)
	{
		// This verbose text is also what getComponentValue and getComponentValues return as the
		// STRING component.
		StringBuilder result=new StringBuilder("TUPLE");
		result.append('(');
		result.append(this.valueToExternalRepresentation(value, heading));
		result.append(')');
		return result.toString();
	}
	
	@Override
	public void writeExternal(ObjectOutput out)
	{
		// do nothing
	}


}
