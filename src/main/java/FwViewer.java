/** The single-camera viewer applet. */
public class FwViewer extends FViewer
{
    public FwViewer()
    {
        m_iType = FInfo.CLASS_TYPE_FWATCH;
    }
}
