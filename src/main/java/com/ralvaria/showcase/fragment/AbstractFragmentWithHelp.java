/*
 * Base fragment that gives its subclass a help overlay opened from the help menu item. On first
 * selection the subclass's initHelp runs once and fills the page list through addHelp. One
 * ShowcaseView is then created over that list and reused on later selections. onPause hides it so
 * it does not outlive the fragment's visible state.
 */
package com.ralvaria.showcase.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvaria.showcase.R;
import com.ralvaria.showcase.ShowcasePageModel;
import com.ralvaria.showcase.ShowcaseView;
import com.ralvaria.showcase.target.Target;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFragmentWithHelp extends Fragment {

    private ShowcaseView showcaseView;
    private boolean initialized;
    private List<ShowcasePageModel> pageList;

    /**
     * The list is made here, so addHelp works before the overlay is ever shown.
     */
    public AbstractFragmentWithHelp() {
        pageList = new ArrayList<ShowcasePageModel>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        if(showcaseView != null) {
            showcaseView.hide();
        }
        super.onPause();
    }

    protected abstract void initHelp();

    public void addHelp(int title, int content) {
        pageList.add(new ShowcasePageModel(title, content, null));
    }

    public void addHelp(int title, int content, Target target) {
        pageList.add(new ShowcasePageModel(title, content, target));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The call still falls through to super, so other handling of the item is kept.
        if (item.getItemId() == R.id.menu_item_help) {
            if (!initialized) {
                initHelp();
                initialized = true;
            }
            showHelp();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showHelp() {
        if(showcaseView == null) {
            showcaseView = new ShowcaseView(getActivity(), pageList);
        }
        showcaseView.show(getActivity());
    }

}
