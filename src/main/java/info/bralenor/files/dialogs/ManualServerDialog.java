/*
 * Asks for a server address and port, then turns them into an http URL. The two button listeners
 * set accepted and dismiss the dialog, so a caller reads isAccepted and getServerUrl after
 * dismissal. The text getters need onCreate to have run, because the fields are only found there.
 */
package info.bralenor.files.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.widget.Button;
import android.widget.EditText;

import info.bralenor.files.R;

public class ManualServerDialog extends Dialog
{
    private Context context = null;
    EditText ipText = null;
    private EditText portText = null;
    /**
     * Stays false unless the accept button was pressed.
     */
    Boolean accepted = false;
    private String initialPort = null;

    public ManualServerDialog (Context context)
    {
    	super(context);
    	this.context = context;
    }
    
    public ManualServerDialog (Context context, String port)
    {
    	super(context);
    	this.context = context;
    	// A null port keeps the port field empty, which getServerUrl turns into 80.
    	if(port != null)
    		this.initialPort = port;
    }
    

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        this.setTitle(R.string.title_manual_server);
        this.setContentView( R.layout.manual_server );
                
        ipText = (EditText)findViewById( R.id.ipText );
        portText = (EditText)findViewById(R.id.portText);
        // Digits only: no sign and no decimal point.
        portText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        
        
        Button acceptButton = (Button)findViewById( R.id.acceptPinButton );
        acceptButton.setOnClickListener( new ManualServerAcceptListener(this) );

        Button cancelButton = (Button)findViewById( R.id.cancelButton );
        cancelButton.setOnClickListener( new ManualServerCancelListener(this) );
        
        if(this.initialPort != null)
        {
        	portText.setText(this.initialPort);
        }
    }
    
    public boolean isAccepted()
    {
    	return this.accepted;
    }
    
    public String getIpText()
    {
    	return ipText.getText().toString();
    }
    
    public String getPortText()
    {
    	return portText.getText().toString();
    }
    
    public String getServerUrl()
    {
    	String ip = getIpText();
    	String port = getPortText();
    	if(port == null || port.length() == 0)
    		port = "80";
    	
    	String protocol = "http://";
    	if(ip != null && ip.length() > 0)
    		return String.format("%s%s:%s/",protocol, ip, port);
    	return "";
    }
}
