/*
 * A card that holds one child view per editable custom-activity field and acts on those children
 * as a group. init inflates the card layout into itself and binds mViewContainer. setFragment
 * should be called before setData, because setData hands the stored fragment to each field view it
 * builds. isValid, getAnswer, onActivityResult and removeKeyboard then walk the container's
 * children in order. addView, removeViewWithTag, containsView and getSubViewAt let callers manage
 * extra children by tag or position. mViewContainer is the shared state that every child-walking
 * method reads.
 */
package com.zalbeno.prm.go.widget.activities;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.rx.RxSupport;
import com.zalbeno.prm.go.model.activities.PrmActivityActionType;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.model.activities.custom.PrmFieldTypes;
import com.zalbeno.prm.go.presenters.ActivitySerializationPrsenter;
import com.zalbeno.prm.go.presenters.IActivitySerializationPresenter;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.ActivityFieldErrorView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

public class ActivityDetailCard extends CardView
{
    public static final String TAG = Utils.getLogTag(ActivityDetailCard.class.getSimpleName());

    @InjectView(R.id.widget_detail_card_container_item)
    LinearLayout mViewContainer;

    /**
     * Turns the activity plus the list of child field views into the JSON answer built in
     * getAnswer.
     */
    private IActivitySerializationPresenter mSerializationPresenter;
    private LayoutInflater mInflater;
    private Context mContext;
    private IPrmCustomActivity mPrmActivity;
    private Fragment mFragment;

    public ActivityDetailCard(Context context) {
        super(context);
        init(context);
    }

