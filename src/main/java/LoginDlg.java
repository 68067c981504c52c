import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Asks the user for another ID and password when the server refuses the login; on OK they go into
 * FInfo, which tries again.
 */
public class LoginDlg extends Dialog implements ActionListener
{
    private FInfo   info = null;
    TextField       m_tfID = new TextField( 24 );
    TextField       m_tfPWD = new TextField( 24 );
    Button          m_btnOK = new Button( "OK" );

    public LoginDlg( FInfo info )
    {
        super( (Frame)null, "Login", true );
        this.info = info;

        setLayout( new GridLayout( 3, 2 ) );
        add( new Label( "ID" ) );
        add( m_tfID );
        add( new Label( "Password" ) );
        add( m_tfPWD );
        add( new Label( "" ) );
        add( m_btnOK );
        m_tfPWD.setEchoChar( '*' );
        m_btnOK.addActionListener( this );
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) { setVisible( false ); }
        } );
        pack();
    }

    // Shows the current ID and an empty password, and returns when the dialog closes.
    public void Login_Interface()
    {
        m_tfID.setText( info.m_strID );
        m_tfPWD.setText( "" );
        setVisible( true );
    }

    public void actionPerformed( ActionEvent e )
    {
        info.m_strID = m_tfID.getText();
        info.m_strPWD = m_tfPWD.getText();
        setVisible( false );
    }
}
