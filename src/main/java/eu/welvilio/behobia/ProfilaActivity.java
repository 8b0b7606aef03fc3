/*
 * Shows a swipeable set of 21 profile pages and two buttons that open links held in string
 * resources. Each page is a ProfilaPageFragment built from its index, and the adapter caches the
 * pages by index so that repeated requests return the same fragment. The buttons hand their URI to
 * whatever app handles ACTION_VIEW.
 */
package eu.welvilio.behobia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.HashMap;

public class ProfilaActivity extends SherlockFragmentActivity {

	private final static boolean DEBUG = false;
	private final static String TAG = "ProfilaActivity";
	/**
	 * Page indices run from 0 to 20; getCount reports this number and the cache is sized for it.
	 */
	private final static int NUMBER_OF_PAGES = 21;
	private ViewPager mViewPager;
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.profila_main);
		
        mViewPager = (ViewPager) findViewById(R.id.profilaPager);

        mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyFragmentPagerAdapter);
        
        Button uraButton = (Button) findViewById(R.id.BitarteanUraButton);
		uraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.BitarteanVideoUra))));
			}
		});
		
		Button rekorridoaButton = (Button) findViewById(R.id.BitarteanRekorridoaButton);
		rekorridoaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.BitarteanVideoIbilbidea))));
			}
		});
		
	}
	
	 private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		 
		/**
		 * The capacity is only a hint; entries are added lazily in getItem.
		 */
		private HashMap<Integer, ProfilaPageFragment> profilak = new HashMap<Integer, ProfilaPageFragment>(NUMBER_OF_PAGES);

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
	    public Fragment getItem(int index) {
	    	// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
	    	// for that position. The map keeps each page once created, so a second call for the
	    	// same index returns that page rather than a new one.
	    	if (profilak.get(index) == null) {
	    		profilak.put(index, ProfilaPageFragment.newInstance(index));
	    	}
	        return profilak.get(index);
	    }
		
		@Override
	    public int getCount() {
	        return NUMBER_OF_PAGES;
	    }
	    
	 }

}
