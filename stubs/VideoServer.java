/*
 * STAND-IN for the network video server device; the device itself is not rebuilt. It answers the
 * applet's three requests from a settings file, with the JDK's HTTP server on 127.0.0.1:
 *   java stubs/VideoServer.java stubs/server.properties 8080
 * UserID and PassWD are the one login it accepts (else 401). A key missing from the settings is
 * missing from the reply; replies are Key=Value lines.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Properties;

public class VideoServer
{
    static final String[] SYS_KEYS = { "Model", "KernelVersion", "OsType", "SupportCameraCount",
        "SupportDigitalIutputCount", "SupportDigitalOutputCount" };
    static final String[] USR_KEYS = { "PROPERTY0", "PROPERTY1", "PROPERTY2", "PROPERTY3" };

    public static HttpServer start( Properties settings, int port ) throws IOException
    {
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        server.createContext( "/cgi-bin/fwsysget.cgi", ex -> reply( ex, settings, SYS_KEYS, "" ) );
        // CamName=<the setting CamName + the CamNum asked for>
        server.createContext( "/cgi-bin/fwcamget.cgi",
            ex -> reply( ex, settings, new String[] { "CamName" }, query( ex, "CamNum" ) ) );
        server.createContext( "/asp-get/fwusrget.asp", ex -> reply( ex, settings, USR_KEYS, "" ) );
        server.start();
        return server;
    }

    static String query( HttpExchange ex, String name )
    {
        String query = ex.getRequestURI().getQuery();
        for ( String arg : (query == null ? "" : query).split( "&" ) )
            if ( arg.startsWith( name + "=" ) )
                return arg.substring( name.length() + 1 );
        return "";
    }

    static void reply( HttpExchange ex, Properties settings, String[] keys, String suffix ) throws IOException
    {
        String login = settings.getProperty( "UserID", "" ) + ":" + settings.getProperty( "PassWD", "" );
        String expected = "Basic " + Base64.getEncoder().encodeToString( login.getBytes() );
        if ( !expected.equals( ex.getRequestHeaders().getFirst( "Authorization" ) ) )
        {
            ex.sendResponseHeaders( 401, -1 );
            ex.close();
            return;
        }
        StringBuilder body = new StringBuilder();
        for ( String key : keys )
        {
            String value = settings.getProperty( key + suffix );
            if ( value != null )
                body.append( key ).append( '=' ).append( value ).append( "\r\n" );
        }
        byte[] bytes = body.toString().getBytes();
        ex.sendResponseHeaders( 200, bytes.length );
        ex.getResponseBody().write( bytes );
        ex.close();
    }

    public static void main( String[] args ) throws IOException
    {
        Properties settings = new Properties();
        try ( FileInputStream in = new FileInputStream( args[0] ) )
        {
            settings.load( in );
        }
        int port = args.length > 1 ? Integer.parseInt( args[1] ) : 8080;
        HttpServer server = start( settings, port );
        System.out.println( "Stand-in video server on http://127.0.0.1:" + server.getAddress().getPort() + "/" );
    }
}
