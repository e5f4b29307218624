/*
 * Builds the navigation menu from parallel resource arrays of titles, ids, links and icons, using
 * the admin set when the logged-in user's manager flag is 1 and the user set otherwise. The
 * constructor loads all four lists and then removes entries by link text, based on the user's
 * module flag and the single sign-on preference. removeItem keeps the four lists aligned by index.
 * The URI scheme of each link decides the row kind: headers are disabled titles, action rows get
 * an icon, a button and a badge, and the user row shows the name, the ID and an avatar loaded with
 * Picasso. Every returned row gets its menu id as its view id.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jauker.widget.BadgeView;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomImageButtonView;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ImageLoadCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Populates the Menu ListView.
 */
public class MenuAdapter extends BaseAdapter {

	/**
	 * titles, links, icons and ids are parallel: index i of each describes the same menu entry, so
	 * every change must be applied to all four.
	 */
	public final ArrayList titles;
	public final ArrayList links;
	public final ArrayList icons;
	public ArrayList ids;
	public Context context;
	public final LayoutInflater inflater;
	/**
	 * A value of 1 selects the admin arrays and any other value selects the user arrays. It must
	 * be set before loadTitles runs, because loadTitles reads it.
	 */
	public int accessLevel = 0;

	/**
	 * Removes the entry at that index from all four lists. A value of -1, which indexOfLink
	 * returns when nothing matches, is ignored, so a failed lookup can be passed straight in.
	 */
	public void removeItem(int action){

		if(action != -1){
			titles.remove(action);
			ids.remove(action);
			links.remove(action);
			icons.remove(action);
		}
	}

	/**
	 * Returns the first index whose link contains the given text as a case-sensitive substring, or
	 * -1 when none does.
	 */
	public int indexOfLink(String link){

		for (int i = 0; i < links.size(); i++){
			if(((String) links.get(i)).contains(link)){
				return i;
			}
		}
		return -1;
	}
	public MenuAdapter(final Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences( "UserInfoPrefs", Context.MODE_PRIVATE);
		UserLogin userLogin = AppUtils.getUserLogin(context);
		// Assigned before loadTitles and the array lookups below, since each of them picks its
		// resource by this value.
		accessLevel = userLogin.getISManager();
		boolean isPermission = prefs.getBoolean("isPermission", false); //Get whether the user has the permission or not
		Resources resources = context.getResources();
		//Load the icon list for menu ; according to user type
		final TypedArray actionIcons = resources.obtainTypedArray(accessLevel == 1 ? R.array.actions_icons_admin: R.array.actions_icons_user);
		// The count comes from the icon array only; the other arrays must be the same length for
		// the indices to line up.
		final int itemsCount = actionIcons.length();
		titles = loadTitles();
		//Load action id for menu ; according to user type
		ids = toIntList(resources.getIntArray(accessLevel == 1 ? R.array.actions_ids_admin : R.array.actions_ids_users));
		//Load the link for menu ; according to user type
		links = toStringList(resources.getStringArray(accessLevel == 1 ? R.array.actions_links_admin : R.array.actions_links_user));
		// Icon resource ids are copied out before recycle, because a TypedArray cannot be read
		// once it has been recycled.
		icons = new ArrayList();
		for (int i = 0; i < itemsCount; i++) {
			icons.add(actionIcons.getResourceId(i, 0));
		}
		actionIcons.recycle();
		//Remove Time Attendance items from menu
		int actionLocation = indexOfLink("Time Attendance");
		if(actionLocation != -1){
			removeItem(actionLocation);
		}

		actionLocation = indexOfLink("My Performance");
		// A module flag of "0" removes the performance and selection entries. When a link is
		// absent, its index is -1 and removeItem does nothing.
		if((userLogin.getHR_Modules_Active_Flag().equals("0"))){
			removeItem(actionLocation);
		}

		actionLocation = indexOfLink("Team Performance");
		if((userLogin.getHR_Modules_Active_Flag().equals("0"))){
			removeItem(actionLocation);
		}

		actionLocation = indexOfLink("Team Selection");
		if((userLogin.getHR_Modules_Active_Flag().equals("0"))){
			removeItem(actionLocation);
		}

		//Remove the Change password option from the menu if user is SSO user
		actionLocation = indexOfLink("change password");
		// The context must be an Activity, because it is cast for this preference read. A stored
		// value of "1" removes the change password entry.
		if(AppUtils.getAzurePref("IS_AZURE_SSO",(Activity)this.context).equals("1")){
			removeItem(actionLocation);
		}

	}


