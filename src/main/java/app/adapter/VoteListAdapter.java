/*
 * Shows a list of votes, each as a question followed by two to five option rows, where every row
 * has its text, a progress bar and a percentage. setItems has to be called before the list asks
 * for its count, since items starts out null. getView hides all option rows and resets their
 * padding, then renders the question as HTML with clickable links, decoding it from Base64 when
 * possible. It then shows as many rows as the vote's scale says and fills each from the matching
 * QuestionItem. A null or non-numeric scale or result stops the filling without an error.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.QuestionItem;
import com.fenrevan.android.mename.bean.VoteItem;
import com.fenrevan.android.mename.custom.CustomTextView;

import app.util2.AppUtils;
import optiontext.OptionTextCleaner;
import androidx.core.text.HtmlCompat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

public class VoteListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Set only through setItems. getView casts each element to VoteItem and reads its question,
     * scale and options.
     */
    private ArrayList items;

    /**
     * The list stays null until setItems is called.
     */
    public VoteListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Throws if setItems was never called, since items is null until then.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position reports itself as enabled, so every row can be selected or clicked.
        return true;
    }

    @Override
    public View getView(final int position, View v, ViewGroup arg2) {

        final VoteHolder holder;

        // Looked up on every call, but only applied to the bars when a view is newly inflated.
        int customPrimaryColor = AppUtils.getThemeColor(context, true);


        if (v == null) {
            // Inflated against the parent without attaching it, so the row gets layout params
            // suited to arg2.
            v = inflater.inflate(R.layout.votes_list_item, arg2, false);
            holder = new VoteHolder();
            holder.questionText = v.findViewById(R.id.questionTxt);

            holder.percentageOneText = v.findViewById(R.id.percentageOptionOneTxt);
            holder.optionOneLayout = v.findViewById(R.id.optionOneLinearLayout);
            holder.optionOneText = v.findViewById(R.id.optionOneTxt);
            holder.progressOne = v.findViewById(R.id.optionOneProgressBar);
            // Each bar is drawn in the theme's primary color on a fixed background color. This is
            // set only on creation, because reused views keep these settings.
            holder.progressOne.setProgressColor(customPrimaryColor);
            holder.progressOne.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));

            holder.optionTwoLayout = v.findViewById(R.id.optionTwoLinearLayout);
            holder.optionTwoText = v.findViewById(R.id.optionTwoTxt);
            holder.progressTwo = v.findViewById(R.id.optionTwoProgressBar);
            holder.progressTwo.setProgressColor(customPrimaryColor);
            holder.progressTwo.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
            holder.percentageTwoText = v.findViewById(R.id.percentageOptionTwoTxt);


            holder.optionThreeLayout = v.findViewById(R.id.optionThreeLinearLayout);
            holder.optionThreeText = v.findViewById(R.id.optionThreeTxt);
            holder.progressThree = v.findViewById(R.id.optionThreeProgressBar);
            holder.progressThree.setProgressColor(customPrimaryColor);
            holder.progressThree.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
            holder.percentageThreeText = v.findViewById(R.id.percentageOptionThreeTxt);


            holder.optionFourLayout = v.findViewById(R.id.optionFourLinearLayout);
            holder.optionFourText = v.findViewById(R.id.optionFourTxt);
            holder.progressFour = v.findViewById(R.id.optionFourProgressBar);
            holder.progressFour.setProgressColor(customPrimaryColor);
            holder.progressFour.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
            holder.percentageFourText = v.findViewById(R.id.percentageOptionFourTxt);


            holder.optionFiveLayout = v.findViewById(R.id.optionFiveLinearLayout);
            holder.optionFiveText = v.findViewById(R.id.optionFiveTxt);
            holder.progressFive = v.findViewById(R.id.optionFiveProgressBar);
            holder.progressFive.setProgressColor(customPrimaryColor);
            holder.progressFive.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
            holder.percentageFiveText = v.findViewById(R.id.percentageOptionFiveTxt);
            v.setTag(holder);
        } else
            holder = (VoteHolder) v.getTag();

        // Every binding starts with all option rows hidden, because a reused view may still show
        // the rows of a vote with a larger scale.
        holder.optionOneLayout.setVisibility(View.GONE);
        holder.optionTwoLayout.setVisibility(View.GONE);
        holder.optionThreeLayout.setVisibility(View.GONE);
        holder.optionFourLayout.setVisibility(View.GONE);
        holder.optionFiveLayout.setVisibility(View.GONE);
        // Bottom padding marks the last shown row. Rows two to four may have been the last row of
        // an earlier vote, so their padding is cleared. Row one is never padded, and row five is
        // padded only when it is shown.
        holder.optionTwoLayout.setPadding(0, 0, 0, 0);
        holder.optionThreeLayout.setPadding(0, 0, 0, 0);
        holder.optionFourLayout.setPadding(0, 0, 0, 0);

        VoteItem voteListItem = (VoteItem) items.get(position);
        String s;

        // A null or blank question shows a single space.
        if (voteListItem.getQuestion() != null && !voteListItem.getQuestion().trim().equals("")) {

            // the question may arrive Base64 encoded; otherwise it is shown as is
            try {
                // Text that is not valid Base64 throws here, and the catch then shows the question
                // as delivered. Valid Base64 is decoded as UTF-8.
                byte[] decodedString = Base64.getDecoder().decode(voteListItem.getQuestion());
                s = new String(decodedString, StandardCharsets.UTF_8);
                // The decoded text is rendered as HTML and made clickable. Bare web addresses are
                // linked only when the text contains no "href".
                holder.questionText.setText(HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_LEGACY));

                holder.questionText.setMovementMethod(LinkMovementMethod.getInstance());

                if (!s.contains("href")) {
                    Linkify.addLinks(holder.questionText, Linkify.WEB_URLS);
                }

            } catch (Exception e) {
                // Same rendering as above, applied to the raw question text.
                holder.questionText.setText(HtmlCompat.fromHtml(voteListItem.getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));

                holder.questionText.setMovementMethod(LinkMovementMethod.getInstance());

                if (!voteListItem.getQuestion().contains("href")) {
                    Linkify.addLinks(holder.questionText, Linkify.WEB_URLS);
                }
            }
        } else {

            holder.questionText.setText(" ");
        }

        // Options are read at indexes 0 to scale - 1, so this list must hold at least as many
        // entries as the scale says.
        ArrayList<QuestionItem> questionItems = voteListItem.getQuestionItems();


        // A null scale, option list or result, or a number that cannot be parsed, ends binding at
        // the failing step without an error.
        try {
            // The scale decides how many rows are shown. For example, "3" shows rows one to three
            // and pads row three, while a value outside 2 to 5 shows no option rows at all. A
            // scale like "3.0" fails integer parsing and stops here.
            switch (Integer.parseInt(voteListItem.getVoteScale())) {
                case 5: {

                    holder.optionOneLayout.setVisibility(View.VISIBLE);
                    // The result string is parsed as a float and truncated for the bar, so "66.7"
                    // gives progress 66. The percentage text is formatted from the same string by
                    // AppUtils.formatPercentage.
                    holder.progressOne.setProgress((int) Float.parseFloat(questionItems.get(0).getVoteResult()));
                    // Each option's text goes through OptionTextCleaner before it is shown.
                    holder.optionOneText.setText(OptionTextCleaner.clean(questionItems.get(0).getOption()));
                    holder.percentageOneText.setText(AppUtils.formatPercentage(questionItems.get(0).getVoteResult()));

                    holder.optionTwoLayout.setVisibility(View.VISIBLE);
                    holder.progressTwo.setProgress((int) Float.parseFloat(questionItems.get(1).getVoteResult()));
                    holder.optionTwoText.setText(OptionTextCleaner.clean(questionItems.get(1).getOption()));
                    holder.percentageTwoText.setText(AppUtils.formatPercentage(questionItems.get(1).getVoteResult()));

                    holder.optionThreeLayout.setVisibility(View.VISIBLE);
                    holder.progressThree.setProgress((int) Float.parseFloat(questionItems.get(2).getVoteResult()));
                    holder.percentageThreeText.setText(AppUtils.formatPercentage(questionItems.get(2).getVoteResult()));
                    holder.optionThreeText.setText(OptionTextCleaner.clean(questionItems.get(2).getOption()));

                    holder.optionFourLayout.setVisibility(View.VISIBLE);
                    holder.progressFour.setProgress((int) Float.parseFloat(questionItems.get(3).getVoteResult()));
                    holder.optionFourText.setText(OptionTextCleaner.clean(questionItems.get(3).getOption()));
                    holder.percentageFourText.setText(AppUtils.formatPercentage(questionItems.get(3).getVoteResult()));

                    holder.optionFiveLayout.setVisibility(View.VISIBLE);
                    holder.progressFive.setProgress((int) Float.parseFloat(questionItems.get(4).getVoteResult()));
                    holder.optionFiveText.setText(OptionTextCleaner.clean(questionItems.get(4).getOption()));
                    holder.percentageFiveText.setText(AppUtils.formatPercentage(questionItems.get(4).getVoteResult()));

                    // Adds 15 dp of bottom padding, converted to pixels, under the last shown row.
                    holder.optionFiveLayout.setPadding(0, 0, 0, AppUtils.dpToPx(context, 15));

                    break;
                }
                // Same as the five-option case without row five. Each case repeats its row blocks
                // instead of falling through.
                case 4: {

                    holder.optionOneLayout.setVisibility(View.VISIBLE);
                    holder.progressOne.setProgress((int) Float.parseFloat(questionItems.get(0).getVoteResult()));
                    holder.optionOneText.setText(OptionTextCleaner.clean(questionItems.get(0).getOption()));
                    holder.percentageOneText.setText(AppUtils.formatPercentage(questionItems.get(0).getVoteResult()));

                    holder.optionTwoLayout.setVisibility(View.VISIBLE);
                    holder.progressTwo.setProgress((int) Float.parseFloat(questionItems.get(1).getVoteResult()));
                    holder.optionTwoText.setText(OptionTextCleaner.clean(questionItems.get(1).getOption()));
                    holder.percentageTwoText.setText(AppUtils.formatPercentage(questionItems.get(1).getVoteResult()));

                    holder.optionThreeLayout.setVisibility(View.VISIBLE);
                    holder.progressThree.setProgress((int) Float.parseFloat(questionItems.get(2).getVoteResult()));
                    holder.percentageThreeText.setText(AppUtils.formatPercentage(questionItems.get(2).getVoteResult()));
                    holder.optionThreeText.setText(OptionTextCleaner.clean(questionItems.get(2).getOption()));

                    holder.optionFourLayout.setVisibility(View.VISIBLE);
                    holder.progressFour.setProgress((int) Float.parseFloat(questionItems.get(3).getVoteResult()));
                    holder.optionFourText.setText(OptionTextCleaner.clean(questionItems.get(3).getOption()));
                    holder.percentageFourText.setText(AppUtils.formatPercentage(questionItems.get(3).getVoteResult()));

                    // Row four is the last row here, so it gets the padding.
                    holder.optionFourLayout.setPadding(0, 0, 0, AppUtils.dpToPx(context, 15));


                    break;
                }
                // Rows one to three, with row three padded as the last row.
                case 3: {

                    holder.optionOneLayout.setVisibility(View.VISIBLE);
                    holder.progressOne.setProgress((int) Float.parseFloat(questionItems.get(0).getVoteResult()));
                    holder.optionOneText.setText(OptionTextCleaner.clean(questionItems.get(0).getOption()));
                    holder.percentageOneText.setText(AppUtils.formatPercentage(questionItems.get(0).getVoteResult()));

                    holder.optionTwoLayout.setVisibility(View.VISIBLE);
                    holder.progressTwo.setProgress((int) Float.parseFloat(questionItems.get(1).getVoteResult()));
                    holder.optionTwoText.setText(OptionTextCleaner.clean(questionItems.get(1).getOption()));
                    holder.percentageTwoText.setText(AppUtils.formatPercentage(questionItems.get(1).getVoteResult()));

                    holder.optionThreeLayout.setVisibility(View.VISIBLE);
                    holder.progressThree.setProgress((int) Float.parseFloat(questionItems.get(2).getVoteResult()));
                    holder.optionThreeText.setText(OptionTextCleaner.clean(questionItems.get(2).getOption()));
                    holder.percentageThreeText.setText(AppUtils.formatPercentage(questionItems.get(2).getVoteResult()));

                    holder.optionThreeLayout.setPadding(0, 0, 0, AppUtils.dpToPx(context, 15));

                    break;
                }
                // The smallest scale handled: rows one and two, with row two padded.
                case 2: {

                    holder.optionOneLayout.setVisibility(View.VISIBLE);
                    holder.progressOne.setProgress((int) Float.parseFloat(questionItems.get(0).getVoteResult()));
                    holder.optionOneText.setText(OptionTextCleaner.clean(questionItems.get(0).getOption()));
                    holder.percentageOneText.setText(AppUtils.formatPercentage(questionItems.get(0).getVoteResult()));

                    holder.optionTwoLayout.setVisibility(View.VISIBLE);
                    holder.progressTwo.setProgress((int) Float.parseFloat(questionItems.get(1).getVoteResult()));
                    holder.optionTwoText.setText(OptionTextCleaner.clean(questionItems.get(1).getOption()));
                    holder.percentageTwoText.setText(AppUtils.formatPercentage(questionItems.get(1).getVoteResult()));

                    holder.optionTwoLayout.setPadding(0, 0, 0, AppUtils.dpToPx(context, 15));

                    break;
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
        }

        return v;
    }

    /**
     * View references for one row, looked up once and kept in the view's tag. Each of the five
     * option rows has a layout, a text view, a progress bar and a percentage text view.
     */
    static class VoteHolder {
        CustomTextView questionText,
                percentageOneText,
                percentageTwoText,
                percentageThreeText,
                percentageFourText,
                percentageFiveText,
                optionOneText,
                optionTwoText,
                optionThreeText,
                optionFourText,
                optionFiveText;

        LinearLayout optionOneLayout, optionTwoLayout, optionThreeLayout, optionFourLayout, optionFiveLayout;
        RoundCornerProgressBar progressOne, progressTwo, progressThree, progressFour, progressFive;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller has to do
     * that for a list already on screen to update.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }
}
