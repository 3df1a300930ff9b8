/*
 * Pages election cards, each showing its card's thumbnail and opening the card's web URL in the
 * hosting activity's web view when tapped. The constructor takes a BaseActivity so the click
 * handler can cast the stored context back to one. The page view itself is the key for destroyItem
 * and isViewFromObject, and getCount follows the given list.
 */
package com.weltavia.hindinews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltavia.hindinews.R;
import com.weltavia.hindinews.Glide.ImageLoader;
import com.weltavia.hindinews.activity.BaseActivity;
import com.weltavia.hindinews.model.CommonNewsModel;
import com.weltavia.hindinews.model.home.ElectionCard;
import com.weltavia.hindinews.utillity.AppLog;
import com.weltavia.hindinews.utillity.AppUtils;

import java.util.ArrayList;

public class ElectionCardPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private ArrayList<ElectionCard> electionCards;
    private Context context;
    public ElectionCardPagerAdapter(BaseActivity activity, ArrayList<ElectionCard> electionCards) {
        this.context = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.electionCards = electionCards;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = inflater.inflate(R.layout.home_election_card, null);
        // Typed as CommonNewsModel, so only that type's getters are used for an ElectionCard.
        final CommonNewsModel card = electionCards.get(position);
        ImageView elecCardImage = itemView.findViewById(R.id.electionCardImage);

        AppUtils.configureImageView(elecCardImage,false);
        ImageLoader.loadThumbnail(context, card.getThumbnail_url(), elecCardImage);

        // Each page captures its own card, so a tap opens that card's URL under the fixed title
        // "Election Card".
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.log("ElectionCardScrollAdapterCopy", "onClick: openWeltaViaWebView ::");
                ((BaseActivity) context).openWeltaViaWebView(context, card.getWeb_url(), "Election Card",false);
            }
        });
        // Added without the ViewPager cast that destroyItem relies on, so that cast is what ties
        // removal to a ViewPager container.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getCount() {
        return electionCards.size();
    }
}
