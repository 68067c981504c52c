/*
 * Runs the applets end to end. Each test starts a VideoServer on a free local port from settings,
 * starts an applet through AppletHost and checks the FInfo and QueryMng state that init leaves
 * behind. init blocks while a modal LoginDlg is open, so tests with a wrong password first start a
 * thread that finds each dialog and answers it.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What the viewer does, run through the applets as the page starts them, with the real LoginDlg,
 * against the stand-in video server (stubs/). AWT needs a display: run under xvfb-run.
 */
public class FViewerTest
{
    /**
     * The server reads these Properties on every request, so calling set after setUp still changes
     * later replies.
     */
    private final Properties settings = new Properties();
    private HttpServer server;

    @Before
    public void setUp() throws Exception
    {
        set( "UserID=admin", "PassWD=1234", "Model=0x12", "KernelVersion=768", "OsType=Linux",
             "SupportCameraCount=4", "SupportDigitalIutputCount=4", "SupportDigitalOutputCount=2",
             "CamName1=Door", "CamName2=Hall", "PROPERTY0=0x80000000", "PROPERTY1=0x80000000",
             "PROPERTY2=0", "PROPERTY3=0" );
        // Port 0 takes a free port; serverUrl and the tests read it back from the server's
        // address.
        server = VideoServer.start( settings, 0 );
    }

    @After
    public void tearDown()
    {
        server.stop( 0 );
    }

    private void set( String... keyValues ) throws IOException
    {
        // Loaded lines replace earlier values of the same key, and keys that are not named keep
        // their values.
        settings.load( new StringReader( String.join( "\n", keyValues ) ) );
    }

    private String serverUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // Runs the applet's init with the given codebase and parameters, after the right login.
    private <T extends FViewer> T startAt( T viewer, String codeBase, String... params ) throws Exception
    {
        // The right login comes first. AppletHost stores parameters in a map, so a later
        // "PassWD=wrong" in params replaces it.
        List<String> all = new ArrayList<String>( Arrays.asList( "UserID=admin", "PassWD=1234" ) );
        all.addAll( Arrays.asList( params ) );
        viewer.setStub( new AppletHost( codeBase, all.toArray( new String[0] ) ) );
        // Blocks until the login ends, including any dialogs, so answer must already be running.
        viewer.init();
        return viewer;
    }

    private <T extends FViewer> T start( T viewer, String... params ) throws Exception
    {
        return startAt( viewer, serverUrl(), params );
    }

