/*
 * Fills a static ticket screen from string resources: a main title, a ticket title, and three
 * pairs of Fetxa and Data text views. Each view is looked up and given its text once in onCreate,
 * and no other state or interaction exists.
 */
package eu.welvilio.behobia;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class EuskotrenTicketActivity extends SherlockActivity 
{
	private static final String TAG = "EuskotrenTicketActivity";
	private static final boolean DEBUG = BuildConfig.DEBUG;
		
	private TextView mMainTitle;
	private TextView mTicketTitle;
	private TextView mTicketFetxa1;
	private TextView mTicketData1;
	private TextView mTicketFetxa2;
	private TextView mTicketData2;
	private TextView mTicketFetxa3;
	private TextView mTicketData3;
	
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ticket_activity);
	    
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
	    // Every id used below must exist in R.layout.ticket_activity. Otherwise findViewById
	    // returns null and the following setText throws.
	    mMainTitle = (TextView)findViewById(R.id.ticketMainTitle);
	    mMainTitle.setText(getString(R.string.EuskotrenMainTitle));
	    
	    mTicketTitle = (TextView)findViewById(R.id.ticketTitle);
	    mTicketTitle.setText(getString(R.string.EuskotrenTitle));
	    
	    // Each numbered Fetxa view is followed by the Data view with the same number. Adding a
	    // fourth pair needs new fields, layout ids and strings.
	    mTicketFetxa1 = (TextView)findViewById(R.id.ticketFetxa1);
	    mTicketFetxa1.setText(getString(R.string.EuskotrenFetxa1));
	    
	    mTicketData1 = (TextView)findViewById(R.id.ticketData1);
	    mTicketData1.setText(getString(R.string.EuskotrenData1));
	    
	    mTicketFetxa2 = (TextView)findViewById(R.id.ticketFetxa2);
	    mTicketFetxa2.setText(getString(R.string.EuskotrenFetxa2));
	    
	    mTicketData2 = (TextView)findViewById(R.id.ticketData2);
	    mTicketData2.setText(getString(R.string.EuskotrenData2));
	    
	    mTicketFetxa3 = (TextView)findViewById(R.id.ticketFetxa3);
	    mTicketFetxa3.setText(getString(R.string.EuskotrenFetxa3));
	    
	    mTicketData3 = (TextView)findViewById(R.id.ticketData3);
	    mTicketData3.setText(getString(R.string.EuskotrenData3));
	}
}
