/*
 * Script operation that reports module details read from jar manifests. execute copies the
 * connector and operation filters from the request into fields that emitConnector reads later, so
 * each call resets them. Without an assembly input it loads the module registry and emits either
 * the module of the first matching operation or every module, sorted by name. With an assembly it
 * resolves the path and emits it under the name "external". emitConnector applies the connector
 * filter, reads the manifest attributes and pushes one output item per module that passes.
 */
package CalvoRio;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class ConnectorLister
  implements ScriptOperation
{
  /**
   * Wildcard defaults; execute overwrites both from the request inputs.
   */
  private String operationFilter = "*";
  private String connectorFilter = "*";

  @Override
  public String getDescription()
  {
    // Declares the operation's inputs and outputs, each with its description and defaults.
    return "<rsb:info desc='Lists all available modules or reads modules information from a specified assembly.' treatas='list'><ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/><input name=connector desc='To select the connector to be listed based on name.' default='*'/><input name=operation desc='To select the modules based on an operation name.' default='*'/><input name=assembly desc='The assembly to read the module information from.'/><input name=listinfo desc='To optionally list the info of the connector.' def='false' values='false, true'/><output name=connector desc='The name of the module.'/><output name=library desc='The name of the library that contains the module.'/><output name=description desc='The description of the module.'/><output name=title desc='The title of the module.'/><output name=company desc='The company that authored the module.'/><output name=product desc='The name of the product.'/><output name=copyright desc='The copyright of the module.'/><output name=version desc='The version of the module.'/><output name=info desc='The info of the connector.'/><output name=date desc='The creation date of the module.'/><output name=keywords desc='Keywords that describe the utility of the connector.'/></rsb:info>";
  }

  @Override
  public void execute( OperationRequest req )
    throws EvaluationException
  {
    connectorFilter = req.getInput( "connector" );
    operationFilter = req.getInput( "operation" );

    String assembly = req.getInput( "assembly" );
    String listInfo = req.getInput( "listinfo" );
    ValueParser.parseBoolean( listInfo );

    ScriptEnvironment ec = ((ScriptRequest)req).getEnvironment();

    try
    {
      if ( assembly == null )
      {
        ModuleRegistry registry = new ModuleRegistry();
        registry.load( ec, true );

        // an operation filter alone lists only the module providing that operation
        if ( !operationFilter.equals( "*" ) && connectorFilter.equals( "*" ) )
        {
          OperationEntry[] operations = registry.getOperations();
          for ( int i = 0; i < operations.length; i++ )
          {
            OperationEntry op = operations[ i ];

            // An operation matches by short name, by full name, or by full name with the fixed
            // prefix added; only the first match with a known module is emitted.
            if ( AttributeUtil.matches( op.getShortName(), operationFilter ) || AttributeUtil.matches( op.getName(), operationFilter ) || AttributeUtil.matches( op.getName(), "rssbus." + operationFilter ) )
            {
              ModuleEntry module = registry.findModule( op.getModuleName() );
              if ( module != null )
              {
                emitConnector( req, module.getName(), new File( module.getPath() ) );
                break;
              }

            }
          }
        }
        else
        {
          ModuleEntry[] modules = registry.getModules();
          // Sorting makes the output order follow module names.
          Arrays.sort( modules, new ModuleNameComparator() );
          for ( int i = 0; i < modules.length; i++ )
            emitConnector( req, modules[ i ].getName(), new File( modules[ i ].getPath() ) );
        }
      }
      else
      {
        // The path is resolved against the script environment, and the name "external" must still
        // pass the connector filter.
        String path = ModuleRegistry.resolvePath( ec, assembly );
        emitConnector( req, "external", new File( path ) );
      }
    }
    catch ( IOException ex )
    {
      // I/O failures, such as an unreadable jar, surface as an evaluation error carrying the
      // exception message.
      throw new EvaluationException( "rsbListConnectors", "The operation could not be completed: " + ex.getMessage() );
    }
  }

  private void emitConnector( OperationRequest req, String moduleName, File f )
    throws IOException, EvaluationException
  {
    // A module passes if the filter pattern matches its name, or if its lower-cased name equals
    // the fixed prefix plus the filter, with or without an "ops" suffix: filter "csv" accepts the
    // prefix followed by "csvops".
    if ( ( AttributeUtil.matches( moduleName, connectorFilter ) || moduleName.toLowerCase().equals( "rssbus." + connectorFilter.toLowerCase() )
      || moduleName.toLowerCase().equals( "rssbus." + connectorFilter.toLowerCase() + "ops" ) ) )
    {
      if ( moduleName.equals( "anonymous" ) )
        return;

      // The finally block closes the jar right after the manifest is read, even if reading fails.
      JarFile jf = new JarFile( f.getAbsolutePath() );

      Manifest m;
      try
      {
        m = jf.getManifest();
      }
      finally
      {
        jf.close();
      }
      // A jar without a manifest gives empty attributes, so every manifest output below is set to
      // null.
      Attributes attributes = m != null ? m.getMainAttributes() : new Attributes();

      req.setPrefix( "rsb" );
      req.setOutput( "library", f.getName() );
      req.setOutput( "connector", moduleName );

      req.setOutput( "Company", attributes.getValue( "Company" ) );
      req.setOutput( "Configuration", attributes.getValue( "Configuration" ) );
      req.setOutput( "Copyright", attributes.getValue( "Copyright" ) );
      req.setOutput( "Description", attributes.getValue( "Description" ) );
      req.setOutput( "Product", attributes.getValue( "Product" ) );
      req.setOutput( "Title", attributes.getValue( "Specification-Title" ) );
      req.setOutput( "Version", attributes.getValue( "Implementation-Version" ) );

      String keywords = attributes.getValue( "Keywords" );
      // Unlike the other manifest outputs, keywords never come out null.
      if ( keywords == null )
        keywords = "";

      req.setOutput( "keywords", keywords );
      // One item per emitted module, keyed by the module name.
      req.pushItem( "Module:" + moduleName, "" );
    }
  }

  /**
   * Loads each class entry by name and reports whether any implements ScriptOperation; any error,
   * including a class that fails to load, ends the scan and returns false.
   */
  private boolean hasConnectorClass( JarFile jf )
  {
    Class cls = ScriptOperation.class;
    boolean hasClass = false;

    try
    {
      Enumeration entries = jf.entries();

      while ( entries.hasMoreElements() )
      {
        ZipEntry entry = (ZipEntry)entries.nextElement();
        // Entry paths become class names, so a/b/C.class gives a.b.C.
        String classname = entry.getName().replace( '/', '.' );
        if ( classname.endsWith( ".class" ) )
        {
          classname = classname.substring( 0, classname.length() - ".class".length() );
          Class entryClass = Class.forName( classname );

          if ( cls.isAssignableFrom( entryClass ) )
          {
            hasClass = true;
            break;
          }
        }
      }
    }
    catch ( Throwable ignore )
    {
    }
    return hasClass;
  }

  class ModuleNameComparator
    implements Comparator
  {
    @Override
    public int compare( Object o1, Object o2 )
    {
      ModuleEntry op1 = (ModuleEntry)o1;
      ModuleEntry op2 = (ModuleEntry)o2;

      // Case-sensitive String order, so uppercase names sort before lowercase ones.
      return op1.getName().compareTo( op2.getName() );
    }
  }
}
