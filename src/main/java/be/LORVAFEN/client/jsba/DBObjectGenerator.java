/*
 * Connects to a LorvaFen server, asks it for the heading of one relvar, and writes a Java source
 * file declaring a class for that relvar that DBObjectFactory can fill. The constructor reads the
 * command-line settings and opens the output file, and run then writes the whole class and closes
 * that file, so each instance produces one file. While connecting, the instance acts as its own
 * Signer: sign and decryptSecret use private keys that getPrivateKey reads from the key store
 * belonging to this class. One TreeMap of attribute names to type names drives every loop that
 * writes fields, constructors, getters and setters.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DBConnection;
import be.LORVAFEN.client.DBConnectionProperties;
import be.LORVAFEN.client.DBException;
import be.LORVAFEN.client.DBTransaction;
import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.OneShotDBConnection;
import be.LORVAFEN.client.ServerInquireCommand;
import be.LORVAFEN.client.LorvaFenServer;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyCommandLineParameters;
import be.LORVAFEN.util.MyKeyStore;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Signer;
import be.LORVAFEN.util.UserPrivateKeyProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

/**
 * Generates a Java class stub that can be plugged in to {@code DBObjectFactory}.
 *
 */
public class DBObjectGenerator implements Signer {
	/**
	 * @param args
	 *            command line parameters.
	 */
	public static void main( final String[ ] args ) {
		final DBObjectGenerator generator = new DBObjectGenerator( args );
		generator.run( );
	}

	/**
	 * Constructor.
	 *
	 * @param args
	 */
	DBObjectGenerator ( final String[ ] args ) {
	    // RELVAR is passed as the key that must be present, and the property defaults come from
	    // DBObjectGeneratorProperties.
	    final MyCommandLineParameters parameters = MyCommandLineParameters.getCommandLineParameters( args, RELVAR, DBObjectGeneratorProperties.getInstance() );
		relvarName = parameters.getProperty( RELVAR );
		// Without a relvar name there is nothing to query or to name the class after, so
		// construction fails here before any file is created.
		if (relvarName == null) {
			throw new IllegalArgumentException( I18N.getString( "DBObjectGenerator.RelvarNotSpecified" ) );
		}
		// Gives the class name, e.g. relvar "ORDERS" becomes class "Orders" and file
		// "Orders.java".
		className = capitalize( relvarName );
		userName = parameters.getProperty( DBConnectionProperties.USER, DBConnectionProperties.USERDEFAULT );
		host = parameters.getProperty( DBConnectionProperties.HOST, "localhost" );
		// Integer.parseInt throws NumberFormatException if the port or monitor port setting is not
		// a decimal number.
		port = Integer.parseInt( parameters.getProperty( DBConnectionProperties.PORT, DBConnectionProperties.PORTDEFAULT ) );
		monitorPort = Integer.parseInt( parameters.getProperty( DBConnectionProperties.MONITORPORT, DBConnectionProperties.MONITORPORTDEFAULT ) );
		final String outputDirectory = parameters.getProperty( OUTPUTDIRECTORY, "." );
		packageName = parameters.getProperty( packageKey, "" );
		// Packages map to subdirectories, e.g. directory "." and package "a.b" give "./a/b" with a
		// '/' separator; an empty package writes straight into the output directory.
		outputPath = outputDirectory + (packageName.length( ) > 0 ? (File.separatorChar + packageName.replace( '.', File.separatorChar )) : "");
		// The directories must exist before the FileOutputStream below can create the file in
		// them.
		new File( outputPath ).mkdirs( );
		try {
			// The file is created, and any existing file emptied, as soon as the generator is
			// constructed, even if run later fails.
			output = new PrintWriter( new BufferedOutputStream( new FileOutputStream( outputPath + File.separatorChar + className + ".java" ) ) );
		} catch (final FileNotFoundException fnfe) {
			throw new RuntimeException( fnfe );
		}
		// An empty setting is passed on as "" to DBConnectionProperties, which builds the
		// algorithm sets the connection offers.
		signingAlgorithmNames = DBConnectionProperties.getSigningAlgorithmNameSet( parameters.getProperty( DBConnectionProperties.SIGNINGALGORITHMS, "" ) );
		cryptoAlgorithmNames = DBConnectionProperties.getCryptoAlgorithmNameSet( parameters.getProperty( DBConnectionProperties.CRYPTOALGORITHMS, "" ) );
	}

