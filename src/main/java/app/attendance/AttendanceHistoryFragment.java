/*
 * Shows an employee's attendance for a date range as a horizontal strip of day cards, either for
 * the logged-in user or, when an EmployeeTeam is passed in the arguments, for that subordinate.
 * onCreateView reads settings and login values from LocalStore and fills the header with name,
 * position, ID and photo. On a fresh start it then calls loadAttendance, which builds an encrypted
 * query and sends it through one of two Retrofit routes. Each callback appends the returned
 * records to attendanceList and calls populateDays, which inflates one card per record and hides
 * the columns the server flags with "0". attendanceList and employeeTeam go into the saved state,
 * and onActivityCreated redraws from them instead of fetching again.
 */
package app.attendance;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Attendance;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import app.util2.ImageLoadCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds its fetched records in attendanceList and draws into rootView, which it inherits along
 * with onSetup.
 */
public class AttendanceHistoryFragment extends BaseListFragment {
    /**
     * Settings values read from LocalStore in onCreateView; companyCode, branchCode and sharedKey
     * become query parameters, and companyCode is also passed as its own argument to the API call.
     */
    public String serverUrl;
    public String companyCode;
    public String branchCode;
    public String sharedKey;

    /**
     * Login values from LocalStore, sent as the employeeCode and password query parameters.
     */
    public String employeeCode;
    public String employeePassword;
    /**
     * Range bounds that onCreateView overwrites from the startDate and endDate arguments before
     * loadAttendance reads them.
     */
    public String fromDate = "";
    public String toDate = "";

    /**
     * Raw list of Attendance records: created empty in onCreateView, cleared by loadAttendance,
     * appended to by the fetch callbacks, and replaced from the saved state in onActivityCreated.
     */
    public ArrayList attendanceList;
    public HorizontalScrollView scrollView;
    public LinearLayout attendanceContainer;
    public LocalStore sessionStore;
    public EmployeeTeam employeeTeam;
    /**
     * Set to true by loadAttendance when employeeTeam is present and not reset in this class; it
     * selects the subordinate route.
     */
    public boolean subordinateMode = false;
    /**
     * Vertical touch positions taken at ACTION_DOWN and ACTION_UP, compared by the scroll view's
     * touch listener.
     */
    public float y1, y2;
    /**
     * Header-row cells, one per optional column; populateDays hides each one together with the
     * matching cell on every day card.
     */
    public LinearLayout lateLayout;
    public LinearLayout leaveLayout;
    public LinearLayout overTimeLayout;
    public LinearLayout earlyOutLeaveLayout;
    public LinearLayout earlyOutsLayout;
    public LinearLayout machineOutLayout;
    public LinearLayout machineInLayout;
    public LinearLayout statusLayout;
    public LinearLayout actualHoursLayout;

    public ImageView loadingImage;
    public ImageView userImage;
    public DisabledTextView nameText;
    public DisabledTextView positionText;
    public CustomDisableTextViewBasic statusText;
    public CustomDisableTextViewBasic idText;

