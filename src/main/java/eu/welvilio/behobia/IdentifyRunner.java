/*
 * Collects a runner's name in three fields: izena, abizena1 and abizena2. When the first two are
 * non-empty, it starts IdentifyRunnerResult for a result with the trimmed values. Otherwise it
 * shows an alert asking for the missing data. A result code of 11 from IdentifyRunnerResult makes
 * this screen return 11 and finish too.
 */
package eu.welvilio.behobia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

public class IdentifyRunner extends SherlockActivity
{
	private static final String TAG = "IdentifyRunner";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	
	private Button mIdentifyButton;
	private EditText mIzena;
	private EditText mAbizena1;
	private EditText mAbizena2;
	
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.identify_runner);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
	    mIdentifyButton = (Button)findViewById(R.id.IdentifyRunnerButton);	    
	    mIdentifyButton.setOnClickListener(new View.OnClickListener() 
        {          
          public void onClick(View v) 
          {
        	// Emptiness is tested on the untrimmed text, while the values sent are trimmed. For
        	// example, "  " passes the check and is sent as "". abizena2 is optional and may be
        	// empty.
        	if ((mIzena.getText().toString().compareTo("")!=0)&&(mAbizena1.getText().toString().compareTo("")!=0))
      		{
	        	Intent it = new Intent(IdentifyRunner.this,IdentifyRunnerResult.class);
				it.putExtra("izena", mIzena.getText().toString().trim());
				it.putExtra("abizena1", mAbizena1.getText().toString().trim());
				it.putExtra("abizena2", mAbizena2.getText().toString().trim());
				startActivityForResult(it,0);
      		}
        	else
        	{
        		// The alert is cancelable, and its OK button only dismisses it, since it has a
        		// null listener.
        		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(IdentifyRunner.this);
        		dlgAlert.setMessage(R.string.IdentifityRunnerMissingDataMsg);
        		dlgAlert.setTitle(R.string.IdentifityRunnerMissingDataTitle);
        		dlgAlert.setPositiveButton(getString(R.string.IdentifityRunnerMissingDataOK),null);
        		dlgAlert.setCancelable(true);
        		dlgAlert.create().show();
        		dlgAlert.setPositiveButton(getString(R.string.IdentifityRunnerMissingDataOK),new DialogInterface.OnClickListener()
        		{
	         		public void onClick(DialogInterface dialog, int which)
	         		{ 
	         		}
        		}); 
        	}
          }
        });
	    
	    // These fields are assigned after the listener is registered. That works because the
	    // listener reads them only on a click, which comes after onCreate returns.
	    mIzena = (EditText)findViewById(R.id.IdentifyIzena);
	    mAbizena1 = (EditText)findViewById(R.id.IdentifyAbizena1);
	    mAbizena2 = (EditText)findViewById(R.id.IdentifyAbizena2);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Same unwinding rule as GarraioaAukeratu: result 11 is passed up and this screen closes;
		// other codes keep it open.
		switch(resultCode)
		{
			case 11:
				setResult(11);
				finish();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
