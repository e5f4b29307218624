/*
 * Shows one vote passed in the launching intent, either as an answer form or as a read-only
 * results screen, and sends the chosen answer to the server. onCreate loads connection settings
 * and login values from LocalStore into fields, reads the VoteItem, and then calls showVoteForm or
 * showResults depending on whether the intent carries a "mode" string. Both screen methods use the
 * same ViewFlipper (child 0 is the form, child 1 the results) and show between two and five option
 * rows according to the vote scale. Tapping an option stores its zero-based index in
 * selectedOption. The submit button then turns that index into the item's value, builds a query
 * string and hands it to submitVote, which encrypts it with a fresh key, posts it through Retrofit
 * and shows a dialog based on the JSON status. screenState and readOnly together decide what the
 * back key does, and a handled configuration change restarts the activity with the same intent.
 */
package com.fenrevan.android.mename;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.fenrevan.android.mename.bean.QuestionItem;
import com.fenrevan.android.mename.bean.VoteItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import app.network2.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.text.HtmlCompat;
import app.text.TextFormatter;

/**
 * All state lives in fields filled once in onCreate, plus the selection and screen flags below.
 * The screen methods and the network callback run on the main thread and read these fields
 * directly.
 */
public class VotesDetailsActivity extends Activity {
    /**
     * Filled from the stored settings map in onCreate. submitVote reads its own fresh copy from
     * the session instead of using this field.
     */
    private String urlSettings;
    /**
     * This value, the branch code and the shared key come from the settings map. They stay null
     * when LocalStore returns no map, and string concatenation then writes the text "null" into
     * the request.
     */
    private String companyCode;
    private String branchCode;
    private String sharedKey;
    /**
     * The employee code and password come from the stored login map. They are only used as query
     * parameters of the vote request, which submitVote encrypts before sending.
     */
    private String employeeCode;
    private String employeePassword;
    /**
     * Created in onCreate and used again by submitVote to re-read the settings at send time.
     */
    private LocalStore session;
    /**
     * Made visible just before the vote request is queued and hidden again in both onResponse and
     * onFailure, so exactly one of them ends the spinner.
     */
    private ImageView loadingImageView;
    /**
     * Deserialized from the intent extras. Every screen method reads the question, scale, items,
     * answered flag and stored answer from this object, and nothing in this class writes back to
     * it.
     */
    private VoteItem voteItem;
    /**
     * Zero-based index into voteItem.getQuestionItems(), set by the option listeners. -1 means no
     * option has been tapped on this form. showVoteForm does not reset it, so a value picked
     * earlier survives if the form is shown again.
     */
    private int selectedOption = -1;
    /**
     * Written by showVoteForm (0) and showResults (1) and read only by onBackPressed.
     */
    private int screenState = 0;// (0:Form,1:Results)
    /**
     * True when the activity was opened with a "mode" extra. In that case the back key always
     * closes the activity instead of returning to the form.
     */
    private boolean readOnly = false;