	/**
	 * @param string
	 * @return String string 1st capitalized, the rest in small caps.
	 */
	private static String capitalize( final String string ) {
		// The argument must be non-empty, because charAt(0) throws on an empty string; e.g.
		// "CUSTOMER_ID" becomes "Customer_id".
		return new StringBuilder( ).append( Character.toUpperCase( string.charAt( 0 ) ) ).append(
				string.substring( 1 ).toLowerCase( ) ).toString( );
	}

	/**
	 * Looks up the private key for the given algorithm in the key store of this class.
	 *
	 * @param alias
	 * @return
	 * @throws NotFoundException
	 */
	private PrivateKey getPrivateKey( final String alias ) throws NotFoundException {
		try {
			// The alias is generatorIdentity followed by the algorithm name, e.g.
			// "DBOBJECTGENERATORSHA256withRSA", and the key password is the simple class name.
			return (PrivateKey) MyKeyStore.getKeyStore( getClass( ) ).getKey( generatorIdentity + alias,
					getClass( ).getSimpleName( ).toCharArray( ) );
		} catch (final KeyStoreException kse) {
			// Each of the five checked failures is turned into a NotFoundException whose message
			// is the exception class name directly followed by its message, if any.
			throw new NotFoundException( kse.getClass( ).getName( ) + (kse.getMessage( ) != null ? kse.getMessage( ) : "") );
		} catch (final NoSuchAlgorithmException nsae) {
			throw new NotFoundException( nsae.getClass( ).getName( ) + (nsae.getMessage( ) != null ? nsae.getMessage( ) : "") );
		} catch (final CertificateException ce) {
			throw new NotFoundException( ce.getClass( ).getName( ) + (ce.getMessage( ) != null ? ce.getMessage( ) : "") );
		} catch (final IOException ioe) {
			throw new NotFoundException( ioe.getClass( ).getName( ) + (ioe.getMessage( ) != null ? ioe.getMessage( ) : "") );
		} catch (final UnrecoverableKeyException uke) {
			throw new NotFoundException( uke.getClass( ).getName( ) + (uke.getMessage( ) != null ? uke.getMessage( ) : "") );
		}
	}

	/**
	 * @see be.LORVAFEN.client.DBConnection#startTransaction()
	 * @see be.LORVAFEN.client.DBConnection#startTransaction(String,
	 *      be.LORVAFEN.util.UserPrivateKeyProvider)
	 * @param connection
	 *            DBConnection to start transaction from.
	 * @return
	 */
	private DBTransaction startTransactionForUser( final DBConnection connection ) throws IOException, CommunicationProtocolException, DBException {
		DBTransaction transaction = null;
		// An empty user name skips authentication and starts a plain transaction.
		if (userName.length( ) > 0) {
			try {
				final UserPrivateKeyProvider userKey = new UserPrivateKeyProvider( userName );
				transaction = connection.startTransaction( userName, userKey );
			} catch (final NotFoundException nfe) {
				// If a NotFoundException is raised, the notice is printed into the generated
				// source file, not to the console, and the transaction is started without a user.
				output.println( MyMessageFormat.format( I18N.getString( "DBObjectGenerator.UserNotAuthenticable" ),
						new String[ ] { userName } ) );
				transaction = connection.startTransaction( );
			}
		} else {
			transaction = connection.startTransaction( );
		}
		return transaction;
	}

