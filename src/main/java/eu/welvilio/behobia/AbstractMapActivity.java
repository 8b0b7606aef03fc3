package eu.welvilio.behobia;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the map screens: an action bar activity that can hold the support map fragment.
 */
public abstract class AbstractMapActivity extends SherlockFragmentActivity {
}
