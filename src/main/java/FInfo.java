/*
 * Gathers an applet viewer's connection settings, server capabilities, user permissions and screen
 * layout, and loads them into public fields and a QueryMng instance. Initialize drives a fixed
 * sequence: address and credentials come from the applet code base and HTML parameters, then
 * server and camera data come from CGI requests through a SingleCgi. Every request reuses one
 * response buffer, so each reply is parsed before the next request. Permission bit masks decoded
 * from the server decide which camera-to-screen mappings are accepted later. The class type given
 * to the constructor selects how screens, pause states and camera assignments are built.
 */
import java.applet.Applet;
import java.net.URL;

public final class FInfo
{
    public static final boolean __DEBUG__ = true;
	public static final boolean __OEM__ = false;
	public static final boolean __HONEYWELL__ = false;
	public static final boolean __GROW__ = false;
	public static final boolean __KEVIS__	= false;
	
	protected LoginDlg callback = null;
	
    public static final int MAX_CAMNUM       			= 6;
    public static final int CLASS_TYPE_GENERAL 			= 0;
    public static final int CLASS_TYPE_FWATCH 			= 1;
    public static final int CLASS_TYPE_FWB 			 	= 2;
    public static final int CLASS_TYPE_FWM 				= 3;
	

    public boolean  FInfo_bJVM_Filter = false; // when version is less then 1.6, then make blocked screen
    
    public int      iStartCamNum = 1;
    public boolean  bDoubleClicked = false;
    
    public boolean  m_bBorder = true;
    public boolean  m_bString = true;
    public boolean  m_bResize = true;
    public boolean  m_bImgSize = false;
    public boolean  m_Permission = false;
    public boolean  m_bNetStatus = false;
    public boolean  m_bLiveConnect = false;

    public String   m_strIP = null;
    public int      m_iPort = 80;

    public String   m_strID = null;
    public String   m_strPWD = null;
    public String   m_strDesc = "SYT_FLEX";
    public String   m_strKeySvr = null;
    public String   m_strKeyUsr = "";
    public int      m_iServerID = 0;
    
    public boolean	bCopyrightViolation = false;
    
    /**
     * Indexed by screen, not camera: entry i holds the paused state of screen i+1 as set in
     * GetHTMLParam2.
     */
    public boolean  bPaused[] = new boolean[MAX_CAMNUM];

    public int      m_iSvrModel     = 0;
    public int      m_iKernelVersion = 0;
    
    public int      m_iMaxCamNum    = MAX_CAMNUM;
    public int      m_iMaxDiNum     = 0;
    public int      m_iMaxDoNum     = 0;
    public int      m_iVideoModel   = 0;
    public String   m_strVType      = null;
    public String   m_strOsType		= null;

    private Applet  appletRef = null;
    
    private SingleCgi m_sysCGI  = null;
    /**
     * Shared reply buffer for every SingleCgi request in this class; a later request overwrites
     * the earlier reply.
     */
    private byte[]  m_pResBuff  = new byte[1024];
    private int     m_iType     = CLASS_TYPE_GENERAL;
    
	public QueryMng m_QueryMng = null;
    public int		m_iMaxScrNum = 1;
	
	public String[] m_strCamName = new String[MAX_CAMNUM];
	
    private int  iRotationTerm = 0;
	
	// per-channel permission bit masks, bit i = camera i+1
	public int  usr_prop_cam      = 0;
	public int  usr_prop_do      = 0;
	public int  usr_prop_ptz      = 0;
	public int  usr_prop_vic = 0;
	
    static final int MAX_FW_PROP_ARRY = 8;
    
    // constructor
    public FInfo( Applet appletRef, int iType )
    {
        this.appletRef = appletRef;
        m_iType = iType;
        m_sysCGI = new SingleCgi();
        m_QueryMng = new QueryMng();
    }
    
    public void setCallback( LoginDlg ld )
    {
    	callback = ld;
    }
    