    /**
     * Builds one card per record into daysContainer, or shows the no-data text when the list is
     * null or empty. It appends views without clearing the container first, so any caller that
     * redraws must remove the old cards itself.
     */
    public final void populateDays() {
        ViewGroup viewgroup = rootView.findViewById(R.id.daysContainer);
        // Returns early when the fragment is detached, because the loop needs getActivity() for
        // the inflater and the labels, and network callbacks can arrive after the fragment has
        // gone.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (attendanceList != null && attendanceList.size() > 0) {
            attendanceContainer.setVisibility(View.VISIBLE);
            // Index of the current record, advanced by the loop header, so that the tablet layout
            // can tell which card is the last one.
            int counter = 0;
            boolean isAlternative = false;
            // The first pass only looks for any two-part status, so that every card and the header
            // get the same line count and the rows stay aligned.
            for (Iterator iterator = attendanceList.iterator(); iterator.hasNext(); ) {
                Attendance attendance = (Attendance) iterator.next();
                if (attendance.getStatus().contains("/")) {
                    isAlternative = true;
                    break;
                }
            }
            for (Iterator iterator = attendanceList.iterator(); iterator.hasNext(); counter++) {
                Attendance attendance = (Attendance) iterator.next();
                LayoutInflater layoutinflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
                // The card is inflated with no parent, so it has no layout params until they are
                // set below or until addView supplies defaults.
                View viewgroup1 = layoutinflater.inflate(R.layout.custom_attendance_day, null);
                DisabledTextView weekDay = viewgroup1.findViewById(R.id.WeekDay);
                DisabledTextView attendanceDate = viewgroup1.findViewById(R.id.AttendanceDate);
                DisabledTextView status = viewgroup1.findViewById(R.id.Status);
                DisabledTextView workTime = viewgroup1.findViewById(R.id.WorkTime);
                DisabledTextView entryTime = viewgroup1.findViewById(R.id.EntryTime);
                DisabledTextView lateTime = viewgroup1.findViewById(R.id.Late);
                DisabledTextView leaveTime = viewgroup1.findViewById(R.id.Leave);
                DisabledTextView earlyOvertime = viewgroup1.findViewById(R.id.EarlyOvertime);
                DisabledTextView endTime = viewgroup1.findViewById(R.id.EndTime);
                DisabledTextView ExitTime = viewgroup1.findViewById(R.id.ExitTime);
                DisabledTextView overTime = viewgroup1.findViewById(R.id.OverTime);
                DisabledTextView earlyOutLeaveTime = viewgroup1.findViewById(R.id.EarlyOutLeave);
                DisabledTextView machineInText = viewgroup1.findViewById(R.id.machinin);
                DisabledTextView machineOutText = viewgroup1.findViewById(R.id.machinout);
                DisabledTextView actualHoursText = viewgroup1.findViewById(R.id.actualHours);

                // A status of the form "a/b" is shown on two lines
                if (attendance.getStatus().contains("/")) {
                    // Only the first two pieces are shown: "In/Out" becomes "In\nOut".
                    String[] arr = attendance.getStatus().split("/");
                    status.setText(arr[0] + "\n" + arr[1]);
                } else {
                    status.setText(attendance.getStatus());
                }

                // Hide the columns the server marks with "0"
                LinearLayout statusLL = viewgroup1.findViewById(R.id.ll_status);
                // Unlike the other columns, a missing ShowStatus flag also hides the status
                // column; only a non-null value other than "0" keeps it.
                if (attendance.getShowStatus() != null) {
                    if (attendance.getShowStatus().equals("0")) {
                        statusLL.setVisibility(View.GONE);
                        // Header cells are only ever hidden in this loop, never shown again, so
                        // one record flagged "0" hides that header column for the whole strip.
                        statusLayout.setVisibility(View.GONE);
                    }
                } else {
                    statusLL.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                }

                LinearLayout lateLL = viewgroup1.findViewById(R.id.ll_late);
                // For this column and the ones below, a null flag leaves the column visible and
                // only "0" hides it.
                if (attendance.getShowLate() != null && attendance.getShowLate().equals("0")) {
                    lateLL.setVisibility(View.GONE);
                    lateLayout.setVisibility(View.GONE);
                }

                LinearLayout leaveLL = viewgroup1.findViewById(R.id.ll_leave);
                if (attendance.getShowLeaves() != null && attendance.getShowLeaves().equals("0")) {
                    leaveLL.setVisibility(View.GONE);
                    leaveLayout.setVisibility(View.GONE);
                }

                LinearLayout overTimeLL = viewgroup1.findViewById(R.id.ll_overTime);
                if (attendance.getShowOT() != null && attendance.getShowOT().equals("0")) {
                    overTimeLL.setVisibility(View.GONE);
                    overTimeLayout.setVisibility(View.GONE);
                }

                LinearLayout earlyOutLL = viewgroup1.findViewById(R.id.ll_earlyoutleave);
                if (attendance.getShowEarlyOutLeave() != null && attendance.getShowEarlyOutLeave().equals("0")) {
                    earlyOutLL.setVisibility(View.GONE);
                    earlyOutLeaveLayout.setVisibility(View.GONE);
                }

                LinearLayout earlyOutsLL = viewgroup1.findViewById(R.id.ll_ShowEarlyOuts);
                if (attendance.getShowEarlyOuts() != null && attendance.getShowEarlyOuts().equals("0")) {
                    earlyOutsLL.setVisibility(View.GONE);
                    earlyOutsLayout.setVisibility(View.GONE);
                }

                LinearLayout machineOutLL = viewgroup1.findViewById(R.id.ll_machinout);
                LinearLayout machineInLL = viewgroup1.findViewById(R.id.ll_machinin);
                // One flag controls both the machine-in and machine-out columns, on the card and
                // in the header.
                if (attendance.getShowMachine() != null && attendance.getShowMachine().equals("0")) {
                    machineInLL.setVisibility(View.GONE);
                    machineOutLL.setVisibility(View.GONE);
                    machineOutLayout.setVisibility(View.GONE);
                    machineInLayout.setVisibility(View.GONE);
                }

                // Uses the result of the first pass, so a single two-part status gives every card
                // a two-line status and a two-line header.
                if (isAlternative) {
                    statusText.setLines(2);
                    status.setLines(2);
                } else {
                    statusText.setLines(1);
                }

                weekDay.setText(attendance.getWeekDay());
                // The date is trimmed and each "/" is replaced with ".", so "a/b/c" shows as
                // "a.b.c".
                attendanceDate.setText(attendance.getAttendanceDate().trim().replace("/", "."));
                workTime.setText(attendance.getWorkTime());
                entryTime.setText(attendance.getEntryTime());
                endTime.setText(attendance.getEndTime());
                ExitTime.setText(attendance.getExitTime());

                // The machine descriptions are set only when present; otherwise the inflated
                // layout's own text stays.
                if (attendance.getMachine_desc_in() != null) {
                    machineInText.setText(attendance.getMachine_desc_in());
                    machineInText.setLines(1);
                }
                if (attendance.getMachine_desc_out() != null) {
                    machineOutText.setText(attendance.getMachine_desc_out());
                    machineOutText.setLines(1);
                }
                // Expects a value of the form hours ":" minutes, with zero hours written as " 0"
                // with a leading space. The non-zero parts are joined with the label looked up for
                // 7 after the first part and the label for 6 after the second. For " 2:30" the
                // split gives [" 2", "30"], and the text becomes " 2" + label7 + "30" + label6.
                if (!attendance.getOverTime().equals("")) {
                    String[] otTime = attendance.getOverTime().split(":");
                    // For " 0:15" the third branch shows "15" + label6, and " 0:00" shows " 0". A
                    // value "0:00" with no leading space fails the " 0" test and takes the second
                    // branch, which shows "0" + label7.
                    if (!otTime[0].equals(" 0") && !otTime[1].equals("00"))
                        overTime.setText(otTime[0] + AppUtils.getImageSourceLabel(getActivity(), 7) + otTime[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (!otTime[0].equals(" 0") && otTime[1].equals("00"))
                        overTime.setText(otTime[0] + AppUtils.getImageSourceLabel(getActivity(), 7));
                    else if (otTime[0].equals(" 0") && !otTime[1].equals("00"))
                        overTime.setText(otTime[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (otTime[0].equals(" 0") && otTime[1].equals("00")) {
                        overTime.setText(" 0");
                    }
                }

                // Same hours:minutes formatting as overtime, applied here to early overtime and
                // below to late, leave and early-out leave.
                if (!attendance.getEarlyOvertime().equals("")) {
                    String[] earlyOvertimeTime = attendance.getEarlyOvertime().split(":");
                    if (!earlyOvertimeTime[0].equals(" 0") && !earlyOvertimeTime[1].equals("00"))
                        earlyOvertime.setText(earlyOvertimeTime[0] + AppUtils.getImageSourceLabel(getActivity(), 7) + earlyOvertimeTime[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (!earlyOvertimeTime[0].equals(" 0") && earlyOvertimeTime[1].equals("00"))
                        earlyOvertime.setText(earlyOvertimeTime[0] + AppUtils.getImageSourceLabel(getActivity(), 7));
                    else if (earlyOvertimeTime[0].equals(" 0") && !earlyOvertimeTime[1].equals("00"))
                        earlyOvertime.setText(earlyOvertimeTime[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (earlyOvertimeTime[0].equals(" 0") && earlyOvertimeTime[1].equals("00")) {
                        earlyOvertime.setText(" 0");
                    }
                }

                if (!attendance.getLate().equals("")) {
                    String[] lateTimes = attendance.getLate().split(":");
                    if (!lateTimes[0].equals(" 0") && !lateTimes[1].equals("00"))
                        lateTime.setText(lateTimes[0] + AppUtils.getImageSourceLabel(getActivity(), 7) + lateTimes[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (!lateTimes[0].equals(" 0") && lateTimes[1].equals("00"))
                        lateTime.setText(lateTimes[0] + AppUtils.getImageSourceLabel(getActivity(), 7));
                    else if (lateTimes[0].equals(" 0") && !lateTimes[1].equals("00"))
                        lateTime.setText(lateTimes[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (lateTimes[0].equals(" 0") && lateTimes[1].equals("00")) {
                        lateTime.setText(" 0");
                    }
                }

                if (!attendance.getLeave().equals("")) {
                    String[] leaveTimes = attendance.getLeave().split(":");
                    if (!leaveTimes[0].equals(" 0") && !leaveTimes[1].equals("00"))
                        leaveTime.setText(leaveTimes[0] + AppUtils.getImageSourceLabel(getActivity(), 7) + leaveTimes[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (!leaveTimes[0].equals(" 0") && leaveTimes[1].equals("00"))
                        leaveTime.setText(leaveTimes[0] + AppUtils.getImageSourceLabel(getActivity(), 7));
                    else if (leaveTimes[0].equals(" 0") && !leaveTimes[1].equals("00"))
                        leaveTime.setText(leaveTimes[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (leaveTimes[0].equals(" 0") && leaveTimes[1].equals("00")) {
                        leaveTime.setText(" 0");
                    }
                }

                if (!attendance.getEarlyOutLeave().equals("")) {
                    String[] earlyOutLeaveTimes = attendance.getEarlyOutLeave().split(":");
                    if (!earlyOutLeaveTimes[0].equals(" 0") && !earlyOutLeaveTimes[1].equals("00"))
                        earlyOutLeaveTime.setText(earlyOutLeaveTimes[0] + AppUtils.getImageSourceLabel(getActivity(), 7) + earlyOutLeaveTimes[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (!earlyOutLeaveTimes[0].equals(" 0") && earlyOutLeaveTimes[1].equals("00"))
                        earlyOutLeaveTime.setText(earlyOutLeaveTimes[0] + AppUtils.getImageSourceLabel(getActivity(), 7));
                    else if (earlyOutLeaveTimes[0].equals(" 0") && !earlyOutLeaveTimes[1].equals("00"))
                        earlyOutLeaveTime.setText(earlyOutLeaveTimes[1] + AppUtils.getImageSourceLabel(getActivity(), 6));
                    else if (earlyOutLeaveTimes[0].equals(" 0") && earlyOutLeaveTimes[1].equals("00")) {
                        earlyOutLeaveTime.setText(" 0");
                    }
                }

                // Each record sets the header cell's visibility again, so the last record
                // processed decides whether the actual-hours header is shown.
                if (!attendance.getActualHours().equals("")) {
                    actualHoursText.setText(attendance.getActualHours());
                    actualHoursLayout.setVisibility(View.VISIBLE);
                } else {
                    actualHoursText.setText("");
                    ((ViewGroup) actualHoursText.getParent()).setVisibility(View.GONE);
                    actualHoursLayout.setVisibility(View.GONE);
                }

                Logger.debug("values",attendanceContainer.getWidth()+" : "+ attendanceContainer.getHeight());

                // These resource booleans are read again for each card, but they stay the same
                // throughout the loop.
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);

                // In tablet landscape, each card except the last is given the container's width
                // plus 100 pixels. The last card, or the only one, matches its parent's width.
                // With 3 records, the cards at counter 0 and 1 get the wider fixed width and the
                // card at counter 2 matches the parent.
                if (isTablet && isLandscape) {

                    attendanceContainer.setLayoutParams(new LinearLayout.LayoutParams((attendanceContainer.getWidth() + 100), attendanceContainer.getHeight()));
                    attendanceContainer.requestLayout();

                    if (attendanceList.size() == 1 || attendanceList.size() - 1 == counter) {

                        viewgroup1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, attendanceContainer.getHeight()));
                        viewgroup1.requestLayout();

                    } else {

                        viewgroup1.setLayoutParams(new ViewGroup.LayoutParams(attendanceContainer.getWidth() + 100, attendanceContainer.getHeight()));
                        viewgroup1.requestLayout();

                    }
                } else {

                    // Otherwise a single record in landscape fills the width, and when no status
                    // has two parts each card takes the container's current size. Two-part cards
                    // keep whatever params addView assigns.
                    if (isLandscape && attendanceList.size() == 1) {
                        viewgroup1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, attendanceContainer.getHeight()));
                        viewgroup1.requestLayout();
                    } else if (!isAlternative) {
                        viewgroup1.setLayoutParams(new ViewGroup.LayoutParams(attendanceContainer.getWidth(), attendanceContainer.getHeight()));
                        viewgroup1.requestLayout();
                    }
                }

                // The finished card is appended to the end of daysContainer, after any cards
                // already there.
                viewgroup.addView(viewgroup1);
            }

            // Posted so that it runs after the new cards have been laid out, which gives
            // fullScroll a real content width to scroll to.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // getDisplayLanguage names the default locale's language in that same locale,
                    // so only an English default gives "English". Every other language starts the
                    // strip at its right end.
                    if (!Locale.getDefault().getDisplayLanguage().equals("English")){
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    } else {
                        scrollView.fullScroll(View.FOCUS_LEFT);
                    }
                }
            });

        } else {
            ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
            // The card area is hidden so that only the no-data text remains.
            attendanceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the logged-in employee's history. The query string is encrypted with AES under a
     * random key made for this request, and the key itself is sent encoded. The result or the
     * failure is rendered through populateDays.
     */
    public final void fetchHistory(String urlParams) {
        String key = AppUtils.generateRandomAlphanumeric();
        String payload = AppUtils.encryptAes(urlParams, key);

        String url = (String) sessionStore.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        // The encoded key is passed twice, followed by the encrypted payload, the company code and
        // the base URL that also built the client.
        ApiClient.getApiRoutes(getContext(), url).getAttendanceHistoryAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), payload, companyCode, url).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // Appends to the list that loadAttendance just cleared, so earlier results are
                    // not repeated. If the body cannot be added, or drawing throws, the catch
                    // block below runs.
                    attendanceList.addAll((Collection) response.body());
                    populateDays();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The list and any cards that were already added are removed before redrawing,
                    // because populateDays only appends. With an empty list it then shows the
                    // no-data text.
                    attendanceList.clear();
                    ((ViewGroup) rootView.findViewById(R.id.daysContainer)).removeAllViews();
                    populateDays();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // loadAttendance emptied the list before the call, so on a failure this normally
                // shows the no-data text.
                loadingImage.setVisibility(View.GONE);
                populateDays();
            }
        });
    }

    /**
     * Same encryption, rendering and error handling as fetchHistory, but sent through the
     * subordinate route. loadAttendance picks it when an EmployeeTeam was given.
     */
    public final void fetchSubordinateHistory(String urlParams) {
        String key = AppUtils.generateRandomAlphanumeric();
        String payload = AppUtils.encryptAes(urlParams, key);

        String url = (String) sessionStore.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.getApiRoutes(getContext(), url).getAttendanceHistoryMSSAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), payload, companyCode,
                url).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    attendanceList.addAll((Collection) response.body());
                    populateDays();
                } catch (Exception e) {
                    e.printStackTrace();
                    attendanceList.clear();
                    ((ViewGroup) rootView.findViewById(R.id.daysContainer)).removeAllViews();
                    populateDays();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                populateDays();
            }
        });

    }


    /**
     * Runs after onCreateView, which skips loadAttendance when a saved bundle exists, so after
     * recreation the records come only from the bundle.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            // Both restores depend on the "requestItems" key, which onSaveInstanceState always
            // writes together with "employeeTeam".
            if (savedInstanceState.containsKey("requestItems")) {
                employeeTeam = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");
            }

            if (savedInstanceState.containsKey("requestItems")) {
                attendanceList = (ArrayList) savedInstanceState.getSerializable("requestItems");

                // Posted on the container so that populateDays runs after layout, when getWidth
                // and getHeight return the measured size used for the cards.
                attendanceContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        populateDays();
                    }
                });

            }
        }
    }

    /**
     * Reads stored settings and login values, fills the header for the user or the subordinate,
     * and loads the photo. It starts a fetch only when there is no saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.history_attendance_layout, viewGroup, false);

        // A fresh list each time the view is created; onActivityCreated may replace it with the
        // saved one.
        attendanceList = new ArrayList();
        sessionStore = new LocalStore(getActivity());
        HashMap sessionMap = sessionStore.getSettingsValues();

        if (sessionMap != null) {
            companyCode = (String) sessionMap.get("companyCode");
            branchCode = (String) sessionMap.get("branchCode");
            serverUrl = (String) sessionMap.get("urlSettings");
            sharedKey = (String) sessionMap.get("sharedKey");
        }

        sessionMap = sessionStore.getLoginValues();
        if (sessionMap != null) {
            employeeCode = (String) sessionMap.get("employeeCode");
            employeePassword = (String) sessionMap.get("employeePassword");
        }

        lateLayout = rootView.findViewById(R.id.ll_ShowLate);
        leaveLayout = rootView.findViewById(R.id.ll_show_leave);
        overTimeLayout = rootView.findViewById(R.id.ll_ShowOT);
        earlyOutLeaveLayout = rootView.findViewById(R.id.ll_earlyoutleave);
        earlyOutsLayout = rootView.findViewById(R.id.ll_ShowEarlyOuts);
        machineOutLayout = rootView.findViewById(R.id.ll_machinout);
        machineInLayout = rootView.findViewById(R.id.ll_machinin);
        statusLayout = rootView.findViewById(R.id.ll_statush);
        actualHoursLayout = rootView.findViewById(R.id.ll_actualHours);

        nameText = rootView.findViewById(R.id.nametext);
        positionText = rootView.findViewById(R.id.positiontext);
        idText = rootView.findViewById(R.id.idtext);
        statusText = rootView.findViewById(R.id.Status);

        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());


        // The fragment's arguments must be present and carry the startDate and endDate strings.
        fromDate = this.getArguments().getString("startDate");
        toDate = this.getArguments().getString("endDate");

        if (this.getArguments().containsKey("employeeTeam")) {
            employeeTeam = (EmployeeTeam) this.getArguments().getSerializable("employeeTeam");
        }

        UserLogin info = null;

        // Without an EmployeeTeam the header shows the logged-in user, with the English or Arabic
        // name chosen by LanguageManager. With one, it shows that employee's name and picks a bold
        // font from the assets by language.
        if (employeeTeam == null) {
            info = AppUtils.getUserLogin(getActivity());

            nameText.setText(LanguageManager.isEnglish() ? info.getEnglishName() : info.getArabicName());
            positionText.setText(info.getPosition());
            idText.setText("ID# " + info.getID());
            nameText.setTypeface(null, Typeface.BOLD);

        } else {

            nameText.setText(employeeTeam.getEmployeeName());
            positionText.setText(employeeTeam.getPosition());
            idText.setText("ID# " + employeeTeam.getEmployeeID());

            if (AppUtils.isEnglishLanguageWithContext(getActivity())) {
                nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "Proxima Nova Bold.ttf"));
            } else {
                nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "BahijBadiya-Bold.ttf"));
            }
        }

        loadingImage = rootView.findViewById(R.id.loadingImageView);
        attendanceContainer = rootView.findViewById(R.id.leftview);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);


        // Keep the horizontal gesture for the scroll view unless the finger moved mostly vertically
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        y2 = event.getY();
                        float deltaY = y2 - y1;
                        if (Math.abs(deltaY) > 150) {

                            return false;
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }

                        break;
                }

                // Always returns false, so the scroll view still handles every event itself.
                return false;
            }
        });

        userImage = rootView.findViewById(R.id.userImage);

        // The photo URL is the base URL plus either the decrypted picture path from the login or
        // the image path from the team entry.
        String url = (String) sessionStore.getSettingsValues().get("urlSettings");
        url += employeeTeam == null ? TextCipher.decrypt(info.getEmpPicture()) : employeeTeam.getImage();

        // The login stores sex as a number and the team entry as a string, so the placeholder test
        // compares with 1 and with "1" respectively.
        if (employeeTeam == null) {
            Picasso.get().load(url).fit().centerCrop()
                    .placeholder(info.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                    .error(info.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                    .into(userImage, new ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                            // Clears any tint once the real photo has loaded; the placeholder and
                            // error images keep theirs.
                            userImage.setColorFilter(Color.TRANSPARENT);
                        }

                        @Override
                        public void onError(Exception exp) {
                        }
                    });

        } else {

            Picasso.get().load(url).fit().centerCrop()
                    .placeholder(employeeTeam.getSex().equals("1") ? R.drawable.male : R.drawable.cardfe)
                    .error(employeeTeam.getSex().equals("1") ? R.drawable.male : R.drawable.cardfe)
                    .into(userImage, new ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                            userImage.setColorFilter(Color.TRANSPARENT);
                        }

                        @Override
                        public void onError(Exception exp) {
                        }
                    });

        }

        // Fetches only on a fresh creation; after recreation, onActivityCreated redraws from the
        // saved list instead.
        if (savedInstanceState == null) {
            loadAttendance();
        }

        // Runs the base class setup after all views are bound and returned.
        onSetup();
        return rootView;
    }

    /**
     * Clears the list and builds the query string, then sends it through the route that matches
     * the mode. The query starts with the language string resource and ends with sourceChannel,
     * resultPerPage=15 and return=2.
     */
    public final void loadAttendance() {
        attendanceList.clear();
        String url;
        String employeeId = "";

        if (employeeTeam != null) {
            // For a subordinate whose ID is 42, "&Subordinate=42" is added to the end of the date
            // parameters, and the subordinate route is used.
            employeeId = "&Subordinate=" + employeeTeam.getEmployeeID();
            subordinateMode = true;
        }

        url = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&FromDate=" + fromDate + "&ToDate=" + toDate + employeeId
                + "&sourceChannel=" + AppConstants.platform + "&resultPerPage=15&return=2";

        if (subordinateMode) {
            fetchSubordinateHistory(url);
        } else {
            fetchHistory(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("requestItems", attendanceList);
        outState.putSerializable("employeeTeam", employeeTeam);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
