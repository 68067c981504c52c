import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Base64;

/**
 * Sends one request to the video server's CGI and ASP pages and parses the Key=Value lines of the
 * raw reply.
 */
public class SingleCgi
{
    public int FwSysGetCgi( int iServerID, String strIP, int iPort, String strID, String strPWD, byte[] pBuff )
    {
        return Request( strIP, iPort, strID, strPWD, pBuff, "/cgi-bin/fwsysget.cgi?ServerID=" + iServerID );
    }

    public int FwCamGetCgi( int iServerID, String strIP, int iPort, String strID, String strPWD, byte[] pBuff, int iCamNum )
    {
        return Request( strIP, iPort, strID, strPWD, pBuff, "/cgi-bin/fwcamget.cgi?ServerID=" + iServerID + "&CamNum=" + iCamNum );
    }

    public int GetAsp( int iServerID, String strIP, int iPort, String strID, String strPWD, byte[] pBuff, String strPath )
    {
        return Request( strIP, iPort, strID, strPWD, pBuff, strPath + "?ServerID=" + iServerID );
    }

    // Clears pBuff and fills it with the raw reply, status line first; returns the bytes read, or -1
    // when the server cannot be reached.
    private int Request( String strIP, int iPort, String strID, String strPWD, byte[] pBuff, String strPath )
    {
        Arrays.fill( pBuff, (byte)0 );
        try
        {
            Socket sock = new Socket( strIP, iPort );
            try
            {
                String strAuth = Base64.getEncoder().encodeToString( (strID + ":" + strPWD).getBytes() );
                OutputStream out = sock.getOutputStream();
                out.write( ("GET " + strPath + " HTTP/1.0\r\nAuthorization: Basic " + strAuth + "\r\n\r\n").getBytes() );
                out.flush();

                InputStream in = sock.getInputStream();
                int iLen = 0, iRead;
                while ( iLen < pBuff.length && (iRead = in.read( pBuff, iLen, pBuff.length - iLen )) > 0 )
                    iLen += iRead;
                return iLen;
            }
            finally
            {
                sock.close();
            }
        }
        catch ( IOException e )
        {
            return -1;
        }
    }

    /* The text after strKey in pBuff[iStart..iLen), up to CR, LF or NUL; null when strKey is not there. */
    public String CgiParser( byte[] pBuff, String strKey, int iLen, int iStart )
    {
        String strText = new String( pBuff, iStart, iLen - iStart );
        int iPos = strText.indexOf( strKey );
        if ( iPos < 0 )
            return null;
        iPos += strKey.length();
        int iEnd = iPos;
        while ( iEnd < strText.length() && "\r\n\0".indexOf( strText.charAt( iEnd ) ) < 0 )
            iEnd++;
        return strText.substring( iPos, iEnd );
    }

    /* The rights reply holds PROPERTYn= lines, read as CgiParser reads the others. */
    public String PropertyParser( byte[] pBuff, String strKey, int iLen, int iStart )
    {
        return CgiParser( pBuff, strKey, iLen, iStart );
    }

    /* As C's strtol with base 0, kept to 32 bits: optional sign, 0x-prefixed hex or decimal. */
    public static int StrToInt( String str )
    {
        int i = 0, iBase = 10, iVal = 0;
        boolean bNeg = false;

        if ( str.startsWith( "-" ) || str.startsWith( "+" ) )
            bNeg = str.charAt( i++ ) == '-';
        if ( str.startsWith( "0x", i ) || str.startsWith( "0X", i ) )
        {
            iBase = 16;
            i += 2;
        }
        for ( ; i < str.length(); i++ )
        {
            int iDigit = Character.digit( str.charAt( i ), iBase );
            if ( iDigit < 0 )
                break;
            iVal = iVal * iBase + iDigit;
        }
        return bNeg ? -iVal : iVal;
    }
}
