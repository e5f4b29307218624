/*
 * Shows team members in a list whose row layout is chosen by the caller. Each row shows the
 * position and name, each hidden when blank, and a photo loaded with Picasso from the stored
 * "urlSettings" base plus the member's image path. The call and email buttons start a dial or send
 * intent, or show a translated toast when the data is missing or the address fails validation. Row
 * views are reused through a holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomCircularImageBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.LocalStore;

import app.util2.ImageLoadCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EmployeeTeamAdapter3 extends BaseAdapter{
    // =========================
    // Data Members
    // =========================
    public ArrayList items;
    public LocalStore settings;
    public LayoutInflater inflater;
    /**
     * The layout resource inflated for every row. It must contain the ids looked up in `getView`,
     * or those holder fields are null.
     */
    public int layoutId;
    public Context context;

    public EmployeeTeamAdapter3(ArrayList items, int layoutId, Context context) {
         this.context=context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        settings = new  LocalStore(context);
    }

    public static class EmployeeViewHolder{
        public DisabledTextView position;
        public DisabledTextView name;
        public ImageView callButton;
        public ImageView emailButton;
        public CustomCircularImageBasic photo;
        public View divider;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup arg2) {
        final EmployeeViewHolder viewHolder;

        // Views are looked up only when a row is first inflated. Recycled rows reuse the holder
        // from the tag.
        if (v == null) {
            v = inflater.inflate(layoutId, null);
            viewHolder = new EmployeeViewHolder();
            viewHolder.position = (DisabledTextView) v.findViewById(R.id.empPosition);
            viewHolder.name = (DisabledTextView) v.findViewById(R.id.empName);
            viewHolder.photo = (CustomCircularImageBasic) v.findViewById(R.id.userImage);
            viewHolder.callButton = (ImageView) v.findViewById(R.id.call);
            viewHolder.emailButton = (ImageView) v.findViewById(R.id.email);
            viewHolder.divider = (View) v.findViewById(com.huawei.hms.maps.R.id.divider);
            v.setTag(viewHolder);

        } else {
            viewHolder = (EmployeeViewHolder) v.getTag();
        }

        try {
            // A blank or spaces-only position hides the field. The `else` branch sets it visible
            // again because a recycled row may have hidden it.
            if (((EmployeeTeam) items.get(position)).getPosition().trim().equals("") )
                viewHolder.position.setVisibility(View.GONE);
            else {
                viewHolder.position.setVisibility(View.VISIBLE);
                viewHolder.position.setText(((EmployeeTeam) items.get(position)).getPosition());
            }

            if(((EmployeeTeam) items.get(position)).getEmployeeName().trim().equals("") )
                viewHolder.name.setVisibility(View.GONE);
            else {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText(((EmployeeTeam) items.get(position)).getEmployeeName());
            }

            // The listener is replaced on every bind. It reads the item at click time using the
            // captured position.
            viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mobile = ((EmployeeTeam) items.get(position)).getMobile().trim();
                    if (!mobile.equals("")) {
                        // `ACTION_DIAL` opens the dialer with the number filled in but does not
                        // place the call.
                        final Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                        context.startActivity(i);
                    } else {
                        // The translator gets the dictionary key resource and the plain message
                        // resource. The result is shown briefly.
                        String message = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_unavaible_mobile_number),context.getResources().getString(R.string.unavaible_mobile_number));
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            viewHolder.emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = ((EmployeeTeam) items.get(position)).getEmail().trim();
                    if (email.equals("")) {
                        String message = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_unavaible_email),context.getResources().getString(R.string.unavaible_email));
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-blank address is sent only if `isValidEmail` accepts it. Otherwise
                        // an invalid-email toast is shown.
                        if (AppUtils.isValidEmail(email)) {
                            // This is a plain-text send intent with the address as the recipient
                            // and an empty subject and body.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            i.putExtra(Intent.EXTRA_SUBJECT, "");
                            i.putExtra(Intent.EXTRA_TEXT, "");
                            context.startActivity(i);
                        } else {
                            String message = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_invalid_email),context.getResources().getString(R.string.invalid_email));
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // This is plain string concatenation. Base "B" with image "img/7.png" gives
            // "Bimg/7.png".
            String photoUri = (String) settings.getSettingsValues().get("urlSettings") + ((EmployeeTeam) items.get(position)).getImage();
            AppUtils.getThemeColor(context, true);
            // The placeholder and error images are chosen the same way: a sex value of "1" uses
            // the male drawable and any other value uses the other one. `fit()` scales to the view
            // size, and `centerCrop()` fills it.
            Picasso.get().load(photoUri).fit().centerCrop()
                    .placeholder(((EmployeeTeam) items.get(position)).getSex().equals("1") ? R.drawable.male : R.drawable.cardfe)
                    .error(((EmployeeTeam) items.get(position)).getSex().equals("1") ? R.drawable.male : R.drawable.cardfe)
                    .into(viewHolder.photo, new ImageLoadCallback() {
                        // Both outcomes clear the color filter on the photo view.
                        @Override
                        public void onSuccess() {
                            viewHolder.photo.setColorFilter(Color.TRANSPARENT);
                        }

                        @Override
                        public void onError(Exception exception) {
                            viewHolder.photo.setColorFilter(Color.TRANSPARENT);
                        }
                    });

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }
}
