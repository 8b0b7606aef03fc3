/*
 * Asks whether the runner carries a backpack and forwards the answer, with the runner and dortsala
 * extras, to the next step. The transport extra picks the next screen: an exact "trena" leads to
 * TrenaAukeratu, and any other value leads to ParkingAukeratu. The yes and no buttons differ only
 * in sending motxila as "1" or "0", and the info button opens MotxilaInfo. When a screen started
 * here returns result code 11, this one passes it on and closes too, so a finished flow unwinds
 * back through the screens in turn.
 */
package eu.welvilio.behobia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;

public class MotxilaAukeratu extends SherlockActivity {

	
	private final static String TAG = "MotxilaAukeratu";
	private final static boolean DEBUG = false;
	private Button mMoreInfo, mBai, mEz;
	private String mGarraioa, mDortsala, mRunner;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.motxila_aukeratu);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// The three extras are read once and kept in fields because the click listeners forward
		// them later; the casts mean the caller must send them as strings.
		mGarraioa = (String) getIntent().getSerializableExtra("garraioa");
		mDortsala = (String) getIntent().getSerializableExtra("dortsala");
		mRunner = (String) getIntent().getSerializableExtra("runner");
		
        mMoreInfo = (Button) findViewById(R.id.moreInfoButton);
        mMoreInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(MotxilaAukeratu.this, MotxilaInfo.class);
                startActivityForResult(it, 0);
            }
        });

        mBai = (Button) findViewById(R.id.yesButton);
        mBai.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Trena edo autoa hartu behar den zehazten du
            	Intent it;
				// compareTo is zero only for an exact, case-sensitive match, so "Trena" or "train"
				// would take the parking path.
				if (mGarraioa.compareTo("trena") == 0){ // trena logika
					it = new Intent(MotxilaAukeratu.this, TrenaAukeratu.class);
					it.putExtra("motxila","1");
				} else { // Autoa logika
					it = new Intent(MotxilaAukeratu.this, ParkingAukeratu.class);
					it.putExtra("motxila","1");
				}
				
				it.putExtra("runner", mRunner);
				it.putExtra("dortsala", mDortsala);
                
				startActivityForResult(it, 0);
            }
        });
        
        mEz = (Button) findViewById(R.id.noButton);
        mEz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent it;
            	if (mGarraioa.compareTo("trena") == 0){ // trena logika
            		it = new Intent(MotxilaAukeratu.this, TrenaAukeratu.class);
            		it.putExtra("motxila","0");
            	} else { // Autoa logika
            		it = new Intent(MotxilaAukeratu.this, ParkingAukeratu.class);
            		it.putExtra("motxila","0");
            	}
            	
            	it.putExtra("runner", mRunner);
            	it.putExtra("dortsala", mDortsala);
            		                
                startActivityForResult(it, 0);
            }
        });

	}
	
	/** Handle activity's results: result code 11 is passed back and the activity closes */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Any other result code, including the one a plain back press produces, leaves this screen
    	// open so the user can answer again.
    	switch(resultCode) {
    		
    		case 11:
    			setResult(11);
    			finish();
    			break;
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

}
