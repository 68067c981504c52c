/*
 * STAND-IN for the browser's applet host; not a browser (IcedTea-Web from Debian cannot run applets
 * on Java 17). It gives the applet its codebase and parameters, puts it in a window, and calls
 * init() and start(); closing the window calls stop() and destroy() and exits:
 *   java -cp target/classes stubs/AppletHost.java <codebase URL> <applet class> [Name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings( "removal" )
public class AppletHost implements AppletStub
{
    private final URL codeBase;
    private final Map<String, String> params = new HashMap<>();

    // params are Name=value
    public AppletHost( String codeBase, String... params ) throws MalformedURLException
    {
        this.codeBase = new URL( codeBase );
        for ( String param : params )
            this.params.put( param.substring( 0, param.indexOf( '=' ) ), param.substring( param.indexOf( '=' ) + 1 ) );
    }

    public URL getCodeBase() { return codeBase; }
    public URL getDocumentBase() { return codeBase; }
    public String getParameter( String name ) { return params.get( name ); }
    public boolean isActive() { return true; }
    public AppletContext getAppletContext() { return null; }
    public void appletResize( int width, int height ) {}

    public static void main( String[] args ) throws Exception
    {
        String[] params = new String[args.length - 2];
        System.arraycopy( args, 2, params, 0, params.length );
        Applet applet = (Applet) Class.forName( args[1] ).getDeclaredConstructor().newInstance();
        applet.setStub( new AppletHost( args[0], params ) );

        Frame frame = new Frame( args[1] );
        frame.add( applet );
        frame.setSize( 640, 480 );
        frame.addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e )
            {
                applet.stop();
                applet.destroy();
                System.exit( 0 );
            }
        } );
        frame.setVisible( true );
        applet.init();
        applet.start();
    }
}
