/*
 * Shows the Renfe ticket information as a fixed screen. onCreate inflates ticket_activity, hides
 * the action bar title and copies string resources into the heading, the ticket title and three
 * date and data rows. Nothing is read from the intent, so every launch shows the same text.
 */
package eu.welvilio.behobia;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class RenfeTicketActivity extends SherlockActivity {
    private static final String TAG = "RenfeTicketActivity";
    
	private static final boolean DEBUG = false;

	private TextView mMainTitle;

	private TextView mTicketTitle;
	
	private TextView mTicketFetxa1;

	private TextView mTicketData1;
	
	private TextView mTicketFetxa2;
	
	private TextView mTicketData2;

	private TextView mTicketFetxa3;

	private TextView mTicketData3;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ticket_activity);
        // Turns off the action bar title; the screen's heading is the ticketMainTitle view set
        // below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        mMainTitle = (TextView) findViewById(R.id.ticketMainTitle);
        mMainTitle.setText(getString(R.string.RenfeMainTitle));
        
        mTicketTitle = (TextView) findViewById(R.id.ticketTitle);
        mTicketTitle.setText(getString(R.string.RenfeTitle));
        
        // Each Fetxa view is paired with the Data view of the same number, and each pair reads the
        // Renfe strings with that number.
        mTicketFetxa1 = (TextView) findViewById(R.id.ticketFetxa1);
        mTicketFetxa1.setText(getString(R.string.RenfeFetxa1));
        mTicketData1 = (TextView) findViewById(R.id.ticketData1);
        mTicketData1.setText(getString(R.string.RenfeData1));
        
       
        mTicketFetxa2 = (TextView) findViewById(R.id.ticketFetxa2);
        mTicketFetxa2.setText(getString(R.string.RenfeFetxa2));
        mTicketData2 = (TextView) findViewById(R.id.ticketData2);
        mTicketData2.setText(getString(R.string.RenfeData2));

        mTicketFetxa3 = (TextView) findViewById(R.id.ticketFetxa3);
        mTicketFetxa3.setText(getString(R.string.RenfeFetxa3));
        mTicketData3 = (TextView) findViewById(R.id.ticketData3);
        mTicketData3.setText(getString(R.string.RenfeData3));
    }
}
