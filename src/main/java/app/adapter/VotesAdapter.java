/*
 * Binds a list of VoteItem objects to ListView rows, each showing a question, two to five
 * radio-style options picked by the item's vote scale, a submit button and a current-result
 * button. getView inflates or reuses a row, restores the option marks from the item's ViewTag,
 * fills texts and links, and wires click listeners; option taps write the choice back into that
 * ViewTag. The submit listener reads the choice through selectedOptionOf, builds a parameter
 * string from session values read in the constructor, and hands it to submitVote. submitVote
 * encrypts it with a fresh random key and sends it asynchronously, showing the shared loading
 * image until a callback hides it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.VotesDetailsActivity;
import com.fenrevan.android.mename.bean.QuestionItem;
import com.fenrevan.android.mename.bean.ViewTag;
import com.fenrevan.android.mename.bean.VoteItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomImageBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog2;

import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.dictionary.LanguageManager;
import androidx.core.text.HtmlCompat;
import app.text.TextFormatter;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VotesAdapter extends BaseAdapter {

    /**
     * Used as the Context for inflating, reading resources, building dialogs and starting
     * activities, and held for the whole life of the adapter.
     */
    public Activity activity;
    public ViewGroup parent;
    public LayoutInflater inflater;
    /**
     * Raw list: every element is cast to VoteItem in getView and in the listeners, so any other
     * element type throws ClassCastException there. The reference passed in is stored as is, so
     * changes the caller makes to this list show on the next getView.
     */
    public ArrayList voteItems;
    /**
     * One value shared by the whole adapter, not by each row. Tapping an option in any row sets
     * it, but submit buttons read the choice from their own item's ViewTag instead. It
     * stays -1 until an option is tapped, and nothing here sets it back to -1.
     */
    public int selectedOption = -1;

    /**
     * Wraps the stored settings and login maps; the constructor reads both once, and submitVote
     * reads the settings map again for each submission.
     */
    public LocalStore session;
    /**
     * Found inside the parent given to the constructor; submitVote makes it visible before queuing
     * a call and both callbacks hide it again.
     */
    public ImageView imageViewLoad;
    public String logTag = "VotesAdapter";
    /**
     * Snapshots taken in the constructor and appended to every vote request; companyCode is also
     * passed as its own call argument. The urlSettings field is not what submitVote sends to,
     * because it reads that value from the session again.
     */
    public String companyCode, branchCode, sharedKey, urlSettings,employeeCode,employeePassword;

    /**
     * parent must contain R.id.loadingImageView, because submitVote changes its visibility.
     * When the session has no settings or login values, those fields stay null.
     */
    public VotesAdapter(Activity activity, ArrayList voteItems, ViewGroup parent)  {
        // The values below are copied out once here, so later changes to the stored settings or
        // login reach only submitVote's own fresh read of urlSettings.
        this.session = new LocalStore(activity);
        // A null map leaves the four settings fields null, and each vote request then carries the
        // text null for them through string concatenation.
        HashMap<String, String> settingsValues = session.getSettingsValues();
        if (settingsValues != null) {

            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            urlSettings = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }

        // Looked up once; if the parent has no view with this id the field is null and the first
        // setVisibility call in submitVote throws NullPointerException.
        imageViewLoad = parent.findViewById(R.id.loadingImageView);
        HashMap<String, String> loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");

            employeePassword =  loginValues.get("employeePassword");
        }
        this.voteItems = voteItems;
        // The inflater is taken from the activity, so rows are inflated with the activity's theme.
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public int getCount() {
        // The row count follows the list's size at each call, so a caller that changes voteItems
        // has to call notifyDataSetChanged before the ListView asks for rows again.
        return voteItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Returns every substring of input matched by the platform's WEB_URL pattern, in order of
     * appearance, logging each one. Text without a URL gives an empty list, and a null input
     * throws from Pattern.matcher. A text holding two links gives two entries; the click listeners
     * in getView open only the first of them.
     */
    public static List extractUrls(String input) {
        List result = new ArrayList();

        // WEB_URL also matches bare host names without a scheme, so an entry need not start with
        // http.
        Pattern pattern = Patterns.WEB_URL;

        Matcher matcher = pattern.matcher(input);
        // Each find resumes after the end of the previous match, so one URL is never reported
        // twice and matches do not overlap.
        while (matcher.find()) {
            String subString = matcher.group();
            Logger.info("TAG", "URL extracted: " + subString);
            result.add(subString);
        }
        return result;
    }

    /*********** Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder {

        /**
         * Views of one inflated row, looked up once and kept as the row's tag so a recycled row
         * skips the findViewById calls. The option fields, one to five, line up with questionItems
         * indices 0 to 4.
         */
        public CustomTextView questionText, optionOneText, optionTwoText, optionThreeText, optionFourText, optionFiveText;
        public CustomImageBasic  optionOneButton, optionTwoButton, optionThreeButton, optionFourButton,optionFiveButton;
        public CustomButtonView submitButton,currentResultButton;
        public RelativeLayout optionOneLayout, optionTwoLayout, optionThreeLayout, optionFourLayout,optionFiveLayout;

    }

    /****
     * Depending upon Data size called for each row , Create each ListView row
     *****/
    @Override
    public View getView(final int position, View parentView, ViewGroup parent) {
        // Called by the ListView for each visible position; parentView is a recycled row or null
        // when a new one must be built. Every bind resets visibility, text listeners and option
        // listeners, because a reused row still carries the state of the position it showed
        // before. A NullPointerException while binding is caught and logged, and the partly bound
        // row is still returned.
        final ViewHolder viewHolder;
        // Read on every bind, so whatever color getThemeColor returns at that moment reaches rows
        // as they are bound again.
        final int themeColor = AppUtils.getThemeColor(activity, true);
        final int themColorReverse = AppUtils.getThemeColor(activity, false);

        // Null means there is no row to reuse and a new one is built; otherwise the row and its
        // holder are reused and everything below rebinds them.
        if (parentView == null) {

            viewHolder = new ViewHolder();
            // Inflating with a null root gives a detached row; the ListView attaches it after
            // getView returns it.
            parentView = inflater.inflate(R.layout.votes_details_layout, null);
            viewHolder.questionText = parentView
                    .findViewById(R.id.answerQuestionTxt);

            viewHolder.submitButton = parentView
                    .findViewById(R.id.submitButton);

            viewHolder.currentResultButton = parentView
                    .findViewById(R.id.currentResultButton);

            viewHolder.optionOneText = parentView
                    .findViewById(R.id.answerOptionOneTxt);

            viewHolder.optionOneButton = parentView
                    .findViewById(R.id.answerOptionOneButton);

            viewHolder.optionOneLayout = parentView
                    .findViewById(R.id.answerOptionOneLinearLayout);
            viewHolder.optionTwoText = parentView
                    .findViewById(R.id.answerOptionTwoTxt);
            viewHolder.optionTwoButton = parentView
                    .findViewById(R.id.answerOptionTwoButton);
            viewHolder.optionTwoLayout = parentView
                    .findViewById(R.id.answerOptionTwoLinearLayout);
            viewHolder.optionThreeText = parentView
                    .findViewById(R.id.answerOptionThreeTxt);
            viewHolder.optionThreeButton = parentView
                    .findViewById(R.id.answerOptionThreeButton);
            viewHolder.optionThreeLayout = parentView
                    .findViewById(R.id.answerOptionThreeLinearLayout);
            viewHolder.optionFourText = parentView
                    .findViewById(R.id.answerOptionFourTxt);
            viewHolder.optionFourButton = parentView
                    .findViewById(R.id.answerOptionFourButton);
            viewHolder.optionFourLayout = parentView
                    .findViewById(R.id.answerOptionFourLinearLayout);

            viewHolder.optionFiveText = parentView
                    .findViewById(R.id.answerOptionFiveTxt);
            viewHolder.optionFiveButton = parentView
                    .findViewById(R.id.answerOptionFiveButton);
            viewHolder.optionFiveLayout = parentView
                    .findViewById(R.id.answerOptionFiveLinearLayout);


            viewHolder.submitButton.setBackgroundColor(themeColor);

            viewHolder.currentResultButton.setBackgroundColor(themeColor);

            // The holder rides on the row itself, so the else branch gets it back with getTag when
            // the ListView hands the same row in again.
            parentView.setTag(viewHolder);

        } else {

            // The theme color is set again on a reused row because a disabled item bound earlier
            // may have left a gray drawable background on the result button.
            viewHolder = (ViewHolder) parentView.getTag();
            viewHolder.submitButton.setBackgroundColor(themeColor);

            viewHolder.currentResultButton.setBackgroundColor(themeColor);
        }

        try {
            // The item is cast once here, but most of the code below reads voteItems.get(position)
            // again; both give the same object.
            final VoteItem voteItem = (VoteItem) voteItems.get(position);
            // A missing ViewTag marks the first bind of this item: a tag with all five flags false
            // is attached to the VoteItem itself, so the choice survives row recycling, and the
            // row's buttons are drawn unselected. The position given to the tag is not read back
            // anywhere in this adapter.
            if (voteItem.getViewTag() == null) {
                ViewTag viewTag = new ViewTag(position, false, false, false, false, false);
                ((VoteItem) voteItems.get(position)).setViewTag(viewTag);
                resetRadios(viewHolder);
                Logger.warning(logTag, "tag - " + "null");

            } else {
                Logger.info(logTag, "tag - " + "set");

                Logger.info(logTag, "tag at index " + position + " - " + "op1: " + ((VoteItem) voteItems.get(position)).getViewTag().isOp1Selected());
                Logger.info(logTag, "tag at index " + position + " - " + "op2: " + ((VoteItem) voteItems.get(position)).getViewTag().isOp2Selected());

                // An existing tag means the item was bound before; each option's background is
                // chosen from its own flag, so a recycled row shows this item's choice rather than
                // that of the item last drawn into it. Only option one also has its color filter
                // cleared or set.
                if (!((VoteItem) voteItems.get(position)).getViewTag().isOp1Selected()) {

                    viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                    viewHolder.optionOneButton.clearColorFilter();

                } else {

                    viewHolder.optionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                    // ImageView.setColorFilter with a color uses SRC_ATOP, so this opaque white
                    // tints the image pixels white over the selected background.
                    viewHolder.optionOneButton.setColorFilter(Color.argb(255, 255, 255, 255));
                }


                // Options two to five only swap their background drawable here; their image
                // bitmaps stay as they were drawn during the last bind or tap on this row.
                if (!((VoteItem) voteItems.get(position)).getViewTag().isOp2Selected()) {
                    viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);

                } else {
                    viewHolder.optionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                }

                if (!((VoteItem) voteItems.get(position)).getViewTag().isOp3Selected()) {
                    viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);

                } else {
                    viewHolder.optionThreeButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                }

                if (!((VoteItem) voteItems.get(position)).getViewTag().isOp4Selected()) {
                    viewHolder.optionFourButton.setBackgroundResource(R.drawable.radio_bttn);

                } else {
                    viewHolder.optionFourButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                }

                if (!((VoteItem) voteItems.get(position)).getViewTag().isOp5selected()) {
                    viewHolder.optionFiveButton.setBackgroundResource(R.drawable.radio_bttn);

                } else {
                    viewHolder.optionFiveButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                }
            }
            // All five option rows start hidden; the scale switch below shows only as many as the
            // item needs, so a row reused from a five-option item does not keep extra options
            // visible.
            viewHolder.optionOneLayout.setVisibility(View.GONE);
            viewHolder.optionTwoLayout.setVisibility(View.GONE);
            viewHolder.optionThreeLayout.setVisibility(View.GONE);
            viewHolder.optionFourLayout.setVisibility(View.GONE);
            viewHolder.optionFiveLayout.setVisibility(View.GONE);
            // Text listeners are cleared because only link texts get a new one below; without this
            // a plain option in a recycled row would still open the URL of the item drawn there
            // before.
            viewHolder.questionText.setOnClickListener(null);
            viewHolder.optionOneText.setOnClickListener(null);
            viewHolder.optionTwoText.setOnClickListener(null);
            viewHolder.optionThreeText.setOnClickListener(null);
            viewHolder.optionFourText.setOnClickListener(null);
            viewHolder.optionFiveText.setOnClickListener(null);

            // A null or empty question becomes a single space, written back into the item, so the
            // contains and decode calls below never get null. In the decoding branch a space is
            // not in the Base64 alphabet, decode throws, and the space itself is shown.
            if (voteItem.getQuestion() == null || voteItem.getQuestion().equals("")) {
                voteItem.setQuestion(" ");
            }

            // From these stored versions on, the question arrives Base64-encoded as HTML
            if ((AppUtils.getStoredVersionCode(activity) >= 2009 && (AppUtils.getPatchVersion(activity) >= 12
                    || AppUtils.getPatchVersion(activity) == 0))
                    || (AppUtils.getStoredVersionCode(activity) >= 2022 && (AppUtils.getPatchVersion(activity) >= 2
                    || AppUtils.getPatchVersion(activity) == 0)) ) {
                // The question is decoded with the basic Base64 decoder and read as UTF-8. Any
                // character outside the Base64 alphabet makes decode throw
                // IllegalArgumentException, and the raw question text is then shown as is.
                // java.util.Base64 needs Android API level 26 or later.
                String decodeQuestion;
                // The condition above is met, for example, by stored version code 2010 with patch
                // 0 through its first clause, and by 2022 with patch 5 through its second, since 5
                // is neither 12 or more nor 0; 2015 with patch 5 takes the plain-text branch.
                try {
                    byte[] decodedBytes = Base64.getDecoder().decode(voteItem.getQuestion());
                    // Byte sequences that are not valid UTF-8 do not throw here; new String
                    // replaces them with the Unicode replacement character.
                    decodeQuestion = new String(decodedBytes, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    decodeQuestion = voteItem.getQuestion();
                }

                // Legacy mode separates block elements such as paragraphs with blank lines, and
                // anchor tags become URLSpans that the movement method below makes tappable.
                viewHolder.questionText.setText(HtmlCompat.fromHtml(decodeQuestion, HtmlCompat.FROM_HTML_MODE_LEGACY));

                // Without a movement method the link spans would be drawn but taps would not reach
                // them.
                viewHolder.questionText.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.questionText.setLinkTextColor(Color.parseColor("#0000ff"));

                // Linkify.addLinks with a mask first removes the URLSpans already on the text. It
                // runs only when the decoded HTML has no href, so anchors built by
                // HtmlCompat.fromHtml keep their targets and only bare URLs get linked.
                if (!decodeQuestion.contains("href")) {
                    Linkify.addLinks(viewHolder.questionText, Linkify.WEB_URLS);
                }
            } else {
                // Older payloads are plain text; any occurrence of http, even inside a longer
                // word, takes the link branch.
                if (voteItem.getQuestion().contains("http")) {
                    viewHolder.questionText.setText(TextFormatter.format(voteItem.getQuestion()));
                    Pattern pattern = Pattern.compile("(https?://|www\\.)[-a-zA-Z0-9+&@#/%?=~_|!:.;]*[-a-zA-Z0-9+&@#/%=~_|]");

                    Linkify.addLinks(viewHolder.questionText, pattern, "http://");
                    viewHolder.questionText.setLinkTextColor(Color.BLUE);

                    // This listener opens the first WEB_URL match of the raw question on a tap
                    // anywhere in the text view, not only on a linked span.
                    viewHolder.questionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List urls = extractUrls(voteItem.getQuestion());
                            if (urls.size() > 0) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                activity.startActivity(intent);
                            }
                        }
                    });
                } else {
                    viewHolder.questionText.setText(TextFormatter.format(voteItem.getQuestion()));
                    // Only plain questions get the gray font color; in the link branch the links
                    // themselves are colored blue.
                    viewHolder.questionText.setTextColor(activity.getColor(R.color.grayFont));
                }
            }
            // The switch below reads questionItems by fixed index 0 up to scale minus 1, so the
            // list must hold at least as many entries as the scale says; a null list throws
            // NullPointerException, caught at the end.
            final ArrayList<QuestionItem> questionItems = voteItem.getQuestionItems();

            // These are the buttons' own params objects; addRule in the switch changes them in
            // place and setLayoutParams then requests a new layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.submitButton
                    .getLayoutParams();
            RelativeLayout.LayoutParams resultParams = (RelativeLayout.LayoutParams) viewHolder.currentResultButton
                    .getLayoutParams();

            // The position is stored on the button so its listener can find the item from the
            // clicked view alone.
            viewHolder.currentResultButton.setButtonId(position);
            parentView.setPadding(0, 0, 0, AppUtils.dpToPx(activity, 15));
            // INVISIBLE still takes the button's layout space, unlike GONE, so hiding results does
            // not move the views placed around it.
            if (voteItem.getHideVoteResult() == 1) {

                viewHolder.currentResultButton.setVisibility(View.INVISIBLE);

            } else {
                viewHolder.currentResultButton.setVisibility(View.VISIBLE);

                viewHolder.currentResultButton.setBackgroundColor(themeColor);
            }

            // Set on every bind even when the button is invisible; an invisible view receives no
            // touch events, so this runs only while results are shown.
            viewHolder.currentResultButton.setOnClickListener(new View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      // A true return stops the tap here, before any item
                                                                      // is read or any activity started.
                                                                      if (AppUtils.showNoInternetDialog(activity)) {
                                                                          return;
                                                                      }
                                                                      CustomButtonView customButtonView = (CustomButtonView) v;
                                                                      Logger.debug(logTag, voteItems.get(customButtonView.getButtonId()).toString());

                                                                      // An empty getVoteAnswered value shows the
                                                                      // votedBefore message instead of opening results;
                                                                      // any non-empty value, not only 1, opens the result
                                                                      // screen.
                                                                      if (((VoteItem) voteItems.get(customButtonView.getButtonId())).getVoteAnswered().isEmpty()) {
                                                                          new MessageDialog2(activity, R.string.votedBefore, 2).show();
                                                                      } else {
                                                                          VotesDetailsActivity votesDetailsActivity = new VotesDetailsActivity();
                                                                          Intent intent = new Intent(activity, VotesDetailsActivity.class);


                                                                          // The cast needs VoteItem to implement Serializable,
                                                                          // and everything it holds must serialize when the
                                                                          // intent is delivered to the new activity.
                                                                          intent.putExtra("voteItem", (Serializable) voteItems.get(customButtonView.getButtonId()));
                                                                          intent.putExtra("mode", "currentResult");
                                                                          activity.startActivity(intent);
                                                                      }

                                                                  }
                                                              }

            );

            // The submit listener reads this id back; it equals the captured position, so both
            // pick the same item.
            viewHolder.submitButton.setButtonId(position);

            Logger.info(logTag, "Question at index " + position + " is:" + voteItem.getQuestion());
            Logger.debug(logTag, "getVoteAnswered " + ((VoteItem) voteItems.get(position)).getVoteAnswered());


            // An item already voted on, marked by the exact string 1, gets a disabled submit
            // button; the submit listener checks the same value again before sending.
            if (((VoteItem) voteItems.get(position)).getVoteAnswered().equals("1")) {

                viewHolder.submitButton.setEnabled(false);

            } else {
                // Resources.getColor without a theme returns the plain resource color.
                viewHolder.submitButton.setTextColor(activity.getResources().getColor(R.color.white));
                viewHolder.submitButton.setEnabled(true);
            }

            // A null votes value throws NullPointerException on equals, which is caught at the end
            // of getView and leaves the option rows of this bind unbuilt.
            String voteResult = ((VoteItem) voteItems.get(position)).getVotes();
            Logger.debug(logTag, "getVoteResult " + voteResult);

            if (voteResult.equals("disable")) {
                Logger.verbose(logTag, "diable at index " + position);
                // This runs after the theme color set above, so for a disabled item the gray
                // drawable wins; the next bind of this row sets the theme color again at the top
                // of getView.
                viewHolder.currentResultButton.setBackground(this.activity.getResources().getDrawable(R.drawable.salary_corners_gray));
                viewHolder.currentResultButton.setEnabled(false);
            } else {
                viewHolder.currentResultButton.setEnabled(true);
            }

            Logger.info(logTag, "==========================");

            // A new listener on each bind captures this position, which ties the button to the
            // item currently shown in the row. Exceptions inside it run later, outside the try
            // block of getView.
            viewHolder.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view is cast back to read the position stored by setButtonId.
                    CustomButtonView customButtonView = (CustomButtonView) v;

                    if (AppUtils.showNoInternetDialog(activity)) {
                        return;
                    }

                    // The index comes from this item's ViewTag: for a tag with op3 set,
                    // chosenOption is 2 and the vote sent is questionItems.get(2).getValue().
                    final int chosenOption = selectedOptionOf((VoteItem) voteItems.get(position));
                    // -1 means no option has been tapped in this row yet, so no request is built
                    // and the user is asked to pick one.
                    if (chosenOption == -1) {


                        new MessageDialog2(activity, LanguageManager.getInstance().translate(
                                activity.getResources().getString(R.string.dic_Votechooseanswer),
                                activity.getResources().getString(R.string.Votechooseanswer)), 2
                        ).show();
                    } else {
                        //////////// get question from voteitem list not from selecteditem question

                        if (((VoteItem) voteItems.get(position)).getVoteAnswered().equals("1")) {

                            new MessageDialog2(activity, R.string.votedBefore, 2).show();


                        } else {

                            // This local copy is not put into the request string; submitVote reads
                            // urlSettings again from the session.
                            String urlSettings = VotesAdapter.this.urlSettings;
                            // The request is one ampersand-joined parameter string that starts
                            // with the language resource value; fields are appended as they are,
                            // and the whole string is encrypted as a single value in submitVote.
                            // chosenOption is below the item's scale because only option buttons
                            // that are shown set flags.
                            String request = activity.getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                                    + branchCode + "&sharedKey=" + sharedKey
                                    + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                                    + "&sourceChannel=" + AppConstants.platform + "&voteID=" + ((VoteItem) voteItems.get(customButtonView.getButtonId())).getKey() +
                                    "&vote=" + ((VoteItem) voteItems.get(customButtonView.getButtonId())).getQuestionItems().get(chosenOption).getValue()
                                    + "&return=2";


                            // submitVote returns as soon as the call is queued; its callback shows
                            // the outcome and does not change voteItems.
                            submitVote(request);

                        }

                    }
                }
            });


            // The scale decides how many option rows are shown and which one the buttons sit
            // below. A non-numeric or null scale makes parseInt throw NumberFormatException, which
            // the NullPointerException catch does not handle; a scale outside 2 to 5 leaves all
            // options hidden and the buttons' BELOW rule as it was.
            switch (Integer.parseInt(voteItem.getVoteScale())) {

                // Two options. The steps below, text then radio listener for each option, repeat
                // in every larger case with one more option each time.
                case 2:

                    viewHolder.optionOneLayout.setVisibility(View.VISIBLE);

                    // A null or empty option shows a single space, and a tap on it does nothing
                    // because its text listener was cleared earlier in this bind.
                    if (questionItems.get(0).getOption() != null && !questionItems.get(0).getOption().equals("")) {

                        // An option containing http is drawn underlined, blue and on one line;
                        // since it is wrapped in u tags and passed through Html.fromHtml, any HTML
                        // inside the option text is parsed as well.
                        if (questionItems.get(0).getOption().contains("http")) {


                            viewHolder.optionOneText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(0).getOption())));
                            viewHolder.optionOneText.setTextColor(Color.BLUE);
                            viewHolder.optionOneText.setSingleLine();
                            viewHolder.optionOneText.setMaxLines(1);
                            // A tap opens the first WEB_URL found in the raw option text; when
                            // extractUrls finds none, the tap does nothing.
                            viewHolder.optionOneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(0).getOption());
                                    if (urls.size() > 0) {
                                        // Uri.parse does not validate the text; if no installed
                                        // activity handles ACTION_VIEW for it, startActivity
                                        // throws ActivityNotFoundException.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {

                            viewHolder.optionOneText.setText(TextFormatter.format(questionItems.get(0).getOption()));
                            viewHolder.optionOneText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {

                        viewHolder.optionOneText.setText(" ");
                    }

                    // A tap redraws this row's option buttons from fresh bitmaps and sets the
                    // shared selectedOption, then stores the choice in this item's ViewTag, which
                    // is what survives recycling and what submit reads.
                    viewHolder.optionOneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            // Index 0 matches questionItems.get(0), whose value is sent if this
                            // row is submitted with this choice.
                            selectedOption = 0;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);

                        }
                    });


                    viewHolder.optionTwoLayout.setVisibility(View.VISIBLE);

                    if (questionItems.get(1).getOption() != null && !questionItems.get(1).getOption().equals("")) {

                        if (questionItems.get(1).getOption().contains("http")) {

                            viewHolder.optionTwoText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(1).getOption())));
                            viewHolder.optionTwoText.setTextColor(Color.BLUE);
                            viewHolder.optionTwoText.setSingleLine();
                            viewHolder.optionTwoText.setMaxLines(1);

                            viewHolder.optionTwoText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(1).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionTwoText.setText(TextFormatter.format(questionItems.get(1).getOption()));
                            viewHolder.optionTwoText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {
                        viewHolder.optionTwoText.setText(" ");
                    }

                    viewHolder.optionTwoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(selectedRadioBitmap());
                            selectedOption = 1;
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(true);
                            Logger.info(logTag, "print_r");
                            Logger.info(logTag, "" + ((VoteItem) voteItems.get(position)).getQuestion());

                        }
                    });

                    // The submit and result buttons go below the last shown option. addRule
                    // replaces any earlier BELOW anchor left on a recycled row, so a row that last
                    // held five options now puts its buttons under option two.
                    params.addRule(RelativeLayout.BELOW, (viewHolder.optionTwoLayout.getId()));
                    viewHolder.submitButton.setLayoutParams(params);
                    resultParams.addRule(RelativeLayout.BELOW, (viewHolder.optionTwoLayout.getId()));
                    viewHolder.currentResultButton.setLayoutParams(resultParams);

                    break;

                // Three options; each tap here writes flags 1 to 3 only, leaving flags 4 and 5 as
                // they are.
                case 3:
                    viewHolder.optionOneLayout.setVisibility(View.VISIBLE);
                    if (questionItems.get(0).getOption() != null && !questionItems.get(0).getOption().equals("")) {

                        if (questionItems.get(0).getOption().contains("http")) {


                            viewHolder.optionOneText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(0).getOption())));
                            viewHolder.optionOneText.setTextColor(Color.BLUE);
                            viewHolder.optionOneText.setSingleLine();
                            viewHolder.optionOneText.setMaxLines(1);
                            viewHolder.optionOneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(0).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {

                            viewHolder.optionOneText.setText(TextFormatter.format(questionItems.get(0).getOption()));
                            viewHolder.optionOneText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {

                        viewHolder.optionOneText.setText(" ");
                    }

                    viewHolder.optionOneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Only this handler, in the three-option case, calls reset on the
                            // first button before redrawing it.
                            viewHolder.optionOneButton.reset();
                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            selectedOption = 0;
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);

                        }
                    });


                    viewHolder.optionTwoLayout.setVisibility(View.VISIBLE);

                    if (questionItems.get(1).getOption() != null && !questionItems.get(1).getOption().equals("")) {

                        if (questionItems.get(1).getOption().contains("http")) {

                            viewHolder.optionTwoText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(1).getOption())));
                            viewHolder.optionTwoText.setTextColor(Color.BLUE);
                            viewHolder.optionTwoText.setSingleLine();
                            viewHolder.optionTwoText.setMaxLines(1);

                            viewHolder.optionTwoText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(1).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionTwoText.setText(TextFormatter.format(questionItems.get(1).getOption()));
                            viewHolder.optionTwoText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {
                        viewHolder.optionTwoText.setText(" ");
                    }

                    viewHolder.optionTwoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            selectedOption = 1;
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);

                        }
                    });
                    viewHolder.optionThreeLayout.setVisibility(View.VISIBLE);

                    // The null-or-empty test is written the other way round here, with the space
                    // in the first branch; the result is the same as for the other options.
                    if (questionItems.get(2).getOption() == null || questionItems.get(2).getOption().equals("")) {

                        viewHolder.optionThreeText.setText(" ");
                    } else {
                        if (questionItems.get(2).getOption().contains("http")) {

                            viewHolder.optionThreeText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(2).getOption())));
                            viewHolder.optionThreeText.setTextColor(Color.BLUE);
                            viewHolder.optionThreeText.setSingleLine();
                            viewHolder.optionThreeText.setMaxLines(1);

                            viewHolder.optionThreeText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(2).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionThreeText.setText(TextFormatter.format(questionItems.get(2).getOption()));
                            viewHolder.optionThreeText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    }

                    // After any tap in this case exactly one of flags 1 to 3 is true, since every
                    // handler sets its own flag and clears the other two.
                    viewHolder.optionThreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(selectedRadioBitmap());
                            selectedOption = 2;
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(true);

                        }
                    });


                    params.addRule(RelativeLayout.BELOW, (viewHolder.optionThreeLayout.getId()));
                    viewHolder.submitButton.setLayoutParams(params);
                    resultParams.addRule(RelativeLayout.BELOW, (viewHolder.optionThreeLayout.getId()));
                    viewHolder.currentResultButton.setLayoutParams(resultParams);

                    break;
                // Four options; each tap writes flags 1 to 4, and exactly one of them is true
                // afterwards.
                case 4:

                    viewHolder.optionOneLayout.setVisibility(View.VISIBLE);
                    if (questionItems.get(0).getOption() != null && !questionItems.get(0).getOption().equals("")) {

                        if (questionItems.get(0).getOption().contains("http")) {


                            viewHolder.optionOneText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(0).getOption())));
                            viewHolder.optionOneText.setTextColor(Color.BLUE);
                            viewHolder.optionOneText.setSingleLine();
                            viewHolder.optionOneText.setMaxLines(1);
                            viewHolder.optionOneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(0).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {

                            viewHolder.optionOneText.setText(TextFormatter.format(questionItems.get(0).getOption()));
                            viewHolder.optionOneText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {

                        viewHolder.optionOneText.setText(" ");
                    }

                    viewHolder.optionOneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(radioBitmap());
                            selectedOption = 0;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(false);
                        }
                    });


                    viewHolder.optionTwoLayout.setVisibility(View.VISIBLE);

                    if (questionItems.get(1).getOption() != null && !questionItems.get(1).getOption().equals("")) {

                        if (questionItems.get(1).getOption().contains("http")) {

                            viewHolder.optionTwoText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(1).getOption())));
                            viewHolder.optionTwoText.setTextColor(Color.BLUE);
                            viewHolder.optionTwoText.setSingleLine();
                            viewHolder.optionTwoText.setMaxLines(1);

                            viewHolder.optionTwoText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(1).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionTwoText.setText(TextFormatter.format(questionItems.get(1).getOption()));
                            viewHolder.optionTwoText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {
                        viewHolder.optionTwoText.setText(" ");
                    }

                    viewHolder.optionTwoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(radioBitmap());
                            selectedOption = 1;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(false);
                        }
                    });
                    viewHolder.optionThreeLayout.setVisibility(View.VISIBLE);

                    if (questionItems.get(2).getOption() != null && !questionItems.get(2).getOption().equals("")) {

                        if (questionItems.get(2).getOption().contains("http")) {

                            viewHolder.optionThreeText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(2).getOption())));
                            viewHolder.optionThreeText.setTextColor(Color.BLUE);
                            viewHolder.optionThreeText.setSingleLine();
                            viewHolder.optionThreeText.setMaxLines(1);

                            viewHolder.optionThreeText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(2).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionThreeText.setText(TextFormatter.format(questionItems.get(2).getOption()));
                            viewHolder.optionThreeText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {
                        viewHolder.optionThreeText.setText(" ");
                    }


                    viewHolder.optionThreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(radioBitmap());
                            selectedOption = 2;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(false);
                        }
                    });

                    viewHolder.optionFourLayout.setVisibility(View.VISIBLE);

                    // Same inverted null-or-empty test as in the three-option case, with the same
                    // result.
                    if (questionItems.get(3).getOption() == null || questionItems.get(3).getOption().equals("")) {

                        viewHolder.optionFourText.setText(" ");
                    } else {
                        if (questionItems.get(3).getOption().contains("http")) {

                            viewHolder.optionFourText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(3).getOption())));
                            viewHolder.optionFourText.setTextColor(Color.BLUE);
                            viewHolder.optionFourText.setSingleLine();
                            viewHolder.optionFourText.setMaxLines(1);

                            viewHolder.optionFourText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(3).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionFourText.setText(TextFormatter.format(questionItems.get(3).getOption()));
                            viewHolder.optionFourText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    }


                    viewHolder.optionFourButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(selectedRadioBitmap());
                            selectedOption = 3;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(true);
                        }
                    });

                    params.addRule(RelativeLayout.BELOW, (viewHolder.optionFourLayout.getId()));
                    viewHolder.submitButton.setLayoutParams(params);
                    resultParams.addRule(RelativeLayout.BELOW, (viewHolder.optionFourLayout.getId()));
                    viewHolder.currentResultButton.setLayoutParams(resultParams);
                    break;
                // Five options, the largest scale; each tap writes all five flags. This case ends
                // without a break, so a case added after it would fall through from here.
                case 5:

                    viewHolder.optionOneLayout.setVisibility(View.VISIBLE);
                    if (questionItems.get(0).getOption() != null && !questionItems.get(0).getOption().equals("")) {

                        if (questionItems.get(0).getOption().contains("http")) {


                            viewHolder.optionOneText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(0).getOption())));
                            viewHolder.optionOneText.setTextColor(Color.BLUE);
                            viewHolder.optionOneText.setSingleLine();
                            viewHolder.optionOneText.setMaxLines(1);
                            viewHolder.optionOneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(0).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {

                            viewHolder.optionOneText.setText(TextFormatter.format(questionItems.get(0).getOption()));
                            viewHolder.optionOneText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {

                        viewHolder.optionOneText.setText(" ");
                    }

                    viewHolder.optionOneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFiveButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFiveButton.setImageBitmap(radioBitmap());
                            selectedOption = 0;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp5selected(false);
                        }
                    });


                    viewHolder.optionTwoLayout.setVisibility(View.VISIBLE);

                    if (questionItems.get(1).getOption() == null || questionItems.get(1).getOption().equals("")) {

                        viewHolder.optionTwoText.setText(" ");
                    } else {
                        if (questionItems.get(1).getOption().contains("http")) {

                            viewHolder.optionTwoText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(1).getOption())));
                            viewHolder.optionTwoText.setTextColor(Color.BLUE);
                            viewHolder.optionTwoText.setSingleLine();
                            viewHolder.optionTwoText.setMaxLines(1);

                            viewHolder.optionTwoText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(1).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionTwoText.setText(TextFormatter.format(questionItems.get(1).getOption()));
                            viewHolder.optionTwoText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    }

                    viewHolder.optionTwoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFiveButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFiveButton.setImageBitmap(radioBitmap());
                            selectedOption = 1;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp5selected(false);
                        }
                    });
                    viewHolder.optionThreeLayout.setVisibility(View.VISIBLE);

                    if (questionItems.get(2).getOption() != null && !questionItems.get(2).getOption().equals("")) {

                        if (questionItems.get(2).getOption().contains("http")) {

                            viewHolder.optionThreeText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(2).getOption())));
                            viewHolder.optionThreeText.setTextColor(Color.BLUE);
                            viewHolder.optionThreeText.setSingleLine();
                            viewHolder.optionThreeText.setMaxLines(1);

                            viewHolder.optionThreeText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(2).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionThreeText.setText(TextFormatter.format(questionItems.get(2).getOption()));
                            viewHolder.optionThreeText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {
                        viewHolder.optionThreeText.setText(" ");
                    }

                    viewHolder.optionThreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFiveButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFiveButton.setImageBitmap(radioBitmap());
                            selectedOption = 2;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp5selected(false);
                        }
                    });

                    viewHolder.optionFourLayout.setVisibility(View.VISIBLE);


                    if (questionItems.get(3).getOption() != null && !questionItems.get(3).getOption().equals("")) {

                        if (questionItems.get(3).getOption().contains("http")) {
                            viewHolder.optionFourText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(3).getOption())));
                            viewHolder.optionFourText.setTextColor(Color.BLUE);

                            viewHolder.optionFourText.setSingleLine();
                            viewHolder.optionFourText.setMaxLines(1);

                            viewHolder.optionFourText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(3).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionFourText.setText(TextFormatter.format(questionItems.get(3).getOption()));
                            viewHolder.optionFourText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {
                        viewHolder.optionFourText.setText(" ");
                    }

                    viewHolder.optionFourButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(selectedRadioBitmap());
                            viewHolder.optionFiveButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFiveButton.setImageBitmap(radioBitmap());
                            selectedOption = 3;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(true);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp5selected(false);
                        }
                    });

                    viewHolder.optionFiveLayout.setVisibility(View.VISIBLE);

                    // Index 4 is read only in this case, so only a five-option item needs a fifth
                    // questionItems entry.
                    if (questionItems.get(4).getOption() != null && !questionItems.get(4).getOption().equals("")) {

                        if (questionItems.get(4).getOption().contains("http")) {
                            viewHolder.optionFiveText.setText(Html.fromHtml(String.format("<u>%s</u>", questionItems.get(4).getOption())));
                            viewHolder.optionFiveText.setTextColor(Color.BLUE);

                            viewHolder.optionFiveText.setSingleLine();
                            viewHolder.optionFiveText.setMaxLines(1);

                            viewHolder.optionFiveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List urls = extractUrls(questionItems.get(4).getOption());
                                    if (urls.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) urls.get(0)));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            viewHolder.optionFiveText.setText(TextFormatter.format(questionItems.get(4).getOption()));
                            viewHolder.optionFiveText.setTextColor(activity.getColor(R.color.grayFont));
                        }
                    } else {
                        viewHolder.optionFiveText.setText(" ");
                    }

                    viewHolder.optionFiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHolder.optionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionOneButton.setImageBitmap(radioBitmap());
                            viewHolder.optionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionTwoButton.setImageBitmap(radioBitmap());
                            viewHolder.optionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionThreeButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                            viewHolder.optionFourButton.setImageBitmap(radioBitmap());
                            viewHolder.optionFiveButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                            viewHolder.optionFiveButton.setImageBitmap(selectedRadioBitmap());

                            // 4 is the highest index; it matches op5 in the tag and
                            // questionItems.get(4).
                            selectedOption = 4;

                            ((VoteItem) voteItems.get(position)).getViewTag().setOp1Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp2Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp3Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp4Selected(false);
                            ((VoteItem) voteItems.get(position)).getViewTag().setOp5selected(true);
                        }
                    });

                    params.addRule(RelativeLayout.BELOW, (viewHolder.optionFiveLayout.getId()));
                    viewHolder.submitButton.setLayoutParams(params);
                    resultParams.addRule(RelativeLayout.BELOW, (viewHolder.optionFiveLayout.getId()));
                    viewHolder.currentResultButton.setLayoutParams(resultParams);
            }
        } catch (final NullPointerException ex) {
            // Only a fixed message is logged, not the exception; the row is returned with whatever
            // had been bound before it was thrown.
            Logger.warning(logTag, "NullPointerException");
        }
        // Returned in every case, including after a caught exception, so the ListView always gets
        // a row for this position.
        return parentView;
    }

    /**
     * Sends one vote request. A fresh random key encrypts the whole parameter string, and the key,
     * passed through ParamEncoder, goes in the same call as the cipher text. The call runs
     * asynchronously and its outcome is shown in a MessageDialog2. It has to run on the main
     * thread, because it changes imageViewLoad's visibility before queuing.
     */
    public final void submitVote(String request) {
        // A new key is made for every submission; the same value serves as the encryption key and
        // as the key arguments of the call.
        String key = AppUtils.generateRandomAlphanumeric();
        final String keyCipher = key;
        final String valueCipher = AppUtils.encryptAes(request, key);

        // Read again here rather than taken from the field, and used directly, so
        // getSettingsValues must not return null at this point.
        HashMap<String, String> settingsValues = session.getSettingsValues();

        String urlSettings = settingsValues.get("urlSettings");

        // Shown before the call is queued; both callbacks hide it, so every finished or cancelled
        // call leaves it hidden.
        imageViewLoad.setVisibility(View.VISIBLE);
        // The encoded key is passed twice, as the first two arguments; companyCode is the
        // constructor's snapshot, and urlSettings goes both to createRoutes and to getVoteAPI.
        Call<String> call = ApiClient.createRoutes(activity, urlSettings).getVoteAPI(ParamEncoder.encode(keyCipher), ParamEncoder.encode(keyCipher), valueCipher,
                companyCode, urlSettings);


        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so they can change views and show dialogs.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden first so the indicator goes away whatever the body holds.
                imageViewLoad.setVisibility(View.GONE);
                try {
                    // Retrofit also calls onResponse for HTTP error codes; a body that is not a
                    // JSON object, or has no status key, throws and is handled by the catch below.
                    JSONObject json = new JSONObject(response.body());
                    String status = json.getString("status");
                    // Only the exact string 1 counts as success; any other status, for example 0
                    // or an error text, becomes the dialog message as it is.
                    if (status.equals("1")) {
                        new MessageDialog2(activity, R.string.voteSuccessfully, 4).show();
                    } else {
                        new MessageDialog2(activity, status, 2).show();
                    }

                    // Logged for every parsed response, whether or not the vote succeeded.
                    Logger.info("", "Examplecorp_2013 LoginAsyncTask" + status);
                } catch (final Exception ee) {
                    // Reached for any exception from parsing or reading status, not only
                    // JSONException.
                    ee.printStackTrace();
                    // The raw body becomes the message, so whatever text the server returned is
                    // shown as sent.
                    new MessageDialog2(activity, response.body(), 2).show();


                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // onFailure covers network errors, cancellation and failures to convert the body
                // to a String; with no server status available, a fixed message is shown.
                imageViewLoad.setVisibility(View.GONE);
                t.printStackTrace();
                new MessageDialog2(activity, R.string.unknownError, 2).show();
            }
        });
    }

    /**
     * Returns the selected radio image decoded from resources and trimmed by one pixel on the
     * right and bottom edges. Each call decodes the resource again, so a tap in a five-option row
     * decodes five bitmaps between this method and radioBitmap.
     */
    public Bitmap selectedRadioBitmap() {
        Bitmap bitmap, new_bitmap;
        Paint paint;

        // decodeResource returns null for a drawable that is not a bitmap, such as an XML shape or
        // vector, and getWidth on the next line then throws.
        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.selected_radio_bttn);

        // The crop starts at 0,0 and keeps width minus 1 by height minus 1 pixels: a 48 by 48
        // image becomes 47 by 47. A 1-pixel-wide image would give width 0, and createBitmap throws
        // IllegalArgumentException.
        new_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);

        paint = new Paint();

        paint.setColorFilter(new LightingColorFilter(AppUtils.getThemeColor(activity, true), 1));
        return new_bitmap;
    }

    /**
     * Same steps as selectedRadioBitmap for the unselected image; resetRadios and every option tap
     * call it for each button drawn unselected.
     */
    public Bitmap radioBitmap() {
        Bitmap bitmap, new_bitmap;
        Paint paint;

        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.radio_bttn);

        // Same one-pixel trim: a 32 by 32 image becomes 31 by 31.
        new_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);

        paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(AppUtils.getThemeColor(activity, true), 1));
        return new_bitmap;
    }

    /**
     * Draws all five option buttons unselected, including those the scale will hide, and clears
     * any tint left from a previous bind of this row. getView calls it only when an item receives
     * its first ViewTag.
     */
    private void resetRadios(ViewHolder viewHolder) {
        CustomImageBasic[] buttons = {viewHolder.optionOneButton, viewHolder.optionTwoButton,
                viewHolder.optionThreeButton, viewHolder.optionFourButton, viewHolder.optionFiveButton};
        for (CustomImageBasic button : buttons) {
            button.clearColorFilter();
            button.setBackgroundResource(R.drawable.radio_bttn);
            // Each button gets its own freshly decoded bitmap, so one call decodes five.
            button.setImageBitmap(radioBitmap());
        }
    }

    /**
     * Turns an item's ViewTag into the index of the chosen option, 0 to 4, or -1 when the tag is
     * missing or no flag is set. Flags are checked from option one upward and the first true one
     * wins: with op2 and op4 both set, the result is 1.
     */
    private int selectedOptionOf(VoteItem item) {
        ViewTag tag = item.getViewTag();
        if (tag == null) {
            return -1;
        }
        if (tag.isOp1Selected()) return 0;
        if (tag.isOp2Selected()) return 1;
        if (tag.isOp3Selected()) return 2;
        if (tag.isOp4Selected()) return 3;
        if (tag.isOp5selected()) return 4;
        return -1;
    }
}