	void run( ) {
		// The package line is written only when a package was given; the imports cover the package
		// of DBObject and ValueBuffer, which the generated setters use.
		output.println( "/*\r\n */\r\n" + (packageName.length( ) > 0 ? "package " + packageName + ";\r\n" : "") + "\r\nimport " + DBObject.class.getPackage( ).getName( )
				+ ".*;\r\nimport " + ValueBuffer.class.getName( ) + ";\r\n\r\n/**\r\n * @author " + generatorIdentity + "\r\n */\r\n" );
		output.println( "@ForRelvars(relvarNames = { \"" + className.toUpperCase( ) + "\" })\r\n" );
		output.println( "public class " + className + " extends AbstractUpdatableDBObject {\r\n\r\n" );
		/* define (instance) variables */
		output.println( "\t/**\r\n\t *\r\n\t */\r\n\tprivate " + className + " preUpdateState;\r\n\r\n" );
		try {
			/*
			 * get heading names and types
			 */
			final TreeMap attributeNames_AttributeTypeNames = new TreeMap( );
			// Try-with-resources closes the connection once the heading is read, so nothing below
			// depends on the server.
			try (DBConnection connection = new OneShotDBConnection( new LorvaFenServer( host, port, monitorPort ), signingAlgorithmNames, generatorIdentity, cryptoAlgorithmNames, this )) {
				// The inquiry returns a single tuple, so only the first one from the iterator is
				// used; its NONSCALARHEADING attribute is a relation with one tuple per attribute.
				final Tuple heading = startTransactionForUser( connection ).execDmlCommandAndEndTransaction(
						new ServerInquireCommand( " __EXPRESSIONINFO(STRING(" + BracketParser.meta( relvarName ) + "))" ) ).iterator( ).next( );
				for (Tuple typeTuple : (Iterable<Tuple>) heading.rvaValue( nonScalarHeadingName )) {
					final String attributeName = typeTuple.valueText( NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I );
					final String attributeType = typeTuple.valueText( NAMES$ATTRIBUTENAMES.TYPENAME_I );
					// Keys and values are capitalized, e.g. attribute "CUSTOMER_ID" of type
					// "INTEGER" becomes "Customer_id" mapped to "Integer"; attribute names
					// differing only in case share one key and the later type wins.
					attributeNames_AttributeTypeNames.put( capitalize( attributeName ), capitalize( attributeType ) );
				}
			}
			// Because the TreeMap is sorted by key, every loop below visits attributes in the same
			// order, which keeps constructor parameters and the arguments written in
			// setPreUpdateState aligned.
			for (final Iterator i = attributeNames_AttributeTypeNames.entrySet( ).iterator( ); i.hasNext( );) {
				final Entry e = (Entry) i.next( );
				// The Java type comes from DBObjectGeneratorJavaTypesMapperProperties, which
				// returns "Object" for type names it does not map.
				output.println( "\t/**\r\n\t *\r\n\t */\r\n\tprivate "
						+ DBObjectGeneratorJavaTypesMapperProperties.javaTypeName( ((String) e.getValue( )).toLowerCase( ) ) + " " + ((String) e.getKey( )).toLowerCase( )
						+ " ;\r\n" );
			}
			/* constructor with no arguments */
			output.println( "\t/**\r\n\t *\r\n\t */\r\n\tpublic " + className + " ( ) {\r\n\r\n\t}\r\n" );
			/* constructor */
			output.println( "\t/**\r\n\t *\r\n\t */\r\n\tpublic " + className + " (" );
			// sep is empty before the first parameter and ", " afterwards, so no leading comma is
			// written.
			String sep = "";
			for (final Iterator i = attributeNames_AttributeTypeNames.entrySet( ).iterator( ); i.hasNext( );) {
				final Entry e = (Entry) i.next( );
				output.print( sep + DBObjectGeneratorJavaTypesMapperProperties.javaTypeName( ((String) e.getValue( )).toLowerCase( ) ) + " " + ((String) e.getKey( )).toLowerCase( ) );
				sep = ", ";
			}
			output.println( " ) {\r\n" );
			for (final Iterator i = attributeNames_AttributeTypeNames.entrySet( ).iterator( ); i.hasNext( );) {
				final Entry e = (Entry) i.next( );
				output.println( "\t\tthis." + ((String) e.getKey( )).toLowerCase( ) + " = " + ((String) e.getKey( )).toLowerCase( ) + ";" );
			}
			output.println( "\t}\r\n" );
			/* getPreUpdateState() */
			output.println( "\t/*\r\n\t * (non-Javadoc)\r\n\t *\r\n"
					+ "\t * @see be.LORVAFEN.client.UpdatableDBObject#getPreUpdateState()\r\n\t */" );
			// Returns the copy that the generated setPreUpdateState stores.
			output.println( "\t@Override\r\n\tpublic UpdatableDBObject getPreUpdateState ( ) {\r\n\t\treturn preUpdateState;\r\n\t}\r\n" );
			/* getters */
			for (final Iterator i = attributeNames_AttributeTypeNames.entrySet( ).iterator( ); i.hasNext( );) {
				final Entry e = (Entry) i.next( );
				output.println( "\t/**\r\n\t * Gets " + ((String) e.getKey( )).toLowerCase( ) + "\r\n\t *\r\n\t * @return " + ((String) e.getKey( )).toLowerCase( )
						+ ".\r\n\t */" );
				// Getters carry the uppercased attribute and type names, e.g. attributeName
				// "CUSTOMER_ID" and typeName "INTEGER" for getCustomer_id.
				output.println( "\t@GetterMethod(attributeDefs = { @AttributeDef(attributeName = \"" + ((String) e.getKey( )).toUpperCase( )
						+ "\", requiresEscaping = true, typeName = \"" + ((String) e.getValue( )).toUpperCase( ) + "\") }, relvarNames = { \"" + className.toUpperCase( ) + "\" })" );
				output.println( "\tpublic final " + DBObjectGeneratorJavaTypesMapperProperties.javaTypeName( ((String) e.getValue( )).toLowerCase( ) ) + " get" + (String) e.getKey( )
						+ " ( ) {\r\n\t\treturn " + ((String) e.getKey( )).toLowerCase( ) + ";\r\n\t}" );
			}
			/* setPreUpdateState() */
			output.println( "\t/*\r\n\t * (non-Javadoc)\r\n\t *\r\n"
					+ "\t * @see be.LORVAFEN.client.UpdatableDBObject#setPreUpdateState()\r\n\t */" );
			output.println( "\t@Override\r\n\tpublic void setPreUpdateState ( ) {\r\n\t\t" );
			// The snapshot is built through the all-arguments constructor from the current field
			// values; DBObjectFactory.getObject calls setPreUpdateState after all setters have run
			// when the object is an UpdatableDBObject.
			output.print( "\t\tthis.preUpdateState = new " + className + "(" );
			sep = "";
			for (final Iterator i = attributeNames_AttributeTypeNames.entrySet( ).iterator( ); i.hasNext( );) {
				final Entry e = (Entry) i.next( );
				output.print( sep + ((String) e.getKey( )).toLowerCase( ) );
				sep = ", ";
			}
			output.println( ");\r\n\t}" );
			/* setters */
			for (final Iterator i = attributeNames_AttributeTypeNames.entrySet( ).iterator( ); i.hasNext( );) {
				final Entry e = (Entry) i.next( );
				output.println( "\t/**\r\n\t * Sets " + ((String) e.getKey( )).toLowerCase( ) + "\r\n\t *\r\n\t * @param " + ((String) e.getKey( )).toLowerCase( )
						+ " .\r\n\t */" );
				// The typed setter has no AttributeDef annotation, so
				// DBObjectFactory.getSetterMethods ignores it.
				output.println( "\tpublic final void set" + (String) e.getKey( ) + " (" + DBObjectGeneratorJavaTypesMapperProperties.javaTypeName( ((String) e.getValue( )).toLowerCase( ) )
						+ " " + ((String) e.getKey( )).toLowerCase( ) + ") {\r\n\t\tthis." + ((String) e.getKey( )).toLowerCase( ) + " = " + ((String) e.getKey( )).toLowerCase( )
						+ ";\r\n\t}\r\n" );
				output.println( "\t/**\r\n\t * Sets " + ((String) e.getKey( )).toLowerCase( ) + "\r\n\t *\r\n\t * @param " + ((String) e.getKey( )).toLowerCase( )
						+ " .\r\n\t */" );
				// This annotation on a one-argument ValueBuffer method is exactly what
				// DBObjectFactory.getSetterMethods collects, keyed by the uppercased attribute
				// name.
				output.println( "@AttributeDef(attributeName = \"" + ((String) e.getKey( )).toUpperCase( ) + "\", requiresEscaping = true, typeName = \""
						+ ((String) e.getValue( )).toUpperCase( ) + "\")" );
				output.println( "\tpublic final void set" + (String) e.getKey( ) + " (ValueBuffer " + ((String) e.getKey( )).toLowerCase( ) + ") {\r\n\t\t//this."
						+ ((String) e.getKey( )).toLowerCase( ) + " = ...;\r\n\t}\r\n" );
			}
			/* end of class */
			output.println( "\r\n}\r\n" );
		} catch (final Exception e) {
			// The message gets the exception class name and its message, which may be null.
			final String excMsg = MyMessageFormat.format( I18N.getString( "DBObjectGenerator.Exception" ), new String[ ] { e.getClass( ).getName( ),
					e.getMessage( ) } );
			// The failure is written both into the generated file and to standard error, so the
			// partial file shows why it stops.
			e.printStackTrace( output );
			output.println( excMsg );
			e.printStackTrace( System.err );
			System.err.println( excMsg );
			return;
		} finally {
			// Closes the file on success and on failure; later writes to a closed PrintWriter are
			// not saved, so run produces output only once per instance.
			output.close( );
		}
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.util.Signer#decryptSecret(java.security.Signature, String, byte[])
	 */
	@Override
	public byte[ ] decryptSecret( final Signature signature, final String transformation, final byte[] secret ) throws NotFoundException, InvalidKeyException, NoSuchAlgorithmException,
	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The transformation string is supplied by the caller, while the key is the private key
		// stored for the algorithm of the given signature.
		final Cipher decrypter = Cipher.getInstance( transformation );
		decrypter.init( Cipher.DECRYPT_MODE, getPrivateKey( signature.getAlgorithm( ) ) );
		return decrypter.doFinal( secret );
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.util.Signer#sign(java.security.Signature, byte[])
	 */
	@Override
	@SneakyThrows
	public byte[ ] sign( final Signature signature, final byte[] data ) {
		// @SneakyThrows lets the NotFoundException from getPrivateKey and the checked exceptions
		// of Signature escape without a throws clause.
		signature.initSign( getPrivateKey( signature.getAlgorithm( ) ) );
		signature.update( data );
		return signature.sign( );
	}

	/**
	 * Name of the relation-valued attribute in the inquiry result that lists each attribute with
	 * its name and type name.
	 */
	private static final NameIdentifier nonScalarHeadingName = NameIdentifier.get( "NONSCALARHEADING" );
	private static final String generatorIdentity = "DBOBJECTGENERATOR";

	/* command line parameters */
	private static final String OUTPUTDIRECTORY = "OUTPUTDIRECTORY";
	/**
	 * Command-line key for the package of the generated class; also the source of the output
	 * subdirectory.
	 */
	private static final String packageKey = "PACKAGE";
	public static final String RELVAR = "RELVAR";
	private String className;
	private final Set cryptoAlgorithmNames;
	/* connection variables */
	private final String host;
	private final int monitorPort;
	/**
	 * Opened in the constructor and closed at the end of run; run also writes connection and error
	 * notices into it.
	 */
	private final PrintWriter output;
	private final String outputPath;
	private final String packageName;
	private final int port;
	private String relvarName;
	private final Set signingAlgorithmNames;
	private final String userName;
}