    /**
     * The order matters here: the stored locale is applied before setContentView, so whatever it
     * changes on this context is already in place when the layout inflates and resolves its
     * strings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyStoredLocale(VotesDetailsActivity.this);

        setContentView(R.layout.activity_votes_details_layout);

        // The non-accent theme color is used for the status bar. showResults asks getThemeColor
        // with true for the progress-bar color.
        int primaryColor = AppUtils.getThemeColor(this, false);

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds
        // itself, so this flag must be added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(primaryColor);

        //تحميل
        loadingImageView = (ImageView) findViewById(R.id.loadingImageView);

        // One LocalStore instance is kept in a field so submitVote can read the settings again
        // later.
        session = new LocalStore(this);
        //جلب الإعدادات
        HashMap<String, String> settingsKeyDetail = session.getSettingsValues();
        // When no settings map is stored, the four fields stay null instead of failing here. The
        // problem only shows later, as "null" text inside the request.
        if (settingsKeyDetail != null) {
            companyCode = settingsKeyDetail.get("companyCode");
            branchCode = settingsKeyDetail.get("branchCode");
            urlSettings = settingsKeyDetail.get("urlSettings");
            sharedKey = settingsKeyDetail.get("sharedKey");
        }
        //جلب بيانات الدخول
        HashMap<String, String> loginKeyDetail = session.getLoginValues();
        // The same pattern applies to the login map: missing values leave employeeCode and
        // employeePassword null.
        if (loginKeyDetail != null) {
            employeeCode = loginKeyDetail.get("employeeCode");
            employeePassword = loginKeyDetail.get("employeePassword");
        }

        //عنصر التصويت
        voteItem = (VoteItem) this.getIntent().getExtras().getSerializable("voteItem");

        // Any non-null "mode" string opens the results screen, whatever its value. The extras must
        // also hold a serializable "voteItem"; getExtras() returns null for an intent with no
        // extras, and the line above would then throw.
        if (this.getIntent().getExtras().getString("mode") != null) {
            //تحديث محتويات شاشة النتائج
            readOnly = true;
            showResults();
        } else {
            //تحديث محتويات شاشة الاستطلاع
            readOnly = false;
            showVoteForm();
        }
    }

    //التحقق من الإجابة:-
    private boolean isAnswered() {
        // Only the exact string "0" means unanswered; any other value counts as answered. Every
        // option listener and the submit handler check this, so an answered vote cannot be
        // re-selected by tapping. A null flag would throw NullPointerException on this call.
        if (!voteItem.getVoteAnswered().equals("0")) {
            return true;
        }
        //هذا التصويت لم تتم الإجابة عليه
        return false;
    }

    //شاشة الاستطلاع:-
    private void showVoteForm() {
        //زر تأكيد الإجابة
        CustomButtonView submitButton = (CustomButtonView) findViewById(R.id.submitButton);

        // Setting this to 0 makes onBackPressed close the activity while the form is showing.
        screenState = 0;

        //تحديد الشاشة الأولى (شاشة الاستطلاع)
        ViewFlipper searcherRecorderFlipper = (ViewFlipper) findViewById(R.id.vf);
        //إلغاء حساب قياس جميع عناصر الطفل
        // هذا يعني أنه فقط عنصر الطفل الذي يوجد العرض على الشاشة سيتم قياسه
        searcherRecorderFlipper.setMeasureAllChildren(false);
        //اختيار العنصر الأول (النموذج) =0 و العنصر الثاني (النتائج) = 1
        searcherRecorderFlipper.setDisplayedChild(0);

        // An answered vote loses its submit button. Nothing in this method sets the button back to
        // visible, so it stays hidden once hidden.
        if (isAnswered()) {
            submitButton.setVisibility(View.GONE);
        }

        //تهيئة عناصر:
        CustomTextView answerQuestionTxt = findViewById(R.id.answerQuestionTxt);

        // Each of the five rows is a container, a radio-style ImageButton and a label. Only the
        // rows named in the scale switch below are made visible; the rest keep the visibility they
        // have in the layout.
        RelativeLayout answerOptionOneLinearLayout = findViewById(R.id.answerOptionOneLinearLayout);
        // The buttons are final because every listener repaints all of the visible buttons, not
        // just its own.
        final ImageButton answerOptionOneButton = findViewById(R.id.answerOptionOneButton);
        CustomTextView answerOptionOneTxt = findViewById(R.id.answerOptionOneTxt);

        RelativeLayout answerOptionTwoLinearLayout = findViewById(R.id.answerOptionTwoLinearLayout);
        final ImageButton answerOptionTwoButton = findViewById(R.id.answerOptionTwoButton);
        CustomTextView answerOptionTwoTxt = findViewById(R.id.answerOptionTwoTxt);

        RelativeLayout answerOptionThreeLinearLayout = findViewById(R.id.answerOptionThreeLinearLayout);
        final ImageButton answerOptionThreeButton = findViewById(R.id.answerOptionThreeButton);
        CustomTextView answerOptionThreeTxt = findViewById(R.id.answerOptionThreeTxt);

        RelativeLayout answerOptionFourLinearLayout = findViewById(R.id.answerOptionFourLinearLayout);
        final ImageButton answerOptionFourButton = findViewById(R.id.answerOptionFourButton);
        CustomTextView answerOptionFourTxt = findViewById(R.id.answerOptionFourTxt);

        RelativeLayout answerOptionFiveLinearLayout = findViewById(R.id.answerOptionFiveLinearLayout);
        final ImageButton answerOptionFiveButton = findViewById(R.id.answerOptionFiveButton);
        CustomTextView answerOptionFiveTxt = findViewById(R.id.answerOptionFiveTxt);

        // fill:-
        String question = voteItem.getQuestion();
        // If the question is not valid Base64, the decoder throws and the raw text is kept as it
        // is. Text that happens to be well-formed Base64 is decoded too, and the resulting bytes
        // are read as UTF-8.
        try {
            // Decode the Base64 string
            byte[] decodedBytes = Base64.getDecoder().decode(voteItem.getQuestion());
            // Convert the decoded byte array to a string
            question = new String(decodedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {

        }
        // The question is rendered as HTML in compact mode. LinkMovementMethod is what makes the
        // resulting link spans respond to taps.
        answerQuestionTxt.setText(HtmlCompat.fromHtml(question, HtmlCompat.FROM_HTML_MODE_COMPACT));
        answerQuestionTxt.setMovementMethod(LinkMovementMethod.getInstance());
        //تمكين الربط التلقائي
        answerQuestionTxt.setAutoLinkMask(Linkify.WEB_URLS);
        answerQuestionTxt.setLinksClickable(true);
        // Links are drawn in a fixed blue rather than the theme color.
        answerQuestionTxt.setLinkTextColor(Color.parseColor("#0000ff"));//blue
        // Linkify.addLinks on a TextView replaces the URL spans already in its text. Skipping it
        // when the HTML contains an href keeps the author's anchors; plain web addresses are only
        // linked when no anchor is present.
        if (!question.contains("href")) {
            Linkify.addLinks(answerQuestionTxt, Linkify.WEB_URLS);
        }

        // Items are addressed by position: index 0 is the first row, up to scale minus one. A
        // scale larger than the list size makes get() throw IndexOutOfBoundsException while the
        // rows are being filled.
        ArrayList<QuestionItem> questionItems = voteItem.getQuestionItems();

        //تشغيل زر إجابة الاستطلاع
        submitButton.setOnClickListener(new View.OnClickListener() {
            // Submits whichever option is currently recorded. The request carries the chosen
            // item's getValue(), not its index.
            @Override
            public void onClick(View v) {

                //عند الضغط على زر "إرسال" تأكيد الإجابة
                // أولاً: التأكد من وجود استجابة من الشبكة (السحابة)
                if (AppUtils.showNoInternetDialog(VotesDetailsActivity.this)) {
                    // When showNoInternetDialog returns true, the click ends here and nothing is
                    // sent.
                    return;
                }

                // The -1 sentinel means no tap has happened on this form. It is checked before any
                // list access, so get(-1) is never reached.
                if (selectedOption == -1) {
                    // No option was tapped on this form. An unanswered vote has nothing to send,
                    // so the user is asked to pick one; otherwise the stored 1-based answer, minus
                    // one, is the index into getQuestionItems().
                    if (!isAnswered()) {
                        // The dialog explains that an answer must be chosen. selectedOption stays
                        // -1, so the next click runs the same check again.
                        new MessageDialog2(VotesDetailsActivity.this, R.string.Votechooseanswer, 2).show();
                        return;
                    }
                    // For example, a stored answer of "3" becomes index 2, the third item. A
                    // non-numeric stored answer would throw NumberFormatException inside the click
                    // handler.
                    selectedOption = Integer.parseInt(voteItem.getSelectedAnswer()) - 1;
                }

                String urlVote = urlSettings;
                // The parameter string starts with "&" and ends with return=2. For example, with
                // selectedOption 1 the vote parameter is the second item's value. Null fields
                // appear as the text "null".
                String paramsVote = "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                        "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform +
                        "&voteID=" + voteItem.getKey() + "&vote=" + voteItem.getQuestionItems().get(selectedOption).getValue() + "&return=2";

                // The plain parameter string leaves this handler here; submitVote encrypts it
                // before it goes over the network.
                submitVote(paramsVote);
            }
        });

        // The scale string must parse as an integer; otherwise NumberFormatException escapes
        // showVoteForm and onCreate. Values other than 2 to 5 reach the default branch and show no
        // option rows, though the question is still displayed.
        int scaleOfVote = Integer.parseInt(voteItem.getVoteScale());
        switch (scaleOfVote) {
            // Two rows: indices 0 and 1. Each branch shows rows one to N, sets their labels from
            // the matching items, and attaches listeners that only touch the buttons of that
            // branch.
            case 2:
                // two items
                //إظهار
                answerOptionOneLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionOneTxt.setText(TextFormatter.format(questionItems.get(0).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الأول
                answerOptionOneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once the vote is answered, taps do nothing, so neither the drawable nor
                        // selectedOption changes.
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        // The tapped button gets the selected drawable and every other visible
                        // button the plain one, so exactly one button looks selected.
                        answerOptionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 0;

                    }
                });

                //إظهار
                answerOptionTwoLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionTwoTxt.setText(TextFormatter.format(questionItems.get(1).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الثاني
                answerOptionTwoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 1;
                    }
                });

                break;
            // Three rows: indices 0 to 2. The listeners reset all three buttons on each tap.
            case 3:
                //three items
                //إظهار
                answerOptionOneLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionOneTxt.setText(TextFormatter.format(questionItems.get(0).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الأول
                answerOptionOneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        // This is the same repaint as in the two-row case, with the third button
                        // included.
                        answerOptionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 0;
                    }
                });

                //إظهار
                answerOptionTwoLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionTwoTxt.setText(TextFormatter.format(questionItems.get(1).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الثاني
                answerOptionTwoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 1;
                    }
                });

                //إظهار
                answerOptionThreeLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionThreeTxt.setText(TextFormatter.format(questionItems.get(2).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الثالث
                answerOptionThreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.selected_radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 2;
                    }
                });
                break;
            // Four rows: indices 0 to 3.
            case 4:
                //four items
                //إظهار
                answerOptionOneLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionOneTxt.setText(TextFormatter.format(questionItems.get(0).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الأول
                answerOptionOneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        // In the four-row branch every listener repaints four buttons before
                        // storing its index.
                        answerOptionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 0;
                    }
                });

                //إظهار
                answerOptionTwoLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionTwoTxt.setText(TextFormatter.format(questionItems.get(1).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الثاني
                answerOptionTwoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 1;
                    }
                });

                //إظهار
                answerOptionThreeLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionThreeTxt.setText(TextFormatter.format(questionItems.get(2).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الثالث
                answerOptionThreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 2;
                    }
                });

                //إظهار
                answerOptionFourLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionFourTxt.setText(TextFormatter.format(questionItems.get(3).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الرابع
                answerOptionFourButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.selected_radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 3;
                    }
                });

                break;
            // Five rows: indices 0 to 4. This is the largest scale the form can show.
            case 5:
                //five items

                //إظهار
                answerOptionOneLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionOneTxt.setText(TextFormatter.format(questionItems.get(0).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الأول
                answerOptionOneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        // Each five-row listener resets all five buttons, so every row's
                        // ImageButton must exist in the layout.
                        answerOptionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFiveButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 0;
                    }
                });

                //إظهار
                answerOptionTwoLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionTwoTxt.setText(TextFormatter.format(questionItems.get(1).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الثاني
                answerOptionTwoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFiveButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 1;
                    }
                });

                //إظهار
                answerOptionThreeLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionThreeTxt.setText(TextFormatter.format(questionItems.get(2).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الثالث
                answerOptionThreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFiveButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 2;
                    }
                });

                //إظهار
                answerOptionFourLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionFourTxt.setText(TextFormatter.format(questionItems.get(3).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الرابع
                answerOptionFourButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                        answerOptionFiveButton.setBackgroundResource(R.drawable.radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 3;
                    }
                });

                //إظهار
                answerOptionFiveLinearLayout.setVisibility(View.VISIBLE);
                //تهيئة
                answerOptionFiveTxt.setText(TextFormatter.format(questionItems.get(4).getOption()));// تحويل الحروف
                //عندما يضغط المستخدم على العنصر الخامس
                answerOptionFiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswered()) {//هذا التصويت تمت الإجابة عليه
                            return;
                        }
                        answerOptionOneButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionTwoButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionThreeButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFourButton.setBackgroundResource(R.drawable.radio_bttn);
                        answerOptionFiveButton.setBackgroundResource(R.drawable.selected_radio_bttn);

                        //تخزين اختيار العنصر
                        selectedOption = 4;
                    }
                });
                break;
            default:
                break;
        }

        // For an unanswered vote every button keeps its default drawable, and the user's first tap
        // makes the selection.
        if (!isAnswered()) {
            return;
        }

        //تحديد العنصر المختار
        Logger.info("", "AppLog_2013 jdoe " + voteItem.getVoteAnswered());
        // This local variable holds the stored 1-based answer and hides the field of the same
        // name, so the field is not changed here. For example, a stored "2" highlights the second
        // button.
        int selectedOption = Integer.parseInt(voteItem.getSelectedAnswer());
        // Values outside 1 to 5 highlight nothing. A stored answer above the scale highlights a
        // button whose row is not shown.
        switch (selectedOption) {
            case 1:
                // selectedOption according to "getSelectedAnswer"
                answerOptionOneButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                break;
            case 2:
                // selectedOption according to "getSelectedAnswer"
                answerOptionTwoButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                break;
            case 3:
                // selectedOption according to "getSelectedAnswer"
                answerOptionThreeButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                break;
            case 4:
                // selectedOption according to "getSelectedAnswer"
                answerOptionFourButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                break;
            case 5:
                // selectedOption according to "getSelectedAnswer"
                answerOptionFiveButton.setBackgroundResource(R.drawable.selected_radio_bttn);
                break;
            default:
                break;
        }

    }

    //شاشة النتائج:-
    private void showResults() {
        // Everything below runs inside one try block. A bad number or a missing item is logged as
        // a warning, and the screen is left filled up to the point of failure.
        try {
            // Marks the results screen as shown, which onBackPressed reads together with readOnly.
            screenState = 1;
            //تحديث لون التمييز
            int valueColor = AppUtils.getThemeColor(this, true);

            //إخفاء زر تأكيد الإجابة
            CustomButtonView submitButton = (CustomButtonView) findViewById(R.id.submitButton);

            //تحديد الشاشة الثانية (شاشة التقارير)
            ViewFlipper searcherRecorderFlipper = (ViewFlipper) findViewById(R.id.vf);
            //إلغاء حساب قياس جميع عناصر الطفل
            // هذا يعني أنه فقط عنصر الطفل الذي يوجد العرض على الشاشة سيتم قياسه
            searcherRecorderFlipper.setMeasureAllChildren(false);
            //اختيار العنصر الأول (النموذج) =0 و العنصر الثاني (النتائج) = 1
            searcherRecorderFlipper.setDisplayedChild(1);

            // The submit button belongs to the shared layout, so it is hidden here to keep a vote
            // from being sent from the results view.
            if (submitButton.getVisibility() == View.VISIBLE) {
                submitButton.setVisibility(View.GONE);
            }

            //تهيئة عناصر:
            CustomTextView questionTxt = (CustomTextView) findViewById(R.id.questionTxt);
            // Each result row has a progress bar, a container, an option label and a percentage
            // label. As on the form, only rows up to the scale are made visible.
            RoundCornerProgressBar optionOneProgressBar = (RoundCornerProgressBar) findViewById(R.id.optionOneProgressBar);
            LinearLayout optionOneLinearLayout = (LinearLayout) findViewById(R.id.optionOneLinearLayout);
            CustomTextView optionOneTxt = (CustomTextView) findViewById(R.id.optionOneTxt);
            CustomTextView percentageOptionOneTxt = (CustomTextView) findViewById(R.id.percentageOptionOneTxt);
            RoundCornerProgressBar optionTwoProgressBar = (RoundCornerProgressBar) findViewById(R.id.optionTwoProgressBar);
            LinearLayout optionTwoLinearLayout = (LinearLayout) findViewById(R.id.optionTwoLinearLayout);
            CustomTextView optionTwoTxt = (CustomTextView) findViewById(R.id.optionTwoTxt);
            CustomTextView percentageOptionTwoTxt = (CustomTextView) findViewById(R.id.percentageOptionTwoTxt);
            RoundCornerProgressBar optionThreeProgressBar = (RoundCornerProgressBar) findViewById(R.id.optionThreeProgressBar);
            LinearLayout optionThreeLinearLayout = (LinearLayout) findViewById(R.id.optionThreeLinearLayout);
            CustomTextView optionThreeTxt = (CustomTextView) findViewById(R.id.optionThreeTxt);
            CustomTextView percentageOptionThreeTxt = (CustomTextView) findViewById(R.id.percentageOptionThreeTxt);
            RoundCornerProgressBar optionFourProgressBar = (RoundCornerProgressBar) findViewById(R.id.optionFourProgressBar);
            LinearLayout optionFourLinearLayout = (LinearLayout) findViewById(R.id.optionFourLinearLayout);
            CustomTextView optionFourTxt = (CustomTextView) findViewById(R.id.optionFourTxt);
            CustomTextView percentageOptionFourTxt = (CustomTextView) findViewById(R.id.percentageOptionFourTxt);
            RoundCornerProgressBar optionFiveProgressBar = (RoundCornerProgressBar) findViewById(R.id.optionFiveProgressBar);
            LinearLayout optionFiveLinearLayout = (LinearLayout) findViewById(R.id.optionFiveLinearLayout);
            CustomTextView optionFiveTxt = (CustomTextView) findViewById(R.id.optionFiveTxt);
            CustomTextView percentageOptionFiveTxt = (CustomTextView) findViewById(R.id.percentageOptionFiveTxt);

            // fill:-
            String question = voteItem.getQuestion();
            // The same Base64 fallback as on the form: invalid Base64 keeps the raw question text.
            try {
                // Decode the Base64 string
                byte[] decodedBytes = Base64.getDecoder().decode(voteItem.getQuestion());
                // Convert the decoded byte array to a string
                question = new String(decodedBytes, StandardCharsets.UTF_8);
            } catch (Exception e) {

            }
            questionTxt.setText(HtmlCompat.fromHtml(question, HtmlCompat.FROM_HTML_MODE_COMPACT));
            questionTxt.setMovementMethod(LinkMovementMethod.getInstance());
            //تمكين الربط التلقائي
            questionTxt.setAutoLinkMask(Linkify.WEB_URLS);
            questionTxt.setLinksClickable(true);
            questionTxt.setLinkTextColor(Color.parseColor("#0000ff"));//blue
            // HTML anchors are kept intact by not running Linkify over them, as on the form.
            if (!question.contains("href")) {
                Linkify.addLinks(questionTxt, Linkify.WEB_URLS);
            }
            Logger.info("", "AppLog_2017" + questionTxt.getText().toString());

            // تهيئة شريط التقدم (اللون الأساسي)
            optionOneProgressBar.setProgressColor(valueColor);
            // Each bar gets the accent color for its fill and the same fixed color for its track.
            optionOneProgressBar.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
            optionTwoProgressBar.setProgressColor(valueColor);
            optionTwoProgressBar.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
            optionThreeProgressBar.setProgressColor(valueColor);
            optionThreeProgressBar.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
            optionFourProgressBar.setProgressColor(valueColor);
            optionFourProgressBar.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
            optionFiveProgressBar.setProgressColor(valueColor);
            optionFiveProgressBar.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));

            // Result items are read by position, as on the form. Each must carry a numeric
            // getVoteResult() string.
            ArrayList<QuestionItem> questionItems = voteItem.getQuestionItems();

            // A scale outside 2 to 5 shows no result rows, but the question text is still filled.
            int scaleOfVote = Integer.parseInt(voteItem.getVoteScale());
            switch (scaleOfVote) {
                // Each bar gets the result parsed as a float and truncated to an int, so "66.7"
                // fills to 66. The percentage label is built from the original string by
                // formatPercentage.
                case 2:
                    // two items
                    //إظهار
                    optionOneLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionOneProgressBar.setProgress((int) Float.parseFloat(questionItems.get(0).getVoteResult()));
                    optionOneTxt.setText(TextFormatter.format(questionItems.get(0).getOption()));// تحويل الحروف
                    percentageOptionOneTxt.setText(AppUtils.formatPercentage(questionItems.get(0).getVoteResult()));

                    //إظهار
                    optionTwoLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionTwoProgressBar.setProgress((int) Float.parseFloat(questionItems.get(1).getVoteResult()));
                    optionTwoTxt.setText(TextFormatter.format(questionItems.get(1).getOption()));// تحويل الحروف
                    percentageOptionTwoTxt.setText(AppUtils.formatPercentage(questionItems.get(1).getVoteResult()));
                    break;
                // Three rows follow the same pattern: bar, label, percentage for items 0 to 2.
                case 3:
                    // three items
                    //إظهار
                    optionOneLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionOneProgressBar.setProgress((int) Float.parseFloat(questionItems.get(0).getVoteResult()));
                    optionOneTxt.setText(TextFormatter.format(questionItems.get(0).getOption()));// تحويل الحروف
                    percentageOptionOneTxt.setText(AppUtils.formatPercentage(questionItems.get(0).getVoteResult()));

                    //إظهار
                    optionTwoLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionTwoProgressBar.setProgress((int) Float.parseFloat(questionItems.get(1).getVoteResult()));
                    optionTwoTxt.setText(TextFormatter.format(questionItems.get(1).getOption()));// تحويل الحروف
                    percentageOptionTwoTxt.setText(AppUtils.formatPercentage(questionItems.get(1).getVoteResult()));

                    //إظهار
                    optionThreeLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionThreeProgressBar.setProgress((int) Float.parseFloat(questionItems.get(2).getVoteResult()));
                    optionThreeTxt.setText(TextFormatter.format(questionItems.get(2).getOption()));// تحويل الحروف
                    percentageOptionThreeTxt.setText(AppUtils.formatPercentage(questionItems.get(2).getVoteResult()));
                    break;
                // Four rows: items 0 to 3.
                case 4:
                    // four items
                    //إظهار
                    optionOneLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionOneProgressBar.setProgress((int) Float.parseFloat(questionItems.get(0).getVoteResult()));
                    optionOneTxt.setText(TextFormatter.format(questionItems.get(0).getOption()));// تحويل الحروف
                    percentageOptionOneTxt.setText(AppUtils.formatPercentage(questionItems.get(0).getVoteResult()));

                    //إظهار
                    optionTwoLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionTwoProgressBar.setProgress((int) Float.parseFloat(questionItems.get(1).getVoteResult()));
                    optionTwoTxt.setText(TextFormatter.format(questionItems.get(1).getOption()));// تحويل الحروف
                    percentageOptionTwoTxt.setText(AppUtils.formatPercentage(questionItems.get(1).getVoteResult()));

                    //إظهار
                    optionThreeLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionThreeProgressBar.setProgress((int) Float.parseFloat(questionItems.get(2).getVoteResult()));
                    optionThreeTxt.setText(TextFormatter.format(questionItems.get(2).getOption()));// تحويل الحروف
                    percentageOptionThreeTxt.setText(AppUtils.formatPercentage(questionItems.get(2).getVoteResult()));

                    //إظهار
                    optionFourLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionFourProgressBar.setProgress((int) Float.parseFloat(questionItems.get(3).getVoteResult()));
                    optionFourTxt.setText(TextFormatter.format(questionItems.get(3).getOption()));// تحويل الحروف
                    percentageOptionFourTxt.setText(AppUtils.formatPercentage(questionItems.get(3).getVoteResult()));
                    break;
                // Five rows: items 0 to 4. A list shorter than five makes get() throw, and the
                // catch below logs it.
                case 5:
                    // five items
                    //إظهار
                    optionOneLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionOneProgressBar.setProgress((int) Float.parseFloat(questionItems.get(0).getVoteResult()));
                    optionOneTxt.setText(TextFormatter.format(questionItems.get(0).getOption()));// تحويل الحروف
                    percentageOptionOneTxt.setText(AppUtils.formatPercentage(questionItems.get(0).getVoteResult()));

                    //إظهار
                    optionTwoLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionTwoProgressBar.setProgress((int) Float.parseFloat(questionItems.get(1).getVoteResult()));
                    optionTwoTxt.setText(TextFormatter.format(questionItems.get(1).getOption()));// تحويل الحروف
                    percentageOptionTwoTxt.setText(AppUtils.formatPercentage(questionItems.get(1).getVoteResult()));

                    //إظهار
                    optionThreeLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionThreeProgressBar.setProgress((int) Float.parseFloat(questionItems.get(2).getVoteResult()));
                    optionThreeTxt.setText(TextFormatter.format(questionItems.get(2).getOption()));// تحويل الحروف
                    percentageOptionThreeTxt.setText(AppUtils.formatPercentage(questionItems.get(2).getVoteResult()));

                    //إظهار
                    optionFourLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionFourProgressBar.setProgress((int) Float.parseFloat(questionItems.get(3).getVoteResult()));
                    optionFourTxt.setText(TextFormatter.format(questionItems.get(3).getOption()));// تحويل الحروف
                    percentageOptionFourTxt.setText(AppUtils.formatPercentage(questionItems.get(3).getVoteResult()));

                    //إظهار
                    optionFiveLinearLayout.setVisibility(View.VISIBLE);
                    //تهيئة
                    optionFiveProgressBar.setProgress((int) Float.parseFloat(questionItems.get(4).getVoteResult()));
                    optionFiveTxt.setText(TextFormatter.format(questionItems.get(4).getOption()));// تحويل الحروف
                    percentageOptionFiveTxt.setText(AppUtils.formatPercentage(questionItems.get(4).getVoteResult()));

                    break;
                default:
                    break;
            }

            Logger.info("", "AppLog_2013 jdoe getResults" + voteItem.getQuestion());
        } catch (Exception e) {
            // The exception itself is not logged, only this fixed message.
            Logger.warning("VotesDetailsActivity", "getResults Error");
        }
    }

    //-------------------------------------------------------------
    private void submitVote(String paramsValues) {
        // A new random key is generated for every request and used to encrypt the whole parameter
        // string. The key goes out as the first two arguments, each passed through ParamEncoder.
        String secretKey = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(paramsValues, secretKey);
        HashMap<String, String> settingsKeyDetail = session.getSettingsValues();
        // The URL is read from the session at send time instead of from the field. This map is not
        // null-checked, so stored settings must exist before a vote is sent.
        String urlSettings = settingsKeyDetail.get("urlSettings");

        //عرض رمز التحميل
        loadingImageView.setVisibility(View.VISIBLE);

        // createRoutes builds the API for this base URL, and the same URL is also passed as the
        // last call argument. companyCode is sent separately, outside the encrypted data.
        Call<String> call = ApiClient.createRoutes(getApplicationContext(), urlSettings).getVoteAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedData, companyCode, urlSettings);
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, which is why they can change views and show dialogs
        // directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //إخفاء رمز التحميل
                loadingImageView.setVisibility(View.GONE);
                // Retrofit's body() is null for an unsuccessful HTTP response. That case, non-JSON
                // text and a missing "status" key all end in one of the catch blocks and the
                // generic error dialog.
                try {
                    //validate response and display message
                    JSONObject objectTree = new JSONObject(response.body());
                    String status = objectTree.getString("status");
                    // Any status other than "1" is shown to the user as the dialog text itself.
                    if (!status.equals("1")) {
                        MessageDialog2 messageDialog2 = new MessageDialog2(VotesDetailsActivity.this, status, 2);
                        messageDialog2.show();
                    } else {
                        // After success the activity stays on the form. voteItem is not updated,
                        // so isAnswered() keeps returning its earlier result until the screen is
                        // reopened.
                        MessageDialog2 messageDialog2 = new MessageDialog2(VotesDetailsActivity.this, R.string.voteSuccessfully, 3);
                        messageDialog2.show();
                    }
                    Logger.info("", "AppLog_2013 LoginAsyncTask " + status);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // isFinishing() stops a dialog from being shown on an activity that is already
                    // closing.
                    if (!isFinishing()) new MessageDialog2(VotesDetailsActivity.this, R.string.unknownError, 2).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isFinishing()) new MessageDialog2(VotesDetailsActivity.this, R.string.unknownError, 2).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //إخفاء رمز التحميل
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                // onFailure covers network and conversion failures. The spinner is hidden first,
                // then the same generic error dialog is shown as for an unreadable response.
                if (!isFinishing()) new MessageDialog2(VotesDetailsActivity.this, R.string.unknownError, 2).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key returns to the form only when results are showing and the activity was not
        // opened read-only. In every other case the activity closes.
        if (screenState == 1 && !readOnly) {
            showVoteForm();
        } else {

            //الشاشة الأولى
            super.onBackPressed();
            this.finish();
        }
    }

    //إعادة تشغيل الشاشة عند تغيير الإعدادات
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The system only calls this for configuration changes the manifest declares as handled.
        // The activity then rebuilds itself by restarting with its own intent.
        super.onConfigurationChanged(newConfig);
        Logger.info("", "AppLog_2013 onConfigurationChanged");

        Intent intent = getIntent();
        // The restart is meant to be seamless, so no transition animation runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The current instance is finished and a new one started from the same intent. The
        // "voteItem" and "mode" extras carry over, but selectedOption and any unsent tap are lost.
        finish();
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored locale is applied again after the instance state has been saved.
        AppUtils.applyStoredLocale(this);
    }
}
