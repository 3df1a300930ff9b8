/*
 * Shows a drop-down of states, taken from the children of one navigation item, with a news list
 * for the chosen state below it. The navigation position comes from the arguments and indexes
 * ConfigManager's navigation items. Tapping the text view toggles the list. Choosing an entry
 * hides the list, updates the text and the tab, and puts a NewsListingFragment for that state's
 * section URL into the child container. The first state is chosen automatically once the activity
 * is created.
 */
package com.telrirex.news.stories.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.stories.ui.adapter.StatesListAdapter;

import java.util.List;

public class StatesContainerFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
    private TextView mSelectedStateTV;
    private ListView mStatesListView;
    private List<NavigationItem> mStatesList;
    private int mNavigationPosition;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mNavigationPosition = getArguments().getInt("navigation_pos");
        // The position must be a valid index into the navigation items; the states are that item's
        // children.
        mStatesList = ConfigManager.getInstance().getNavigationItems().get(mNavigationPosition).children;
        mActionBarListener.setActionBarTitle(getArguments().getString("title"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_states_container, container, false);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        mSelectedStateTV = (TextView) view.findViewById(R.id.states_selection_text);
        mSelectedStateTV.setOnClickListener(this);
        mStatesListView = (ListView) view.findViewById(R.id.states_list_view);
        mStatesListView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mStatesListView.setAdapter(new StatesListAdapter(getActivity(), mStatesList));
        // Simulates a tap on the first entry so that a state's news loads without user input.
        // performItemClick routes this to onItemClick with position 0.
        mStatesListView.performItemClick(mStatesListView.getAdapter().getView(0, null, null), 0, 0);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.states_selection_text:
                setStateListVisibility();
                break;
        }
    }

    /**
     * Toggles the list and flips the arrow icon to match: up while the list shows, down while it
     * is hidden.
     */
    private void setStateListVisibility()
    {
        if (mStatesListView.getVisibility() == View.VISIBLE)
        {
            mStatesListView.setVisibility(View.GONE);
            mSelectedStateTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_down, 0);
        }
        else
        {
            mStatesListView.setVisibility(View.VISIBLE);
            mSelectedStateTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_up, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Hiding the list and resetting the arrow keep the toggle in step, so the next tap on the
        // text opens the list again.
        mStatesListView.setVisibility(View.GONE);
        NavigationItem stateItem = mStatesList.get(position);
        mItemClickListener.onTabSelected(mStatesList.get(position).title);
        mSelectedStateTV.setText(stateItem.title);
        mSelectedStateTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_down, 0);
        Fragment fragment = new NewsListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", stateItem.sectionPageURL);
        fragment.setArguments(bundle);
        // The bundle carries only "url". The listing therefore leaves the action bar title set
        // here, and it pages only if the section URL contains "@page".
        FragmentHelper.replaceChildFragment(this, R.id.news_list_container, fragment);
    }
}
