/*
 * Builds one page of the course profile for an integer index. newInstance stores the index in the
 * arguments and onCreate copies it into the index field. onCreateView then turns it into resource
 * names such as BitarteanKM3Label or profila_km3 and looks them up by name at run time. It fills
 * the profile image, the kilometre label and text, and an optional tip with an icon. onCreate must
 * run before onCreateView, since every lookup reads the index it sets.
 */
package eu.welvilio.behobia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProfilaPageFragment extends Fragment {
    private static final String TAG = "ProfilaPageFragment";
    
    /**
     * Defaults to 0 and is replaced in onCreate by the argument value, so all the resource lookups
     * in onCreateView use the index passed to newInstance.
     */
    private int index = 0;
	private static final boolean DEBUG = false;
    /**
     * The index picks the page's resources, so each index used needs a matching set of
     * resources. It is kept in the arguments, which onCreate reads, so a page restored after a
     * rotation shows its own kilometre.
     */
    public static ProfilaPageFragment newInstance(int index) {
             ProfilaPageFragment pageFragment = new ProfilaPageFragment();
              Bundle args = new Bundle();
              args.putInt("index", index);
              pageFragment.setArguments(args);
              return pageFragment;
        }
        
         @Override
        public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              index = getArguments().getInt("index");
         }
        
         @Override
         public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState) {
                 View view = inflater.inflate(R.layout.profila_fragment, container, false);
                 // Looks the tip up by its full name, so index 3 reads string BitarteanKM3TipText.
                 // getIdentifier returns 0 when no such string exists, and getString then throws,
                 // so each index needs this string even when it is empty.
                 String cmp = getString(getResources().getIdentifier("eu.welvilio.behobia:string/BitarteanKM" + index + "TipText", null, null));
                 // An empty tip text hides the whole tip layout instead of showing an empty row
                 // with no icon.
                 if (cmp.compareTo("") != 0)
                 {
	                 String imgName = getString(getResources().getIdentifier("eu.welvilio.behobia:string/BitarteanKM" + index + "TipIcon", null, null));
	                 ImageView tipImage = (ImageView) view.findViewById(R.id.profilaTipImage);
	                 // The icon name picks one of three drawables: "agua", "aguamasisotonico", or
	                 // aguamasisotonicomassolido for every other value, including an unknown or
	                 // empty one.
	                 if (imgName.compareTo("agua") == 0)
	                 {
	                	 tipImage.setImageResource(R.drawable.agua);
	                 }
	                 else
	                 if (imgName.compareTo("aguamasisotonico") == 0)
	                 {
	                  	 tipImage.setImageResource(R.drawable.aguamasisotonico);
	                 }
	                 else
	                 {
	                	 tipImage.setImageResource(R.drawable.aguamasisotonicomassolido);
	                 }
	                 TextView tipText = (TextView)view.findViewById(R.id.profilaTipText);
	                 tipText.setText(getString(getResources().getIdentifier("eu.welvilio.behobia:string/BitarteanKM" + index + "TipText", null, null)));
                 }
                 else
                 {
                	 LinearLayout l = (LinearLayout)view.findViewById(R.id.profilaTipLayout);
                	 l.setVisibility(View.GONE);
                 }
	             ImageView profila = (ImageView)view.findViewById(R.id.profilaImage);
	             profila.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/profila_km" + Integer.toString(index), null, null));
	             TextView txLabel = (TextView)view.findViewById(R.id.profilaKmmark);
	             // setText with a resource id loads that string itself; for index 3 the label and
	             // content come from BitarteanKM3Label and BitarteanKM3Content.
	             txLabel.setText(getResources().getIdentifier("eu.welvilio.behobia:string/BitarteanKM" + index + "Label", null, null));
	             TextView txContent = (TextView)view.findViewById(R.id.profilaKmContent);
	             txContent.setText(getResources().getIdentifier("eu.welvilio.behobia:string/BitarteanKM" + index + "Content", null, null));
                 return view;
         }
}
