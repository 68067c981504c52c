import java.util.Vector;

/**
 * The screens' settings that the viewer reads: whether each screen runs, the cameras each screen
 * shows in turn, the sequence interval and the frame interval.
 */
public class QueryMng
{
    public int          m_iMaxCamCnt = 0;
    public int          m_iMaxScrCnt = 0;
    public boolean[]    m_bScrRun = new boolean[0];
    public Vector<Vector<Integer>> m_vScrCam = new Vector<Vector<Integer>>();
    public int          m_iRotateTerm = 0;
    public int          m_iCurrInterval = 0;

    public void InitMaxCamCnt( int iCnt )
    {
        m_iMaxCamCnt = iCnt;
    }

    // A new screen count clears the screens' cameras.
    public void InitMaxScrCnt( int iCnt )
    {
        m_iMaxScrCnt = iCnt;
        m_bScrRun = new boolean[iCnt];
        m_vScrCam.clear();
        for ( int i=0; i<iCnt; i++ )
            m_vScrCam.add( new Vector<Integer>() );
    }

    // iScr counts from 1.
    public void EnableScreen( int iScr )
    {
        m_bScrRun[iScr-1] = true;
    }

    public void DisableScreen( int iScr )
    {
        m_bScrRun[iScr-1] = false;
    }

    // Adds camera iCam to screen iScr's sequence; a screen or camera outside the counts is ignored.
    public void InsertSCR_2_CAM( int iScr, int iCam )
    {
        if ( iScr < 1 || iScr > m_iMaxScrCnt || iCam < 1 || iCam > m_iMaxCamCnt )
            return;
        m_vScrCam.get( iScr-1 ).add( iCam );
    }

    public void SetRotateTerm( int iTerm )
    {
        m_iRotateTerm = iTerm;
    }

    public void SetCurrInterval( int iInterval )
    {
        m_iCurrInterval = iInterval;
    }
}
