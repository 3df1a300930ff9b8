/*
 * Lets the user choose and reorder the home news sections, then saves the result as preferences.
 * onCreate copies the configured sections, and onActivityCreated reorders them from the saved
 * preference before handing the same list object to the list view and its adapter. A row click
 * changes a section's selection only when the device is online. Done appears on an online click or
 * on any swap. Pressing Done saves the ordered "id=flag" string and the comma list of selected
 * ids, then pops the fragment.
 */
package com.telrirex.news.home.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.views.DynamicListView;
import com.telrirex.news.home.dto.SectionCustomizationItem;
import com.telrirex.news.home.ui.adapter.SectionsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeCustomizationFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, DynamicListView.OnSwapViewsListener {

    private DynamicListView mListView;
    private TextView mEmptyView;
    /**
     * Working list of sections, whose order is the order saved on Done; its items are the
     * configuration's own objects, so flag changes made here show up there too.
     */
    private List<SectionCustomizationItem> mNewsSectionList;
    private TextView mDoneTV;
    /**
     * Flag values written after '=' in each stored entry: ONE for a selected section, ZERO
     * otherwise.
     */
    private static final String ONE = "1";
    private static final String ZERO = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNewsSectionList = new ArrayList<>();
        // addAll copies only the references, so this list can be reordered and cleared without
        // changing the configuration's list.
        mNewsSectionList.addAll(ConfigManager.getInstance().getConfiguration().newsSections);
        mActionBarListener.setIshomeFragment(false);
        AnalyticsTrackingHelper.trackPageView(getActivity(), "Customize_Home");

    }

    /**
     * Reorders mNewsSectionList to follow the saved custom-section string and restores each
     * section's selection flag. Example: saved "5=1,2=0" with configured ids 2, 5, 7 gives 5
     * (selected), then 2 (not selected), then 7 appended with its flag unchanged. Saved ids that
     * are no longer configured are skipped. Nothing changes when the list or the saved string is
     * empty.
     */
    private void reArrangeSectionList() {
        String customSections = PreferenceHelper.getInstance(getActivity()).getCustomSections();

        if (mNewsSectionList != null && !mNewsSectionList.isEmpty() && !TextUtils.isEmpty(customSections)) {
            String[] sectionsArray = customSections.split(",");

            if (sectionsArray.length == 0) {
                sectionsArray[0] = customSections;
            }

            List<SectionCustomizationItem> sectionCustomizationItemList = new ArrayList<>();

            // Stored entries have the form "sectionId=1" (selected) or "sectionId=0"
            for (int i = 0; i < sectionsArray.length; i++) {
                // split[0] is the id and split[1] the flag; any flag other than 1
                // (case-insensitive) counts as unselected, and a non-numeric id makes parseInt
                // throw.
                String[] split = TextUtils.split(sectionsArray[i], "=");
                for (SectionCustomizationItem sectionCustomizationItem : mNewsSectionList) {
                    if (sectionCustomizationItem.sectionID == Integer.parseInt(split[0])) {
                        if (ONE.equalsIgnoreCase(split[1])) {
                            sectionCustomizationItem.isSelected = true;
                            sectionCustomizationItemList.add(sectionCustomizationItem);
                        } else {
                            sectionCustomizationItem.isSelected = false;
                            sectionCustomizationItemList.add(sectionCustomizationItem);
                        }
                        // Only the first configured section with this id is used for the entry.
                        break;
                    }
                }
            }
            // Append configured sections that are not in the stored order
            for (SectionCustomizationItem sectionCustomizationItem : mNewsSectionList) {
                boolean isSectionIdFound = false;
                for (SectionCustomizationItem storedItem : sectionCustomizationItemList) {
                    if (storedItem.sectionID == sectionCustomizationItem.sectionID) {
                        isSectionIdFound = true;
                        break;
                    }
                }
                // A section not in the saved string keeps its current isSelected, which is true by
                // default.
                if (!isSectionIdFound) {
                    sectionCustomizationItemList.add(sectionCustomizationItem);
                }

            }

            mNewsSectionList.clear();
            mNewsSectionList = new ArrayList<>();
            mNewsSectionList.addAll(sectionCustomizationItemList);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_home, container, false);
        mListView = (DynamicListView) view.findViewById(R.id.sections_list_view);
        mListView.setOnSwapViewsListener(this);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mDoneTV = (TextView) view.findViewById(R.id.done_view);
        mDoneTV.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarListener.setActionBarTitle(getString(R.string.customize_home_title));
        mAdIdListener.setAdVisibility(View.GONE);
        // Must run before the list view and adapter receive mNewsSectionList, because it replaces
        // that field with a new list; run later, the views would keep the old, unordered one.
        reArrangeSectionList();
        mListView.setOnItemClickListener(this);
        mListView.setSectionList(mNewsSectionList);
        mListView.setAdapter(new SectionsListAdapter(getActivity(), mNewsSectionList));
        mListView.setEmptyView(mEmptyView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }


    /**
     * Toggles the tapped row's checkbox only when online; offline, the no-network alert is shown
     * and the checkbox stays as it was. Either way, the section's isSelected is then set from the
     * checkbox, so model and view stay in step.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Utility.isInternetOn(getContext())) {
            mDoneTV.setVisibility(View.VISIBLE);
        }
        CheckBox checkbox = ((CheckBox) view.findViewById(R.id.add_section_cb));
        if (checkbox.isChecked()) {
            if (Utility.isInternetOn(getContext())) {
                checkbox.setChecked(false);
            }
            else{
                Utility.showNoNetworkAlert(getContext());
            }

        } else {
            if (Utility.isInternetOn(getContext())) {
                checkbox.setChecked(true);
            }
            else{
                Utility.showNoNetworkAlert(getContext());
            }

        }
        mNewsSectionList.get(position).isSelected = checkbox.isChecked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_view:
                setPreferenceForCustomization();
                break;
        }
    }

    /**
     * Builds two preferences from the current list order: every section as "id=1" or "id=0" joined
     * by commas, which reArrangeSectionList reads back, and the selected ids alone joined by
     * commas. Example: ids 5 (on), 2 (off), 7 (on) give "5=1,2=0,7=1" and "5,7"; with none
     * selected the second is empty.
     */
    private void setPreferenceForCustomization() {
        List<String> stringList = new ArrayList<>();
        List<String> sectionIdList = new ArrayList<>();
        for (SectionCustomizationItem sectionCustomizationItem : mNewsSectionList) {
            if (sectionCustomizationItem.isSelected) {
                sectionIdList.add(String.valueOf(sectionCustomizationItem.sectionID));
                stringList.add(TextUtils.join("=", new String[]{String.valueOf(sectionCustomizationItem.sectionID), ONE}));
            } else {
                stringList.add(TextUtils.join("=", new String[]{String.valueOf(sectionCustomizationItem.sectionID), ZERO}));
            }
        }
        final String selectedCustomSectionId = TextUtils.join(",", sectionIdList);
        final String customSection = TextUtils.join(",", stringList);
        PreferenceHelper.getInstance(getActivity()).setCustomSections(customSection);
        PreferenceHelper.getInstance(getActivity()).setSelectedCustomSections(selectedCustomSectionId);
        // Leaves the screen right after saving; leaving without pressing Done saves nothing.
        FragmentHelper.popBackStackImmediate(getActivity());
    }

    /**
     * A drag reorder counts as a change, so Done is shown here without the online check.
     */
    @Override
    public void onItemsSwapped() {
        mDoneTV.setVisibility(View.VISIBLE);
    }
}