    /**
     * Order matters: server queries need the IP, port, ID and password set by the first two calls;
     * the property query needs the kernel version and server ID; camera names need the camera
     * count; screen setup needs the camera count and the camera mask. Returns false only when a
     * server query fails; the result of checkJVM is not used here.
     */
    public boolean Initialize() 
    {
        GetLoginInfo();
        GetHTMLParam();
        if( !GetServerInfo() )
        	return false;
        
    	// The following if is the body of this one, so the permission query runs only for kernel
    	// version 768 or above; below that the usr_prop masks stay 0.
    	if( m_iKernelVersion >= 512 + 256)
        if( !GetUserProperty() )
        	return false;
        
    	SetCameraInfo();
	    GetHTMLParam2();
        checkJVM();
		
		return true;
    }

    private void GetLoginInfo()
	{
		URL u = appletRef.getCodeBase();
		m_strIP = u.getHost();
		m_iPort = u.getPort();
		// URL.getPort returns -1 when the code base has no explicit port, so the HTTP default is
		// used.
		if(m_iPort == -1) m_iPort = 80;
	}
	
	private void GetHTMLParam()
	{
		String strTemp;
		
		if ((strTemp = appletRef.getParameter("ServerIP")) != null)
			m_strIP = strTemp;

		if ((strTemp = appletRef.getParameter("ServerPort")) != null)
			m_iPort = Integer.parseInt(strTemp);

		if ((strTemp = appletRef.getParameter("ServerID")) == null)
            strTemp = "0";
        m_iServerID = Integer.parseInt(strTemp);
        
		m_bBorder = false;
		m_bString = false;
					
		if ((strTemp = appletRef.getParameter("ServerImgSize")) != null)
			if(strTemp.equalsIgnoreCase("true"))
				m_bImgSize = true;
				
		if ((strTemp = appletRef.getParameter("ServerPermission")) != null )
			if (strTemp.equalsIgnoreCase("true"))
				m_Permission = true;
					
		if ((strTemp = appletRef.getParameter("LiveConnect")) != null )
			if(strTemp.equalsIgnoreCase("true"))
				m_bLiveConnect = true;

		strTemp = appletRef.getParameter("UserID");
		// A missing value or one longer than 23 characters becomes an empty string.
		if (strTemp == null || strTemp.length() > 23) strTemp = "";
		m_strID = strTemp;

		strTemp = appletRef.getParameter("PassWD");
		if (strTemp == null || strTemp.length() > 23) strTemp = "";
		m_strPWD = strTemp;
	}
	
