/*
 * Holds one user's profile values and settings flags as a mutable bean that can be written through
 * Java serialization. Most values are strings, including flags and numbers such as DecimalPlaces,
 * with a few ints and one boolean. Many getters swap in a fixed default, such as "0", "1", "2",
 * "-1", "12" or "", when the stored value is null, and some also do so when it is empty. The
 * defaults differ from getter to getter, and some differ from the field's own initial value.
 * Setters do no checking, and no method depends on another being called first.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class UserLogin implements Serializable {

	/**
	 * An empty string counts as unset here and yields "0", but whitespace such as " " is not empty
	 * and is returned unchanged.
	 */
	public String getAuto_Delegation_Is_Mandatory() {
		if (Auto_Delegation_Is_Mandatory != null
				&& !Auto_Delegation_Is_Mandatory.isEmpty())
			return Auto_Delegation_Is_Mandatory;
		else
			return "0";
	}

	/**
	 * The field has no initializer, so a fresh instance answers "1" until a non-empty value is
	 * set.
	 */
	public String getDelegateVacationSetup() {
		if (DelegateVacationSetup != null && !DelegateVacationSetup.isEmpty())
			return DelegateVacationSetup;
		return "1";
	}

	/**
	 * Only this getter trims before testing, so "  " falls back to "12", while " 6 " passes the
	 * test and is returned untrimmed as " 6 ".
	 */
	public String getExtraMonths() {
		if (ExtraMonths != null && !ExtraMonths.trim().equals(""))
			return ExtraMonths;
		else
			return "12";
	}

	/**
	 * With no initializer, a new instance reports "1" here; storing "" also brings back "1".
	 */
	public String getHR_Modules_Active_Flag() {
		if (HR_Modules_Active_Flag != null && !HR_Modules_Active_Flag.isEmpty())
			return HR_Modules_Active_Flag;
		return "1";
	}

	/**
	 * Unlike most flags here, the fallback is "2", returned for both null and "".
	 */
	public String getIsAttendance() {
		if (IsAttendance != null && !IsAttendance.isEmpty())
			return IsAttendance;
		return "2";
	}

	/**
	 * The field starts as "0", so the fallback only matters after the setter stores null or "".
	 */
	public String getIsCompoundVac() {
		if (IsCompoundVac != null && !IsCompoundVac.isEmpty())
			return IsCompoundVac;
		return "0";
	}

	/**
	 * The field already starts as "1", so the fallback only matters after the setter stores null
	 * or "".
	 */
	public String getIsExcludePFLoans() {
		if (IsExcludePFLoans != null && !IsExcludePFLoans.isEmpty())
			return IsExcludePFLoans;
		return "1";
	}

	/**
	 * equals("") works the same as isEmpty(), so null and "" both give "1", which is also the
	 * field's starting value.
	 */
	public String getIs_show_attachment() {
		if (is_show_attachment != null && !is_show_attachment.equals(""))
			return is_show_attachment;
		return "1";
	}

	/**
	 * Returns "0" in exactly the cases where getEnableAutoLogout returns false: null, "" and "0"
	 * itself.
	 */
	public String getTimeAutoLogout() {
		if (timeAutoLogout == null || timeAutoLogout.isEmpty())
			return "0";
		else
			return timeAutoLogout;
	}

	public String getAllowPrintSaveSlip() {
		return AllowPrintSaveSlip;
	}

	public String getAppraisal() {
		return Appraisal;
	}

	public String getArabicName() {
		return arabicName;
	}

	/**
	 * Only null maps to "0". An empty string is returned as "", unlike the getters above that also
	 * test isEmpty().
	 */
	public String getBT_calculation_type() {
		return BT_calculation_type == null ? "0" : BT_calculation_type;
	}

	public String getBasicColor() {
		return BasicColor;
	}

	public String getBirthDate() {
		return BirthDate;
	}

	public String getBirthdate_requierd() {
		return Birthdate_requierd;
	}

	/**
	 * With no initializer, a new instance yields "0" until a value is set.
	 */
	public String getBranch_is_gulf_admin() {
		return branch_is_gulf_admin == null ? "0" : branch_is_gulf_admin;
	}

	public int getChangePassword() {
		return this.ChangePassword;
	}

	public String getClientID() {
		return clientID;
	}

	public String getCountryCode() {
		return CountryCode;
	}

	public String getCountryProfile() {
		return CountryProfile;
	}

	public String getDecimalPlaces() {
		return DecimalPlaces;
	}

	public String getDepartment() {
		return department;
	}

	/**
	 * Null gives "2", and an empty string is returned as is.
	 */
	public String getDescriptionRequired() {
		return descriptionRequired == null ? "2" : descriptionRequired;
	}

	/**
	 * The field starts as "", and only null maps to "0", so a fresh instance returns "", not "0".
	 */
	public String getDisable_resignation_to_date() {
		return disable_resignation_to_date == null ? "0"
				: disable_resignation_to_date;
	}

	public String getEmail() {
		return Email;
	}

	public String getEmpPicture() {
		return empPicture;
	}

	/**
	 * Worked cases: "15" gives true, while null, "" and "0" give false. The check is an exact
	 * string match, so "00" or " 0" give true.
	 */
	public boolean getEnableAutoLogout() {
		if (timeAutoLogout == null || timeAutoLogout.isEmpty())
			return false;
		else if (timeAutoLogout.equals("0"))
			return false;
		return true;
	}

	public String getEnglishName() {
		return englishName;
	}

	public int getFormate_Overtime_Request() {
		return Formate_Overtime_Request;
	}

	/**
	 * Null gives "0", and any other value, including "", is returned unchanged.
	 */
	public String getHasQRTemplate() {
		return hasQRTemplate == null ? "0" : hasQRTemplate;
	}

	public String getHasWife() {
		return hasWife;
	}

	/**
	 * Null gives "0". The manager variant below follows the same rule on its own field.
	 */
	public String getHidePercentageEmployee() {
		return hidePercentageEmployee == null ? "0" : hidePercentageEmployee;
	}

	public String getHidePercentageManger() {
		return hidePercentageManger == null ? "0" : hidePercentageManger;
	}

	public String getID() {
		return ID;
	}

	/**
	 * The field starts as "0", so callers see "" only after setISHTML(null) has been called.
	 */
	public String getISHTML() {
		return ISHTML == null ? "" : ISHTML;
	}

	public int getISManager() {
		return ISManager;
	}

	public int getIsCPP() {
		return isCPP;
	}

	public int getIsPF() {
		return IsPF;
	}

	public int getIsSMS() {
		return IsSMS;
	}

	public int getIsTiBBi() {
		return IsTiBBi;
	}

	/**
	 * The field starts as "0", so the null fallback only applies after
	 * setIs_show_dep_hr_letter(null).
	 */
	public String getIs_show_dep_hr_letter() {
		return is_show_dep_hr_letter == null ? "0" : is_show_dep_hr_letter;
	}

	public int getIs_show_greeting() {
		return is_show_greeting;
	}

	public String getJob_Code() {
		return Job_Code;
	}

	public String getLastSalaryMonth() {
		return LastSalaryMonth;
	}

	public String getLastSalaryYear() {
		return LastSalaryYear;
	}

	public int getLite() {
		return lite;
	}

	/**
	 * The field starts as "0", while the null fallback is "2", so "2" appears only after the
	 * setter stores null.
	 */
	public String getMe_expense_action() {
		return me_expense_action == null ? "2" : me_expense_action;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getOffice() {
		return office;
	}

	public String getPosition() {
		return Position;
	}

	public String getPosition_code() {
		return position_code;
	}

	public String getPositionsRelated() {
		return PositionsRelated;
	}

	public String getProject() {
		return Project;
	}

	public String getProjectDescription() {
		return ProjectDescription;
	}

	public String getReportTo() {
		return ReportTo;
	}

	/**
	 * The field starts as "", and null also maps to "", so this getter never returns null.
	 */
	public String getResignation_to_date() {
		return resignation_to_date == null ? "" : resignation_to_date;
	}

	public String getSecondaryColor() {
		return SecondaryColor;
	}

	public String getServicePeriod() {
		return ServicePeriod;
	}

	/**
	 * With no initializer, a fresh instance returns "-1" here; an empty string passes through.
	 */
	public String getSetup_yearly_vacation_code_admin() {
		return setup_yearly_vacation_code_admin == null ? "-1"
				: setup_yearly_vacation_code_admin;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * Null gives "0"; any other value, including "", is returned unchanged.
	 */
	public String getShiftRequired() {
		return shiftRequired == null ? "0" : shiftRequired;
	}

	public String getShowEmpPicture() {
		return ShowEmpPicture;
	}

	public String getShowOnlyLastSalary() {
		return ShowOnlyLastSalary;
	}

	/**
	 * Null gives "1", so a fresh instance reports "1" here.
	 */
	public String getShowpercentage() {
		return showpercentage == null ? "1" : showpercentage;
	}

	public String getSocialStatus() {
		return socialStatus;
	}

	/**
	 * Reads the same TalentManagment field as getTalentManagment below, so the two getters always
	 * agree.
	 */
	public int getTalentManagement() {
		return TalentManagment;
	}

	public int getTalentManagment() {
		return TalentManagment;
	}

	public String getWFRecommendation() {
		return WFRecommendation;
	}

	public boolean isRooted() {
		return isRooted;
	}

	public void setAllowPrintSaveSlip(String allowPrintSaveSlip) {
		AllowPrintSaveSlip = allowPrintSaveSlip;
	}

	public void setAppraisal(String appraisal) {
		Appraisal = appraisal;
	}

	public void setArabicName(String arabicName) {
		this.arabicName = arabicName;
	}

	public void setAuto_Delegation_Is_Mandatory(
			String auto_Delegation_Is_Mandatory) {
		Auto_Delegation_Is_Mandatory = auto_Delegation_Is_Mandatory;
	}

	public void setBT_calculation_type(String bT_calculation_type) {
		BT_calculation_type = bT_calculation_type;
	}

	public void setBasicColor(String basicColor) {
		BasicColor = basicColor;
	}

	public void setBirthDate(String birthDate) {
		BirthDate = birthDate;
	}

	public void setBirthdate_requierd(String birthdate_requierd) {
		Birthdate_requierd = birthdate_requierd;
	}

	public void setBranch_is_gulf_admin(String branch_is_gulf_admin) {
		this.branch_is_gulf_admin = branch_is_gulf_admin;
	}

	public void setChangePassword(int changePassword) {
		ChangePassword = changePassword;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}

	public void setCountryProfile(String countryProfile) {
		CountryProfile = countryProfile;
	}

	public void setDecimalPlaces(String decimalPlaces) {
		DecimalPlaces = decimalPlaces;
	}

	public void setDelegateVacationSetup(String delegateVacationSetup) {
		DelegateVacationSetup = delegateVacationSetup;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setDescriptionRequired(String descriptionRequired) {
		this.descriptionRequired = descriptionRequired;
	}

	public void setDisable_resignation_to_date(
			String disable_resignation_to_date) {
		this.disable_resignation_to_date = disable_resignation_to_date;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setEmpPicture(String empPicture) {
		this.empPicture = empPicture;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public void setExtraMonths(String extraMonths) {
		ExtraMonths = extraMonths;
	}

	public void setFormate_Overtime_Request(int formate_Overtime_Request) {
		Formate_Overtime_Request = formate_Overtime_Request;
	}

	public void setHR_Modules_Active_Flag(String hR_Modules_Active_Flag) {
		HR_Modules_Active_Flag = hR_Modules_Active_Flag;
	}

	public void setHasQRTemplate(String hasQRTemplate) {
		this.hasQRTemplate = hasQRTemplate;
	}

	public void setHasWife(String hasWife) {
		this.hasWife = hasWife;
	}

	public void setHidePercentageEmployee(String hidePercentageEmployee) {
		this.hidePercentageEmployee = hidePercentageEmployee;
	}

	public void setHidePercentageManger(String hidePercentageManger) {
		this.hidePercentageManger = hidePercentageManger;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setISHTML(String iSHTML) {
		ISHTML = iSHTML;
	}

	public void setISManager(int iSManager) {
		ISManager = iSManager;
	}

	public void setIsAttendance(String isAttendance) {
		IsAttendance = isAttendance;
	}

	public void setIsCPP(int isCPP) {
		this.isCPP = isCPP;
	}

	public void setIsCompoundVac(String isCompoundVac) {
		IsCompoundVac = isCompoundVac;
	}

	public void setIsExcludePFLoans(String isExcludePFLoans) {
		IsExcludePFLoans = isExcludePFLoans;
	}

	public void setIsPF(int isPF) {
		IsPF = isPF;
	}

	public void setIsSMS(int isSMS) {
		IsSMS = isSMS;
	}

	public void setIsTiBBi(int isTiBBi) {
		IsTiBBi = isTiBBi;
	}

	public void setIs_show_attachment(String is_show_attachment) {
		this.is_show_attachment = is_show_attachment;
	}

	public void setIs_show_dep_hr_letter(String is_show_dep_hr_letter) {
		this.is_show_dep_hr_letter = is_show_dep_hr_letter;
	}

	public void setIs_show_greeting(int is_show_greeting) {
		this.is_show_greeting = is_show_greeting;
	}

	public void setJob_Code(String job_Code) {
		Job_Code = job_Code;
	}

	public void setLastSalaryMonth(String lastSalaryMonth) {
		LastSalaryMonth = lastSalaryMonth;
	}

	public void setLastSalaryYear(String lastSalaryYear) {
		LastSalaryYear = lastSalaryYear;
	}

	public void setLite(int lite) {
		this.lite = lite;
	}

	public void setMe_expense_action(String me_expense_action) {
		this.me_expense_action = me_expense_action;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public void setPosition_code(String position_code) {
		this.position_code = position_code;
	}

	public void setPositionsRelated(String positionsRelated) {
		PositionsRelated = positionsRelated;
	}

	public void setProject(String project) {
		Project = project;
	}

	public void setProjectDescription(String projectDescription) {
		ProjectDescription = projectDescription;
	}

	public void setReportTo(String reportTo) {
		ReportTo = reportTo;
	}

	public void setResignation_to_date(String resignation_to_date) {
		this.resignation_to_date = resignation_to_date;
	}

	public void setRooted(boolean isRooted) {
		this.isRooted = isRooted;
	}

	public void setSecondaryColor(String secondaryColor) {
		SecondaryColor = secondaryColor;
	}

	public void setServicePeriod(String servicePeriod) {
		ServicePeriod = servicePeriod;
	}

	public void setSetup_yearly_vacation_code_admin(
			String setup_yearly_vacation_code_admin) {
		this.setup_yearly_vacation_code_admin = setup_yearly_vacation_code_admin;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setShiftRequired(String shiftRequired) {
		this.shiftRequired = shiftRequired;
	}

	public void setShowEmpPicture(String showEmpPicture) {
		ShowEmpPicture = showEmpPicture;
	}

	public void setShowOnlyLastSalary(String showOnlyLastSalary) {
		ShowOnlyLastSalary = showOnlyLastSalary;
	}

	public void setShowpercentage(String showpercentage) {
		this.showpercentage = showpercentage;
	}

	public void setSocialStatus(String socialStatus) {

	}

	/**
	 * Writes the same field as setTalentManagment, so either setter changes what both getters
	 * return.
	 */
	public void setTalentManagement(int talentManagement) {
		TalentManagment = talentManagement;
	}

	public void setTalentManagment(int talentManagment) {
		TalentManagment = talentManagment;
	}

	public void setTimeAutoLogout(String timeAutoLogout) {
		this.timeAutoLogout = timeAutoLogout;
	}


	public void setWFRecommendation(String wFRecommendation) {
		WFRecommendation = wFRecommendation;
	}


	/**
	 * Starts false and changes only through setRooted.
	 */
	private boolean isRooted = false;

	private String ID;
	/**
	 * The initial "0" differs from the "" that getISHTML returns for null.
	 */
	private String ISHTML = "0";
	private String department;
	private String Job_Code;
	private String Position;
	private String position_code;
	private String Project;
	private String Email;
	private int IsSMS;
	private String Mobile;
	private String hasQRTemplate;
	private String HR_Modules_Active_Flag;

	private String ShowOnlyLastSalary = "0";

	private String PositionsRelated;

	private String socialStatus = "0";
	private String hasWife = "0";

	private String AllowPrintSaveSlip="0";
	/**
	 * Kept as text, so callers must parse it before using it as a number of places.
	 */
	private String DecimalPlaces = "3";

	private String Birthdate_requierd = "0";
	/**
	 * A value of "0" means getEnableAutoLogout reports false.
	 */
	private String timeAutoLogout = "0";

	private String Auto_Delegation_Is_Mandatory;

	private String empPicture;

	private String ShowEmpPicture;

	private String ProjectDescription;
	private String ServicePeriod;
	private int IsPF;
	private int ISManager;

	private int isCPP;

	/**
	 * Starts as "0", which getMe_expense_action returns as is, since its "2" fallback covers only
	 * null.
	 */
	private String me_expense_action = "0";
	private int sex;
	private String BirthDate;
	private String CountryProfile;
	private String BT_calculation_type = "0";
	private String SecondaryColor;
	private String BasicColor;
	private int lite = 0;
	private String CountryCode;
	private String Appraisal;
	private String office;
	private int IsTiBBi = 0;
	private String shiftRequired;

	private int is_show_greeting = 0;

	private String is_show_attachment = "1";

	private String IsAttendance;

	private String descriptionRequired;

	/**
	 * Starts as "", which its getter passes through, since only null is mapped to "0".
	 */
	private String disable_resignation_to_date = "";

	private String setup_yearly_vacation_code_admin;

	private String resignation_to_date = "";

	private String branch_is_gulf_admin;

	private String ExtraMonths;

	private String IsCompoundVac = "0";

	private String IsExcludePFLoans = "1";

	private String hidePercentageEmployee;

	private String hidePercentageManger;

	private String showpercentage;

	private String DelegateVacationSetup;

	private String arabicName;
	private String englishName;
	private String is_show_dep_hr_letter = "0";

	private String WFRecommendation = "0";

	private String clientID;

	private int ChangePassword = 0;

	/**
	 * Starts at 1, unlike the other int flags in this class, which start at 0.
	 */
	private int Formate_Overtime_Request = 1;

	private String LastSalaryYear = "0";
	private String LastSalaryMonth = "0";

	/**
	 * Starts as a single space rather than "" or null.
	 */
	private String ReportTo = " ";

	/**
	 * The one field behind both getTalentManagement and getTalentManagment and both of their
	 * setters.
	 */
	private int TalentManagment = 0;

}
