/*
 * A card view that stacks rows of four kinds (read-only, editable text, spinner and date) into one
 * container, with optional top and bottom buttons. Each add method inflates a row layout, wraps it
 * in a holder and fills it from a DetailItem. It then pads the row, tags it with the item, appends
 * it and updates container visibility, after first dropping any row whose item equals the new one.
 * The item keeps a reference to its holder so callers can later read input through getUserInput.
 * Builder gathers items and button settings; build then creates a card and routes each item to the
 * add method for its type.
 */
package com.zalbeno.prm.go.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.ixlato.lib.component.adapter.DhBaseAdapter;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.DetailTypes;
import com.zalbeno.prm.go.model.activities.PrmActivityActionType;
import com.zalbeno.prm.go.utils.DateUtils;
import com.zalbeno.prm.go.utils.Utils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DetailCard extends CardView {

	public static final String TAG = "DetailCard";

	/* Views */
	@InjectView(R.id.widget_detail_card_container_item) LinearLayout mContainerItems;
	@InjectView(R.id.widget_detail_card_btn_more) View mBtnMore;
	@InjectView(R.id.widget_detail_card_tv_more) TextView mTvMore;
	@InjectView(R.id.widget_detail_card_item_icon) ImageView mBtnIcon;
	@InjectView(R.id.widget_detail_card_tv_more_top) TextView mTvMoreTop;
	@InjectView(R.id.widget_detail_card_btn_more_top) View mBtnMoreTop;
	@InjectView(R.id.widget_detail_card_item_icon_top) ImageView mBtnIconTop;


	/* Vars */
	private LayoutInflater mInflater;
	private Context mContext;
    /**
     * Rows added through the add methods, in insertion order, minus any that isItemAlreadyAdded
     * removes; only the one-argument constructor creates this list, so cards made by the XML
     * constructors leave it null and skip this tracking.
     */
    private ArrayList<DetailItem> mDetailItems;


	public DetailCard(Context context) {
		super(context);
		init(context);
		this.mDetailItems = new ArrayList<DetailItem>();
	}

	public DetailCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DetailCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates the card layout into this view, then injects the fields; injection must follow
	 * inflation because it looks the ids up among this view's children. Elevation comes from the
	 * default CardView dimension.
	 */
	private void init(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.widget_detail_card, this, true);
		ButterKnife.inject(this);

		float cardElevation = mContext.getResources().getDimension(R.dimen.cardview_default_elevation);
		setCardElevation(cardElevation);
	}


	/**
	 * Adds a text-entry row. Title and text each prefer the string resource when its id is
	 * positive, then the plain string, and otherwise keep the layout's default. item.detailType
	 * must be non-null, because it is asked to configure the EditText.
	 */
	public void addEditableItem(DetailItem item) {

		// Removing an equal row here means re-adding an item with the same id replaces its row
		// instead of duplicating it; the new row goes at the end, not at the old position.
		isItemAlreadyAdded(item, true);
		View v = mInflater.inflate(R.layout.widget_detail_card_editable_item, mContainerItems, false);

		EditableViewHolder holder = new EditableViewHolder(v, item.detailType);
		// Lets the caller read the input back later through item.viewHolder.getUserInput().
		item.viewHolder = holder;

		if (item.titleRes > 0) {
			holder.tvTitle.setText(item.titleRes);
		}
		else if (!TextUtils.isEmpty(item.title)) {
			holder.tvTitle.setText(item.title);
		}

		if (item.detailRes > 0) {
			holder.field.setText(item.detailRes);

		}
		else if (!TextUtils.isEmpty(item.detail)) {
			holder.field.setText(item.detail);
		}

		item.detailType.setEditTextInfo(holder.field);

		addPaddingToView(v);
		// The tag is how isItemAlreadyAdded recognises this row later.
		v.setTag(item);
		mContainerItems.addView(v);
		invalidateItemContainerVisibility();


		if (mDetailItems != null) {
			mDetailItems.add(item);
		}
	}

	/**
	 * Adds a spinner row that lists item.allOptions and preselects item.selectedOption when it
	 * matches one of them exactly.
	 */
	public void addOptionsItem(DetailItem item) {

		isItemAlreadyAdded(item, true);
		View v = mInflater.inflate(R.layout.widget_detail_card_options_item, mContainerItems, false);

		OptionsViewHolder holder = new OptionsViewHolder(v);
		item.viewHolder = holder;

		if (item.titleRes > 0) {
			holder.tvTitle.setText(item.titleRes);
		}
		else if (!TextUtils.isEmpty(item.title)) {
			holder.tvTitle.setText(item.title);
		}

		// Checked before the row is attached, so a failure adds nothing; an equal earlier row has
		// already been removed by then.
		if (item.allOptions == null || item.allOptions.size() == 0) throw new IllegalStateException("To add an Options type, you must pass in a list of options. ");

		OptionsAdapter adapter = new OptionsAdapter(mContext, item.allOptions);
		holder.spinner.setAdapter(adapter);

		if (!TextUtils.isEmpty(item.selectedOption)) {
			// For example, options ["Low", "High"] with selectedOption "High" gives 1; no match
			// gives -1, and the spinner keeps its first entry.
			int selectedPos = adapter.getPositionFromText(item.selectedOption);
			if (selectedPos >= 0) {
				holder.spinner.setSelection(selectedPos);
			}
		}

		addPaddingToView(v);
		v.setTag(item);
		mContainerItems.addView(v);
		invalidateItemContainerVisibility();


		if (mDetailItems != null) {
			mDetailItems.add(item);
		}
	}

	/**
	 * Spinner adapter over the option strings; the list is assigned to the base class's items
	 * field as is.
	 */
	private class OptionsAdapter extends DhBaseAdapter<String> {

		public OptionsAdapter(Context context, ArrayList<String> items) {
			super(context);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			TextView tv;

			// Reuses a recycled row when one is given; the root of item_single_list_item must be a
			// TextView for both casts to hold.
			if (convertView == null) {
				tv = (TextView) mInflater.inflate(R.layout.item_single_list_item, viewGroup, false);
			}
			else {
				tv = (TextView) convertView;
			}

			String item = items.get(position);
			tv.setText(item);

			return tv;
		}

		/**
		 * Linear search for the first option equal to text, using TextUtils.equals, so null
		 * matches null; returns -1 when nothing matches or the list is empty.
		 */
		int getPositionFromText(String text) {

			if (items == null || items.size() == 0) return -1;

			int size = items.size();

			for (int i = 0; i < size; i++) {
				String item = items.get(i);
				if (TextUtils.equals(text, item)) return i;
			}

			return -1;
		}
	}

	/**
	 * Opens the calendar picker preset from item.dateTime. The chosen day keeps the hour and
	 * minute of that earlier value, and when showTime is set the time picker follows before
	 * anything is saved.
	 */
	private void showDatePicker(final DetailItem item, final DisplayViewHolder holder) {

		final int[] dateArr = new int[3];
		final int[] timeArr = new int[2];

		// Recovers a DateTime from the display string when none has been parsed yet, so the picker
		// opens on the date shown.
		if (item.dateTime == null && !TextUtils.isEmpty(item.dateToDisplay)) {
			item.dateTime = DateUtils.formatDate(item.dateToDisplay);
		}

		// Set the default date
		DateUtils.setDateData(dateArr, item.dateTime);
		DateUtils.setTimeData(timeArr, item.dateTime);

		// Show the date picker
		CalendarDatePickerDialog datePickerDialog = CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
				// The picker's monthOfYear is zero-based while Joda's runs 1 to 12, hence +1 here
				// and -1 where the picker is created: a dateArr month of 3 opens the picker on 2,
				// which comes back as 2 and becomes 3 again.
				final DateTime time = new DateTime(year, monthOfYear + 1, dayOfMonth, timeArr[0], timeArr[1]);

				if (item.showTime) {
					showTimePicker(item, time, holder);
				}
				else {
					saveAndDisplayDate(item, time, holder);
				}
			}
		}, dateArr[0], dateArr[1] - 1, dateArr[2]);

		// Needs item.fragmentManager; addDateItem has already refused items without one.
		datePickerDialog.show(item.fragmentManager, "");
	}

	/**
	 * Second step for items with showTime: it combines the date picked earlier with the chosen
	 * hour and minute, and starts the dial at the current time of that date.
	 */
	private void showTimePicker(final DetailItem item, final DateTime date, final DisplayViewHolder holder) {

		RadialTimePickerDialog timePicker = RadialTimePickerDialog.newInstance(new RadialTimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
				DateTime fullTime = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), hourOfDay, minute);
				saveAndDisplayDate(item, fullTime, holder);
			}
		}, date.getHourOfDay(), date.getMinuteOfHour(), false);

		timePicker.show(item.fragmentManager, "");
	}

	/**
	 * Prints with item.dateFormatter and stores the value, so the next picker opens on this date.
	 */
	private void saveAndDisplayDate(DetailItem item, DateTime finalTime, DisplayViewHolder holder) {
		String dateToShow = item.dateFormatter.print(finalTime);
		holder.tvDetail.setText(dateToShow);
		item.dateTime = finalTime;
	}

	/**
	 * Adds a date row that shows item.dateToDisplay through item.dateFormatter, or a click-to-add
	 * prompt when that yields an empty string; tapping the row opens the pickers only when
	 * dateClickable is set.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addDateItem(final DetailItem item) {
		isItemAlreadyAdded(item, true);

		View v = mInflater.inflate(R.layout.widget_detail_card_display_item, mContainerItems, false);
		final DisplayViewHolder holder = new DisplayViewHolder(v);
		item.viewHolder = holder;

		// The default pattern prints month/day/year, the word 'at', then 12-hour time with an
		// AM/PM marker; it is stored on the item so later picks print the same way.
		if (item.dateFormatter == null) {
			item.dateFormatter = DateTimeFormat.forPattern("MM/dd/yyyy 'at' h:mm a");
		}

		if (item.titleRes > 0) {
			holder.tvTitle.setText(item.titleRes);
		}
		else if (!TextUtils.isEmpty(item.title)) {
			holder.tvTitle.setText(item.title);
		}


		// Choose if we display the dateToDisplay string, or use the default date template
		String dateToDisplay = DateUtils.formatDate(item.dateToDisplay, item.dateFormatter);

		if (TextUtils.isEmpty(dateToDisplay)) {
			dateToDisplay = mContext.getString(R.string.activity_date_click_to_add);
		}

		holder.tvDetail.setText(dateToDisplay);

		// Thrown even for non-clickable items, and before the row is attached.
		if (item.fragmentManager == null) throw new IllegalStateException("You must give pass a FragmentManager to set the date");

		if (item.dateClickable) {
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker(item, holder);
				}
			});
		}

		addPaddingToView(v);
		v.setTag(item);
		mContainerItems.addView(v);
		invalidateItemContainerVisibility();


		if (mDetailItems != null) {
			mDetailItems.add(item);
		}
	}

	/**
	 * Adds a read-only row. The detail text prefers detailRes, then detail, then detailSpan; an
	 * inputType of 0 leaves the TextView's own input type.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addDetailItem(DetailItem item) {
		isItemAlreadyAdded(item, true);

		View v = mInflater.inflate(R.layout.widget_detail_card_display_item, mContainerItems, false);
		DisplayViewHolder holder = new DisplayViewHolder(v);
		item.viewHolder = holder;

		if (item.titleRes > 0) {
			holder.tvTitle.setText(item.titleRes);
		}
		else if (!TextUtils.isEmpty(item.title)) {
			holder.tvTitle.setText(item.title);
		}

		if (item.detailRes > 0) {
			holder.tvDetail.setText(item.detailRes);
		}
		else if (!TextUtils.isEmpty(item.detail)) {
			holder.tvDetail.setText(item.detail);
		}
		else if (item.detailSpan != null) {
			holder.tvDetail.setText(item.detailSpan);
		}

		if (item.inputType != 0) {
			holder.tvDetail.setInputType(item.inputType);
		}

		// Replaced by setTag(item) below; the item tag is what isItemAlreadyAdded reads.
		v.setTag(holder);

		addPaddingToView(v);

		// Remove touch feedback: the background only appears if an OnClickListener is set for this item.

		if (item.listener == null) {
			// setBackground exists from API 16; older versions only have setBackgroundDrawable.
			if (Utils.isJellyBeanOrGreater()) {
				v.setBackground(null);
			}
			else {
				v.setBackgroundDrawable(null);
			}
		}

		v.setOnClickListener(item.listener);
		v.setTag(item);
		mContainerItems.addView(v);
		invalidateItemContainerVisibility();

		// Only positive ids count, so the -1 passed by the short overloads hides the icon.
		if (item.iconRes > 0) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(item.iconRes);
		}
		else {
			holder.icon.setVisibility(View.GONE);
		}


		if (mDetailItems != null) {
			mDetailItems.add(item);
		}
	}

	/**
	 * Removes the row whose item equals a probe item that carries only this id; returns false for
	 * an empty id or when no row matched.
	 */
	public boolean removeViewById(String id) {
		if (TextUtils.isEmpty(id)) return false;

		DetailItem searchItem = new DetailItem.Builder().detailId(id).build();
		return isItemAlreadyAdded(searchItem, true);
	}

	/**
	 * Checks if an item equal to the given one is already shown in the container
	 *
	 * @param item   item to look for; only checked if it has a detail id
	 * @param remove whether to remove the matching view
	 * @return true if a matching item was found
	 */
	private boolean isItemAlreadyAdded(DetailItem item, boolean remove) {

		boolean retVal = false;

		// Continue only if ID is not null
		if (!TextUtils.isEmpty(item.detailId)) {

			int childCount = mContainerItems.getChildCount();

			if (childCount != 0) {

				for (int i = 0; i < childCount; i++) {
					View v = mContainerItems.getChildAt(i);
					// Every row added by this class ends up tagged with its DetailItem; a view
					// with another kind of tag, added through getItemContainer, would make this
					// cast throw.
					DetailItem tag = (DetailItem) v.getTag();

					if (tag != null) {
						// What counts as the same item is decided by DetailItem.equals.
						boolean isPresent = tag.equals(item);
						if (isPresent) {
							if (remove) {
								mContainerItems.removeView(v);
								if (mDetailItems != null) mDetailItems.remove(tag);
							}
							retVal = true;
							// Stops at the first match, so at most one row is removed per call.
							break;
						}
					}
				}
			}
		}

		return retVal;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addDetailItem(String title, String detail, final OnClickListener listener) {
		// -1 means no icon, because addDetailItem only shows icons with a positive id.
		addDetailItem(title, detail, -1, listener);
	}
	
	// Overload for detail spans
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addDetailItem(String title, Spannable detail, final OnClickListener listener) {
	
		DetailItem item = new DetailItem();
		item.title = title;
		item.detailSpan = detail;
		item.listener = listener;
		
		addDetailItem(item);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addDetailItem(String title, String detail, @DrawableRes int iconResId, final OnClickListener listener) {

		DetailItem item = new DetailItem();
		item.title = title;
		item.detail = detail;
		item.iconRes = iconResId;
		item.listener = listener;

		addDetailItem(item);
	}


	/**
	 * Applies the horizontal card padding to all four sides of the row.
	 */
	private void addPaddingToView(View v) {
		int padding = getResources().getDimensionPixelOffset(R.dimen.default_card_padding_horizontal);
		v.setPadding(padding, padding, padding, padding);
	}

	public void clearDetails() {
		mContainerItems.removeAllViews();
	}

	/**
	 * Only toggles visibility; the text and listener set earlier stay in place.
	 */
	public void showBottomButton(boolean show) {
		mBtnMore.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setBottomButtonInformation(String title, OnClickListener listener) {
		setBottomButtonInformation(title, listener, -1);
	}

	/**
	 * Shows the bottom button; a null listener clears any earlier one, and an iconRes of 0 or less
	 * leaves the current icon.
	 */
	public void setBottomButtonInformation(String title, OnClickListener listener, @DrawableRes int iconRes) {
		mTvMore.setText(title);
		mBtnMore.setVisibility(View.VISIBLE);

		if (listener != null) mBtnMore.setOnClickListener(listener);
		else mBtnMore.setOnClickListener(null);

		if (iconRes > 0) mBtnIcon.setImageResource(iconRes);
	}

	public void removeBottomButtonInformation() {
		// mBtnMore is null after the injector's reset.
		if (mBtnMore != null) {
			mBtnMore.setVisibility(View.GONE);
		}
	}

	public void showTopButton(boolean show) {
		mBtnMoreTop.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setTopButtonInformation(String title, OnClickListener listener) {
		setTopButtonInformation(title, listener, -1);
	}

	/**
	 * Follows the same rules as the bottom-button version.
	 */
	public void setTopButtonInformation(String title, OnClickListener listener, @DrawableRes int iconRes) {
		mTvMoreTop.setText(title);
		mBtnMoreTop.setVisibility(View.VISIBLE);

		if (listener != null) mBtnMoreTop.setOnClickListener(listener);
		else mBtnMoreTop.setOnClickListener(null);

		if (iconRes > 0) mBtnIconTop.setImageResource(iconRes);
	}

	public void removeTopButtonInformation() {
		if (mBtnMoreTop != null) {
			mBtnMoreTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the container when it has no rows, so an empty card shows no item area.
	 */
	private void invalidateItemContainerVisibility() {
		mContainerItems.setVisibility(mContainerItems.getChildCount() > 0 ? VISIBLE : GONE);
	}

	public LinearLayout getItemContainer() {
		return mContainerItems;
	}

	/**
	 * Returns the live list, not a copy; it is null for cards made by the XML constructors.
	 */
	public ArrayList<DetailItem> getDetailItems() {
		return mDetailItems;
	}

	/**
	 * Routes an item by detailCardType; the switch throws NullPointerException when that type is
	 * null, and any value other than the four listed is skipped.
	 */
	private static void addDetailItemToCard(DetailCard card, DetailItem item) {
		switch (item.detailCardType) {
			case NORMAL:
				card.addDetailItem(item);
				break;
			case EDITABLE:
				card.addEditableItem(item);
				break;
			case OPTION:
				card.addOptionsItem(item);
				break;
			case DATE:
				card.addDateItem(item);
				break;

			default:
				break;
		}
	}

	/**
	 * Base for row holders: root is the view returned by getShakeView, and getUserInput gives the
	 * row's current value as text.
	 */
	public static abstract class DetailCardViewHolder {
		@InjectView(R.id.root) View root;

		abstract public String getUserInput();

		public View getShakeView() {
			return root;
		}
	}

	public static class OptionsViewHolder extends DetailCardViewHolder {
		@InjectView(R.id.widget_detail_card_spinner) Spinner spinner;
		@InjectView(R.id.widget_detail_card_item_tv_title) TextView tvTitle;

		OptionsViewHolder(View v) {
			ButterKnife.inject(this, v);
		}

		@Override
		public String getUserInput() {
			// The cast holds because OptionsAdapter is built over strings; the result is null when
			// nothing is selected.
			return (String) spinner.getSelectedItem();
		}
	}

	public static class EditableViewHolder extends DetailCardViewHolder {

		@InjectView(R.id.widget_detail_card_item_tv_title) TextView tvTitle;
		@InjectView(R.id.widget_detail_card_item_field) EditText field;
		DetailTypes tag;

		EditableViewHolder(View v, DetailTypes tag) {
			ButterKnife.inject(this, v);
			this.tag = tag;
		}

		@Override
		public String getUserInput() {
			return field.getText().toString();
		}
	}

	static class DisplayViewHolder extends DetailCardViewHolder {

		@InjectView(R.id.widget_detail_card_item_tv_title) TextView tvTitle;
		@InjectView(R.id.widget_detail_card_item_tv_content) TextView tvDetail;
		@InjectView(R.id.widget_detail_card_item_icon) ImageView icon;

		DisplayViewHolder(View v) {
			ButterKnife.inject(this, v);
		}

		@Override
		public String getUserInput() {
			// Display rows take no input, so they report an empty string.
			return "";
		}
	}

/*

	---------------------- BUILDER PATTERN ----------------------

 */

	public static class Builder {

		/**
		 * Items in the order they were added; the list is created on the first add.
		 */
		private ArrayList<DetailItem> detailItems;
		private String bottomButtonText, topButtonText;
		private OnClickListener bottomButtonClickListener, topButtonClickListener;

		public Builder() {

		}

		/**
		 * Stores the bottom button's text and listener; build rejects text that has no listener.
		 */
		public Builder showBottomButton(String buttonText, OnClickListener listener) {
			this.bottomButtonText = buttonText;
			this.bottomButtonClickListener = listener;

			return this;
		}

		/**
		 * Counterpart for the top button; build accepts a null listener here.
		 */
		public Builder showTopButton(String buttonText, OnClickListener listener) {
			this.topButtonText = buttonText;
			this.topButtonClickListener = listener;

			return this;
		}

		/**
		 * Each convenience overload fills a DetailItem, marks it NORMAL so build routes it to
		 * addDetailItem, and passes it on to addDetailItem(DetailItem).
		 */
		public Builder addDetailItem(String title, String detail, final OnClickListener listener) {
			DetailItem item = new DetailItem(title, detail, listener);
			item.detailCardType = PrmActivityActionType.NORMAL;
			return addDetailItem(item);
		}

		public Builder addDetailItem(@StringRes int title, String detail, final OnClickListener listener) {
			return addDetailItem(title, detail, -1, listener);
		}

		public Builder addDetailItem(@StringRes int title, @StringRes int detail, final OnClickListener listener) {
			DetailItem item = new DetailItem();
			item.titleRes = title;
			item.detailRes = detail;
			item.listener = listener;
			item.detailCardType = PrmActivityActionType.NORMAL;
			return addDetailItem(item);
		}

		public Builder addDetailItem(@StringRes int title, String detail, @DrawableRes int iconResId, final OnClickListener listener) {
			DetailItem item = new DetailItem();
			item.titleRes = title;
			item.detail = detail;
			item.listener = listener;
			item.iconRes = iconResId;
			item.detailCardType = PrmActivityActionType.NORMAL;
			return addDetailItem(item);
		}

		public Builder addDetailItem(@StringRes int title, Spannable detail, @DrawableRes int iconResId, final OnClickListener listener) {
			DetailItem item = new DetailItem();
			item.titleRes = title;
			item.detailSpan = detail;
			item.listener = listener;
			item.iconRes = iconResId;
			item.detailCardType = PrmActivityActionType.NORMAL;
			return addDetailItem(item);
		}

		/**
		 * Items passed in directly must already have detailCardType set, or build fails in
		 * addDetailItemToCard.
		 */
		public Builder addDetailItem(DetailItem item) {
			if (detailItems == null) detailItems = new ArrayList<DetailItem>();
			detailItems.add(item);
			return this;
		}

		public Builder addEditableItem(@StringRes int title, String detail, DetailTypes type) {
			DetailItem item = new DetailItem();
			item.titleRes = title;
			item.detail = detail;
			item.detailType = type;
			item.detailCardType = PrmActivityActionType.EDITABLE;
			return addDetailItem(item);
		}

		public Builder addEditableItem(String title, String detail, DetailTypes type) {
			DetailItem item = new DetailItem();
			item.title = title;
			item.detail = detail;
			item.detailType = type;
			item.detailCardType = PrmActivityActionType.EDITABLE;
			return addDetailItem(item);
		}

		/**
		 * The options path in build throws if options is empty.
		 */
		public Builder addOptionsItem(@StringRes int title, @NonNull ArrayList<String> options, @Nullable String selectedItem, @NonNull DetailTypes type) {
			DetailItem item = new DetailItem();
			item.titleRes = title;
			item.selectedOption = selectedItem;
			item.allOptions = options;
			item.detailCardType = PrmActivityActionType.OPTION;
			item.detailType = type;
			return addDetailItem(item);
		}

		/**
		 * Defaults: the formatter is null so the card's default pattern is used, and clickable and
		 * showTime are both true.
		 */
		public Builder addDateItem(@StringRes int title, @Nullable String date, @NonNull FragmentManager fm, DetailTypes type) {
			return addDateItem(title, date, fm, null, true, true, type);
		}

		public Builder addDateItem(@StringRes int title,
				@Nullable String date,
				@NonNull FragmentManager fragmentManager,
				@Nullable DateTimeFormatter formatter,
				boolean clickable,
				boolean showTime,
				DetailTypes type) {

			DetailItem item = new DetailItem();
			item.titleRes = title;
			item.detailCardType = PrmActivityActionType.DATE;
			item.dateToDisplay = date;
			item.dateFormatter = formatter;
			item.fragmentManager = fragmentManager;
			item.dateClickable = clickable;
			item.showTime = showTime;
			item.detailType = type;

			if (!TextUtils.isEmpty(date)) {
				// Joda's parse expects an ISO 8601 string and throws IllegalArgumentException
				// otherwise.
				item.dateTime = DateTime.parse(date);
			}

			return addDetailItem(item);
		}


		/**
		 * Uses the one-argument constructor, so the card tracks its items in getDetailItems.
		 */
		public DetailCard build(Context context) {
			DetailCard card = new DetailCard(context);

			// The bottom button is hidden when no text was given; with text, it needs a listener.
			if (!TextUtils.isEmpty(bottomButtonText)) {
				if (bottomButtonClickListener == null)
					throw new IllegalStateException("If you want to show the button, you must set an OnClickListener");
				card.setBottomButtonInformation(bottomButtonText, bottomButtonClickListener);
			}
			else {
				card.showBottomButton(false);
			}

			// With no text, the top button stays as the layout defines it.
			if (!TextUtils.isEmpty(topButtonText)) {
				card.setTopButtonInformation(topButtonText, topButtonClickListener);
			}

			if (detailItems != null) {
				// Items are added in builder order, each through the add method for its type.
				for (DetailItem item : detailItems) {
					DetailCard.addDetailItemToCard(card, item);
				}
			}

			return card;
		}


	}

	public static class Builder2 {

	}
}
