/*
 * Translates text keys used by the screens into English or Arabic strings, using a dictionary of
 * Word records stored through ActiveAndroid. A key is first mapped to a word id through the static
 * keyIds table, which the constructor fills. That id is then looked up in the static words map,
 * which fetchWords and loadWords build from the Word table, keyed by each Word's getKey(). The
 * language of the returned text follows the device's default locale. A null or empty key, a
 * missing entry or any exception yields the caller's default instead. saveWords rewrites the
 * stored table without touching the in-memory map, so new words are seen only after loadWords runs
 * again.
 */
package app.dictionary;

import com.fenrevan.android.mename.bean.Word;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import app.util2.Logger;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LanguageManager {

    /**
     * Shared cache of dictionary entries, keyed by each Word's getKey() value with the Word itself
     * as the value. It starts as an empty map rather than null, so the reload branches in getWords
     * and translate run only after setWords(null). Until init or loadWords fills it, every lookup
     * misses and translate returns its default.
     */
    public static HashMap words = new HashMap();

    // Maps UI keys to dictionary word ids
    public static HashMap keyIds;

    /**
     * Never assigned in the shown code, so while it stays null getInstance builds a fresh
     * LanguageManager on each call.
     */
    public static LanguageManager instance;

    /**
     * Fills the shared keyIds table, which maps the keys that screens use to word ids held as
     * strings. Lookups are exact and case-sensitive, so a key is found only when it is spelled,
     * spaced and cased as written here. Several keys share one id, so different screens can show
     * the same dictionary word.
     */
    public LanguageManager() {
      // A new map replaces the static one on every construction. Entries added to keyIds from
      // outside are lost whenever another LanguageManager is built, and that includes calls to
      // getInstance.
      keyIds = new HashMap();
      keyIds.put("InvalidUrl", "13084");
      keyIds.put("VacationRequest", "1633");
      keyIds.put("VacationsRequests", "1656");
      keyIds.put("LeaveRequests", "1626");
      keyIds.put("LeaveRequest", "1533");
      // leaveButton, leave and Leave all resolve to 849, and so to the same word.
      keyIds.put("leaveButton", "849");
      keyIds.put("vacationButton", "848");
      keyIds.put("showMyPic", "50829");
      keyIds.put("Notification_tone", "50830");
      keyIds.put("Vibrate", "50831");
      keyIds.put("servicesTitle_approvals", "741");
      keyIds.put("servicesTitle_business_trip_approvals", "50794");

      keyIds.put("servicesTitle_onlineRequests", "5888");
      keyIds.put("servicesTitle_salarySlip", "1980");
      keyIds.put("settingsTitle_miscellaneous_requests", "2453");
      keyIds.put("empCode", "239");
      keyIds.put("incomeTotal", "521");
      keyIds.put("deducationsTotal", "524");
      keyIds.put("netSalary", "525");
      ////// vacations
      keyIds.put("leave", "849");
      keyIds.put("vacation", "848");
      keyIds.put("leaveType", "351");
      keyIds.put("resumeDate", "1665");
      keyIds.put("leaveRequestSuccessfull", "13194");
      keyIds.put("vacationType", "365");


      keyIds.put("VotesHistory", "2471");

      keyIds.put("TrainingRequests", "1786");
      keyIds.put("TrainingRequest", "1788");
      keyIds.put("TrainingRequestType", "618");
      keyIds.put("TrainingSite", "11070");
      keyIds.put("TrainingCourse", "1260");
      keyIds.put("TrainingDocument", "2502");
      keyIds.put("TrainingExpenses", "2220");
      keyIds.put("ExpenseType", "766");
      keyIds.put("new_training", "11923");
      keyIds.put("TrainingRequestReason", "3207");
      keyIds.put("TrainingRequestDetails", "11798");
      keyIds.put("TrainingRequestsTypes", "7540");


      //////// business trip
      keyIds.put("dicBusinessTrips", "4300");
      keyIds.put("BusinessTrip", "5969");
      keyIds.put("BusinessTripRequest", "7145");
      keyIds.put("TripType", "10901");
      keyIds.put("Route", "3770");

      keyIds.put("TripReason", "7163");
      keyIds.put("DistanceType", "9802");
      keyIds.put("Host", "7892");
      keyIds.put("FromDate", "318");
      keyIds.put("ToDate", "319");
      keyIds.put("TicketStartDate", "7143");
      keyIds.put("TicketEndDate", "7144");
      keyIds.put("FromCountry", "7938");
      keyIds.put("ToCountry", "7939");

      keyIds.put("ToCity", "4266");
      keyIds.put("FromCity", "4265");

      // Shares 11923 with new_training, so both keys yield the same text.
      keyIds.put("NewTrainingRequest", "11923");
      keyIds.put("NewBusinessTripRequest", "11924");
      keyIds.put("addDestinations", "11925");


      keyIds.put("LoanRequest", "5810");
      keyIds.put("LoanDate", "3457");
      keyIds.put("LoanAmount", "2002");
      keyIds.put("numberPayments", "384");
      keyIds.put("dic_Interest_Value", "3496");
      keyIds.put("dic_Final_amount", "52984");
      keyIds.put("LoanType", "381");
      keyIds.put("InstallmentValue", "7084");
      keyIds.put("LoanSupportingDocument", "8007");
      keyIds.put("ReasonOfLoan", "5805");


      keyIds.put("ChangePassword", "1330");
      // Keys may contain spaces, and callers must pass the space exactly. Request Attachment and
      // Attached File below work the same way.
      keyIds.put("Change Language", "4704");
      keyIds.put("RalsaVel", "6500");
      keyIds.put("FillRequiredFields", "12334");

      keyIds.put("ThisFieldMustBeFilled", "1012");
      keyIds.put("Next", "3081");
      keyIds.put("Back", "10231");
      keyIds.put("UploadImage", "10394");
      keyIds.put("Phone", "1138");
      keyIds.put("PlaceToBe", "1664");
      keyIds.put("From", "482");
      keyIds.put("To", "483");

      // Ids are plain numeric strings of any length. Password maps to 2, so translate("Password",
      // d) looks for the word stored under the key 2.
      keyIds.put("Password", "2");
      keyIds.put("Request", "5096");
      keyIds.put("SubmitButton", "5266");
      keyIds.put("FromTime", "1549");
      keyIds.put("ToTime", "1600");
      keyIds.put("Date", "670");
      keyIds.put("AttachmentsTitle", "10183");


      ////// login
      keyIds.put("unknownError", "9676");
      keyIds.put("CompanyCode", "11230");
      keyIds.put("BranchCode", "232");
      keyIds.put("Url", "6903");
      keyIds.put("services", "9995");
      keyIds.put("WrongPasword", "4530");
      keyIds.put("WrongUserorPasword", "1338");
      keyIds.put("Settings", "8715");
      //////// Change password
      keyIds.put("Passworddidnotmatch", "1313");
      keyIds.put("OldPassword", "1328");
      keyIds.put("NewPassword", "1329");
      keyIds.put("Save", "569");

      keyIds.put("Request Attachment", "7160");
      keyIds.put("Setting_otherOptions", "1409");
      keyIds.put("Loan", "3647");
      keyIds.put("noInternet", "13068");
      keyIds.put("WrongOldPassword", "1334");
      keyIds.put("newrequest", "1319");
      keyIds.put("passwordChanged", "13060");
      keyIds.put("dosentMatchPass", "13061");
      keyIds.put("confirmPassword", "13062");
      keyIds.put("done", "12873");
      keyIds.put("empty_userName", "13063");
      keyIds.put("rememberMsg", "13064");

      keyIds.put("apidoesnotexist", "4619");
      keyIds.put("fillAllFields", "13065");
      keyIds.put("wrongSharedKey", "13066");
      keyIds.put("saveSettingsAlert", "13067");
      keyIds.put("voteSuccessfully", "13070");
      keyIds.put("votedBefore", "13071");
      keyIds.put("dateError", "13072");
      keyIds.put("timeError", "13073");
      keyIds.put("verstionNotSupported", "13074");
      keyIds.put("greaterZero", "13075");
      keyIds.put("vacationRequestSuccessfull", "13076");
      keyIds.put("loanRequestSuccessfull", "13077");
      keyIds.put("misRequestSuccessfull", "13078");
      keyIds.put("version", "12637");
      keyIds.put("settingsTitle_about_us", "10365");
      keyIds.put("noMoreData", "13080");
      keyIds.put("Emplyee_list", "9885");
      keyIds.put("attendenceRequestSuccessfull", "13082");
      keyIds.put("connectivity", "13083");
      // Differs from InvalidUrl only in case. Both map to 13084, so either spelling resolves.
      keyIds.put("invalidurl", "13084");

      keyIds.put("priorityList", "753");
      keyIds.put("temporary", "400");
      keyIds.put("Reason", "2987");
      keyIds.put("noteReq", "310");
      keyIds.put("TheReasonOfItemIs", "2458");
      keyIds.put("RequestedItem", "2457");
      keyIds.put("CancelBtn", "2518");
      keyIds.put("EnglishBttn", "92");
      keyIds.put("ArabicBttn", "1084");


      keyIds.put("holdToAdd", "13090");
      keyIds.put("newReqItemBtn", "13091");
      keyIds.put("settings_month_name_arabic", "13092");
      keyIds.put("settings_notification", "13093");
      keyIds.put("settings_notification_sound", "13094");
      keyIds.put("lastMonthButton", "13096");
      keyIds.put("thisMonthButton", "13097");
      keyIds.put("viewButton", "13098");
      keyIds.put("CurrentResult", "13101");
      keyIds.put("Votechooseanswer", "13102");

      keyIds.put("logoutmsg", "13089");
      keyIds.put("pleaseselectthecountry", "13155");


      keyIds.put("ApprovalsubmittedSuccesful", "802");
      keyIds.put("BusinessTripSuccessful", "13160");
      keyIds.put("PleaseAddaDestination", "13161");
      keyIds.put("Newe", "13166");
      keyIds.put("SupportingDocument", "4092");
      keyIds.put("Attached File", "673");

      keyIds.put("NoData", "13069");

      // These keys map to an empty id. resolveKey returns an empty string for them, which passes
      // the null check in translate. translate then looks up that empty key in words and returns
      // defaultValue unless a word is stored under it.
      keyIds.put("Employee_services", "");
      keyIds.put("MyProfile", "");
      keyIds.put("MyServices", "");

      //Services
      keyIds.put("vacation_Resumptions", "50440");
      keyIds.put("Transactions", "336");
      keyIds.put("Personal_Information", "536");
      keyIds.put("Financial_Information", "10912");
      keyIds.put("Education", "607");
      keyIds.put("Training", "1910");
      keyIds.put("Certificates", "4478");
      keyIds.put("Addresses", "709");
      keyIds.put("over_time_request", "8107");
      keyIds.put("over_time_project", "10175");
      keyIds.put("Transaction_Date", "1487");
      keyIds.put("Financial_Claim_Request", "10858");
      keyIds.put("Missing_Punches_Request", "11283");
      keyIds.put("Time_Sheet_Entry", "6575");
      keyIds.put("Attendance_History_Report", "12407");
      keyIds.put("Attendance_History", "53357");
      keyIds.put("Planned_Vacation_Request", "1983");
      keyIds.put("dic_Attendance_History_Report2", "53357");
      keyIds.put("dic_MachineIn", "53482");
      keyIds.put("dic_MachineOut", "53483");
      keyIds.put("time_attendance", "6500");
      keyIds.put("Roster_schedule", "50200");
      keyIds.put("Vacation_Balances", "50277");
      keyIds.put("Tax_Sheet", "4031");
      keyIds.put("PF_Sheet", "1551");
      keyIds.put("Financial_Transactions", "4752");
      keyIds.put("HR_Transactions", "4753");
      // Also mapped to an empty id, so it gives the same lookup result as the keys above.
      keyIds.put("Workflow_Approvals", "");
      keyIds.put("Notifications", "10999");
      keyIds.put("Business_Trips_Resumptions", "7840");
      keyIds.put("change_personal_data", "");
      keyIds.put("Mobile", "1240");
      keyIds.put("unavaible_mobile_number", "50348");
      keyIds.put("invalid_email", "53834");
      keyIds.put("unavaible_email", "50347");
      keyIds.put("Email", "50017");
      keyIds.put("Bank_Information", "3452");

      keyIds.put("bank_account_number", "7659");
      keyIds.put("dic_NewBank", "50012");
      keyIds.put("dic_NewBankBranch", "50013");
      keyIds.put("dic_NewAccountNumber", "50014");
      keyIds.put("dic_NewIBANNumber", "50015");

      keyIds.put("dic_Attendance_Date", "11302");

      keyIds.put("attachment_type", "669");
      keyIds.put("attachment_date", "671");
      keyIds.put("document_num", "699");
      keyIds.put("expires_on", "672");
      keyIds.put("attached_file", "673");
      keyIds.put("description", "79");
      keyIds.put("change_address", "1933");
      keyIds.put("country", "831");
      keyIds.put("city", "626");
      keyIds.put("zip_code", "628");
      keyIds.put("phone_num", "12182");
      keyIds.put("address", "265");
      keyIds.put("start_date", "638");
      keyIds.put("end_date", "639");
      keyIds.put("certificate_type", "4725");
      keyIds.put("certificate_name", "2775");
      keyIds.put("certificate_number", "3539");
      keyIds.put("grade", "1133");
      keyIds.put("status", "390");
      keyIds.put("passed", "2776");
      keyIds.put("failed", "2777");
      keyIds.put("if_other", "844");
      keyIds.put("course_attended", "651");
      keyIds.put("course_type", "652");
      keyIds.put("cost", "653");
      keyIds.put("No_of_hours", "4651");
      keyIds.put("lecturer", "655");
      keyIds.put("training_type", "1366");
      keyIds.put("agenda_type", "3556");
      keyIds.put("agenda_condition", "3557");
      keyIds.put("location", "649");
      keyIds.put("attach_certificate_doc", "2779");
      keyIds.put("school", "640");
      keyIds.put("major", "641");
      keyIds.put("qualification", "642");
      keyIds.put("activity", "11374");
      keyIds.put("job_card", "11375");
      keyIds.put("general_info", "2085");
      keyIds.put("contact_info", "6038");
      keyIds.put("change_transactions", "1888");
      keyIds.put("incident_log", "11600");
      keyIds.put("previous", "1863");
      keyIds.put("WeekDay", "1517");
      keyIds.put("AttendanceDay", "1441");
      keyIds.put("DayStatus", "10467");
      keyIds.put("WorkTime", "1446");
      keyIds.put("EntryTime", "1442");
      keyIds.put("Late", "3616");
      keyIds.put("EarlyOvertime", "11470");
      keyIds.put("Leave", "849");
      keyIds.put("EndTime", "1447");
      keyIds.put("ExitTime", "1443");
      keyIds.put("OverTime", "1448");
      keyIds.put("EarlyOut", "8358");
      keyIds.put("financial_transaction", "706");
      keyIds.put("positive", "3909");
      keyIds.put("negative", "3908");
      keyIds.put("Are_you_sure", "2366");
      keyIds.put("Category", "2089");
      keyIds.put("Announcement", "2021");
      keyIds.put("Reports", "413");
      keyIds.put("Team_Performance", "50352");
      keyIds.put("Full_Profile", "50091");
      keyIds.put("Reports_to", "50092");
      keyIds.put("My_Requests", "50093");
      keyIds.put("My_Profile", "50094");
      keyIds.put("Change_Bank_Information", "50119");
      keyIds.put("My_Services", "50181");
      keyIds.put("Time_Management", "50214");
      keyIds.put("donot_select_more_7days", "50243");
      keyIds.put("My_Performance", "50260");
      keyIds.put("Balance_to", "50278");
      keyIds.put("Post_an_Incident_Log", "50355");
      keyIds.put("change_direct_manager", "50357");
      keyIds.put("change_project", "50358");

      keyIds.put("Apply_change_transaction", "50360");

      keyIds.put("Employee_search", "50359");

      keyIds.put("New_site", "50344");

      keyIds.put("New_Department", "50363");
      keyIds.put("New_Section", "50364");
      keyIds.put("New_Division", "50365");
      keyIds.put("New_Unit", "50366");
      keyIds.put("new_sub_section", "50367");
      keyIds.put("new_sub_division", "50368");
      keyIds.put("new_sub_unit", "50369");
      keyIds.put("new_office", "50370");
      keyIds.put("new_team", "50371");
      keyIds.put("new_position", "8264");
      keyIds.put("new_direct_manager", "50373");

      keyIds.put("previous_direct_manager", "50375");

      keyIds.put("new_project", "50376");

      keyIds.put("my_team", "50324");


      keyIds.put("Appraisal", "52487");
      keyIds.put("AppraisalDate", "3373");
      keyIds.put("AppraisalSurvey", "3375");
      keyIds.put("Grading", "3298");
      keyIds.put("Result", "2979");
      keyIds.put("service_period", "3588");
      // Shares 4619 with apidoesnotexist.
      keyIds.put("NotActiveService", "4619");
      keyIds.put("employee_Name", "425");
      keyIds.put("year", "62");
      keyIds.put("VacationType", "365");

      keyIds.put("Previos_year_balance", "1863");
      keyIds.put("NetBalanceCurrent", "1556");
      keyIds.put("Net_Balance_UpToEnd", "1469");
      keyIds.put("PreviosRemaining", "7179");

      keyIds.put("change_location", "50356");
      keyIds.put("change_location_type", "11957");

      keyIds.put("show", "50474");
      keyIds.put("trans_subtype", "12624");
      keyIds.put("trans_type", "408");
      keyIds.put("post_overtime", "50377");
      keyIds.put("post_vacation", "50378");
      keyIds.put("post_leave", "50379");
      keyIds.put("apply_financial", "50362");
      keyIds.put("team_selection", "50354");
      keyIds.put("interview_status", "12491");
      keyIds.put("appraisal_report", "50409");

      keyIds.put("Announcement_Title", "1957");
      keyIds.put("timeSheet", "6567");
      keyIds.put("timeSheetApproval", "6576");
      keyIds.put("Fixed_hours", "50410");
      keyIds.put("Update", "1833");
      keyIds.put("Announcement_Details", "1962");
      keyIds.put("position", "248");
      keyIds.put("Department", "12156");
      keyIds.put("Site", "10176");
      keyIds.put("Announcement2", "1957");
      keyIds.put("Section", "10173");
      keyIds.put("Announcement_Text", "1958");
      keyIds.put("Incomplete", "4023");
      keyIds.put("complete", "4022");
      keyIds.put("All", "484");
      keyIds.put("Pending", "1628");
      keyIds.put("Accepted", "1161");
      keyIds.put("Disregarded", "1066");
      keyIds.put("Potential", "1932");
      keyIds.put("DidNotAttend", "11888");
      keyIds.put("internal", "1367");
      keyIds.put("local", "1368");
      keyIds.put("international", "1369");
      keyIds.put("Division", "10177");
      keyIds.put("Unit", "3455");
      keyIds.put("subsection", "5604");
      keyIds.put("Subdivision", "5605");
      keyIds.put("Subunit", "5606");
      keyIds.put("Office", "5607");
      keyIds.put("Team", "5608");
      keyIds.put("time_sheet", "6567");

      keyIds.put("According_toEmployee_shift", "11699");

      keyIds.put("employee", "619");
      keyIds.put("calendar", "8712");
      keyIds.put("Team_Reports", "50353");
      keyIds.put("employee_career_path", "4154");
      keyIds.put("average_cost_training", "50430");
      keyIds.put("my_team_calendar_view", "50432");
      keyIds.put("average_cost_business_trip", "50431");
      keyIds.put("Survey", "50433");
      keyIds.put("Group_Level", "2566");
      // Keys may contain punctuation such as parentheses; matching is still character for
      // character.
      keyIds.put("HOUR(s)", "12623");
      keyIds.put("Approved", "12642");
      keyIds.put("Hrs", "8827");

      keyIds.put("ReportTo", "732");
      keyIds.put("Certificate", "2503");
      keyIds.put("loan_calculator", "10016");
      keyIds.put("days", "705");
      keyIds.put("time_total_salary", "2850");

      keyIds.put("dateErrorMessage", "10988");
      keyIds.put("ExitEntryQuastion", "50162");

      keyIds.put("recomendations", "3928");
      keyIds.put("workflowRecomendation", "51521");
      keyIds.put("loanGuarantor", "50879");

      keyIds.put("halfMorning", "7171");
      keyIds.put("halfEvening", "7170");

      keyIds.put("myConsultation", "51755");
      keyIds.put("callDoctor", "51756");
      keyIds.put("altibbi", "51757");

      keyIds.put("download", "54364");
      keyIds.put("showDetails", "11395");
      keyIds.put("mustFilled", "1012");


      keyIds.put("appraisalDetailsreport", "11399");

      keyIds.put("characters", "10813");

      keyIds.put("Send_Announcement_SMS", "51780");
      keyIds.put("Send_Announcement_Email", "8349");
      keyIds.put("withdraw", "2415");
      keyIds.put("Shift_Start", "3608");
      keyIds.put("Shift_End", "3609");

      keyIds.put("Attendance_Record", "8420");

      keyIds.put("Course_Name", "51102");

      keyIds.put("ExitDate", "11765");

      keyIds.put("managerComment", "2535");
      keyIds.put("consultation_history", "10146");

      keyIds.put("comments", "633");
      keyIds.put("consultation with", "5228");
      keyIds.put("Consultant Comments", "5229");

      keyIds.put("workflowapproval", "50450");

      keyIds.put("dic_refernce", "1267");
      keyIds.put("dic_servecis_emp_text_nav", "50326");
      keyIds.put("dic_servecis_manger_text_nav", "50325");
      keyIds.put("dic_servecis_emptext_hedar", "50181");
      keyIds.put("dic_note_instractions", "6064");
      keyIds.put("dic_Delegate", "52599");
      keyIds.put("dic_workflowdetails", "5467");
      keyIds.put("dic_received_date", "11045");
      keyIds.put("dic_action_date", "3193");
      keyIds.put("dic_Delegator_Comments", "10848");
      keyIds.put("dic_action", "3756");

      keyIds.put("dic_Time", "781");
      keyIds.put("dic_PF_Loan_Request", "11885");
      keyIds.put("dic_PF_Withdraw_Request", "11886");
      keyIds.put("dic_PF_Balances", "3468");
      keyIds.put("dic_eligible_balance", "11916");
      keyIds.put("dic_total_balance", "4406");
      keyIds.put("dic_Employee_Contribution", "7335");
      keyIds.put("dic_Company_Contribution", "223");
      keyIds.put("dic_Profit", "3441");
      keyIds.put("dic_Total_Withdrawal_Amount", "13225");
      keyIds.put("dic_Actual_Hours", "8549");

      keyIds.put("dic_compound_vacation_request", "8569");
      keyIds.put("dic_customize_compound_vacation", "10481");
      keyIds.put("dic_period", "2139");
      keyIds.put("dic_balance", "1556");
      keyIds.put("dic_hr_letters", "1717");
      keyIds.put("dic_Disciplinary_Actions", "3403");

      keyIds.put("dic_action_type", "3195");
      keyIds.put("dic_action_amount", "3194");
      keyIds.put("dic_letter_type", "3739");
      keyIds.put("dic_letter_des", "3891");
      keyIds.put("dic_view_letter", "9917");
      keyIds.put("dic_Set", "51425");
      keyIds.put("dic_defaultTone", "9210");
      keyIds.put("dic_OvertimeType", "50043");
      keyIds.put("dic_Project", "10175");
      keyIds.put("dic_transaction_amount", "3823");
      keyIds.put("dic_WorkingHours", "2153");
      keyIds.put("dic_Logout", "1532");
      keyIds.put("dic_FinSheet", "1981");
      keyIds.put("dic_DateBetween7Days", "50243");
      keyIds.put("dic_DateBetween30Days", "50332");
      keyIds.put("dic_Notification", "10999");
      keyIds.put("dic_BalanceUpToVacationDate", "8359");
      keyIds.put("dic_Training_Agenda", "2527");
      keyIds.put("dic_Training_Site", "11070");
      keyIds.put("dic_Current_Month", "1403");


      keyIds.put("dic_sessiontimeout", "54337");
      keyIds.put("dic_settings", "54338");
      keyIds.put("dic_add_education", "54339");
      keyIds.put("dic_add_training", "54340");
      keyIds.put("dic_add_certificate", "54341");
      keyIds.put("dic_verify", "54343");
      keyIds.put("dic_AuthenticationCode", "54342");
      keyIds.put("dic_PleaseEnterAuthenticationCode", "54351");
      keyIds.put("dic_version", "54344");
      keyIds.put("dic_wrote", "54345");
      keyIds.put("dic_DateTime", "53421");
      keyIds.put("dic_EmpName", "54348");
      keyIds.put("dic_no_empolyee", "54352");


      keyIds.put("dic_maxattachmentmustupload", "54347");
      keyIds.put("dic_max_number_attach", "54346");
      keyIds.put("dic_plz_select_type_req", "54368");
      keyIds.put("dic_no_permission", "54355");
      keyIds.put("dic_nocity", "54360");
      keyIds.put("dic_no_type_trip", "54358");
      keyIds.put("dic_no_route", "54359");
      keyIds.put("dic_takeNewImage", "54366");
      keyIds.put("dic_selectimage", "54371");
      keyIds.put("dic_time_attendance_fake", "54361");
      keyIds.put("dic_please_enter_rusmption_date", "50451");
      keyIds.put("dic_end_vacation", "54353");
      keyIds.put("dic_Vacation_Days", "54363");
      keyIds.put("dic_days", "373");
      keyIds.put("dic_Balance_Days", "54362");
      keyIds.put("dic_please_enter_date", "54354");
      keyIds.put("dic_other2", "54357");
      keyIds.put("dic_business_resumption_message", "54356");
      keyIds.put("dic_camera", "54349");
      keyIds.put("dic_library", "54369");
      keyIds.put("dic_gallery", "54583");
      keyIds.put("dic_guarantor_name_not_exist", "54377");
      keyIds.put("dic_InvalidNumber", "54378");
      keyIds.put("dic_Yes", "730");
      keyIds.put("dic_No", "731");
      keyIds.put("dic_dosentMatchPass", "13061");

      keyIds.put("dic_On", "54379");
      keyIds.put("dic_Off", "54380");

      keyIds.put("dic_hr", "50465");
      keyIds.put("dic_min", "50466");


      keyIds.put("dic_Rest", "8646");
      keyIds.put("dic_RestPassword", "7");
      keyIds.put("dic_authentication_fails", "54484");


      keyIds.put("dic_enableTouchIDAndroid", "54487");
      keyIds.put("dic_enableTouchIDHuawei", "54486");


      keyIds.put("dic_VacationDays", "2000");

      keyIds.put("dic_show_expenses", "51720");
      keyIds.put("dic_expenses", "765");
      keyIds.put("dic_expenses_summary", "51518");
      keyIds.put("dic_expenses_total", "50930");
      keyIds.put("dic_expenses_per_day", "50929");
      keyIds.put("dic_PleaseInsertStartdateefore", "12356");
      keyIds.put("dic_perdiem", "3141");

      keyIds.put("dic_show_note", "6457");
      // This key is put again near the end of the constructor. HashMap.put keeps the later value,
      // so this key resolves to 56330, not 54729.
      keyIds.put("dic_Emergency_Vacation_Days", "54729");


      keyIds.put("dic_add_expenses", "54757");
      keyIds.put("dic_duplicate_expense", "54758");
      keyIds.put("dic_trip_total", "50931");

      keyIds.put("dic_resignation_request", "54965");
      keyIds.put("dic_resignationRequestSuccessful", "6823");


      keyIds.put("dic_Swap_a_Request", "55228");
      keyIds.put("dic_New_Shift", "55229");
      keyIds.put("dic_Swap_with", "55230");

      keyIds.put("dic_Send_For_Approval", "13120");
      keyIds.put("dic_Resend_Code", "55374");
      keyIds.put("dic_Wrong_Password", "55439");
      keyIds.put("dic_Missing_Punch_Reason", "55540");
      keyIds.put("dic_Per_Diem_Slices", "50407");
      keyIds.put("dic_Total_Hours", "12025");


      keyIds.put("dic_socialSalary", "9970");
      keyIds.put("dic_taxsalary", "53676");
      keyIds.put("dic_request_to_cancel", "7680");
      keyIds.put("dic_print_form", "4247");

      keyIds.put("dic_case_type", "3522");
      // The key contains a non-ASCII character written as a Unicode escape. Callers must pass that
      // exact character for the lookup to match.
      keyIds.put("dic_SpecialCases\u064dReq", "3519");
      keyIds.put("dic_canotexceedallowednumofattach", "11547");
      keyIds.put("dic_minnumofmandatoryattach", "50218");
      keyIds.put("dic_upgrade_details", "2656");
      keyIds.put("dic_before_upgrade", "5312");
      keyIds.put("dic_after_upgrade", "5313");

      keyIds.put("dic_class", "52283");
      keyIds.put("dic_degree", "10174");
      keyIds.put("dic_step", "11088");

      keyIds.put("dic_basic_salary", "278");
      keyIds.put("dic_birth_date", "257");
      keyIds.put("dic_wife_husband", "56048");
      keyIds.put("dic_baby_name_e", "56044");


      keyIds.put("dic_baby_second_name_e", "7642");
      keyIds.put("dic_baby_third_name_e", "7643");
      keyIds.put("dic_baby_last_name_e", "7644");
      keyIds.put("dic_baby_name_a", "56045");

      keyIds.put("dic_national_code", "253");
      keyIds.put("dic_national_code_date", "12727");
      keyIds.put("dic_passport_number", "7610");
      keyIds.put("dic_passport_expire_date", "12728");
      keyIds.put("dic_residence_number", "4430");
      keyIds.put("dic_residence_expire_date", "5602");
      keyIds.put("dic_martial_status", "243");
      keyIds.put("dic_gender", "680");
      keyIds.put("dic_birth_place", "50617");
      keyIds.put("dic_birth_certificate", "2501");
      keyIds.put("dic_additional_attachment", "7137");
      keyIds.put("dic_child_pic", "11441");
      keyIds.put("dic_notify_hr_officer", "1939");
      keyIds.put("dic_new_baby", "1936");
      keyIds.put("dic_apply_now", "52332");
      keyIds.put("dic_Announcements", "2021");
      keyIds.put("dic_change_personal_dataaa", "1982");
      keyIds.put("dic_contact_name", "620");
      keyIds.put("dic_type", "1482");
      keyIds.put("dic_relationships", "612");
      keyIds.put("dic_contact_position", "1147");
      keyIds.put("dic_if_other_specify", "844");
      keyIds.put("dic_company_name", "12184");
      keyIds.put("dic_work_phone", "622");
      keyIds.put("dic_home_phone", "625");
      keyIds.put("dic_street", "627");
      keyIds.put("dic_first_name", "7641");
      keyIds.put("dic_dependent_name_english", "56134");
      keyIds.put("dic_dependent_name_arabic", "56135");
      keyIds.put("dic_social_security_number", "681");
      keyIds.put("dic_religion", "246");
      keyIds.put("dic_insured", "1302");
      keyIds.put("dic_insurance_start_date", "2607");
      keyIds.put("dic_insurance_card_expiry", "5631");
      keyIds.put("dic_dependent_picture", "50848");
      keyIds.put("dic_references", "3510");
      keyIds.put("dic_other1", "2739");
      keyIds.put("dic_add_dependent", "5913");
      keyIds.put("dic_dependents", "682");
      keyIds.put("dic_attachement_validation", "55007");
      keyIds.put("dic_resume", "54681");
      keyIds.put("dic_qr_code", "56201");
      keyIds.put("dic_ticket_demand", "12264");
      keyIds.put("dic_claim_details", "12367");


      keyIds.put("dic_marriage", "1935");
      keyIds.put("dic_worker", "723");
      keyIds.put("dic_marriage_contract", "2500");
      keyIds.put("dic_spouse_birth_date", "3602");
      keyIds.put("dic_work", "721");
      keyIds.put("dic_marriage_date", "259");
      keyIds.put("dic_spouses_picture", "11440");
      keyIds.put("dic_spouse_name_english", "56296");
      keyIds.put("dic_spouse_name_arabic", "56295");
      keyIds.put("dic_sickReasonType", "12946");

      // Second put for this key. It overwrites the earlier 54729, so resolveKey returns 56330.
      keyIds.put("dic_Emergency_Vacation_Days", "56330");

    }

    /**
     * Returns instance when it is set. Otherwise it constructs and returns a new object without
     * storing it, so each such call also rebuilds the shared keyIds map. Callers still get a
     * working object, because all the state they use is static.
     */
    public static LanguageManager getInstance() {
      if (instance == null) {
        return new LanguageManager();
      }
      return instance;
    }

    /**
     * Maps a key to its word id, or hands the key back unchanged when keyIds is null or lacks it.
     * For example, "Save" gives "569" and "UnknownKey" gives "UnknownKey". The result is null only
     * if keyIds maps the key to null. Because unknown keys pass through, a non-numeric string that
     * is itself a key in words still reaches the lookup in translate unchanged.
     */
    public final String resolveKey(String key) {
      if (keyIds != null) {
        if (keyIds.containsKey(key)) {
          return (String)keyIds.get(key);

        } else {
          return key;
        }
      } else {
        return key;
      }

    }

    /**
     * Builds a JSON array holding each value of keyIds. Ids shared by several keys appear once per
     * key, and empty ids are included. The order follows HashMap iteration, not the order of the
     * puts in the constructor.
     */
    public org.json.JSONArray getKeysJson() {

      try {
        // The ArrayList copies the values, so later changes to keyIds do not alter the returned
        // array.
        ArrayList languageArray = new ArrayList(keyIds.values());
        return new org.json.JSONArray(languageArray);

      }
      catch (NullPointerException e) {
        // Reached when keyIds is null, for instance before any LanguageManager has been
        // constructed. Callers then get null rather than an empty array.
        return null;
      }


    }

    /**
     * Returns the shared words map, loading it from the database first only when it is null.
     * Because the map starts empty rather than null, an empty map that was never loaded is
     * returned as it is.
     */
    public HashMap getWords() {

      if(words == null){
        loadWords();
      }

      return words;
    }


    /**
     * Reads every Word row through ActiveAndroid and indexes the rows by getKey(). The query
     * orders by the key column, but the HashMap does not keep that order. An empty table gives an
     * empty map.
     */
    public static HashMap fetchWords() {
        List<Word> wordsList = new Select().all().from(Word.class).orderBy("key").execute();
        // Logs the string form of the whole list on every load, so the log entry grows with the
        // dictionary.
        Logger.info("LanguageManager", wordsList.toString());
        HashMap wordsMap = new HashMap();
        for (Iterator allWordsIterator = wordsList.iterator();
             allWordsIterator.hasNext(); ) {
            Word temp = (Word)allWordsIterator.next();
            // put overwrites a repeated key, so when two rows share a key the one iterated later
            // replaces the earlier one.
            wordsMap.put(temp.getKey(), temp);
        }
        return wordsMap;
    }

    // English when the default locale's display language starts with "en" or is empty
    public static Boolean isEnglish() {
        // getDisplayLanguage names the language in the default display locale. With an English
        // default it gives "English", lowercased to "english", which starts with "en". Any other
        // non-empty name makes translate return the Arabic text.
        String language = Locale.getDefault().getDisplayLanguage().toLowerCase();
        return language.startsWith("en") || language.equals("");
    }

    /**
     * Returns the dictionary text for key in the device language. It returns defaultValue when key
     * is null or empty, when its id has no entry in words, or when an exception occurs. Trace:
     * translate("Save", "Save") resolves to "569". If words has an entry under "569", that Word's
     * English or Arabic text is returned as stored, even when it is null or empty; otherwise the
     * result is "Save".
     */
    public String translate(String key , String defaultValue) {
        if(key == null){
           return defaultValue;
        }else if(key.equals("")){
            return defaultValue;
        }
        String failedKey = null;
        try {
            // Keys that AppUtils.isNumeric accepts are used directly as word ids. Other keys go
            // through resolveKey first, so both screen keys and raw ids work.
            if (!AppUtils.isNumeric(key)) {
                key = resolveKey(key);
            }
            // Guards against an id that keyIds maps to null. Otherwise resolveKey returns a
            // non-null string here.
            if (key == null) {
                return defaultValue;
            }
            // Records the id being looked up, so the catch block can log which entry failed.
            failedKey = key;

            // words starts non-null, so this load runs only after setWords(null). loadWords also
            // stores into the static field, so this assignment puts back the same map.
            if (words == null) {
                words = getInstance().loadWords();
            }

            Logger.warning("langDictionary","value for key {" + key + "}");
            if (words.containsKey(key)) {
                // isEnglish is checked on each call, so a change of default locale takes effect on
                // the next translation without a reload.
                if (isEnglish()) {
                    Logger.warning("langDictionary","value for key {" + ((Word) words.get(key)).getEnWord() + "}");
                    return ((Word) words.get(key)).getEnWord();

                } else {
                    Logger.warning("langDictionary","value for key {" + ((Word) words.get(key)).getArWord() + "}");
                    return ((Word) words.get(key)).getArWord();
                }


            } else {
                Logger.warning("langDictionary","value for key {" + defaultValue + "}");
                return defaultValue;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Logger.warning("langDictionary","null value for key {" + failedKey + "}");
            return defaultValue;
        }
    }

    /**
     * Loads the stored words into memory, so that translate answers from them from the start.
     * Called once when the app starts, after the database is open.
     */
    public void init() {
        // Replaces the shared words map, so every instance and every later call to translate sees
        // the newly read words.
        loadWords();
    }

    /**
     * The same as translate: the English or Arabic text of the word of key, or defaultValue.
     */
    public String getTranslation(String key, String defaultValue) {
        return translate(key, defaultValue);
    }

    /**
     * Reads the table with fetchWords, stores the result in the static words field through
     * setWords, then returns it through getWords. fetchWords returns a non-null map, so getWords
     * does not trigger a second load.
     */
    public HashMap loadWords(){

        this.setWords(fetchWords());
        return this.getWords();
    }


    /**
     * Deletes every Word row from the table. The in-memory words map is left as it is, so
     * translate keeps answering from it until loadWords runs.
     */
    public static void clearWords() {
        new Delete().from(Word.class).execute();
    }

    /**
     * Instance entry point to saveWords. The given map is written to the database but does not
     * replace the in-memory words.
     */
    public void persistWords(HashMap words) {
        saveWords(words);
    }

    /**
     * Replaces the stored dictionary with the Words in wordsMap. Only the map's values are saved,
     * so each Word's own key decides how fetchWords indexes it later, whatever key the map used.
     */
    public static void saveWords(HashMap wordsMap) {
        // A null map returns before anything is deleted, so the existing table stays. An empty map
        // clears the table and saves nothing.
        if (wordsMap == null) return;
        // Deleting first removes the rows of any word that is absent from the new map.
        clearWords();
        // Copies the values into a list before saving; the map's keys are not used.
        ArrayList<Word> wordsList=new ArrayList<Word>(wordsMap.values());
        for (Word word : wordsList) {
            word.save();
        }
    }

    /**
     * Assigns the static field through this, so the new map is shared by all instances and by
     * static callers. Passing null makes the next call to getWords or translate reload from the
     * database.
     */
    public void setWords(HashMap words) {
        this.words = words;
    }

}