    // Answers each login dialog that opens with the next password, as a user would: types it and
    // presses OK. Each dialog's ID and password fields, as shown, go into shown.
    private Thread answer( final List<String> shown, final String... passwords )
    {
        Thread t = new Thread() {
            public void run()
            {
                for ( String pwd : passwords )
                {
                    LoginDlg dlg = null;
                    // Polls until a showing LoginDlg appears; the test's timeout bounds this wait.
                    while ( dlg == null )
                        for ( Window w : Window.getWindows() )
                            if ( w instanceof LoginDlg && w.isShowing() )
                                dlg = (LoginDlg)w;
                    pause(); // as a user would, and so the modal dialog is up before OK hides it
                    // Records the dialog's fields as shown, before typing; "admin/" means the ID
                    // is kept and the password cleared.
                    shown.add( dlg.m_tfID.getText() + "/" + dlg.m_tfPWD.getText() );
                    dlg.m_tfPWD.setText( pwd );
                    // Posting the event makes actionPerformed run on the event thread, which
                    // copies the fields into FInfo and hides the dialog.
                    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                        new ActionEvent( dlg.m_btnOK, ActionEvent.ACTION_PERFORMED, "OK" ) );
                    // Waits for the hide so the next answer does not take the same dialog again.
                    while ( dlg.isShowing() )
                        Thread.yield();
                }
            }
        };
        // A daemon thread, so a dialog that never opens leaves no thread keeping the JVM alive.
        t.setDaemon( true );
        t.start();
        return t;
    }

    private static void pause()
    {
        try { Thread.sleep( 500 ); } catch ( InterruptedException e ) { }
    }

    private List<Integer> cams( FViewer v, int iScr )
    {
        return v.m_info.m_QueryMng.m_vScrCam.get( iScr - 1 );
    }

    @Test
    public void logsInAndReadsServerWithParametersOverCodebase() throws Exception
    {
        set( "SupportCameraCount=9" );
        // The codebase host cannot be reached, so a successful login shows that ServerIP and
        // ServerPort override it.
        FInfo info = startAt( new FViewer(), "http://camera.invalid:1/", "ServerIP=127.0.0.1",
            "ServerPort=" + server.getAddress().getPort(), "ServerImgSize=true", "ServerPermission=TRUE",
            "LiveConnect=true" ).m_info;

        assertEquals( "127.0.0.1", info.m_strIP );
        assertEquals( server.getAddress().getPort(), info.m_iPort );
        assertEquals( 0x12, info.m_iSvrModel );
        assertEquals( 768, info.m_iKernelVersion );
        assertEquals( "Linux", info.m_strOsType );
        // The server reports 9 cameras, but the expected count is held at 6.
        assertEquals( 6, info.m_iMaxCamNum );
        assertEquals( 4, info.m_iMaxDiNum );
        assertEquals( 2, info.m_iMaxDoNum );
        // Both "true" and "TRUE" are read as true.
        assertTrue( info.m_bImgSize && info.m_Permission && info.m_bLiveConnect );
    }

    @Test( timeout = 20000 )
    public void wrongPasswordAsksAgainUntilRight() throws Exception
    {
        List<String> shown = new ArrayList<String>();
        answer( shown, "bad", "1234" );
        FViewer v = start( new FViewer(), "PassWD=wrong" );

        assertTrue( v.m_bLogin );
        // Three requests ("wrong", "bad", "1234") and two dialogs, each showing the ID with an
        // empty password.
        assertEquals( Arrays.asList( "admin/", "admin/" ), shown );
        assertEquals( "1234", v.m_info.m_strPWD );
    }

    @Test( timeout = 20000 )
    public void givesUpAfterFourRequests() throws Exception
    {
        List<String> shown = new ArrayList<String>();
        answer( shown, "bad1", "bad2", "bad3" );

        // Requests with wrong, bad1, bad2 and bad3 all fail; after the fourth refusal no further
        // dialog opens.
        assertFalse( start( new FViewer(), "PassWD=wrong" ).m_bLogin );
        assertEquals( 3, shown.size() );
    }

    @Test
    public void rightsDecodedPerEntry() throws Exception
    {
        // module 1 channel 1 PTZ+camera; module 1 channel 15 voice (all); module 2 (not ours);
        // low half: module 1 channel 3 DO
        set( "PROPERTY0=0x01130000", "PROPERTY1=0x000001f8", "PROPERTY2=0x02110000", "PROPERTY3=0x00000134" );
        // ServerID=1 selects the module-1 entries. The bit for channel n is 1<<n: channel 1 gives
        // 0x2 and channel 3 gives 0x8.
        FInfo info = start( new FViewer(), "ServerID=1" ).m_info;

        assertEquals( 0x2, info.usr_prop_cam );
        assertEquals( 0x2, info.usr_prop_ptz );
        assertEquals( 0x3f, info.usr_prop_vic );
        assertEquals( 0x8, info.usr_prop_do );
    }

    @Test
    public void rightsTopBits() throws Exception
    {
        FInfo info = start( new FViewer() ).m_info;
        // With the default settings (PROPERTY0 and PROPERTY1 both 0x80000000), cameras get every
        // bit and the other rights none. With PROPERTY1=0, all four rights get every bit.
        assertEquals( -1, info.usr_prop_cam );
        assertEquals( 0, info.usr_prop_ptz | info.usr_prop_do | info.usr_prop_vic );

        set( "PROPERTY1=0" );
        info = start( new FViewer() ).m_info;
        assertEquals( -1, info.usr_prop_cam & info.usr_prop_ptz & info.usr_prop_do & info.usr_prop_vic );
    }

    @Test
    public void cameraNamesFromParameterElseServer() throws Exception
    {
        FInfo info = start( new FViewer(), "CamName2=Gate" ).m_info;

        // The parameter's Gate replaces the server's Hall. Each name gets a "Cn: " prefix, and the
        // array has 6 entries with null where no name was given.
        assertArrayEquals( new String[] { "C1: Door", "C2: Gate", null, null, null, null }, info.m_strCamName );
    }

    @Test
    public void generalViewerScreens() throws Exception
    {
        // cameras 1, 2, 4 and 5 (of 4) only
        set( "PROPERTY0=0x00130003", "PROPERTY1=0x00410031", "PROPERTY2=0", "PROPERTY3=0" );
        // ScreenCount=3 still yields 4 screens. Camera 3 lacks the right and camera 5 is beyond
        // the 4 cameras, so screen 2 stays empty; camera 4's screen 9 is out of range. 5 s becomes
        // 5000 ms, and 250 becomes 25.
        FViewer v = start( new FViewer(), "ScreenCount=3", "ScreenRun2=false", "ScreenForCamera1=1",
            "ScreenForCamera2=1", "ScreenForCamera3=2", "ScreenForCamera5=2", "ScreenForCamera4=9",
            "SequenceInterval=5", "FrameInterval=250" );
        QueryMng qm = v.m_info.m_QueryMng;

        assertEquals( 4, qm.m_iMaxScrCnt );
        assertTrue( Arrays.equals( new boolean[] { true, false, true, true }, qm.m_bScrRun ) );
        assertEquals( Arrays.asList( 1, 2 ), cams( v, 1 ) );
        assertTrue( cams( v, 2 ).isEmpty() );
        assertEquals( 5000, qm.m_iRotateTerm );
        assertEquals( 25, qm.m_iCurrInterval );
    }

    @Test
    public void multiCameraViewerScreenPerCamera() throws Exception
    {
        // One screen per camera, each showing its own camera; camrun2=false stops screen 2 only.
        FwmViewer v = start( new FwmViewer(), "camrun2=false" );
        QueryMng qm = v.m_info.m_QueryMng;

        assertTrue( Arrays.equals( new boolean[] { true, false, true, true }, qm.m_bScrRun ) );
        for ( int i = 1; i <= 4; i++ )
            assertEquals( Arrays.asList( i ), cams( v, i ) );
    }

    @Test
    public void singleCameraViewer() throws Exception
    {
        // camNum=3 puts camera 3 on the single screen. camNum=5 is beyond the 4 cameras, so the
        // screen falls back to camera 1 and runs by default.
        FwViewer v = start( new FwViewer(), "camrun=false", "camNum=3" );
        assertEquals( 1, v.m_info.m_QueryMng.m_iMaxScrCnt );
        assertFalse( v.m_info.m_QueryMng.m_bScrRun[0] );
        assertEquals( Arrays.asList( 3 ), cams( v, 1 ) );

        v = start( new FwViewer(), "camNum=5" );
        assertTrue( v.m_info.m_QueryMng.m_bScrRun[0] );
        assertEquals( Arrays.asList( 1 ), cams( v, 1 ) );
    }

    @Test
    public void oldSunJvmIsBlocked() throws Exception
    {
        // The real values are saved so that the finally block can restore them for later starts.
        String vendor = System.getProperty( "java.vendor" ), version = System.getProperty( "java.version" );
        try
        {
            System.setProperty( "java.vendor", "Sun Microsystems Inc." );
            System.setProperty( "java.version", "1.5.0_11" );
            assertTrue( start( new FViewer() ).m_info.FInfo_bJVM_Filter );
        }
        finally
        {
            System.setProperty( "java.vendor", vendor );
            System.setProperty( "java.version", version );
        }
        assertFalse( start( new FViewer() ).m_info.FInfo_bJVM_Filter );
    }

    @Test
    public void kernelBelow768ReadsNoOsTypeNorRights() throws Exception
    {
        // The keys are removed to show that at kernel 512 their absence does not fail the login.
        // OsType stays null and the rights stay 0, so camera 1 gets no screen.
        settings.remove( "OsType" );
        settings.remove( "PROPERTY0" );
        set( "KernelVersion=512" );
        FViewer v = start( new FViewer(), "ScreenForCamera1=1" );

        assertTrue( v.m_bLogin );
        assertNull( v.m_info.m_strOsType );
        assertEquals( 0, v.m_info.usr_prop_cam );
        assertTrue( cams( v, 1 ).isEmpty() );
    }

    @Test
    public void missingKeyOrNoServerFailsLogin() throws Exception
    {
        // A key missing from the system reply is enough to fail the login.
        settings.remove( "SupportDigitalOutputCount" );
        assertFalse( start( new FViewer() ).m_bLogin );

        // Binding and then closing a socket yields a port with no listener, so the connection
        // fails.
        ServerSocket closed = new ServerSocket( 0 );
        closed.close();
        assertFalse( startAt( new FViewer(), "http://127.0.0.1:" + closed.getLocalPort() + "/" ).m_bLogin );
    }
}
