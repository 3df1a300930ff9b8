/*
 * Builds paged cricket score cards, one page per Match, each inflated from a card layout, filled
 * from its match and padded. instantiateItem inflates the card, binds it inside a try so a binding
 * exception leaves a partly filled card rather than a crash, pads it by position and adds it to
 * the ViewPager. destroyItem removes that same view, and isViewFromObject works because the view
 * itself is the page key. bindMatchCard sends up to four inning score strings into two run/over
 * summary pairs and four score/over text slots, choosing slots by which innings exist and which
 * team batted them.
 */
package com.weltavia.hindinews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltavia.hindinews.R;
import com.weltavia.hindinews.Glide.ImageLoader;
import com.weltavia.hindinews.model.home.Match;
import com.weltavia.hindinews.utillity.AppUtils;
import com.weltavia.hindinews.view.WeltaViaTextView;

import java.util.ArrayList;

public class CricketCardPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    /**
     * Kept as passed in, so getCount and instantiateItem read whatever this list holds at call
     * time.
     */
    private ArrayList<Match> matches;

    private Context context;

    public CricketCardPagerAdapter(Context context, ArrayList<Match> matches) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.matches = matches;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position must be inside the list; a null entry still yields an inflated, padded and
        // added card with no match data.
        final Match match = matches.get(position);

        // With a null parent the root's layout_ attributes in the XML are not applied to the
        // inflated view.
        View itemView = inflater.inflate(R.layout.home_cricket_card_row_new, null);


        if (match != null) {
            try {
                bindMatchCard(itemView, match);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LinearLayout adapterView = itemView.findViewById(R.id.cricketCardTopLayout);
        int padding = 0;
        final float pixels = context.getResources().getDimension(R.dimen.ten_dp);
        // getDimension already gives pixels for the density, e.g. 10dp at density 3 gives 30px.
        padding = (int) pixels;
        // Every card but the last gets no right padding, so the gap between neighbours is one
        // padding, not two. With three matches, positions 0 and 1 get (10dp, 10dp, 0, 10dp) and
        // position 2 gets 10dp on all sides, so it keeps a gap at the end.
        if(position != matches.size() -1) {
            adapterView.setPadding(padding,padding,0,padding);
        }else{
             adapterView.setPadding(padding,padding,padding,padding);
        }


        // The cast requires the container to be a ViewPager.
        ViewPager vp = (ViewPager) container;
        vp.addView(itemView);

        // Returning the view as the key is what lets isViewFromObject compare by identity and
        // destroyItem remove it directly.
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
        return matches.size();
    }


    /**
     * Turns a zero-length string into null so later checks need only a null test; null stays null,
     * any other string is returned unchanged.
     */
    private String emptyToNull(String inData) {

        if (inData == null || inData.length() <= 0)
            return null;
        else
            return inData;
    }

    /**
     * Splits at the first "(": text before it goes to the score view, and the rest, bracket
     * included, goes to the over view. "245/6 (48.2)" gives "245/6 " and "(48.2)". Without a "("
     * the whole string goes to the score view and the over view keeps its text.
     */
    private void setInningScore(String inData, WeltaViaTextView inningTotalScoreTV, WeltaViaTextView inningTotalOverTV) {
        int index = inData.indexOf("(");
        if (index == -1) {
            inningTotalScoreTV.setText(inData);
            return;
        }
        String inningTotalScore = inData.substring(0, index);
        if (inningTotalScore == null)
            return;

        inningTotalScoreTV.setText(inningTotalScore);

        String inningTotalOver = inData.substring(index, inData.length());
        if (inningTotalOver == null)
            return;

        inningTotalOverTV.setText(inningTotalOver);

    }

    /**
     * Hides the second to fifth arguments before showing the first, so the first ends visible even
     * if it is also passed among the others.
     */
    private void showOnlyView(WeltaViaTextView element1, WeltaViaTextView element2, WeltaViaTextView element3, WeltaViaTextView element4, WeltaViaTextView element5) {
        element2.setVisibility(View.GONE);
        element3.setVisibility(View.GONE);
        element4.setVisibility(View.GONE);
        element5.setVisibility(View.GONE);

        element1.setVisibility(View.VISIBLE);
    }

    private void bindMatchCard(View itemView, Match match) {

        WeltaViaTextView eventNameTV = itemView.findViewById(R.id.eventName);
        WeltaViaTextView matchResultTV = itemView.findViewById(R.id.matchStatus);
        WeltaViaTextView matchStatusTV = itemView.findViewById(R.id.matchStatusTV);
        TextView liveCardTV = itemView.findViewById(R.id.liveCardText);


        LinearLayout item1Layout = itemView.findViewById(R.id.fristInningScoreLayout);
        LinearLayout item2Layout = itemView.findViewById(R.id.secondInningScoreLayout);
        LinearLayout item3Layout = itemView.findViewById(R.id.thirdInningScoreLayout);
        LinearLayout item4Layout = itemView.findViewById(R.id.fourthInningScoreLayout);


        // The live label is hidden on every card.
        liveCardTV.setVisibility(View.GONE);

        String eventName = AppUtils.orEmpty(match.getEvent());

        eventNameTV.setText(eventName.toUpperCase());

        String matchStatus = AppUtils.orEmpty(match.getMatchStatus());
        matchStatusTV.setText(matchStatus);

        // With no result the result view keeps the text from the layout.
        if (match.getMatchResult() != null) {
            String matchResult = AppUtils.orEmpty(match.getMatchResult());
            matchResultTV.setText(matchResult);
        }

        ImageView fristTeamFlagImgView = itemView.findViewById(R.id.fristCounteryFlag);
        ImageView fristTeamFlagImgView2 = itemView.findViewById(R.id.fristCounteryFlagImg);
        WeltaViaTextView fristTeamNameTV = itemView.findViewById(R.id.fristTeamName);
        String fristTeamShortName = AppUtils.orEmpty(match.getFirstingBatTeam());
        fristTeamNameTV.setText(fristTeamShortName.toUpperCase());

        WeltaViaTextView fristTeamShortName1TV = itemView.findViewById(R.id.fristTeamShortNameTV);
        String fristTeamShortName1 = AppUtils.orEmpty(match.getTeamAShortName());
        fristTeamShortName1TV.setText(fristTeamShortName1.toUpperCase());


        ImageView secondTeamFlagImgView = itemView.findViewById(R.id.secondCountryFlag);
        ImageView secondTeamFlagImgView2 = itemView.findViewById(R.id.secondCounteryFlagImg);
        WeltaViaTextView secondTeamNameTV = itemView.findViewById(R.id.secondTeamName);
        String secondTeamShortName = AppUtils.orEmpty(match.getTeamBShortName());
        secondTeamNameTV.setText(secondTeamShortName.toUpperCase());

        WeltaViaTextView secondTeamShortName1TV = itemView.findViewById(R.id.secondTeamShortNameTV);
        String secondTeamShortName1 = AppUtils.orEmpty(match.getTeamBShortName());
        secondTeamShortName1TV.setText(secondTeamShortName1.toUpperCase());


        WeltaViaTextView firstInningTotalScoreTV = itemView.findViewById(R.id.firstInningTotalScore);
        WeltaViaTextView firstInningTotalOverTV = itemView.findViewById(R.id.firstInningTotalOver);
        TextView firstInningTotalAndTV = itemView.findViewById(R.id.firstInningAnd);

        WeltaViaTextView secondInningTotalScoreTV = itemView.findViewById(R.id.secInningTotalScore);
        WeltaViaTextView secondInningTotalOverTV = itemView.findViewById(R.id.secInningTotalOver);
        TextView secondInningTotalAndTV = itemView.findViewById(R.id.secInningAnd);

        WeltaViaTextView thirdInningTotalScoreTV = itemView.findViewById(R.id.thirdInningTotalScore);
        WeltaViaTextView thirdInningTotalOverTV = itemView.findViewById(R.id.thirdInningTotalOver);

        WeltaViaTextView fourthInningTotalScoreTV = itemView.findViewById(R.id.fourthInningTotalScore);
        WeltaViaTextView fourthInningTotalOverTV = itemView.findViewById(R.id.fourthInningTotalOver);

        // From here an innings with no score, or an empty one, is null.
        String firstInningTotalScore = emptyToNull(match.getFirstInningTotalScore());
        String secInningTotalScore = emptyToNull(match.getSecInningTotalScore());
        String thirdInningTotalScore = emptyToNull(match.getThirdInningTotalScore());
        String fourthInningTotalScore = emptyToNull(match.getFourthInningTotalScore());


        WeltaViaTextView firstTeamRun = itemView.findViewById(R.id.firstTeamRun);
        WeltaViaTextView firstTeamOver = itemView.findViewById(R.id.firstTeamOver);

        WeltaViaTextView secondTeamRun = itemView.findViewById(R.id.secondTeamRun);
        WeltaViaTextView secondTeamOver = itemView.findViewById(R.id.secondTeamOver);

        // The first innings fills the first team's summary by splitting at the first space into at
        // most two parts: "245/6 (48.2)" gives run "245/6" and over "(48.2)". A string with no
        // space sets only the run. With no first innings both views are hidden.
        if (firstInningTotalScore != null && !firstInningTotalScore.equals("")) {
            String[] firstValues = firstInningTotalScore.split(" ", 2);

            if (firstValues.length > 0 && firstValues[0] != null)
                firstTeamRun.setText(firstValues[0]);

            if (firstValues.length > 1 && firstValues[1] != null)
                firstTeamOver.setText(firstValues[1]);
        } else {
            firstTeamRun.setVisibility(View.GONE);
            firstTeamOver.setVisibility(View.GONE);
        }

        // A third innings overwrites the first team's summary text set just above. If the first
        // innings was missing, the views stay hidden because visibility is not restored here.
        if (thirdInningTotalScore != null && !thirdInningTotalScore.equals("")) {
            String[] firstValues = thirdInningTotalScore.split(" ", 2);

            if (firstValues.length > 0 && firstValues[0] != null)
                firstTeamRun.setText(firstValues[0]);

            if (firstValues.length > 1 && firstValues[1] != null)
                firstTeamOver.setText(firstValues[1]);
        }


        // The second innings fills the second team's summary the same way, or hides both views
        // when missing.
        if (secInningTotalScore != null && !secInningTotalScore.equals("")) {
            String[] secondValues = secInningTotalScore.split(" ", 2);

            if (secondValues.length > 0 && secondValues[0] != null)
                secondTeamRun.setText(secondValues[0]);

            if (secondValues.length > 1 && secondValues[1] != null)
                secondTeamOver.setText(secondValues[1]);
        } else {
            secondTeamOver.setVisibility(View.GONE);
            secondTeamRun.setVisibility(View.GONE);
        }

        // A fourth innings overwrites the second team's summary text, and, as with the third, does
        // not restore visibility.
        if (fourthInningTotalScore != null && !fourthInningTotalScore.equals("")) {
            String[] secondValues = fourthInningTotalScore.split(" ", 2);

            if (secondValues.length > 0 && secondValues[0] != null)
                secondTeamRun.setText(secondValues[0]);

            if (secondValues.length > 1 && secondValues[1] != null)
                secondTeamOver.setText(secondValues[1]);
        }


        // With only two innings, the first goes into the third slot and the second into the
        // fourth, leaving the first and second slots empty, which leads to the collapse further
        // down. When a third or fourth innings exists, the first two use the first and second
        // slots instead.
        if (firstInningTotalScore != null) {
            if (thirdInningTotalScore == null && fourthInningTotalScore == null)
                setInningScore(firstInningTotalScore, thirdInningTotalScoreTV, thirdInningTotalOverTV);
            else
                setInningScore(firstInningTotalScore, firstInningTotalScoreTV, firstInningTotalOverTV);
        }

        if (secInningTotalScore != null) {
            if (thirdInningTotalScore == null && fourthInningTotalScore == null)
                setInningScore(secInningTotalScore, fourthInningTotalScoreTV, fourthInningTotalOverTV);
            else
                setInningScore(secInningTotalScore, secondInningTotalScoreTV, secondInningTotalOverTV);
        }


        // The third innings is placed by comparing its batting team, ignoring case, with the two
        // opening teams: the first team's gets the third slot and the "and" joiner after the first
        // innings, the second team's gets the fourth slot and its joiner. If it matches neither,
        // it is not shown.
        if (thirdInningTotalScore != null) {
            if (AppUtils.orEmpty(match.getThirdInningBatTeam()).equalsIgnoreCase(match.getFirstingBatTeam())) {
                setInningScore(thirdInningTotalScore, thirdInningTotalScoreTV, thirdInningTotalOverTV);
                firstInningTotalAndTV.setVisibility(View.VISIBLE);
            } else if (AppUtils.orEmpty(match.getThirdInningBatTeam()).equalsIgnoreCase(match.getSecingBatTeam())) {
                setInningScore(thirdInningTotalScore, fourthInningTotalScoreTV, fourthInningTotalOverTV);
                secondInningTotalAndTV.setVisibility(View.VISIBLE);
            }
        }


        // The fourth innings goes to the fourth slot when the second team batted it, or to the
        // third slot when the first team did. In the latter case every over label but the third is
        // hidden.
        if (fourthInningTotalScore != null) {
            if (AppUtils.orEmpty(match.getFourthInningBatTeam()).equalsIgnoreCase(match.getSecingBatTeam())) {
                setInningScore(fourthInningTotalScore, fourthInningTotalScoreTV, fourthInningTotalOverTV);
                secondInningTotalAndTV.setVisibility(View.VISIBLE);
            } else if (AppUtils.orEmpty(match.getFourthInningBatTeam()).equalsIgnoreCase(match.getFirstingBatTeam())) {
                setInningScore(fourthInningTotalScore, thirdInningTotalScoreTV, thirdInningTotalOverTV);
                showOnlyView(thirdInningTotalOverTV, fourthInningTotalOverTV, thirdInningTotalOverTV, secondInningTotalOverTV, firstInningTotalOverTV);
                firstInningTotalAndTV.setVisibility(View.VISIBLE);
            }
        }

        // Show the latest filled overs label unless the first batting team also batted fourth
        if (!AppUtils.orEmpty(match.getFirstingBatTeam()).equalsIgnoreCase(match.getFourthInningBatTeam())) {
            // A label counts as filled only above one character, and the chain checks fourth,
            // third, second and then first, so this step makes one label visible. The first is the
            // fallback even when empty.
            if (fourthInningTotalOverTV.getText().length() > 1) {
                fourthInningTotalOverTV.setVisibility(View.VISIBLE);
            } else if (thirdInningTotalOverTV.getText().length() > 1) {
                thirdInningTotalOverTV.setVisibility(View.VISIBLE);
            } else if (secondInningTotalOverTV.getText().length() > 1) {
                secondInningTotalOverTV.setVisibility(View.VISIBLE);
            } else {
                firstInningTotalOverTV.setVisibility(View.VISIBLE);
            }

        }

        // A flag URL is loaded into both image views. When it is missing only the first view is
        // hidden.
        if (match.getTeamAFlag() != null && match.getTeamAFlag().length() > 0) {
            ImageLoader.loadFlag(context, match.getTeamAFlag(), fristTeamFlagImgView);
            ImageLoader.loadFlag(context, match.getTeamAFlag(), fristTeamFlagImgView2);
        } else
            fristTeamFlagImgView.setVisibility(View.GONE);

        if (match.getTeamBFlag() != null && match.getTeamBFlag().length() > 0) {
            ImageLoader.loadFlag(context, match.getTeamBFlag(), secondTeamFlagImgView);
            ImageLoader.loadFlag(context, match.getTeamBFlag(), secondTeamFlagImgView2);
        } else
            secondTeamFlagImgView.setVisibility(View.GONE);


        // When neither the first nor the second slot got a score, as in the two-innings layout
        // above or with no scores at all, the top two rows are hidden and the lower two are moved
        // up with a 10dp top margin.
        if (firstInningTotalScoreTV.getText().length() == 0 &&
                secondInningTotalScoreTV.getText().length() == 0) {

            item1Layout.setVisibility(View.GONE);
            item2Layout.setVisibility(View.GONE);


            // The width and height given here replace whatever the XML set for these rows, and the
            // same params object is shared by both rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) context.getResources().getDimension(R.dimen.ten_dp), 0, 0);
            item3Layout.setLayoutParams(params);
            item4Layout.setLayoutParams(params);



        }

    }
}
