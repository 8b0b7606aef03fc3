/*
 * Shows two tappable rows. One opens a fixed results web page in the browser. The other checks
 * whether the package eu.welvilio.runloc is installed and launches it if so, or else opens its
 * store page. The check runs in runlocExists at the moment of each tap.
 */
package eu.welvilio.behobia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;

public class DenborakActivity extends SherlockActivity 
{
	private static final String TAG = "DenborakActivity";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	
	private LinearLayout mWebOfiziala;
	private LinearLayout mRunloc;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sailkapen_dialogoa);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
	    // Both row ids must exist in R.layout.sailkapen_dialogoa, or the setOnClickListener calls
	    // fail on a null view.
	    mWebOfiziala = (LinearLayout)findViewById(R.id.SailkapenDialogWebLayout);	    
	    mWebOfiziala.setOnClickListener(new View.OnClickListener() 
        {
          public void onClick(View arg0) 
          {
        	Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://clasificacion.behobia-sansebastian.com/"));
        	startActivity(myIntent);
          }
        });
	    
	    mRunloc = (LinearLayout)findViewById(R.id.SailkapenDialogRunlocLayout);	    
	    mRunloc.setOnClickListener(new View.OnClickListener() 
        {
          public void onClick(View v) 
          {
	    	// The check repeats on every tap, so installing or removing the package while this
	    	// screen is open changes the outcome of the next tap.
	    	if (runlocExists())
			{
	    		// runloc aplikazioa baditugu, lanza dezagun
				Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("eu.welvilio.runloc");
				startActivity(LaunchIntent);
			}
			else
			{
				// runloc aplikazioa ez dugu. Goazen play store-era
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=eu.welvilio.runloc"));
	        	startActivity(myIntent);
			}      	
          }
        });
	}
		
	/**
	 * Returns true only if the package manager knows eu.welvilio.runloc. A missing package makes
	 * getPackageInfo throw NameNotFoundException, which maps to false.
	 */
	public boolean runlocExists()
	{
		PackageManager pm = getPackageManager();
		boolean runloc_exists = false;
		
		try
		{
	    	// Only success or failure matters here; the returned PackageInfo is discarded.
	    	pm.getPackageInfo("eu.welvilio.runloc", PackageManager.GET_META_DATA);
	    	runloc_exists = true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	    	runloc_exists = false;
	    }
	    return runloc_exists;
	} 
}
