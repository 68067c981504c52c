/*
 * Starts the viewer applet and gathers its settings: init builds an FInfo for the applet's type,
 * gives it a LoginDlg as its callback and keeps the result of Initialize as the login flag. paint
 * draws the blocked message once m_info reports the JVM filter. In debug mode, printInfo prints
 * what the login read: server, rights, cameras and screens.
 */
import java.applet.Applet;
import java.awt.Graphics;

/**
 * The general viewer applet: gathers the server's and the page's settings through FInfo. The
 * viewer's video is not part of this code.
 */
public class FViewer extends Applet
{
    /**
     * Subclass constructors overwrite this before init runs, so FInfo is built with their type.
     */
    protected int   m_iType = FInfo.CLASS_TYPE_GENERAL;
    public FInfo    m_info = null;
    public boolean  m_bLogin = false;
    static final String BLOCKED = "This viewer needs Java 1.6 or later.";

    public void init()
    {
        m_info = new FInfo( this, m_iType );
        // The callback is set before Initialize, because a refused login during Initialize opens
        // this dialog.
        m_info.setCallback( new LoginDlg( m_info ) );
        m_bLogin = m_info.Initialize();
        if ( FInfo.__DEBUG__ )
            printInfo();
    }

    // The blocked screen for a JVM older than 1.6.
    public void paint( Graphics g )
    {
        // m_info stays null until init runs, so a paint before that draws nothing.
        if ( m_info != null && m_info.FInfo_bJVM_Filter )
            g.drawString( BLOCKED, 10, 20 );
    }

    private void printInfo()
    {
        // After a failed login, only the address that was tried is printed.
        if ( !m_bLogin )
        {
            System.out.println( "Login to " + m_info.m_strIP + ":" + m_info.m_iPort + " failed" );
            return;
        }
        System.out.println( "Server " + m_info.m_strIP + ":" + m_info.m_iPort + " model " + m_info.m_iSvrModel
            + " kernel " + m_info.m_iKernelVersion + " OS " + m_info.m_strOsType );
        System.out.println( "Cameras " + m_info.m_iMaxCamNum + " DI " + m_info.m_iMaxDiNum + " DO " + m_info.m_iMaxDoNum );
        System.out.println( "Rights cam 0x" + Integer.toHexString( m_info.usr_prop_cam )
            + " ptz 0x" + Integer.toHexString( m_info.usr_prop_ptz )
            + " do 0x" + Integer.toHexString( m_info.usr_prop_do )
            + " vic 0x" + Integer.toHexString( m_info.usr_prop_vic ) );
        // m_strCamName is indexed from 0, while the printed camera numbers start at 1.
        for ( int i=0; i<m_info.m_iMaxCamNum; i++ )
            System.out.println( "Camera " + (i+1) + ": " + m_info.m_strCamName[i] );

        QueryMng qm = m_info.m_QueryMng;
        // m_vScrCam holds one list per screen, in screen order.
        for ( int i=0; i<qm.m_iMaxScrCnt; i++ )
            System.out.println( "Screen " + (i+1) + " " + (qm.m_bScrRun[i] ? "run" : "paused") + " cameras " + qm.m_vScrCam.get( i ) );
        System.out.println( "Sequence interval " + qm.m_iRotateTerm + " ms, frame interval " + qm.m_iCurrInterval );
        if ( m_info.FInfo_bJVM_Filter )
            System.out.println( "Blocked: " + BLOCKED );
    }
}