    private boolean GetServerInfo()
    {
        int             iLen = 0;
        int     		iTryCnt = 0;
                 
        while ( true )
        {
        	// Calls with a result of 0 or less are treated as a failed connection and end the
        	// whole query.
        	iLen = m_sysCGI.FwSysGetCgi( m_iServerID, m_strIP, m_iPort, m_strID, m_strPWD, m_pResBuff);
    		if ( 0 >= iLen )
    			return false;

    	    // Bytes 9 to 11 of an HTTP reply hold the status code, as in "HTTP/1.1 200".
    	    if( new String(m_pResBuff,9,3).equalsIgnoreCase("200") ) {
    	    	break;
    	    }
    	        
    	    // Up to four requests are made, with Login_Interface called between them: after the
    	    // fourth failure iTryCnt is 3 and the method gives up. callback must be set before
    	    // this runs, or the first non-200 reply fails.
    	    if( iTryCnt > 2 )
    	    	return false;
    	    iTryCnt++;
    	    
    	    callback.Login_Interface();
        }

        String tmp = m_sysCGI.CgiParser( m_pResBuff, "Model=", iLen, 0 );
    	if( tmp == null ) 	return false;
    	m_iSvrModel = SingleCgi.StrToInt( tmp );
    	
    	tmp = m_sysCGI.CgiParser( m_pResBuff, "KernelVersion=", iLen, 0 );
    	if( tmp == null ) 	return false;
    	m_iKernelVersion = SingleCgi.StrToInt( tmp );
    	
    	if( m_iKernelVersion >= 512 + 256)
    	{
	    	tmp = m_sysCGI.CgiParser( m_pResBuff, "OsType=", iLen, 0 );
	    	if( tmp == null ) 	return false;
	    	m_strOsType = tmp;
    	}
    		
    	tmp = m_sysCGI.CgiParser( m_pResBuff, "SupportCameraCount=", iLen, 0 );
    	if( tmp == null ) 	return false;
    	// Clamped to 0..MAX_CAMNUM so that it can index the six-entry arrays; a reported 8 becomes
    	// 6.
    	m_iMaxCamNum = SingleCgi.StrToInt( tmp );
    	if( m_iMaxCamNum > MAX_CAMNUM )
    		m_iMaxCamNum = MAX_CAMNUM;
    	else if( m_iMaxCamNum < 0 )
    		m_iMaxCamNum = 0;
    	
    	tmp = m_sysCGI.CgiParser( m_pResBuff, "SupportDigitalIutputCount=", iLen, 0 );
    	if( tmp == null ) 	return false;
    	m_iMaxDiNum = SingleCgi.StrToInt( tmp );
    	
    	tmp = m_sysCGI.CgiParser( m_pResBuff, "SupportDigitalOutputCount=", iLen, 0 );
    	if( tmp == null ) 	return false;
    	m_iMaxDoNum = SingleCgi.StrToInt( tmp );

    	return true;
    }
    
	
	private void GetHTMLParam2()
	{
		String strTemp = null;
		
		// The camera count must reach QueryMng before any screen or mapping calls below.
		m_QueryMng.InitMaxCamCnt( m_iMaxCamNum );
		
		// screen number
		if( m_iType == CLASS_TYPE_GENERAL )
		{
			if ((strTemp = appletRef.getParameter("ScreenCount")) != null)
			{
				// Clamped to 1..m_iMaxCamNum, then 3 is raised to 4 and 5 to 6; with 6 cameras,
				// ScreenCount=5 gives 6 screens.
				m_iMaxScrNum = Integer.parseInt(strTemp);
				if ( m_iMaxScrNum < 1 )
					m_iMaxScrNum = 1;
				else if ( m_iMaxScrNum > m_iMaxCamNum )
					m_iMaxScrNum = m_iMaxCamNum;
					
				if ( m_iMaxScrNum == 3 ) m_iMaxScrNum = 4;
				if ( m_iMaxScrNum == 5 ) m_iMaxScrNum = 6;
			}
			m_QueryMng.InitMaxScrCnt( m_iMaxScrNum );
		}
		else if( m_iType == CLASS_TYPE_FWM )
		{
			m_iMaxScrNum = m_iMaxCamNum;
			m_QueryMng.InitMaxScrCnt( m_iMaxScrNum );
		}
		else
		{
			m_iMaxScrNum = 1;
			m_QueryMng.InitMaxScrCnt( m_iMaxScrNum );
		}
	        
        //screen pause/play
        if( m_iType == CLASS_TYPE_GENERAL )
        {
	        // Screens 1..m_iMaxScrNum read ScreenRun1, ScreenRun2 and so on; only a
	        // case-insensitive "false" pauses a screen, and any other value or a missing one runs
	        // it.
	        for( int i=0; i<m_iMaxScrNum; i++)
	        {
				if ((strTemp = appletRef.getParameter("ScreenRun" + String.valueOf(i+1) )) != null) {
					if( strTemp.equalsIgnoreCase("false") ) bPaused[i] = true;
					else if( strTemp.equalsIgnoreCase("true") ) bPaused[i] = false;
					else bPaused[i] = false;
				}
				else
					bPaused[i] = false;
				
				if ( bPaused[i] ) m_QueryMng.DisableScreen( i+1 );
				else m_QueryMng.EnableScreen( i+1 );
	        }
        }
        else if( m_iType == CLASS_TYPE_FWM )
        {
	        for( int i=0; i<m_iMaxScrNum; i++)
	        {
				if ((strTemp = appletRef.getParameter("camrun" + String.valueOf(i+1) )) != null) {
					if( strTemp.equalsIgnoreCase("false") ) bPaused[i] = true;
					else if( strTemp.equalsIgnoreCase("true") ) bPaused[i] = false;
					else bPaused[i] = false;
				}
				else
					bPaused[i] = false;
				
				if ( bPaused[i] ) m_QueryMng.DisableScreen( i+1 );
				else m_QueryMng.EnableScreen( i+1 );
	        }
        }
        else 
        {
			// Single-screen types read one unnumbered camrun parameter for screen 1.
			strTemp = appletRef.getParameter("camrun");
			if (strTemp != null)
			{
				if( strTemp.equalsIgnoreCase("false") ) bPaused[0] = true;
				else if( strTemp.equalsIgnoreCase("true") ) bPaused[0] = false;
				else bPaused[0] = false;
			}
			else
				bPaused[0] = false;
				
			if ( bPaused[0] ) m_QueryMng.DisableScreen( 1 );
			else m_QueryMng.EnableScreen( 1 );
        }

			//screen and camera relation
	        if( m_iType == CLASS_TYPE_GENERAL )
	        {
				// Only cameras whose bit is set in usr_prop_cam get a ScreenForCamera mapping, so
				// with the mask still 0 no camera is mapped here.
				for( int i=0; i<MAX_CAMNUM; i++ )
				{
					if( (usr_prop_cam & 1<<i) != 0 )
					{
						strTemp = appletRef.getParameter("ScreenForCamera" + String.valueOf(i+1) );
						if ( strTemp != null )
						{
							int iScrNum = Integer.parseInt(strTemp);
							m_QueryMng.InsertSCR_2_CAM( iScrNum, i+1 );
						}
					}
				}
	        }
	        else if( m_iType == CLASS_TYPE_FWM )
	        {
				// Screen i is mapped to camera i, one screen per camera.
				for( int i=0; i<m_iMaxScrNum; i++ )
				{
					m_QueryMng.InsertSCR_2_CAM( i+1, i+1 );
				}
	        }
			else
			{
				strTemp = appletRef.getParameter("camNum");
				if ( strTemp != null ) {
					iStartCamNum = Integer.parseInt(strTemp);
					// An out-of-range camNum falls back to camera 1 and is not rejected.
					if ( iStartCamNum < 1 || iStartCamNum > m_iMaxCamNum )
						iStartCamNum = 1;
				}
				else
					iStartCamNum = 1;
				
				m_QueryMng.InsertSCR_2_CAM( 1, iStartCamNum );
			}
		
		strTemp = appletRef.getParameter("SequenceInterval");
		if ( strTemp != null )
			iRotationTerm = Integer.parseInt(strTemp);
		else
			iRotationTerm = 0;
		// Seconds become milliseconds: SequenceInterval=5 gives 5000.
		m_QueryMng.SetRotateTerm( iRotationTerm*1000 );

		strTemp = appletRef.getParameter("FrameInterval");
		if ( strTemp == null )
			strTemp = "0";
		// The value is divided by 10 with integer division, so FrameInterval=100 gives 10 and 9
		// gives 0.
		m_QueryMng.SetCurrInterval( Integer.parseInt(strTemp)/10 );          
	}
	