    public ActivityDetailCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivityDetailCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);
        // Passing this with attachToRoot true puts the layout's views inside the card.
        // ButterKnife.inject on the next line can then find the container by id; the required-view
        // lookup fails if the two lines are swapped.
        mInflater.inflate(R.layout.widget_activity_detail_card, this, true);
        ButterKnife.inject(this);

        float cardElevaionLevel = context.getResources().getDimension(R.dimen.cardview_default_elevation);
        setCardElevation(cardElevaionLevel);

        // Each card gets its own presenter instance.
        mSerializationPresenter = new ActivitySerializationPrsenter();
    }

    /**
     * Builds field views from the activity's fields-info list and appends them to the container.
     * Entries with a null type are logged and skipped, read-only entries get no view, and a null
     * view from PrmFieldTypes is dropped. A null list adds nothing. Nothing is cleared first, so a
     * second call appends the same fields again.
     */
    public void setData(@NonNull IPrmCustomActivity prmActivity)
    {
        mPrmActivity = prmActivity;
        ArrayList<IPrmFieldsInfo> fieldsInfoArrayList = mPrmActivity.getFieldsInfo();
        if(fieldsInfoArrayList != null)
        {
            Timber.d("Adding fields Info items. Size: %d", fieldsInfoArrayList.size());
            for(IPrmFieldsInfo info : fieldsInfoArrayList)
            {
                PrmFieldTypes.Type type = info.getType();
                if(type != null)
                {
                    if(!info.isReadOnly())
                    {
                        Timber.d("Adding fields Info items. Type: %s", type.toString());
                        BaseActivityFieldView view = PrmFieldTypes.getViewByType(type, mContext, info);
                        if(view != null)
                        {
                            // mFragment is whatever setFragment stored earlier, or null if it has
                            // not been called yet.
                            view.setFragment(mFragment);
                            Timber.d("Adding fields Info items. View added.");
                            mViewContainer.addView(view);
                        }
                    }
                }
                else
                {
                    Timber.d("Adding fields Info items. Type was null.");
                }
            }
        }
    }

    /**
     * Every child is cast to BaseActivityFieldView, so the container must hold only such views. An
     * empty container returns true. Example: with three fields where the second and third fail,
     * the method returns false and shows one error view listing those two labels in container
     * order.
     */
    public boolean isValid()
    {
        boolean toReturn = true;

        ArrayList<String> invalidViews = new ArrayList<>();

        BaseActivityFieldView view;
        int size = mViewContainer.getChildCount();
        for(int i = 0; i < size; i++)
        {
            view = (BaseActivityFieldView)mViewContainer.getChildAt(i);
            if(!view.isValid())
            {
                if(toReturn)
                {
                    toReturn = false;
                }
                invalidViews.add(view.getLabel());
            }
        }

        // Only one error view is shown per call, however many fields failed.
        if(!toReturn)
        {
            ActivityFieldErrorView.create(mContext, invalidViews, ActivityFieldErrorView.getDefaultTitle(mContext)).show();
        }
        return toReturn;
    }

    /**
     * The children are read and serialized only when a subscriber subscribes, not when this method
     * is called. The subscriber receives one JsonObject through onNext, and the stream then goes
     * through RxSupport.applySchedulers().
     */
    public Observable<JsonObject> getAnswer(final PrmActivityActionType actionType, final PrmActivityHost activityHost)
    {
        return Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(Subscriber<? super JsonObject> subscriber) {
                ArrayList<ActivityFieldView> views = new ArrayList<>();
                int size = mViewContainer.getChildCount();
                for(int i = 0; i < size; i++)
                {
                    // Here each child must be an ActivityFieldView for the cast to hold.
                    views.add((ActivityFieldView) mViewContainer.getChildAt(i));
                }
                JsonObject json = mSerializationPresenter.serializeJson(mPrmActivity, views);
                // Only CREATE answers carry objectType, taken from the host; other action types
                // send the serialized fields alone.
                if(actionType == PrmActivityActionType.CREATE)
                {
                    json.addProperty("objectType", activityHost.getObjectTypeName());
                }
                subscriber.onNext(json);
            }
        }).compose(RxSupport.applySchedulers());
    }

    /**
     * Tags the child, then removes the first child that already has the same tag, and inserts at
     * index. A view added this way therefore replaces an earlier one with that tag. index counts
     * positions after that removal.
     */
    public void addView(View child, int index, String tag)
    {
        child.setTag(tag);
        removeViewWithTag(tag);
        mViewContainer.addView(child, index);
    }

    public void removeViewWithTag(String tag)
    {
        // getActivityFieldCount returns 0 when the container is not bound, so the loop is skipped
        // in that case.
        int max = getActivityFieldCount();
        if(max > 0)
        {
            View tempView = null;
            View viewToRemove = null;
            Object tagObj;
            for(int i = 0; i < max; i++)
            {
                tempView = mViewContainer.getChildAt(i);
                tagObj = tempView.getTag();
                // Only String tags are compared. A null tag fails instanceof, so a null argument
                // never matches a child.
                if(tagObj instanceof String && TextUtils.equals(tag, (String)tagObj))
                {
                    viewToRemove = tempView;
                    // Only the first matching child is removed.
                    break;
                }
            }
            if(viewToRemove != null)
            {
                mViewContainer.removeView(viewToRemove);
            }
        }
    }

    /**
     * Returns 0 rather than failing when the container has not been bound.
     */
    public int getActivityFieldCount()
    {
        return mViewContainer == null ? 0 : mViewContainer.getChildCount();
    }

    /**
     * Scans the children in order and compares each with equals; it returns false on an empty or
     * unbound container.
     */
    public boolean containsView(View view)
    {
        boolean toReturn = false;

        int max = getActivityFieldCount();
        View tempView;

        for(int i = 0; i < max; i++)
        {
            tempView = mViewContainer.getChildAt(i);
            if(tempView.equals(view))
            {
                toReturn = true;
                break;
            }
        }

        return toReturn;
    }

    public View getSubViewAt(int index)
    {
        // Returns null when the container is unbound, and ViewGroup.getChildAt also returns null
        // for an index out of range.
        return mViewContainer == null ? null : mViewContainer.getChildAt(index);
    }

    /**
     * Affects only field views built by later setData calls; views already in the container keep
     * the fragment they were given.
     */
    public void setFragment(Fragment fragment)
    {
        mFragment = fragment;
    }

    /**
     * Forwards the result to each child in order, so every child must be a BaseActivityFieldView.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        BaseActivityFieldView fieldView;
        int max = getActivityFieldCount();
        for(int i = 0; i < max; i++)
        {
            fieldView = (BaseActivityFieldView)getSubViewAt(i);
            fieldView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Calls hideSoftInputFromWindow once per child, using that child's window token with no flags.
     */
    public void removeKeyboard()
    {
        InputMethodManager imm;
        View view;
        int max = getActivityFieldCount();
        for(int i = 0; i < max; i++)
        {
            imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            view = getSubViewAt(i);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
