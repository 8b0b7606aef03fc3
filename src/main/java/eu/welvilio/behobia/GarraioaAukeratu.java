/*
 * Lets the user pick train or car. It forwards the incoming dortsala and runner extras, plus a
 * garraioa value of "trena" or "kotxea", to MotxilaAukeratu, started for a result. If that
 * activity returns result code 11, this one also returns 11 and finishes, so code 11 unwinds the
 * whole chain; any other result leaves this screen open.
 */
package eu.welvilio.behobia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;

public class GarraioaAukeratu extends SherlockActivity
{
	private static final String TAG = "GarraioaAukeratu";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	
	private Button mKotxea;
	private Button mTrena;
	private String mDortsala;
	private String mRunner;
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.garraioa_aukeratu);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
	    // When an extra is absent, getStringExtra yields null, and that null is forwarded
	    // unchanged.
	    mDortsala = getIntent().getStringExtra("dortsala");
	    mRunner = getIntent().getStringExtra("runner");
	    
	    mTrena = (Button)findViewById(R.id.trainButton);	    
	    mTrena.setOnClickListener(new View.OnClickListener() 
        {          
          public void onClick(View v) 
          {
        	// Trena aukeratu dute
        	Intent it = new Intent(GarraioaAukeratu.this,MotxilaAukeratu.class);
			it.putExtra("runner", mRunner);
			it.putExtra("garraioa", "trena");
			it.putExtra("dortsala", mDortsala);
			// Both buttons use request code 0; onActivityResult ignores the request code and
			// switches only on the result code.
			startActivityForResult(it,0);
          }
        });
	    
	    mKotxea = (Button)findViewById(R.id.carButton);	    
	    mKotxea.setOnClickListener(new View.OnClickListener() 
        {          
          public void onClick(View v) 
          {
        	// Kotxea aukeratu dute
        	Intent it = new Intent(GarraioaAukeratu.this,MotxilaAukeratu.class);
			it.putExtra("runner", mRunner);
			it.putExtra("garraioa", "kotxea");
			it.putExtra("dortsala", mDortsala);
			startActivityForResult(it,0);
          }
        });
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only result code 11 is handled; any other code, including a cancel, returns the user to
		// this screen.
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