	/**
	 * Each property word holds two 16-bit entries; index 0 masks the upper half and index 1 the
	 * lower. An entry has an 8-bit module ID, a 4-bit channel and four permission flags.
	 */
	final static int MASK_MODID[]   = {0xff000000, 0x0000ff00};
	final static int MASK_PORTID[]  = {0x00f00000, 0x000000f0};
	final static int MASK_VOICE[]   = {0x00080000, 0x00000008};
	final static int MASK_DOCTL[]   = {0x00040000, 0x00000004};
	final static int MASK_PTZ[]     = {0x00020000, 0x00000002};
	final static int MASK_CAM[]     = {0x00010000, 0x00000001};
	
	private boolean GetUserProperty()
	{
		//use asp
		String	tmp=null;
		int[]	iProperty = new int[MAX_FW_PROP_ARRY];
		
        // All four PROPERTYn values are parsed from the whole 1024-byte buffer, not from a reply
        // length.
        m_sysCGI.GetAsp( m_iServerID, m_strIP, m_iPort, m_strID, m_strPWD, m_pResBuff, "/asp-get/fwusrget.asp" ); 
         
    	tmp = m_sysCGI.PropertyParser( m_pResBuff, "PROPERTY0=", m_pResBuff.length, 0 );
    	if( tmp == null ) 	return false;
    	iProperty[0] = SingleCgi.StrToInt( tmp );
    	
    	tmp = m_sysCGI.PropertyParser( m_pResBuff, "PROPERTY1=", m_pResBuff.length, 0 );
    	if( tmp == null ) 	return false;
    	iProperty[1] = SingleCgi.StrToInt( tmp );
    	
    	tmp = m_sysCGI.PropertyParser( m_pResBuff, "PROPERTY2=", m_pResBuff.length, 0 );
    	if( tmp == null ) 	return false;
    	iProperty[2] = SingleCgi.StrToInt( tmp );
    	
    	tmp = m_sysCGI.PropertyParser( m_pResBuff, "PROPERTY3=", m_pResBuff.length, 0 );
    	if( tmp == null ) 	return false;
    	iProperty[3] = SingleCgi.StrToInt( tmp );
    	
    	usr_prop_cam       = 0;
    	usr_prop_do       = 0;
    	usr_prop_ptz       = 0;
    	usr_prop_vic  = 0;
		
    	// Flags in bit 31 are checked first: bit 31 set in words 0 and 1 but clear in 2 and 3
    	// grants every camera bit only, and bit 31 set in word 0 in any other combination grants
    	// all four masks. Only if neither holds are the entries decoded one by one.
    	if( ((iProperty[0] & 0x80000000) != 0) && ((iProperty[1] & 0x80000000) != 0) && ((iProperty[2] & 0x80000000) == 0) && ((iProperty[3] & 0x80000000) == 0) )
    	{
    		usr_prop_cam     = -1;
    	}
    	else if( (iProperty[0] & 0x80000000) != 0 )
    	{
    		usr_prop_cam     = -1;
    		usr_prop_ptz     = -1;
    		usr_prop_do     = -1;
    		usr_prop_vic = -1;
    	}
    	else
    	{
        	for( int i=0; i < 4; i++)
    		{
    			// Example: a word of 0x01310000 with m_iServerID 1 gives module 1 and channel 3
    			// with the camera flag set, so usr_prop_cam gains bit 3 (value 8).
    			int i_dmod_id = (iProperty[i] & MASK_MODID[0])>>24;
    			int i_dch_id  = (iProperty[i] & MASK_PORTID[0])>>20;
    			
    			
    			if( i_dmod_id == m_iServerID )
    			{
    				// A channel above 6 applies the flag to the low six bits (0x3f) instead of one
    				// bit.
    				if( i_dch_id > 6 )
    				{
    					if( (iProperty[i] & MASK_VOICE[0])>>19 > 0 ) usr_prop_vic |= 0x3f;
    					if( (iProperty[i] & MASK_DOCTL[0])>>18 > 0 ) usr_prop_do |= 0x3f;
    					if( (iProperty[i] & MASK_PTZ[0])>>17 > 0 ) usr_prop_ptz |= 0x3f;
    					if( (iProperty[i] & MASK_CAM[0])>>16 > 0 ) usr_prop_cam |= 0x3f;
    				}
    				else
    				{
    					if( (iProperty[i] & MASK_VOICE[0])>>19 > 0 ) usr_prop_vic |= 1 << i_dch_id;
    					if( (iProperty[i] & MASK_DOCTL[0])>>18 > 0 ) usr_prop_do |= 1 << i_dch_id;
    					if( (iProperty[i] & MASK_PTZ[0])>>17 > 0 ) usr_prop_ptz |= 1 << i_dch_id;
    					if( (iProperty[i] & MASK_CAM[0])>>16 > 0 ) usr_prop_cam |= 1 << i_dch_id;
    				}
    			}
    			
    			// Same decoding for the lower 16 bits; the shifts differ only because this half
    			// sits 16 bits lower.
    			i_dmod_id = (iProperty[i] & MASK_MODID[1])>>8;
    			i_dch_id  = (iProperty[i] & MASK_PORTID[1])>>4;
    			
    			if( i_dmod_id == m_iServerID )
    			{
    				if( i_dch_id > 6 )
    				{
    					if( (iProperty[i] & MASK_VOICE[1])>>3 > 0 ) usr_prop_vic |= 0x3f;
    					if( (iProperty[i] & MASK_DOCTL[1])>>2 > 0 ) usr_prop_do |= 0x3f;
    					if( (iProperty[i] & MASK_PTZ[1])>>1 > 0 ) usr_prop_ptz |= 0x3f;
    					if( (iProperty[i] & MASK_CAM[1])>>0 > 0 ) usr_prop_cam |= 0x3f;
    				}
    				else
    				{
    					if( (iProperty[i] & MASK_VOICE[1])>>3 > 0 ) usr_prop_vic |= 1 << i_dch_id;
    					if( (iProperty[i] & MASK_DOCTL[1])>>2 > 0 ) usr_prop_do |= 1 << i_dch_id;
    					if( (iProperty[i] & MASK_PTZ[1])>>1 > 0 ) usr_prop_ptz |= 1 << i_dch_id;
    					if( (iProperty[i] & MASK_CAM[1])>>0 > 0 ) usr_prop_cam |= 1 << i_dch_id;
    				}
    			}
        	}
    	}
    		
    	return true;
	}

