/** The multi-camera viewer applet: one screen per camera. */
public class FwmViewer extends FViewer
{
    public FwmViewer()
    {
        m_iType = FInfo.CLASS_TYPE_FWM;
    }
}
