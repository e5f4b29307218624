/*
 * Declares, as a Retrofit service interface, the HTTP calls the app makes to its server. A
 * Retrofit instance builds the implementation, and each method only returns a Call that sends
 * nothing until the caller runs execute or enqueue. Every method takes the same five arguments: a
 * value sent as the Authorization header, a value sent as the Mename header, the form fields vars
 * and companycode, and a base path spliced into the front of the relative URL. Most methods return
 * the raw body as a String; the rest ask the converter for a bean or a list of beans. Nothing is
 * stored here, so the token, company code and base path come from the caller on every call.
 */
package com.fenrevan.android.mename.parser;

import com.fenrevan.android.mename.bean.Address;
import com.fenrevan.android.mename.bean.Announcement;
import com.fenrevan.android.mename.bean.Appraisal;
import com.fenrevan.android.mename.bean.AttachmentObject;
import com.fenrevan.android.mename.bean.Attendance;
import com.fenrevan.android.mename.bean.BankInfo;
import com.fenrevan.android.mename.bean.Certificate;
import com.fenrevan.android.mename.bean.DisciplinaryActionsObject;
import com.fenrevan.android.mename.bean.Education;
import com.fenrevan.android.mename.bean.Greetings;
import com.fenrevan.android.mename.bean.HRlettersObject;
import com.fenrevan.android.mename.bean.Roster;
import com.fenrevan.android.mename.bean.TextValue;
import com.fenrevan.android.mename.bean.TrainingObject;
import com.fenrevan.android.mename.bean.Vacation;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Every request body is form-url-encoded with exactly two fields, vars and companycode. Any other
 * data a call needs has to be packed into the vars string, and this interface puts no rule on what
 * goes inside it.
 */
public interface Routes {