    public boolean checkJVM()
    {
        String strVendor = System.getProperty("java.vendor"); // "Sun Microsystems Inc."
        String strVer    = System.getProperty("java.version");     // ("1.6.0_01", "1.5.0_11")

        // Only this vendor string, compared without case, leads to a version check; other vendors
        // always return true.
        if( strVendor.equalsIgnoreCase("Sun Microsystems Inc.") )
        {
            // check Java version  
            if ( 1 >= Integer.parseInt(strVer.substring(0,1)))
                if( 6 > Integer.parseInt(strVer.substring(2,3)))
                {
                     FInfo_bJVM_Filter = true;
                    return false;
                }
        }
        
       return true;
    }
	
    private void SetCameraInfo()
    {
    	// Names are built only for the clamped camera count; entries from m_iMaxCamNum up stay
    	// null.
    	for( int i=0; i<m_iMaxCamNum; i++ )
    		makeCameraName( i );
    }

    private void makeCameraName( int iCamIdx )
    {
    	StringBuffer strResult = new StringBuffer();
        int     iLen = 0;
        String  strTemp = null;

        // A CamName parameter, such as CamName2 for index 1, overrides the server's name and skips
        // the request.
        strTemp = appletRef.getParameter("CamName"+String.valueOf(iCamIdx+1));
        if (strTemp == null) {
            iLen = m_sysCGI.FwCamGetCgi( m_iServerID, m_strIP, m_iPort, m_strID, m_strPWD, m_pResBuff, iCamIdx+1 );
            if ( 0 >= iLen )
                return;

            strTemp = m_sysCGI.CgiParser( m_pResBuff, "CamName=", iLen, 0);
            if (strTemp == null)
                return;
        }
        // The stored form is "C" plus the 1-based number, such as "C2: Front" for index 1.
        strResult.append("C");
        strResult.append(String.valueOf(iCamIdx+1));
        strResult.append(": ");
        strResult.append(strTemp);
        m_strCamName[iCamIdx] = strResult.toString();
    }
    
}
