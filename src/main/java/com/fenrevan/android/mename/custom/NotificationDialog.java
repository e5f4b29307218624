/*
 * Full-screen dialog on a transparent window that shows a title, a description and, when a URL is
 * given, an image loaded with Picasso; the close icon dismisses it. All content is set once in
 * onCreate from the constructor's values.
 */
package com.fenrevan.android.mename.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.android.mename.R;

import com.squareup.picasso.Picasso;

public class NotificationDialog extends Dialog {
	public String title;
	public String description;
	public String imageUrl;

	public NotificationDialog(Context context, String title, String detailDesc, String url) {
		super(context);
		this.title=title;
		this.description=detailDesc;
		this.imageUrl=url;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setContentView(R.layout.dialog_greetings);
		TextView titleTextView = (TextView) findViewById(R.id.txv_greeting_dialog_title);
		TextView descriptionTextView = (TextView) findViewById(R.id.txv_greetings__dialog_desc);
		ImageView closeButton = (ImageView) findViewById(R.id.txv_greeting_dialog_close);
		ImageView dialogImageView=(ImageView) findViewById(R.id.img_greetings__dialog_image);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleTextView.setText(title);
		descriptionTextView.setText(description);
		// A null or empty URL hides the image view instead of leaving an empty slot.
		if(imageUrl!=null && !imageUrl.isEmpty())
		{
			// Picasso fetches the image in the background and sets it on the view when it arrives.
			Picasso.get().load(imageUrl).into(dialogImageView);
		}
		else
		{
			dialogImageView.setVisibility(View.GONE);
		}
	}
}
