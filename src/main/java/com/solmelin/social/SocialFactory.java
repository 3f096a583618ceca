package com.solmelin.social;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view the linking and share screens put in their content: a description, a sub-description
 * and a row of social buttons, each with a label under it. A label's tag is its button's tag + 1,
 * so a screen finds both with findViewWithTag.
 */
public class SocialFactory {
	private final Context context;
	private final LinearLayout baseLayout;
	private final TextView descriptionView;
	private final TextView subDescriptionView;
	private final LinearLayout buttonLayout;

	public SocialFactory(Context context) {
		this.context = context;

		baseLayout = new LinearLayout(context);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		descriptionView = makeText(16);
		subDescriptionView = makeText(14);

		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);

		baseLayout.addView(descriptionView);
		baseLayout.addView(subDescriptionView);
		baseLayout.addView(buttonLayout);
	}

	public void setDescription(String text) {
		setText(descriptionView, text);
	}

	public void setSubDescription(String text) {
		setText(subDescriptionView, text);
	}

	/**
	 * The button must carry an Integer tag; its label starts hidden.
	 */
	public void addSocialButton(View button) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);
		int margin = dp(10);
		column.setPadding(margin, margin, margin, margin);

		column.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView label = makeText(12);
		label.setTag((Integer) button.getTag() + 1);
		label.setVisibility(View.INVISIBLE);
		column.addView(label);

		buttonLayout.addView(column);
	}

	public View findViewWithTag(Object tag) {
		return baseLayout.findViewWithTag(tag);
	}

	public View show() {
		return baseLayout;
	}

	private TextView makeText(int sizeSp) {
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(sizeSp);
		text.setGravity(Gravity.CENTER);
		text.setPadding(dp(10), dp(5), dp(10), dp(5));
		text.setVisibility(View.GONE);
		return text;
	}

	private void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private int dp(int size) {
		return (int) Math.ceil(size * context.getResources().getDisplayMetrics().density);
	}
}