	/**
	 * Get the menu titles according to the system language
	 * It's being called from the constructor to initialize the titles ArrayList
	 * @return arrayList of titles
	 */
	public ArrayList loadTitles(){

		// Each key serves two purposes: it names the string resource used as the fallback text,
		// and through the switch it picks the code passed to LanguageManager.translate.
		String titleValue = "";
		String[] titlesIds = context.getResources().getStringArray(accessLevel == 1 ? R.array.menu_items_actions_keys_admin :R.array.menu_items_actions_keys_user);
		ArrayList titlesArrayList = new ArrayList();
		LanguageManager lm = LanguageManager.getInstance();
		// An exception, such as a key with no matching string resource, stops the loop and returns
		// only the titles built so far, which leaves fewer titles than links.
		try {
			for (int i = 0; i < titlesIds.length; i++) {
				switch (titlesIds[i]) {
					case "servicesTitle_approvals":
						titleValue = lm.translate("741", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "servicesTitle_business_trip_approvals":
						titleValue = lm.translate("12633", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "servicesTitle_onlineRequests":
						titleValue = lm.translate("5888", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "servicesTitle_salarySlip":
						titleValue = lm.translate("1980", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "servicesTitle_votes":
						titleValue = lm.translate("1989", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "settingsTitle_miscellaneous_requests":
						titleValue = lm.translate("2453", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "settingsTitle_time_attendance":
						titleValue = lm.translate("9999", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "employee_services":
						titleValue = lm.translate("50326", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "my_profile":
						titleValue = lm.translate("50094", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "my_request":
						titleValue = lm.translate("50093", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "time_management":
					// Both time keys share one translation code.
					case "time_manager":
						titleValue = lm.translate("50214", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "my_performance":
						titleValue = lm.translate("50260", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "transactions":
						titleValue = lm.translate("336", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "financial_sheets":
						titleValue = lm.translate("1981", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "manager_services":
						titleValue = lm.translate("50325", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "my_team":
						titleValue = lm.translate("50324", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "team_performance":
						titleValue = lm.translate("50352", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "team_reports":
						titleValue = lm.translate("50353", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "team_selection":
						titleValue = lm.translate("50354", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "Announcements":
						titleValue = lm.translate("2021", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "sectionTitle_settings":
						titleValue = lm.translate("54338", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
					case "settingsTitle_changePassword":
						titleValue = lm.translate("1330", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;

					case "settingsTitle_changeLanguages":
						titleValue = lm.translate("4704", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;

					case "settingsTitle_other_options":
						titleValue = lm.translate("1409", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;


					case "settingsTitle_connectivity":
						titleValue = lm.translate("13083", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;


					case "sectionTitle_about":
						titleValue = lm.translate("10365", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;


					case "settingsTitle_logout":
						titleValue = lm.translate("1532", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;

					// Keys without a translation code are looked up with an empty code
					default:
						titleValue = lm.translate("", context.getResources().getString(context.getResources().getIdentifier(titlesIds[i], "string", context.getPackageName())));
						break;
				}

				// One title is added per key, so a full run keeps titles in the same order as the
				// key array.
				titlesArrayList.add(titleValue);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return titlesArrayList;
	}

	/**
	 * Convert the given array of integers to ArrayList
	 * It's being called from the constructor to initialize the IDs ArrayList
	 * @param integers
	 * @return arrayList of Integer
	 */
	public ArrayList toIntList(int[] integers){
		final ArrayList Ids = new ArrayList();
		for(int i = 0 ; i < integers.length ; i ++){
			Ids.add(integers[i]);
		}
		return Ids;
	}

	/**
	 * Convert the given array of Strings to ArrayList
	 * It's being called from the constructor to initialize the links ArrayList
	 * @param strings
	 * @return arrayList of String
	 */
	public ArrayList toStringList(String[] strings){
		final ArrayList Links = new ArrayList();
		for(int i = 0 ; i < strings.length ; i ++){
			Links.add(strings[i]);
		}
		return Links;
	}

	public Uri getItem(final int position) {
		// Returns the link at that position parsed as a URI.
		return Uri.parse((String) links.get(position));
	}

	public int getCount() {
		return links.size();
	}

	public long getItemId(final int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must be larger than every value getItemViewType returns (0, 2 or 3). Type 1 is never
		// returned.
		return 4;
	}

	@Override
	public int getItemViewType(final int position) {

		// The scheme picks the row kind: "header:..." gives 0, "user:..." gives 3 and "action:..."
		// gives 2. Any other or missing scheme falls back to 0, a header.
		final String scheme = Uri.parse((String) links.get(position)).getScheme();
		if ("header".equals(scheme)) {
			return 0;
		} else if ("user".equals(scheme)) {
			return 3;
		} else if ("action".equals(scheme)) {
			return 2;
		}
		return 0;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Header rows, including rows with unknown schemes, cannot be selected.
		return getItemViewType(position) != 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		final int viewType = getItemViewType(position);
		final int themeColor = AppUtils.getThemeColor(context, true);
		View view;
		MenuViewHolder holder;
		// ListView only hands back a convertView of the same view type, so the cached holder
		// matches the layout. For the user row, idText is found only here, at creation.
		if (convertView == null) {
			// Create the view and save its holder
			if (viewType == 0) {
				view = inflater.inflate(R.layout.menu_title_list_item, parent, false);
			} else if (viewType == 2) {
				view = inflater.inflate(R.layout.menu_action_list_item, parent, false);
			} else if (viewType == 3) {
				view = inflater.inflate(R.layout.menu_user_list_item, parent, false);
			} else {
				view = null;
			}
			holder = new MenuViewHolder();
			holder.titleText = (DisabledTextView) view.findViewById(android.R.id.text1);
			if (viewType == 3) {
				holder.idText = (DisabledTextView) view.findViewById(R.id.idtxt);
			}
			if(viewType == 0){
				// Header titles get the theme color only when the view is created, and they keep
				// it through recycling.
				holder.titleText.setTextColor(themeColor);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MenuViewHolder) convertView.getTag();
		}
		if (viewType == 2) {
			Logger.info("", "position :::: " + position);
			Logger.info("", "mIcons[position] :::: " + icons.get(position));
			Logger.info("", "mIcons[position] :::: 2131230841");
			if((int) icons.get(position) == R.drawable.about_m_button){
				Logger.info("", "here equla :::: ");
			}
			// If the drawable lookup fails, d stays null and the icon background is cleared, so
			// the recycled row's old icon is not kept.
			Drawable d = null;
			try {
				d = view.getContext().getResources().getDrawable((int) icons.get(position));
			}catch(Exception e){
				Logger.debug("error pos",position+"");
				e.printStackTrace();
			}
			holder.iconView = (ImageView) view.findViewById(R.id.iconImageView);
			holder.iconView.setBackgroundDrawable(d);
			holder.actionButton = (CustomImageButtonView) view.findViewById(R.id.addImageButton);
			// The button id is rewritten on every bind, so a recycled button reports its current
			// position.
			holder.actionButton.setButtonId(position);
			holder.badgeView = (BadgeView) view.findViewById(R.id.badgeView);
			SharedPreferences prefs = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
			holder.titleText.setText((CharSequence) titles.get(position));
		} else if (viewType == 0) {
			holder.titleText.setText((CharSequence) titles.get(position));
		} else if (viewType == 3) {
			LocalStore localStore = new LocalStore(context);
			holder.iconView = (ImageView) view.findViewById(R.id.userImage);
			CharSequence title;
			// Shows the stored Arabic user name in a bold asset font when the default locale's
			// display language neither contains "en" nor equals "English". Otherwise it shows the
			// English name in another bold font.
			if (!Locale.getDefault().getDisplayLanguage().contains("en") && !Locale.getDefault().getDisplayLanguage().equals("English")) {
				Logger.debug("arabicName", (String) localStore.getEmployeeValues().get("arabicUserName"));
				title = (CharSequence) localStore.getEmployeeValues().get("arabicUserName");
				holder.titleText.setText(title);
				holder.titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "BahijBadiya-Bold.ttf"));
			} else {
				title = (CharSequence) localStore.getEmployeeValues().get("englishUserName");
				holder.titleText.setText(title);
				holder.titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Proxima Nova Bold.ttf"));
			}
			Logger.debug("info", AppUtils.getUserLogin(context).toString());
			UserLogin userLogin = null;
			// A missing login or ID is swallowed, and the ID text then keeps whatever it showed
			// before.
			try {
				userLogin = AppUtils.getUserLogin(context);
				holder.idText.setText("ID# " + userLogin.getID());
			} catch (Exception ex) {}

			// This drawable serves as both the placeholder and the error image, and it switches to
			// cardfe when getSex returns 0.
			int male = R.drawable.male;
			if (userLogin != null) {
				if (userLogin.getSex() == 0) {
					male = R.drawable.cardfe;
				}
			}


			final Activity activity = (Activity) context;
			// The image URL is the stored settings URL followed by the employee image path. On
			// failure the fallback image is tinted with the theme color. On success the tint is
			// cleared with a transparent filter, so the photo shows unaltered.
			Picasso.get().load((String) localStore.getSettingsValues().get("urlSettings") + (String) localStore.getEmployeeValues().get("imageUrl")).fit().centerCrop().placeholder(male).error(male)
					.into(holder.iconView, new ImageLoadCallback() {
						@Override
						public void onError(Exception ex) {
							holder.iconView.setColorFilter(themeColor);
						}

						@Override
						public void onSuccess() {
							holder.iconView.setColorFilter(Color.TRANSPARENT);
						}
					});

		}
		// The view id is set for every row kind, so click handling can identify the entry by view
		// id.
		view.setId((Integer) ids.get(position));
		return view;
	}

	/**
	 * Which fields are filled depends on the view type: idText belongs only to the user row, and
	 * actionButton and badgeView only to action rows.
	 */
	public static class MenuViewHolder {
		public DisabledTextView titleText;
		public DisabledTextView idText;
		public ImageView iconView;
		public CustomImageButtonView actionButton;
		public BadgeView badgeView;
	}
}