    /**
     * The base argument is bound with encoded set to true, so its slashes stay path separators;
     * without that flag a value such as portal/v2 would be sent as portal%2Fv2. With base portal,
     * the URL becomes portal/DB/Include/API-V2/evaluationResultsAPI.php, resolved against the
     * Retrofit base URL, and an absolute value replaces that base entirely. A null base makes
     * Retrofit throw IllegalArgumentException when the request is built, while a null header or
     * field is left out. The reply is converted to a list of Appraisal beans.
     */
    @POST("{base}/DB/Include/API-V2/evaluationResultsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Appraisal>> getAppraisalPerformence(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Returns the body as a String, so the Retrofit instance must have a converter that can
     * produce String. On a non-2xx status Retrofit leaves body null and puts the content in
     * errorBody, so a caller that parses the string has to check isSuccessful first.
     */
    @POST("{base}/DB/Include/API-V2/GetAllPersonalInfoAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getPersonalDataAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * All five parameters are String, so swapping the token and type arguments, or vars and
     * companycode, still compiles. The mistake shows only when the server replies.
     */
    @POST("{base}/DB/Include/API-V2/getRequestsapi.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getRequestsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * The Headers annotation adds the same fixed User-Agent to the request on top of the two
     * per-call headers. A Call can run only once: executing it again throws IllegalStateException,
     * so a retry must use clone().
     */
    @POST("{base}/DB/Include/API-V2/OverTimeRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getOverTimeRequestAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * On Android, Retrofit delivers enqueue callbacks on the main thread by default. Parsing a
     * large String reply inside onResponse therefore runs there unless the caller moves it off.
     */
    @POST("{base}/DB/Include/API-V2/workflowApprovalAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> workflowApprovalAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Form fields are percent-encoded by Retrofit because they are not marked encoded. vars may
     * therefore hold characters such as & and = without splitting the body into extra fields.
     */
    @POST("{base}/DB/Include/API-V2/leaveRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> leaveRequestAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * The method name and the endpoint file name do not match. When tracing server behaviour,
     * search by the path string ralsaVelAPI.php rather than by the method name.
     */
    @POST("{base}/DB/Include/API-V2/ralsaVelAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCheckInAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * getVersionApi further down posts to the same getVersionAPI.php with the same five bindings
     * and the same String result. Both methods send identical requests.
     */
    @POST("{base}/DB/Include/API-V2/getVersionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getVersionAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to UpdatePersonalDataAPI.php. This is a different file from the
     * GetAllPersonalInfoAPI.php used by getPersonalDataAPI, though both replies come back as raw
     * strings.
     */
    @POST("{base}/DB/Include/API-V2/UpdatePersonalDataAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> updatedPersonalDataAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The reply is returned untouched as a String, and this interface does no decoding of it.
     */
    @POST("{base}/DB/Include/API-V2/getSharedKeyAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getSharedKeyAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to loanRequestAPI.php. This is not the PFLoanRequestAPI.php used by
     * getPFLoanRequestAPI, so the two loan methods reach different files.
     */
    @POST("{base}/DB/Include/API-V2/loanRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> loanRequestAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The reply is converted to a list of DisciplinaryActionsObject, the same bean type as
     * getDiciplinaryActionMSSAPI, so one parser can serve both. A reply the converter can't read
     * as a list reaches onFailure, or is thrown from execute, rather than becoming an empty list.
     */
    @POST("{base}/DB/Include/API-V2/DisciplinaryActionsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<DisciplinaryActionsObject>> getDiciplinaryActionAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The endpoint file is getCountryCitiesAPI.php, not a file named after the method.
     * getCountriesAPI posts to a separate getCountriesAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/getCountryCitiesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCitiesApi(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The plural name posts to getTrainingRequestsAPI.php. getTrainingRequestAPI, one letter
     * shorter, posts to TrainingRequestAPI.php, so a typo in the method name silently changes the
     * endpoint.
     */
    @POST("{base}/DB/Include/API-V2/getTrainingRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getTrainingRequestsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getVotesAPI.php. getVoteAPI, without the s, posts to voteAPI.php instead.
     */
    @POST("{base}/DB/Include/API-V2/getVotesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getVotesAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getWorkflowsAPI.php. getWorkflowDetailsAPI and workflowApprovalAPI each use their
     * own file, and all three return raw strings.
     */
    @POST("{base}/DB/Include/API-V2/getWorkflowsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getWorkflowsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Sends to getWorkflowDetailsAPI.php and hands back the raw body as a String.
     */
    @POST("{base}/DB/Include/API-V2/getWorkflowDetailsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getWorkflowDetailsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to TripResumptionAPI.php. This is a third file beside businessTripResumptionAPI.php
     * and GetBusinessTripResumptionAPI.php used further down, so the three resumption methods are
     * not aliases.
     */
    @POST("{base}/DB/Include/API-V2/TripResumptionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> tripResumptionAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The method name does not match the endpoint file BelnoVoRequestAPI.php. Look up the path
     * string, not the method name, when matching this call to the server.
     */
    @POST("{base}/DB/Include/API-V2/BelnoVoRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getPfWithdrawRequestAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to PFLoanRequestAPI.php. The PfLoanBalance.php file used by getPfLoanBalance and
     * getPfLoanBalancewithdraw is separate.
     */
    @POST("{base}/DB/Include/API-V2/PFLoanRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getPFLoanRequestAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to establishConnectionAPI.php. getConnectionCheckAPI uses the separate
     * connectionCheckAPI.php, so the two are not interchangeable.
     */
    @POST("{base}/DB/Include/API-V2/establishConnectionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getEstablishConnectionAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to otherRequestAPI.php. Four similarly named methods reach four files:
     * otherRequestAPI.php, otherRequestAPIMSS.php, getOtherRequestsAPI.php and
     * getOtherRequestsMSSAPI.php. Check the path, not the name, before reusing one.
     */
    @POST("{base}/DB/Include/API-V2/otherRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getOtherRequestAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getReferences.php, which has no API suffix. addRefrenceApi posts to
     * ReferencesRequest.php.
     */
    @POST("{base}/DB/Include/API-V2/getReferences.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getReferencesAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The method is spelled getMarriageAPI, but the path file is spelled
     * getMerriageRequestsAPI.php. Only the path string decides which file is reached.
     */
    @POST("{base}/DB/Include/API-V2/getMerriageRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getMarriageAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getDependents.php. addDependentsRequestAPI uses DependentsRequest.php for the other
     * half of the pair.
     */
    @POST("{base}/DB/Include/API-V2/getDependents.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getDependentsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getNewBabyRequestsAPI.php, while addNewBabyAPI posts to addNewBabyAPI.php. Both
     * return raw strings.
     */
    @POST("{base}/DB/Include/API-V2/getNewBabyRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getNewBabyRequestsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getUpgradeDetails.php, one of the few paths here without an API suffix.
     */
    @POST("{base}/DB/Include/API-V2/getUpgradeDetails.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getUpgradeDetailsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetCertificatesAPI.php and returns a String. getCertificateApi and
     * getCertificatesMSSAPI reach other files and return lists of Certificate.
     */
    @POST("{base}/DB/Include/API-V2/GetCertificatesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCertificateDataAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * getLoanInerestAmountAPI further down posts to the same LoanInerestAmountAPI.php with the
     * same bindings and String result, so the two build identical requests.
     */
    @POST("{base}/DB/Include/API-V2/LoanInerestAmountAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> LoanInerestAmountAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to DummyPageCompoundVacationsAPI.php. This is a different file from
     * compoundRequestAPI.php used by getCompoundVacationRequestAPI.
     */
    @POST("{base}/DB/Include/API-V2/DummyPageCompoundVacationsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getDummyPageCompoundVacationsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to vacationRequestAPI.php and returns the reply untouched, so any status or error
     * fields in it must be parsed by the caller.
     */
    @POST("{base}/DB/Include/API-V2/vacationRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getVacationRequestAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to ChangeAddressAPI.php with a String result. getAddressAPI reads from
     * getChangeAddressRequestAPI.php and returns a list of Address beans.
     */
    @POST("{base}/DB/Include/API-V2/ChangeAddressAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> changeAddressAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Sends to compoundRequestAPI.php. The reply is handed back as raw text.
     */
    @POST("{base}/DB/Include/API-V2/compoundRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCompoundVacationRequestAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to GetAllEmpsAPI.php. GetDelegateEmpsAPI.php and GetConsultEmpsAPI.php have their own
     * methods, so the three employee lists come from separate files.
     */
    @POST("{base}/DB/Include/API-V2/GetAllEmpsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getAllEmpsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * The method name keeps the double s of the file getPermissionssAPI.php. Renaming the method
     * is harmless, but the path string must stay as written to reach the same file.
     */
    @POST("{base}/DB/Include/API-V2/getPermissionssAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getPermissionssAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to getCountriesAPI.php. The related per-country call is getCitiesApi.
     */
    @POST("{base}/DB/Include/API-V2/getCountriesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCountriesAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to GetEmpHierarchyAPI.php. GetHierarchyAPI.php and GetHierarchyPermissionAPI.php are
     * reached by getHierarchyAPI and getHierarchyPermissionAPI.
     */
    @POST("{base}/DB/Include/API-V2/GetEmpHierarchyAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getEmpHierarchyAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to vacationResumptionDateAPI.php. This is separate from GetVacationResumptionAPI.php
     * and VacationResumptionAPI.php used by the two other resumption methods.
     */
    @POST("{base}/DB/Include/API-V2/vacationResumptionDateAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getVacationResumptionDateAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to GetPositionsAPI.php. getCarrerPathPostionsAPI reaches a different file,
     * GetCarrerPathPostionsAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetPositionsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getPositionsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Hands the raw text from getSystemCodeTypesAPI.php back to the caller unparsed.
     */
    @POST("{base}/DB/Include/API-V2/getSystemCodeTypesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getSystemCodeTypesAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * The path file carries a 2 suffix, getCompanyDetails2.php, which the method name does not.
     * Keep the path string as written to reach the same file.
     */
    @POST("{base}/DB/Include/API-V2/getCompanyDetails2.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCompanyDetails(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to GetTimeSheetRequestsAPI.php and returns the raw body as a String.
     */
    @POST("{base}/DB/Include/API-V2/GetTimeSheetRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getTimeSheetRequestsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetUpdateTimeSheetAPI.php, with a Get prefix. This is not the
     * UpdateTimeSheetAPI.php used by updateTimeSheetAPI and getUpdateTimeSheetAPI, despite the
     * similar names.
     */
    @POST("{base}/DB/Include/API-V2/GetUpdateTimeSheetAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getUpdateTimeSheetAPIApprovals(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to TimeSheetApproval.php. getTimeSheetApprovals reads from GetTimeSheetApprovals.php,
     * a separate file.
     */
    @POST("{base}/DB/Include/API-V2/TimeSheetApproval.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> timeSheetApproval(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetIncidensLogAPI.php. Its counterpart getInsertIncidensLogAPI posts to
     * InsertIncidensLogAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetIncidensLogAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getIncidensLogAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Differs from the method above only in its path file. The parameters are renamed, but
     * Retrofit binds by annotation value, so the request is built the same way.
     */
    @POST("{base}/DB/Include/API-V2/InsertIncidensLogAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getInsertIncidensLogAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to the same EmployeeRosterMSSAPI.php as getEmployeeRosterMSSAPI below with the same
     * bindings. This method keeps the reply as a raw String, while the other converts it to a list
     * of Roster.
     */
    @POST("{base}/DB/Include/API-V2/EmployeeRosterMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getUpdateTEmployeeRoasterTimeSheetAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to AnnouncementMSSAPI.php. The non-MSS announcement methods use GetAnnouncementAPI.php
     * and GetAnnouncementHistoryAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/AnnouncementMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getAnnouncementMSSAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Same request as getUpdateTEmployeeRoasterTimeSheetAPI, with the body converted to a list of
     * Roster. A 204 or 205 status gives a null body here rather than an empty list.
     */
    @POST("{base}/DB/Include/API-V2/EmployeeRosterMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Roster>> getEmployeeRosterMSSAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);




    /**
     * Posts to getVacationDelegateAPI.php. GetDelegateEmpsAPI.php is a different file reached by
     * getDelegateEmpsAPI.
     */
    @POST("{base}/DB/Include/API-V2/getVacationDelegateAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getVacationDelegateAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);




    /**
     * Posts to getSalarySlipAPI.php, while getSalarySlipMSSAPI posts to getSalarySlipMSSAPI.php.
     * Both return raw strings.
     */
    @POST("{base}/DB/Include/API-V2/getSalarySlipAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getSalarySlipAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * Retrofit sends this one to GetDelegateEmpsAPI.php and leaves the body as a String.
     */
    @POST("{base}/DB/Include/API-V2/GetDelegateEmpsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getDelegateEmpsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getDictionaryAPI.php and returns the raw body. The path string is sent exactly as
     * written, including the case of each segment.
     */
    @POST("{base}/DB/include/API-V2/getDictionaryAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getDictionaryAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to GetVacationResumptionAPI.php. VacationResumptionAPI, with a capital V, posts to
     * VacationResumptionAPI.php without the Get prefix.
     */
    @POST("{base}/DB/Include/API-V2/GetVacationResumptionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getVacationResumptionAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to addSpecialCase.php. getSpecialCasesAPI reads from GetSpecialCases.php.
     */
    @POST("{base}/DB/Include/API-V2/addSpecialCase.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> addSpecialCaseAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

 /**
  * Posts to GetManagerTransAPI.php and returns the reply as text.
  */
 @POST("{base}/DB/Include/API-V2/GetManagerTransAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getManagerTransAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetManagerTeamAPI.php. getManagerTeamCodeAPI uses GetManagerTeamCodeAPI.php, a
     * separate file.
     */
    @POST("{base}/DB/Include/API-V2/GetManagerTeamAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getManagerTeamAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * Posts to GetReqAttachmentsAPI.php. Attachment calls use several files,
     * AttachmentRequestAPI.php, GetAttachmentRequestsAPI.php and GetAttachmentPermissionAPI.php,
     * each behind its own method.
     */
    @POST("{base}/DB/Include/API-V2/GetReqAttachmentsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getReqAttachmentsAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to TimeSheetEntryAPI.php. The MSS variant below uses TimeSheetEntryMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/TimeSheetEntryAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getTimeSheetEntryAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * MSS counterpart of getTimeSheetEntryAPI. It has the same shape but posts to
     * TimeSheetEntryMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/TimeSheetEntryMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getTimeSheetEntryMSSAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * getUpdateTimeSheetAPI further down posts to the same UpdateTimeSheetAPI.php with the same
     * bindings and String result, so the two send identical requests.
     */
    @POST("{base}/DB/Include/API-V2/UpdateTimeSheetAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> updateTimeSheetAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to connectionCheckAPI.php. Like every call here it needs a base path, so it cannot run
     * before the caller has one.
     */
    @POST("{base}/DB/Include/API-V2/connectionCheckAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getConnectionCheckAPI(@Header("Authorization") String token, @Header("Mename") String type, @Field("vars") String msg, @Field("companycode") String org, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * Posts to GetFinancialTransactionsMSSAPI.php. The non-MSS version is
     * getFinancialTransactionsAPI, and both return raw strings.
     */
    @POST("{base}/DB/Include/API-V2/GetFinancialTransactionsMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getFinancialTransactionsMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to GetEmpFinancialInfoMSSAPI.php, which has no non-MSS method in this interface.
     */
    @POST("{base}/DB/Include/API-V2/GetEmpFinancialInfoMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getEmpFinancialInfoMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getShiftPunchesAPI.php. GetPunshesRequestAPI.php and PunchReminderAPI.php have
     * their own methods.
     */
    @POST("{base}/DB/Include/API-V2/getShiftPunchesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getShiftPunchesAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The path file keeps the spelling GetPunshesRequestAPI.php. The method name matches it, and
     * the path string must stay as written.
     */
    @POST("{base}/DB/Include/API-V2/GetPunshesRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getPunshesRequestAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetReportsPermissionAPI.php. The other permission files, getPermissionssAPI.php,
     * GetHierarchyPermissionAPI.php and GetAttachmentPermissionAPI.php, are reached separately.
     */
    @POST("{base}/DB/Include/API-V2/GetReportsPermissionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getReportsPermissionAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * The method name starts with a capital letter, unlike most here. Retrofit does not care, and
     * it posts to PunchReminderAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/PunchReminderAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> PunchReminderAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to getEmpWifesAPI.php and returns the body as a String for the caller to parse.
     */
    @POST("{base}/DB/Include/API-V2/getEmpWifesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getEmpWifesAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetFinancialTransactionsAPI.php. Its MSS counterpart is
     * getFinancialTransactionsMSSAPI.
     */
    @POST("{base}/DB/Include/API-V2/GetFinancialTransactionsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getFinancialTransactionsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetHRTransactionsAPI.php. getHRTransactionsMSSAPI posts to
     * GetHRTransactionsMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetHRTransactionsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getHRTransactionsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to getFiniancialClaimRequestsAPI.php. finiancialClaimRequestsAPI reaches
     * FinancialClaimRequestAPI.php, a differently spelled file, so the two names are easy to
     * confuse.
     */
    @POST("{base}/DB/Include/API-V2/getFiniancialClaimRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getFiniancialClaimRequestsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * The method name does not match the endpoint file VeldeNoAPI.php. Match this call to the
     * server by its path string.
     */
    @POST("{base}/DB/Include/API-V2/VeldeNoAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getMissingPunchesAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to DependentsRequest.php, which has no API suffix. getDependentsAPI reads from
     * getDependents.php.
     */
    @POST("{base}/DB/Include/API-V2/DependentsRequest.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> addDependentsRequestAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to ReferencesRequest.php. The method name spells Refrence, but only the path string
     * decides the target.
     */
    @POST("{base}/DB/Include/API-V2/ReferencesRequest.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> addRefrenceApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to AttachmentRequestAPI.php. Any attachment content has to travel inside the vars form
     * field, since this declaration has no multipart part.
     */
    @POST("{base}/DB/Include/API-V2/AttachmentRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>addAttachmentRequestAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to the same PfLoanBalance.php as getPfLoanBalance below with the same bindings. This
     * method keeps the raw String reply.
     */
    @POST("{base}/DB/Include/API-V2/PfLoanBalance.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getPfLoanBalancewithdraw(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Same request as getPfLoanBalancewithdraw, with the reply converted to a list of TextValue. A
     * reply the converter can't read as that list fails the call instead of yielding an empty
     * list.
     */
    @POST("{base}/DB/Include/API-V2/PfLoanBalance.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<TextValue>> getPfLoanBalance(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetALLPersonalInfoMSSAPI.php. The non-MSS version is getPersonalDataAPI, which
     * reaches GetAllPersonalInfoAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetALLPersonalInfoMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getALLPersonalInfoMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Converts the reply to a list of Attendance, the same type as getAttendanceHistoryAPI, so one
     * parser serves both. A 204 or 205 status gives a null body, not an empty list.
     */
    @POST("{base}/DB/Include/API-V2/AttendanceHistoryMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Attendance>> getAttendanceHistoryMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetEmployeesManagerAPI.php and returns the raw body.
     */
    @POST("{base}/DB/Include/API-V2/GetEmployeesManagerAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getEmployeesManagerAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Retrofit posts this to GetHierarchyPermissionAPI.php and leaves the reply as a String.
     */
    @POST("{base}/DB/Include/API-V2/GetHierarchyPermissionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getHierarchyPermissionAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetQRCodeAPI.php and reads the whole reply into a String.
     */
    @POST("{base}/DB/Include/API-V2/GetQRCodeAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getQRCodeAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Non-MSS counterpart of getAttendanceHistoryMSSAPI. It posts to AttendanceHistoryAPI.php and
     * converts to the same Attendance list.
     */
    @POST("{base}/DB/Include/API-V2/AttendanceHistoryAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Attendance>> getAttendanceHistoryAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Converts to a list of Appraisal like getAppraisalPerformence, but posts to
     * EvaluationResultsMSSAPI.php instead of evaluationResultsAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/EvaluationResultsMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Appraisal>> getEvaluationResultsMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetAppraisalStatisticsAPI.php. getEmpAppraisalStatisticsAPI uses
     * GetEmpAppraisalStatisticsAPI.php, and both return raw strings.
     */
    @POST("{base}/DB/Include/API-V2/GetAppraisalStatisticsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getAppraisalStatisticsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Sends its form to GetEmpAppraisalStatisticsAPI.php and returns the reply as plain text.
     */
    @POST("{base}/DB/Include/API-V2/GetEmpAppraisalStatisticsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getEmpAppraisalStatisticsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetHierarchyAPI.php. This is not the GetEmpHierarchyAPI.php used by
     * getEmpHierarchyAPI.
     */
    @POST("{base}/DB/Include/API-V2/GetHierarchyAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getHierarchyAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetPlannedBalanceAPI.php. The planned vacation calls use
     * GetPlannedVacationRequestsAPI.php and PlannedVacationAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetPlannedBalanceAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getPlannedBalanceAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to ChangeProjectMSSAPI.php and returns the reply untouched.
     */
    @POST("{base}/DB/Include/API-V2/ChangeProjectMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getChangeProjectMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * The method name says training, but the file is GetTrainingUpdatesAPI.php. The reply is
     * converted to a list of TrainingObject.
     */
    @POST("{base}/DB/Include/API-V2/GetTrainingUpdatesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<TrainingObject>> getTrainingApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * MSS counterpart of getTrainingApi. It posts to GetTrainingUpdatesMSSAPI.php and yields the
     * same TrainingObject list type.
     */
    @POST("{base}/DB/Include/API-V2/GetTrainingUpdatesMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<TrainingObject>> getTrainingUpdatesMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetTrainingDetails.php, which has no API suffix, and returns a String.
     */
    @POST("{base}/DB/Include/API-V2/GetTrainingDetails.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getTrainingDetails(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetAverageCostOfTrainingAPI.php. getAverageCostOfTripsAPI uses
     * GetAverageCostOfTripsAPI.php, with the same shape.
     */
    @POST("{base}/DB/Include/API-V2/GetAverageCostOfTrainingAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getAverageCostOfTrainingAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetCoursesAPI.php and returns the body as a String.
     */
    @POST("{base}/DB/Include/API-V2/GetCoursesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCoursesAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to addMarriageAPI.php. getMarriageAPI reads from getMerriageRequestsAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/addMarriageAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>addMarriageRequestAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to CertificatesRequestAPI.php. The list-returning certificate methods read from other
     * files.
     */
    @POST("{base}/DB/Include/API-V2/CertificatesRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>addCertificateRequest(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetCarrerPathStatisticsAPI.php, with that spelling. The two career path calls below
     * use their own files.
     */
    @POST("{base}/DB/Include/API-V2/GetCarrerPathStatisticsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCarrerPathStatisticsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetCarrerPathDetailsAPI.php and returns raw text.
     */
    @POST("{base}/DB/Include/API-V2/GetCarrerPathDetailsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getCarrerPathDetailsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * This declaration has no Headers annotation. Unlike its neighbours, it adds no fixed
     * User-Agent, and the header is left to the HTTP client and its interceptors.
     */
    @POST("{base}/DB/Include/API-V2/GetCarrerPathPostionsAPI.php")
    @FormUrlEncoded
    Call<String> getCarrerPathPostionsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Converts the reply to a single BankInfo, not a list. A reply body that is a JSON array would
     * fail conversion and reach onFailure.
     */
    @POST("{base}/DB/Include/API-V2/GetChangeBankRequests.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<BankInfo>getBankRequestApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Reads from getChangeAddressRequestAPI.php and converts to a list of Address.
     * changeAddressAPI posts to ChangeAddressAPI.php and keeps the raw String.
     */
    @POST("{base}/DB/Include/API-V2/getChangeAddressRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Address>>getAddressAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * MSS counterpart of getAddressAPI, sharing its Address list type. It posts to
     * GetAddressMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetAddressMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Address>>getAddressMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getOtherRequestsMSSAPI.php. getOtherRequestMSSAPI below differs by one letter and
     * posts to otherRequestAPIMSS.php.
     */
    @POST("{base}/DB/Include/API-V2/getOtherRequestsMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getOtherRequestsMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to otherRequestAPIMSS.php, where MSS comes after API, not before it.
     */
    @POST("{base}/DB/Include/API-V2/otherRequestAPIMSS.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getOtherRequestMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The method is named Misc, but it posts to getOtherRequestsAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/getOtherRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getOtherRequestsMiscAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetLetterToOtherRequestsAPI.php and returns a String.
     */
    @POST("{base}/DB/Include/API-V2/GetLetterToOtherRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getLetterToOtherRequestsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Converts the reply to a list of HRlettersObject, the same type as getLettersMSSAPI, so both
     * can share one parser.
     */
    @POST("{base}/DB/Include/API-V2/LettersAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<HRlettersObject>>getLettersAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * MSS counterpart of getLettersAPI. It posts to LettersMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/LettersMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<HRlettersObject>>getLettersMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetConsultEmpsAPI.php and returns the reply as a String.
     */
    @POST("{base}/DB/Include/API-V2/GetConsultEmpsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getConsultEmpsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to the same GetAnnouncementAPI.php as getAnnouncementAPI below with the same bindings.
     * This method converts the body to a list of Announcement instead of returning raw text.
     */
    @POST("{base}/DB/Include/API-V2/GetAnnouncementAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Announcement>> getAnnouncementAPIAsModel(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Same request as getAnnouncementAPIAsModel, but the caller receives the unparsed String.
     */
    @POST("{base}/DB/Include/API-V2/GetAnnouncementAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getAnnouncementAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetAnnouncementHistoryAPI.php, a separate file from the one the two methods above
     * share.
     */
    @POST("{base}/DB/Include/API-V2/GetAnnouncementHistoryAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getAnnouncementHistoryAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Reads from GreetingsHistory.php, which has no API suffix, and converts to a list of
     * Greetings.
     */
    @POST("{base}/DB/Include/API-V2/GreetingsHistory.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Greetings>> getGreetingsApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Converts to a list of Certificate, the same type as getCertificateApi, but posts to
     * GetCertificatesMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetCertificatesMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Certificate>>getCertificatesMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetDistributionScopeAPI.php and returns a String.
     */
    @POST("{base}/DB/Include/API-V2/GetDistributionScopeAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getDistributionScopeAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetAttachmentPermissionAPI.php and returns the unparsed reply.
     */
    @POST("{base}/DB/Include/API-V2/GetAttachmentPermissionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getAttachmentPermissionAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetSpecialCases.php. addSpecialCaseAPI posts to addSpecialCase.php.
     */
    @POST("{base}/DB/Include/API-V2/GetSpecialCases.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getSpecialCasesAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * The method name adds Notification, but the file is GetBusinessTripResumptionAPI.php.
     * getBusinessTripResumptionAPI below posts to businessTripResumptionAPI.php instead.
     */
    @POST("{base}/DB/Include/API-V2/GetBusinessTripResumptionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getBusinessTripResumptionNotificationAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * Posts to businessTripResumptionAPI.php, lower-case b and no Get prefix, so it is not the
     * same request as the method above.
     */
    @POST("{base}/DB/Include/API-V2/businessTripResumptionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getBusinessTripResumptionAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Despite the get prefix, this posts to EducationUpdateAPI.php. getEducationsApi reads from
     * GetEducationUpdateAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/EducationUpdateAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getAddEducationRequest(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Converts to a list of Education, the same type as getEducationUpdateMSSAPI, so one parser
     * serves both.
     */
    @POST("{base}/DB/Include/API-V2/GetEducationUpdateAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Education>>getEducationsApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Converts to a list of Vacation, the same type as getVacationBalanceInquiryAPI. This one
     * posts to the MSS file.
     */
    @POST("{base}/DB/Include/API-V2/VacationBalanceInquiryMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Vacation>> getVacationBalanceInquiryMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Non-MSS counterpart of the method above, with the same Vacation list type. A 204 or 205
     * status gives a null body rather than an empty list.
     */
    @POST("{base}/DB/Include/API-V2/VacationBalanceInquiryAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Vacation>> getVacationBalanceInquiryAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to SetOptionsAPI.php and returns the server's reply as a String.
     */
    @POST("{base}/DB/Include/API-V2/SetOptionsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>setOptionsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Posts to ChangeLocationManagerMSSAPI.php and returns the body untouched.
     */
    @POST("{base}/DB/Include/API-V2/ChangeLocationManagerMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>changeLocationManagerMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetCalenderTransAPI.php, with that spelling, and returns a String.
     */
    @POST("{base}/DB/Include/API-V2/GetCalenderTransAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getCalenderTransAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Non-MSS counterpart of getEmployeeRosterMSSAPI, with the same Roster list type. It posts to
     * EmployeeRosterAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/EmployeeRosterAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Roster>>getEmployeeRosterAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to FinancialClaimRequestAPI.php. getFiniancialClaimRequestsAPI reaches a different,
     * differently spelled file.
     */
    @POST("{base}/DB/Include/API-V2/FinancialClaimRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>finiancialClaimRequestsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Builds the same request as updateTimeSheetAPI, the same UpdateTimeSheetAPI.php with the same
     * bindings. Despite the get prefix, it does not touch GetUpdateTimeSheetAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/UpdateTimeSheetAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getUpdateTimeSheetAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to voteAPI.php. getVotesAPI reads from getVotesAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/voteAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getVoteAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetManagerTeamCodeAPI.php, a separate file from the one getManagerTeamAPI uses.
     */
    @POST("{base}/DB/Include/API-V2/GetManagerTeamCodeAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getManagerTeamCodeAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The form is sent in the request body, not the query string, because the method is
     * FormUrlEncoded, so vars does not appear in the URL.
     */
    @POST("{base}/DB/Include/API-V2/changePasswordAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>changePasswordAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);


    /**
     * Without a Streaming annotation, Retrofit buffers the whole reply in memory before converting
     * it to this String. A large download is held entirely at once.
     */
    @POST("{base}/DB/Include/API-V2/DownloadTaxSheetAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>downloadTaxSheetAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Like downloadTaxSheetAPI, the whole reply from DownloadPFSheetAPI.php is buffered and
     * returned as one String.
     */
    @POST("{base}/DB/Include/API-V2/DownloadPFSheetAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>downloadPFSheetAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetNotes.php. addNoteRequestApi posts to addNote.php, and neither path has an API
     * suffix.
     */
    @POST("{base}/DB/Include/API-V2/GetNotes.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getNotesAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Retrofit delivers this call's reply from addNote.php as an unconverted String.
     */
    @POST("{base}/DB/Include/API-V2/addNote.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>addNoteRequestApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetPlannedVacationRequestsAPI.php. getPlannedVacationAPI uses
     * PlannedVacationAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetPlannedVacationRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getPlannedVacationRequestsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to PlannedVacationAPI.php, despite the get prefix on the method name.
     */
    @POST("{base}/DB/Include/API-V2/PlannedVacationAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getPlannedVacationAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to VacationResumptionAPI.php. getVacationResumptionAPI uses
     * GetVacationResumptionAPI.php, so the two differ only in the prefix of the file.
     */
    @POST("{base}/DB/Include/API-V2/VacationResumptionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>VacationResumptionAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to ResignationRequestAPI.php. getResignationAPI reads from GetResignationAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/ResignationRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>resignationRequestAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Returns the body of GetResignationAPI.php as text, with no conversion step.
     */
    @POST("{base}/DB/Include/API-V2/GetResignationAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getResignationAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to withdrawRequest.php, which has no API suffix. Which request it targets must be
     * carried in vars, since there is no other argument.
     */
    @POST("{base}/DB/Include/API-V2/withdrawRequest.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>withdrawRequestAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to TrainingRequestAPI.php. getTrainingRequestsAPI, with an s, posts to
     * getTrainingRequestsAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/TrainingRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getTrainingRequestAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to ApplayNowTrainingAPI.php, whose spelling differs from the method name
     * applyTraining.
     */
    @POST("{base}/DB/Include/API-V2/ApplayNowTrainingAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>applyTraining(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * MSS counterpart of getTrainingRequestAPI. It posts to TrainingRequestMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/TrainingRequestMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>getTrainingRequestMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Sends the form to UpdateTrainingAPI.php and returns the reply as text.
     */
    @POST("{base}/DB/Include/API-V2/UpdateTrainingAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>updateTrainingAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to ApplyInternalRequisition.php. GetInternalRequisitionDetailsAPI reads from
     * GetInternalRequisitionDetails.php.
     */
    @POST("{base}/DB/Include/API-V2/ApplyInternalRequisition.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>applyInternalRequisition(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * The method name starts with a capital letter, and the path file has no API suffix. Neither
     * matters to Retrofit.
     */
    @POST("{base}/DB/Include/API-V2/GetInternalRequisitionDetails.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>GetInternalRequisitionDetailsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to addNewBabyAPI.php, the write side beside getNewBabyRequestsAPI.
     */
    @POST("{base}/DB/Include/API-V2/addNewBabyAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>addNewBabyAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);
    /**
     * Posts to GetPerDiemAPI.php and returns a String.
     */
    @POST("{base}/DB/Include/API-V2/GetPerDiemAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>GetPerDiemAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);



    /**
     * Posts to BusinessTripRequestAPI.php. The trip resumption calls use three other files.
     */
    @POST("{base}/DB/Include/API-V2/BusinessTripRequestAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String>businessTripRequestAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * The last parameter is named version, but its annotation binds it to base. It is still the
     * path prefix, and passing a version string here would build a wrong URL.
     */
    @POST("{base}/DB/Include/API-V2/getSalarySlipMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getSalarySlipMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String version);

    /**
     * As above, the parameter named version fills the base path placeholder of
     * GetTimeSheetApprovals.php.
     */
    @POST("{base}/DB/Include/API-V2/GetTimeSheetApprovals.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getTimeSheetApprovals(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String version);

    /**
     * Duplicates getVersionAPI above, with the same file, bindings and String result. Only the
     * parameter names differ, and those do not affect the request.
     */
    @POST("{base}/DB/Include/API-V2/getVersionAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getVersionApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to SwapRequest.php. The method name starts with a capital letter, which Retrofit
     * ignores.
     */
    @POST("{base}/DB/Include/API-V2/SwapRequest.php?")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> SwapRequest(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Converts the reply from GetAttachmentRequestsAPI.php to a list of AttachmentObject. A reply
     * the converter can't read as a list fails the call.
     */
    @POST("{base}/DB/Include/API-V2/GetAttachmentRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<AttachmentObject>> getAttachmentsApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetAverageCostOfTripsAPI.php, in the same shape as getAverageCostOfTrainingAPI.
     */
    @POST("{base}/DB/Include/API-V2/GetAverageCostOfTripsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getAverageCostOfTripsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to getBanksBranchAPI.php. getBankRequestApi reads from GetChangeBankRequests.php and
     * returns a BankInfo.
     */
    @POST("{base}/DB/Include/API-V2/getBanksBranchAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getBankBranchAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Reads from GetCertificateRequestsAPI.php and converts to a list of Certificate.
     * getCertificateDataAPI uses GetCertificatesAPI.php and returns a String.
     */
    @POST("{base}/DB/Include/API-V2/GetCertificateRequestsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Certificate>> getCertificateApi(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * MSS counterpart of getDiciplinaryActionAPI, with the same DisciplinaryActionsObject list
     * type, posting to DisciplinaryActionsMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/DisciplinaryActionsMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<DisciplinaryActionsObject>> getDiciplinaryActionMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * MSS counterpart of getEducationsApi, sharing the Education list type. It posts to
     * GetEducationUpdateMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetEducationUpdateMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<ArrayList<Education>> getEducationUpdateMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetExpensesAPI.php and returns a String.
     */
    @POST("{base}/DB/Include/API-V2/GetExpensesAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getExpensesAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetFinancialClaimDetailsAPI.php. The claim list and claim request calls use their
     * own files.
     */
    @POST("{base}/DB/Include/API-V2/GetFinancialClaimDetailsAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getFinancialClaimDetailsAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * MSS counterpart of getHRTransactionsAPI. It posts to GetHRTransactionsMSSAPI.php.
     */
    @POST("{base}/DB/Include/API-V2/GetHRTransactionsMSSAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getHRTransactionsMSSAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Sends the form to GetInterViewStatusAPI.php and leaves the reply unparsed.
     */
    @POST("{base}/DB/Include/API-V2/GetInterViewStatusAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getInterViewStatusAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Same request as LoanInerestAmountAPI above, with the same file, bindings and String result.
     * Only the method and parameter names differ.
     */
    @POST("{base}/DB/Include/API-V2/LoanInerestAmountAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getLoanInerestAmountAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to RemoteTransactionEntryAPI.php and returns the reply as text.
     */
    @POST("{base}/DB/Include/API-V2/RemoteTransactionEntryAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getRemoteTransactionEntryAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

    /**
     * Posts to GetSurveyAPI.php. Like the other String methods, a non-2xx reply leaves body null,
     * with the content in errorBody.
     */
    @POST("{base}/DB/Include/API-V2/GetSurveyAPI.php")
    @FormUrlEncoded
    @Headers("User-Agent:menaMePlus2/3.45")
    Call<String> getSurveyAPI(@Header("Authorization") String authorization, @Header("Mename") String platForm, @Field("vars") String vars, @Field("companycode") String companyCode, @Path(value = "base", encoded = true) String baseUrl);

}
