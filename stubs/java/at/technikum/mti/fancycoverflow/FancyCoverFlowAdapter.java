// Stand-in for FancyCoverFlow's FancyCoverFlowAdapter: a BaseAdapter whose views are the cover
// flow's items.
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    /**
     * Unwrapped here; the library wraps each item in its own view.
     */
    @Override
    public View getView(int position, View reusableView, ViewGroup parent) {
        return getCoverFlowItem(position, reusableView, parent);
    }

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
